/* Stand-in for the ArcGIS Runtime for Android 10.2 API, which no registry serves: only what the app calls. */
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Holds a tile service's settings; no renderer asks it for tiles here. */
public abstract class TiledServiceLayer extends Layer {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static class TileInfo {
		public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi, int tileWidth, int tileHeight) {
		}
	}

	private final String url;
	private volatile boolean initialized;
	private TileInfo tileInfo;

	public TiledServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	protected ExecutorService getServiceExecutor() {
		return executor;
	}

	protected void initLayer() {
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void clearTiles() {
	}

	protected void setCredentials(UserCredentials credentials) {
	}

	protected void setFullExtent(Envelope extent) {
	}

	protected void setDefaultSpatialReference(SpatialReference sr) {
	}

	protected void setTileInfo(TileInfo tileInfo) {
		this.tileInfo = tileInfo;
	}

	public TileInfo getTileInfo() {
		return tileInfo;
	}

	protected abstract byte[] getTile(int level, int col, int row) throws Exception;
}
