/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

/** Paths of points; a Polygon's paths are its rings, each closing on its first point. */
public abstract class MultiPath extends Geometry {
	final List<List<Point>> paths = new ArrayList<>();

	public void startPath(Point p) {
		paths.add(new ArrayList<Point>());
		lineTo(p);
	}

	public void lineTo(Point p) {
		paths.get(paths.size() - 1).add(p);
	}
}
