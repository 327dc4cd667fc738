/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain view that keeps the map's layers in draw order, its centre and resolution (map units
 * per pixel) in Web Mercator; nothing is drawn.
 */
public class MapView extends View {
	private final List<Layer> layers = new ArrayList<>();
	private double centerX, centerY, resolution = 1;
	private double maxScale, minScale;
	private Envelope pendingExtent;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableWrapAround(boolean enable) {
	}

	public void setMaxScale(double scale) {
		maxScale = scale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public void setMinScale(double scale) {
		minScale = scale;
	}

	public double getMinScale() {
		return minScale;
	}

	/** A null layer is ignored. */
	public void addLayer(Layer layer) {
		if (layer == null) return;
		layer.setMap(this);
		layers.add(layer);
	}

	public void addLayers(Layer[] layers) {
		for (Layer layer : layers) addLayer(layer);
	}

	public void removeLayer(Layer layer) {
		layers.remove(layer);
	}

	public void removeAll() {
		layers.clear();
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public SpatialReference getSpatialReference() {
		return SpatialReference.create(102100);
	}

	/** Fits the envelope into the view; before the view has a size, once it gets one. */
	public void setExtent(Envelope e) {
		centerX = (e.getXMin() + e.getXMax()) / 2;
		centerY = (e.getYMin() + e.getYMax()) / 2;
		pendingExtent = e;
		if (getWidth() > 0 && getHeight() > 0) {
			resolution = Math.max((e.getXMax() - e.getXMin()) / getWidth(), (e.getYMax() - e.getYMin()) / getHeight());
			pendingExtent = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingExtent != null) setExtent(pendingExtent);
	}

	public void centerAt(Point point, boolean animated) {
		centerX = point.getX();
		centerY = point.getY();
	}

	public Point getCenter() {
		return new Point(centerX, centerY);
	}

	public void setResolution(double resolution) {
		this.resolution = resolution;
	}

	public double getResolution() {
		return resolution;
	}

	public Point toMapPoint(float x, float y) {
		return new Point(centerX + (x - getWidth() / 2.0) * resolution, centerY - (y - getHeight() / 2.0) * resolution);
	}

	public Point toScreenPoint(Point p) {
		return new Point(getWidth() / 2.0 + (p.getX() - centerX) / resolution, getHeight() / 2.0 - (p.getY() - centerY) / resolution);
	}
}
