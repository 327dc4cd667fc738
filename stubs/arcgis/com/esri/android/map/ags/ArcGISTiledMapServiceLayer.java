/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

/** An online tile service; its tiles are not fetched here. */
public class ArcGISTiledMapServiceLayer extends Layer {
	private final String url;

	public ArcGISTiledMapServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
