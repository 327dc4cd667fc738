/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.geometry;

/** 9001: metre; 109404: square metre, the only units the app asks for. */
public abstract class Unit {
	public static Unit create(int wkid) {
		if (wkid == 9001) return new LinearUnit();
		if (wkid == 109404) return new AreaUnit();
		throw new IllegalArgumentException("unit " + wkid);
	}
}
