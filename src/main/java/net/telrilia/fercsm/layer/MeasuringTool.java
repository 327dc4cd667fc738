/*
 * Draws tapped map points as markers, a connecting line and, once closed, a filled polygon on its
 * own graphics layer. It shows the geodesic length or a scaled geodesic area in a callout near the
 * latest point or near the polygon's label point. One shared instance is driven through the static
 * methods: init creates it after tearing down any previous one, drawPoint appends points while the
 * work flag is set, complete stops accepting points and switches to area mode, and destory clears
 * and detaches it. Every change to the point list goes through clearAndDraw, which rebuilds all
 * graphics from the list.
 */
package net.telrilia.fercsm.layer;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.esri.android.map.CalloutPopupWindow;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.AreaUnit;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.Unit;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FillSymbol;
import com.esri.core.symbol.LineSymbol;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.ArrayList;

public class MeasuringTool
{
	/**
	 * Shared instance used by the static entry points; null until init runs and null again after
	 * destory.
	 */
	public static MeasuringTool mt;
	/**
	 * Gate for drawPoint: set by init and cleared by complete and destory, so taps after complete
	 * are ignored while the closed area stays on screen.
	 */
	private static boolean isWork= false;

	public enum MeasureType
	{
		LINEAR,
        AREA
	}
	
	private final MapView mMap;
	private final Context mContext;
    
    private MarkerSymbol mMarkerSymbol;
    private LineSymbol mLineSymbol;
    private FillSymbol mFillSymbol;
    
    private GraphicsLayer mLayer;
    private ArrayList<Point> mPoints;
    private double mResult;
    private final Unit mCurrentLinearUnit = Unit.create(9001);
    private final Unit mCurrentAreaUnit = Unit.create(109404);
    private MeasureType mMeasureMode = MeasureType.LINEAR;
    private CalloutPopupWindow mCallout;
    private TextView mText;
    
    /**
     * The existing instance is cleared and its layer removed before a new one replaces it, so
     * repeated calls do not stack layers on the map. The instance init() has to run before any
     * point is added, because the constructor leaves the point list null.
     */
    public static void init(MapView mapView){
    	isWork= true;
    	if(mt!=null){
    		mt.deleteAll();
    		mt.onDestroy();
    	}
    	mt= new MeasuringTool(mapView);
    	mt.init();
    }
    
    public static void drawPoint(Point point){
    	if(mt!=null && isWork){
    		mt.addPoint(point);
    	}
    }
    
    public static void complete(){
    	// Switching to AREA redraws the same points with a closing segment back to the first point
    	// and a fill, and replaces the length with an area.
    	if(mt!=null ){
    		isWork= false;
    		mt.changeMode(MeasureType.AREA);
    	}
    }
    
    public static void destory(){
    	isWork= false;
    	if(mt!=null){
    		mt.deleteAll();
    		mt.onDestroy();
    		mt= null;
    	}
    }
    
	/**
	 * Builds the symbols and adds a new graphics layer to the map right away; the point list is
	 * created only by init().
	 */
	public MeasuringTool(MapView mapView)
    {
    	mMap = mapView;
        mContext = mapView.getContext();
        
        //symbol init
        mMarkerSymbol = new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.CIRCLE);
        mLineSymbol = new SimpleLineSymbol(Color.BLACK, 3);
        mFillSymbol = new SimpleFillSymbol(Color.argb(100, 225, 225, 0));
        mFillSymbol.setOutline(new SimpleLineSymbol(Color.TRANSPARENT, 0));
        
