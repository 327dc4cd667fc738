/*
 * Holds one MapView and every layer shown on it, and switches base maps and per-city layers in a
 * fixed order. init must run first: it stores the view, sets its scale limits and builds the
 * satellite, vector and custom base-map layer pairs. loadBaseMap clears the view, adds one base
 * map and then the shared layers, so the shared layers draw above it. loadGeodatabase and loadBou
 * replace the per-city layers, and reloadPublicLayer moves the graphics layers back to the top
 * after a new feature layer is added. The three graphics layers are created on first read and
 * rebuilt after destory nulls them.
 */
package net.telrilia.fercsm.model

import com.esri.android.map.FeatureLayer
import com.esri.android.map.GraphicsLayer
import com.esri.android.map.Layer
import com.esri.android.map.MapOnTouchListener
import com.esri.android.map.MapView
import com.esri.android.map.ags.ArcGISLocalTiledLayer
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer
import com.esri.core.geodatabase.Geodatabase
import com.esri.core.geometry.Envelope
import com.esri.core.geometry.Point

import android.view.MotionEvent

import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.layer.TianDiTuTiledMapServiceLayer
import net.telrilia.fercsm.ui.activity.ActFertiMap

object MapOp {
	/**
	 * Location draws its marker here; it is created on first read and rebuilt empty after destory.
	 */
	var gpsLyr: GraphicsLayer? = null
		get() {
                     if (field == null) {
                         field = GraphicsLayer()
                     }
                     return field
                 }

	// MapView
	private var mv: MapView? = null

	// 图层
	var _weixingLyr: Array<Layer>? = null
	var _2dLyr: Array<Layer>? = null
	var _zidingyiLyr: Array<Layer>? = null
	var bouLayer: ArcGISLocalTiledLayer? = null
	var featureLayer: FeatureLayer? = null
	private var geodatabase: Geodatabase? = null
	var ampLyr: GraphicsLayer? = null
		get() {
                     if (field == null) {
                         field = GraphicsLayer()
                     }
                     return field
                 }
	/**
	 * Cleared at the start of every loadGeodatabase call.
	 */
	var selLyr: GraphicsLayer? = null
		get() {
                     if (field == null) {
                         field = GraphicsLayer()
                     }
                     return field
                 }

	/**
	 * _local has no prebuilt array and instead loads the current city's tile packages.
	 */
	enum class basemap {
		_weixing, _2d, _zidingyi, _local
	}

	fun init(mv: MapView) {
		this.mv = mv
                with(mv) {
                        enableWrapAround(true)
                        // Scale denominators: 2000 is the closest zoom allowed and 100000000 the
                        // farthest.
                        maxScale = 2000.0
                        minScale = 100000000.0
                }

		_weixingLyr = arrayOf<Layer>(
			TianDiTuTiledMapServiceLayer(TianDiTuTiledMapServiceLayer.ServiceType.IMG_W),
			TianDiTuTiledMapServiceLayer(TianDiTuTiledMapServiceLayer.ServiceType.CIA_W)
		)

		_2dLyr = arrayOf(
			TianDiTuTiledMapServiceLayer(TianDiTuTiledMapServiceLayer.ServiceType.VEC_W),
			TianDiTuTiledMapServiceLayer(TianDiTuTiledMapServiceLayer.ServiceType.CIA_W)
		)

		// Server hosts are read from Setting only here, so these layers keep the hosts read when
		// init ran.
		_zidingyiLyr = arrayOf(
			ArcGISTiledMapServiceLayer("http://" + Setting.IMGSERVER + "/arcgis/rest/services/ZJIMG_W/MapServer"),
			ArcGISTiledMapServiceLayer("http://" + Setting.ANOSERVER + "/arcgis/rest/services/ZJANO_W/MapServer")
		)
	}

	/**
	 * 加载基础地图
	 */
	fun loadBaseMap(id: basemap = basemap._weixing) {
                // With no view, nothing is loaded but gc still runs; removeAll also drops the
                // shared layers, which loadPublicLayer adds again on top.
                mv?.apply {
                        removeAll()
                        when (id) {
                                basemap._weixing -> addLayers(_weixingLyr)
                                basemap._2d -> addLayers(_2dLyr)
                                basemap._zidingyi -> addLayers(_zidingyiLyr)
                                basemap._local -> addOfflineLayer()
                        }
                        loadPublicLayer()
                }

		System.gc()
	}

