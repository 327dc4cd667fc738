/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import java.util.Map;

public class Feature {
	private final long id;
	private final Geometry geometry;
	private final Map<String, Object> attributes;

	public Feature(long id, Geometry geometry, Map<String, Object> attributes) {
		this.id = id;
		this.geometry = geometry;
		this.attributes = attributes;
	}

	public long getId() {
		return id;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/** Null for a name the feature lacks. */
	public Object getAttributeValue(String name) {
		return attributes.get(name);
	}
}
