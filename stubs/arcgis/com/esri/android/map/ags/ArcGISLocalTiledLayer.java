/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

/** A tile package on disk; its tiles are not drawn here. */
public class ArcGISLocalTiledLayer extends Layer {
	private final String path;

	public ArcGISLocalTiledLayer(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
