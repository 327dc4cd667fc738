/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.geodatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Feature;
import java.util.LinkedHashMap;
import java.util.Map;

/** The features of one table of a {@link Geodatabase}, read once. */
public class GeodatabaseFeatureTable {
	private final Map<Long, Feature> features = new LinkedHashMap<>();

	GeodatabaseFeatureTable(SQLiteDatabase db, String table) {
		try (Cursor c = db.rawQuery("SELECT rowid AS _fid, * FROM " + table, null)) {
			while (c.moveToNext()) {
				Map<String, Object> attributes = new LinkedHashMap<>();
				Polygon shape = null;
				for (int i = 1; i < c.getColumnCount(); i++) {
					String name = c.getColumnName(i);
					if (name.equals("SHAPE")) shape = polygon(c.getString(i));
					else if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) attributes.put(name, c.getLong(i));
					else if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) attributes.put(name, c.getDouble(i));
					else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) attributes.put(name, c.getString(i));
				}
				features.put(c.getLong(0), new Feature(c.getLong(0), shape, attributes));
			}
		}
	}

	/** POLYGON ((x y, x y, ...), (...)): one path per ring. */
	private static Polygon polygon(String wkt) {
		Polygon polygon = new Polygon();
		String body = wkt.substring(wkt.indexOf('(') + 1, wkt.lastIndexOf(')'));
		for (String ring : body.split("\\)\\s*,")) {
			String[] points = ring.replaceAll("[()]", "").trim().split("\\s*,\\s*");
			for (int i = 0; i < points.length; i++) {
				String[] xy = points[i].trim().split("\\s+");
				Point p = new Point(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
				if (i == 0) polygon.startPath(p);
				else polygon.lineTo(p);
			}
		}
		return polygon;
	}

	public Map<Long, Feature> getFeatures() {
		return features;
	}
}
