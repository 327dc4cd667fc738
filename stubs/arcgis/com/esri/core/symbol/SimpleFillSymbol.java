/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.symbol;

public class SimpleFillSymbol extends FillSymbol {
	public enum STYLE { SOLID }

	private final STYLE style;

	public SimpleFillSymbol(int color) {
		this(color, STYLE.SOLID);
	}

	public SimpleFillSymbol(int color, STYLE style) {
		super(color);
		this.style = style;
	}
}
