/*
 * Supplies map tiles to the ArcGIS runtime by fetching each requested level, column and row over
 * HTTP from a randomly chosen numbered tile server, with the imagery kind picked by ServiceType.
 * The constructor stores the type and credentials and, when asynchronous, queues initLayer on the
 * service executor. initLayer builds a fixed 19-level, 256-pixel tile scheme and sets the extent
 * and spatial reference before handing off to the base class. getTile is then called per tile and
 * returns the raw image bytes, while refresh queues a tile-cache clear.
 */
package net.telrilia.fercsm.layer;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TianDiTuTiledMapServiceLayer extends TiledServiceLayer
{

	public enum ServiceType {VEC_W, IMG_W, CVA_W, CIA_W}
	
	/**
	 * One client shared by every instance and every tile request.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	
	/**
	 * The server number is nextInt(6)+1, so 1 to 6, which spreads requests over hosts. The query
	 * carries the ServiceType name as T, the column as X, the row as Y and the level as L, so
	 * VEC_W at level 3, column 5, row 2 yields T=VEC_W&X=5&Y=2&L=3.
	 */
	private static String generatUrl(int level, int col, int row, ServiceType st){
		StringBuilder url= new StringBuilder("http://t");
		int serverNum= new Random().nextInt(6) + 1;
		url.append(serverNum);
		url.append(".tianditu.com/DataServer?T=");
		url.append(st.toString());
		url.append("&X=");
		url.append(col);
		url.append("&Y=");
		url.append(row);
		url.append("&L=");
		url.append(level);
		url.append("&tk=YOUR_TIANDITU_KEY");
		
		return url.toString();
	}
	
	private TileInfo tiandituTileInfo;
	
    private ServiceType _mapType;
    
    private final Runnable initRunnable;
    
    private final Runnable refreshRunnable;
    
    public ServiceType getMapType()
    {
        return _mapType;
    }

	public TianDiTuTiledMapServiceLayer(){
		this(ServiceType.VEC_W, null, true);
    }

    public TianDiTuTiledMapServiceLayer(ServiceType maptype){
        this(maptype, null, true);
    }
    
    public TianDiTuTiledMapServiceLayer(ServiceType maptype, UserCredentials usercredentials){
        this(maptype, usercredentials, true);
    }
    
    public TianDiTuTiledMapServiceLayer(ServiceType mapType, UserCredentials userCredentials, boolean asynchronous)
    {
        // The base class gets an empty URL because getTile builds each tile URL itself; with
        // asynchronous false, this constructor does not start initLayer.
        super("");
        initRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                initLayer();
            }
        };
        refreshRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                	// Clearing is skipped until initialization has finished, and failures are
                	// logged instead of thrown because this runs on the executor.
                	if (isInitialized())
                		clearTiles();
                }
                catch(Exception e)
                {
                    Log.e("ArcGIS", "Re-initialization of the layer failed.", e);
                }
            }
        };
        _mapType = mapType;
        setCredentials(userCredentials);
        if(asynchronous)
            try
            {
                // A rejected submission is only printed, which leaves the layer uninitialized.
                getServiceExecutor().submit(initRunnable);
            }
            catch(RejectedExecutionException e)
            {
                e.printStackTrace();
            }

	}
    
    @Override
    protected void initLayer()
    {
        // Tile info, extent and spatial reference are all set before super.initLayer, which
        // completes initialization using them.
        buildTileInfo();
        setFullExtent(new Envelope(-20037508.3427892, -20037508.3427892, 20037508.3427892,
                20037508.3427892));
        setDefaultSpatialReference(SpatialReference.create(102100));
        super.initLayer();
    }
    
    public void refresh()
    {
        try
        {
            // Queued on the same executor as initialization.
            getServiceExecutor().submit(refreshRunnable);
        }
        catch(RejectedExecutionException e)
        {
            e.printStackTrace();
        }
    }

	@Override
	protected byte[] getTile(int level, int col, int row) throws Exception {
		String url= generatUrl(level, col, row, _mapType);
		Request request = new Request.Builder().url(url).build();
		// execute() blocks until the response arrives. A successful body's bytes are returned as
		// the tile image; an error status fails the tile.
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			// Error responses are closed here because their body is never read; on success bytes()
			// reads the body to the end and closes it.
			response.close();
			throw new IOException("HTTP " + response.code() + " for tile " + level + "/" + col + "/" + row);
		}
		return response.body().bytes();
	}
	
	@Override
    public TileInfo getTileInfo()
    {
        return tiandituTileInfo;
    }
	
    private void buildTileInfo()
    {
        Point origin = new Point(-20037582.3427892D, 20037544.3427892D);
        // Each resolution is half of the one before, for example 156543.347 / 2 = 78271.674, with
        // one entry per level from 0 to 18.
        double[] resolutions = {
            156543.3470176108, 78271.6735088054, 39135.8367544027, 19567.9183772013,
            9783.95918860067, 4891.97959430033, 2445.98979715017, 1222.99489857508,
            611.497449287542, 305.74872464377, 152.874362321885, 76.4371811609427,
            38.2185905804713, 19.1092952902357, 9.55464764511785, 4.77732382255892,
            2.38866191127946, 1.19433095563973, 0.597165477819866
        };
        // Each scale is about its resolution times 96 / 0.0254, which matches the dpi below, and
        // it also halves from level to level.
        double[] scales = {
            591658710.909132D, 295829355.454566D, 147914677.727283D, 73957338.8636414D,
            36978669.4318207D, 18489334.7159103D, 9244667.35795517D, 4622333.67897759D,
            2311166.83948879D, 1155583.4197444D, 577791.709872199D, 288895.854936099D,
            144447.92746805D, 72223.9637340248D, 36111.9818670124D, 18055.9909335062D,
            9027.9954667531D, 4513.99773337655D, 2256.99886668828D
        };
        // Matches the 19 entries in each array.
        int levels = 19;
        int dpi = 96;
        int tile_width = 256;
        int tile_height = 256;
        tiandituTileInfo = new TileInfo(origin, scales, resolutions, levels, dpi, tile_width, tile_height);
        setTileInfo(tiandituTileInfo);
    }

}
