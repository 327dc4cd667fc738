/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.symbol;

public abstract class FillSymbol extends Symbol {
	private LineSymbol outline;

	protected FillSymbol(int color) {
		super(color);
	}

	public void setOutline(LineSymbol outline) {
		this.outline = outline;
	}
}
