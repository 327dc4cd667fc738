/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.symbol;

public class SimpleLineSymbol extends LineSymbol {
	private final float width;

	public SimpleLineSymbol(int color, float width) {
		super(color);
		this.width = width;
	}
}
