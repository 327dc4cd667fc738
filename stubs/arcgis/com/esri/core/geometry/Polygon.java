/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.geometry;

import java.util.List;

public class Polygon extends MultiPath {
	/** Even-odd rule over all rings. */
	public boolean contains(double x, double y) {
		boolean in = false;
		for (List<Point> ring : paths) {
			for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
				Point a = ring.get(i), b = ring.get(j);
				if ((a.getY() > y) != (b.getY() > y)
						&& x < (b.getX() - a.getX()) * (y - a.getY()) / (b.getY() - a.getY()) + a.getX()) in = !in;
			}
		}
		return in;
	}
}
