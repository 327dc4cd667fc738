/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends MarkerSymbol {
	private final Drawable drawable;

	public PictureMarkerSymbol(Context context, Drawable drawable) {
		super(0);
		this.drawable = drawable;
	}
}
