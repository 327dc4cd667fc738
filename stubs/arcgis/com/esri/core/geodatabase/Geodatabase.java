/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.geodatabase;

import android.database.sqlite.SQLiteDatabase;

/**
 * A geodatabase here is a SQLite file opened read-only. Layer id N is the table named layerN; each
 * row is a feature: its rowid the feature id, the text column SHAPE its polygon as WKT in the map's
 * reference (Web Mercator), every other column an attribute under the column's name.
 */
public class Geodatabase {
	private final String path;

	public Geodatabase(String path) {
		this.path = path;
	}

	public GeodatabaseFeatureTable getGeodatabaseFeatureTableByLayerId(int id) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
			return new GeodatabaseFeatureTable(db, "layer" + id);
		}
	}

	/** Nothing stays open between calls here, so there is nothing to release. */
	public void dispose() {
	}
}
