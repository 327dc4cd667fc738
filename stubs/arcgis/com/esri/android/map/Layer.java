/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.map;

public abstract class Layer {
	private float opacity = 1f;
	private MapView map;

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public float getOpacity() {
		return opacity;
	}

	void setMap(MapView map) {
		this.map = map;
	}

	protected MapView getMap() {
		return map;
	}
}
