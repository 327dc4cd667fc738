/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.map;

import com.esri.core.map.Graphic;
import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<>();
	private int nextId = 1;

	public int addGraphic(Graphic graphic) {
		graphics.put(nextId, graphic);
		return nextId++;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (int id : graphics.keySet()) ids[i++] = id;
		return ids;
	}

	public void removeGraphics(int[] ids) {
		for (int id : ids) graphics.remove(id);
	}

	public void removeAll() {
		graphics.clear();
	}
}