        //        加载离线地图
        fun MapView.addOfflineLayer() {
                // If either the image or the annotation package is missing, neither is added and
                // only the shared layers remain.
                val city = ActFertiMap.city
                val imgFile = city!!.IMGtpk
                val anoFile = city.ANOtpk
                if (!(imgFile.exists() && anoFile.exists())) {
                        toast(context, "缺少该县离线地图，请联系示例机构获取")
                } else {
                        addLayer(ArcGISLocalTiledLayer(imgFile.path))
                        addLayer(ArcGISLocalTiledLayer(anoFile.path))
                }
        }

	//        加载某个地市
	fun loadGeodatabase(city: Setting.City): Boolean {
		selLyr?.removeAll()
		// The old feature layer and its geodatabase are dropped before the file check, so a false
		// return leaves none to show again.
		if (featureLayer != null && mv!!.contains(featureLayer!!)) mv?.removeLayer(featureLayer)
		featureLayer = null
		geodatabase?.dispose()
		geodatabase = null

		val geoFile = city.geoDatabase
		if (!geoFile.exists()) return false

		val geo = Geodatabase(geoFile.path)
		geodatabase = geo
		// Only the table with layer id 0 is shown.
		val table = geo.getGeodatabaseFeatureTableByLayerId(0)
		featureLayer = FeatureLayer(table)
		// At 0.60 opacity the base map stays visible beneath the features.
		featureLayer?.opacity = 0.60f
		mv?.addLayer(featureLayer)
		// Moves the selection, amp, GPS and boundary layers back above the new feature layer.
		mv?.reloadPublicLayer()

		return true
	}

	//加载边界
	fun loadBou(city: Setting.City) {
		// The old boundary is dropped, so a city without the file shows none.
		if (bouLayer != null && mv!!.contains(bouLayer!!)) mv?.removeLayer(bouLayer)
		bouLayer = null

		val bouFile = city.BOUtpk
		if (bouFile.exists()) {
			bouLayer = ArcGISLocalTiledLayer(bouFile.path)
			mv?.addLayer(bouLayer)
		}
	}

	fun moveToCity(city: Setting.City) {
		// The city bounds are used as given, without projection.
		val e = Envelope(city.xmin, city.ymin, city.xmax, city.ymax)
		mv?.setExtent(e)
	}

	fun setExtent(e: Envelope) {
		mv?.setExtent(e)
	}

	// 居中到点
	fun centerAt(point: Point) = mv?.centerAt(point, true)

	/**
	 * Returns null when there is no view.
	 */
	fun zoomTo(resolution: Double) = mv?.setResolution(resolution)


	/**
	 * Order sets drawing order: each later layer draws above the earlier ones, so the GPS marker
	 * ends up on top.
	 */
	private fun MapView.loadPublicLayer() {
		addLayer(bouLayer)
		addLayer(featureLayer)
		addLayer(selLyr)
		addLayer(ampLyr)
		addLayer(gpsLyr)
	}

	/**
	 * Removing and then re-adding each layer moves it to the top, so the boundary, added last,
	 * ends up uppermost.
	 */
	private fun MapView.reloadPublicLayer() {
		if (contains(selLyr!!)) removeLayer(selLyr)
		addLayer(selLyr)
		if (contains(ampLyr!!)) removeLayer(ampLyr)
		addLayer(ampLyr)
		if (contains(gpsLyr!!)) removeLayer(gpsLyr)
		addLayer(gpsLyr)
		if (bouLayer != null && contains(bouLayer!!)) removeLayer(bouLayer)
		addLayer(bouLayer)
	}

	/**
	 * Only drops references; init must run again before the map methods are used.
	 */
	fun destory() {
		mv = null

		_weixingLyr = null
		_2dLyr = null
		_zidingyiLyr = null
		bouLayer = null
		selLyr = null
		ampLyr = null
		gpsLyr = null
	}

	interface OnTouchMapListener {
		fun onDoubleTap(point: MotionEvent)
		fun onSingleTap(point: MotionEvent)
	}

	fun setOnTouchMapListener(listener: OnTouchMapListener) {
		if (mv == null) return

                with(mv!!) {
                        // Returning true from the double-tap handler consumes the event, while the
                        // single-tap handler calls the listener and then the default handling.
                        setOnTouchListener(object : MapOnTouchListener(context, this) {
                                override fun onDoubleTap(point: MotionEvent): Boolean {
                                        listener.onDoubleTap(point)
                                        return true
                                }

                                override fun onSingleTap(point: MotionEvent): Boolean {
                                        listener.onSingleTap(point)
                                        return super.onSingleTap(point)
                                }
                        })
                }
	}

	/**
	 * Tests membership in the view's current layer array.
	 */
	fun MapView.contains(l: Layer) = layers.contains(l)
}
