/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.map;

import com.esri.core.geodatabase.GeodatabaseFeatureTable;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Feature;
import java.util.ArrayList;
import java.util.List;

public class FeatureLayer extends Layer {
	private final GeodatabaseFeatureTable table;

	public FeatureLayer(GeodatabaseFeatureTable table) {
		this.table = table;
	}

	/** Features whose polygon holds the screen point or a point tolerance pixels beside it. */
	public long[] getFeatureIDs(float x, float y, int tolerance) {
		float[][] probes = {{x, y}, {x - tolerance, y}, {x + tolerance, y}, {x, y - tolerance}, {x, y + tolerance}};
		List<Long> hits = new ArrayList<>();
		for (Feature f : table.getFeatures().values()) {
			for (float[] probe : probes) {
				Point p = getMap().toMapPoint(probe[0], probe[1]);
				if (((Polygon) f.getGeometry()).contains(p.getX(), p.getY())) {
					hits.add(f.getId());
					break;
				}
			}
		}
		long[] ids = new long[hits.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = hits.get(i);
		return ids;
	}

	public Feature getFeature(long id) {
		return table.getFeatures().get(id);
	}
}
