/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Points between WGS 84 degrees (4326) and spherical Web Mercator (102100); lengths and areas on
 * the sphere of mean earth radius, in metres and square metres.
 */
public class GeometryEngine {
	private static final double MERCATOR_RADIUS = 6378137.0;
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * Only points are handled here, and any target other than 4326 is taken as Web Mercator,
	 * unlike ArcGIS, which projects any geometry between the references it supports.
	 */
	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		Point p = (Point) geometry;
		if (from.getID() == to.getID()) return p;
		return to.getID() == 4326 ? toDegrees(p) : new Point(Math.toRadians(p.getX()) * MERCATOR_RADIUS,
				Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p.getY()) / 2)) * MERCATOR_RADIUS);
	}

	private static Point toDegrees(Point p) {
		return new Point(Math.toDegrees(p.getX() / MERCATOR_RADIUS),
				Math.toDegrees(2 * Math.atan(Math.exp(p.getY() / MERCATOR_RADIUS)) - Math.PI / 2));
	}

	/** The paths' points in degrees. */
	private static List<List<Point>> degreePaths(Geometry geometry, SpatialReference sr) {
		List<List<Point>> result = new ArrayList<>();
		for (List<Point> path : ((MultiPath) geometry).paths) {
			List<Point> degrees = new ArrayList<>();
			for (Point p : path) degrees.add(sr.getID() == 4326 ? p : toDegrees(p));
			result.add(degrees);
		}
		return result;
	}

	/**
	 * This and geodesicArea measure on a sphere and give metres or square metres whatever unit is
	 * passed, unlike ArcGIS, which measures on the ellipsoid in the given unit.
	 */
	public static double geodesicLength(Geometry geometry, SpatialReference sr, LinearUnit unit) {
		double length = 0;
		for (List<Point> path : degreePaths(geometry, sr)) {
			for (int i = 1; i < path.size(); i++) {
				double lat1 = Math.toRadians(path.get(i - 1).getY()), lat2 = Math.toRadians(path.get(i).getY());
				double dLon = Math.toRadians(path.get(i).getX() - path.get(i - 1).getX());
				double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
				length += 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
			}
		}
		return length;
	}

	public static double geodesicArea(Geometry geometry, SpatialReference sr, AreaUnit unit) {
		double sum = 0;
		for (List<Point> ring : degreePaths(geometry, sr)) {
			for (int i = 0; i < ring.size(); i++) {
				Point a = ring.get(i), b = ring.get((i + 1) % ring.size());
				sum += Math.toRadians(b.getX() - a.getX())
						* (2 + Math.sin(Math.toRadians(a.getY())) + Math.sin(Math.toRadians(b.getY())));
			}
		}
		return Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2);
	}

	/** The centroid when it lies inside, else the middle of the first inside span on its row. */
	public static Point getLabelPointForPolygon(Polygon polygon, SpatialReference sr) {
		double a = 0, cx = 0, cy = 0;
		for (List<Point> ring : polygon.paths) {
			for (int i = 0; i < ring.size(); i++) {
				Point p = ring.get(i), q = ring.get((i + 1) % ring.size());
				double cross = p.getX() * q.getY() - q.getX() * p.getY();
				a += cross;
				cx += (p.getX() + q.getX()) * cross;
				cy += (p.getY() + q.getY()) * cross;
			}
		}
		if (a == 0) return polygon.paths.get(0).get(0);
		Point c = new Point(cx / (3 * a), cy / (3 * a));
		if (polygon.contains(c.getX(), c.getY())) return c;
		List<Double> xs = new ArrayList<>();
		for (List<Point> ring : polygon.paths) {
			for (int i = 0; i < ring.size(); i++) {
				Point p = ring.get(i), q = ring.get((i + 1) % ring.size());
				if ((p.getY() > c.getY()) != (q.getY() > c.getY()))
					xs.add(p.getX() + (c.getY() - p.getY()) * (q.getX() - p.getX()) / (q.getY() - p.getY()));
			}
		}
		Collections.sort(xs);
		return new Point((xs.get(0) + xs.get(1)) / 2, c.getY());
	}
}