        //init graphics layer
        mLayer = new GraphicsLayer();
        mMap.addLayer(mLayer);
    }
    
    /**
     * Initialize the points list.
     */
    public void init() {
        mPoints = new ArrayList<Point>();
    }
    
    /**
     * Changes the current measurement mode.
     * @param mode
     */
    public void changeMode(MeasureType mode) {
    	mMeasureMode = mode;
        clearAndDraw();
    }
    
    /**
     * Removes the last click location.
     * If 2 taps were made, this will remove the latter.
     */
    public void undo() {
        // Expects at least one point: on an empty list remove(-1) throws
        // IndexOutOfBoundsException.
        mPoints.remove(mPoints.size()-1);
        clearAndDraw();
    }
    
    /**
     * Clears the results as well as the graphics layer.
     */
    public void deleteAll() {
        mLayer.removeAll();
        mResult = 0;
        mPoints.clear();
        // With mResult zeroed, showResult takes its hide branch, so a visible callout closes.
        showResult();
    }
    
    public void onDestroy() {
    	//De-Initialize
        hideCallout();
    	// After this the layer and the list are null, so this instance cannot draw again; the
    	// static destory also drops the shared reference.
    	mMap.removeLayer(mLayer);
    	mLayer = null;
    	mPoints = null;
    }
    
    private void hideCallout() {
        if (mCallout != null) {
            mCallout.hide();
        }
    }
    
    private void addPoint(float x, float y) {
        Point point = mMap.toMapPoint(x, y);
        addPoint(point);
    }
    
    public void addPoint(Point point) {
    	mPoints.add(point);
    	clearAndDraw();
    }
    
    /**
     * IDs are captured before draw adds new graphics, so removing them afterwards deletes exactly
     * the previous drawing and leaves only the new one.
     */
    private void clearAndDraw() {
    	//remember the current graphics
        int[] graphicIds = mLayer.getGraphicIDs();
        //redraw the graphics, then remove the old ones
        draw();
        mLayer.removeGraphics(graphicIds);
    }
    
    private void draw() {
        // With no points nothing is drawn, so after clearAndDraw the layer ends up empty while the
        // previous result and callout stay as they were.
        if (mPoints.size() != 0) {
        	
            mResult = 0;
        	int count = 0;
            Polyline mLine = new Polyline();
            Polygon mPolygon = new Polygon();
            // Example with points A, B, C: the line becomes A-B-C and, in AREA mode, the polygon
            // path follows the same vertices; one marker is added per point and the line graphic
            // is added again on each pass.
            for (Point p : mPoints) {
                mLayer.addGraphic(new Graphic(p, mMarkerSymbol, 100));
                if (count == 0) {
                    mLine.startPath(p);
                    if (mMeasureMode == MeasureType.AREA) {
                        mPolygon.startPath(p);
                    }
                } else {                	
                    mLine.lineTo(p);
                    if (mMeasureMode == MeasureType.AREA) {
                        mPolygon.lineTo(p);
                    }
                }
                mLayer.addGraphic(new Graphic(mLine, mLineSymbol));
                count++;
            }
            //check the current measurement mode
            if (mMeasureMode == MeasureType.LINEAR) {
            	// The length is measured along the geodesic in the linear unit, and the callout is
            	// anchored at the last point added.
            	double prevResult = mResult;
            	//calculate the geodesic length of the line
            	mResult = prevResult + GeometryEngine.geodesicLength(mLine, mMap.getSpatialReference(),
                        (LinearUnit) mCurrentLinearUnit);
            	//retrieve the screen point from the latest point
            	Point pointOnScreen = mMap.toScreenPoint(mPoints.get(count-1));
            	showResult((float)pointOnScreen.getX(), (float)pointOnScreen.getY());
            } else if (mMeasureMode == MeasureType.AREA) {
                // draw the line to the starting point
                mLine.lineTo(mPoints.get(0));
                // Adding the first point again closes the outline, for example A-B-C-A.
                mLayer.addGraphic(new Graphic(mLine, mLineSymbol));

                // draw a fill
                mPolygon.lineTo(mPoints.get(0));
                mLayer.addGraphic(new Graphic(mPolygon, mFillSymbol));

                // calculate area
                mResult = GeometryEngine.geodesicArea(mPolygon, mMap.getSpatialReference(),
                        (AreaUnit) mCurrentAreaUnit);
                // The geodesic area in the area unit is multiplied by 15/10000 before display; for
                // example 20000 becomes 30.
                mResult = mResult*15/10000;
                // retrieve result and show it
                Point labelPoint = GeometryEngine.getLabelPointForPolygon(mPolygon,
                        mMap.getSpatialReference());
                Point pointOnScreen = mMap.toScreenPoint(labelPoint);
                // The callout sits at the polygon's label point rather than at the last tap.
                showResult((float) pointOnScreen.getX(), (float) pointOnScreen.getY());
            }
        }
    }
    
    /**
     * Screen coordinates are converted back to a map point to anchor the callout. The TextView and
     * callout are created on the first positive result and reused after that; a zero result hides
     * a callout that is showing.
     */
    private void showResult(float x, float y) {
        if (mResult > 0) {
            //if this is the first call, instantiate the TextView and CallOuts
            if (mCallout == null) {
                mText = new TextView(mContext);
                mCallout = new CalloutPopupWindow(mText);
            }
            mText.setText(getResultString());
            mCallout.showCallout(
                    mMap, mMap.toMapPoint(x, y),
                    0, 0);
        } else {
            if (mCallout != null && mCallout.isShowing()) {
                mCallout.hide();
            }
        }
    }
    
    /**
     * Uses mText and mCallout directly, so its positive branch depends on an earlier positional
     * showResult; its only caller, deleteAll, zeroes the result first, so it hides the callout.
     */
    private void showResult() {
        if (mResult > 0) {
            mText.setText(getResultString());
            mCallout.showCallout(mMap);
        } else {
            if (mCallout != null && mCallout.isShowing()) {
                mCallout.hide();
            }
        }
    }
    
    private Unit getCurrentUnit() {
        return mMeasureMode == MeasureType.LINEAR
                ? mCurrentLinearUnit
                : mCurrentAreaUnit;
    }
    
    private String getResultString() {
        // Formats to one decimal with a suffix chosen by mode, so 1234.56 in LINEAR mode gives
        // "1234.6 米"; a zero result gives an empty string.
        return mResult > 0 ? String.format("%.1f", mResult)+" "+ (mMeasureMode == MeasureType.LINEAR ?"米": "亩") : "";
    }

}
