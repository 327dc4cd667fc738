/*
 * Tracks the device position with an AMap location client and shows each accepted fix as one
 * marker on MapOp's GPS layer, centring the map on it. init must run first because it creates the
 * single client with the options set in the init block; start, stop and isStarted rely on that
 * client existing. Each fix passes through Convert.gcj_wgs, is projected from reference 4326 to
 * 102100, replaces the previous marker and recentres the map. destory releases the client and
 * clears the marker symbol, so a later init builds a new client and the getter recreates the
 * symbol.
 */
package net.telrilia.fercsm.model

import android.app.Activity
import android.graphics.Color

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.esri.core.geometry.GeometryEngine
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference
import com.esri.core.map.Graphic
import com.esri.core.symbol.SimpleMarkerSymbol
import com.esri.core.symbol.Symbol

import net.telrilia.fercsm.common.println
import net.telrilia.fercsm.layer.MeasuringTool

object Location : AMapLocationListener {
        /**
         * Built on first read; setting it to null, as destory does, makes the next read build a
         * new one.
         */
        var symbol: Symbol? = null
                get() {
                        if (field == null) {
                                field = SimpleMarkerSymbol(
                                    Color.rgb(54, 162, 235), 13, SimpleMarkerSymbol.STYLE.CIRCLE
                                )
                        }
                        return field
                }
        private var mLocationClient: AMapLocationClient? = null
        private val mLocationOption = AMapLocationClientOption()

        init {
                mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                // Milliseconds between location updates, so a fix arrives about every three
                // seconds while started.
                mLocationOption.interval = 3000L
                mLocationOption.isNeedAddress = false
                mLocationOption.httpTimeOut = 16000L
                mLocationOption.isLocationCacheEnable = false
        }

        fun init(context: Activity) {
                // Repeated calls keep the first client, and its option and listener are set only
                // once; the application context is used rather than the Activity passed in.
                if (mLocationClient == null) {
                        mLocationClient = AMapLocationClient(context.application)
                        mLocationClient!!.setLocationOption(mLocationOption)
                        mLocationClient!!.setLocationListener(this)
                }
        }

        override fun onLocationChanged(location: AMapLocation?) {
                // Fixes with latitude or longitude below 1 are dropped, so a reported 0,0 never
                // moves the marker or the map.
                if (location == null || location.latitude < 1 || location.longitude < 1) return
                val gcj = Convert.LatLon(location.latitude, location.longitude)
                val wgs = Convert.gcj_wgs(gcj)
                val p = Point(wgs.lng, wgs.lat)
                println(p)
                // The previous marker is cleared before the new one is added, so the layer holds
                // only the latest fix.
                MapOp.gpsLyr?.removeAll()
                val to = GeometryEngine.project(
                    p, SpatialReference.create(4326),
                    SpatialReference.create(102100)
                ) as Point
                // The same projected point is also passed to MeasuringTool.drawPoint before the
                // marker is added.
                MeasuringTool.drawPoint(to)
                val g = Graphic(to, symbol)
                MapOp.gpsLyr?.addGraphic(g)
                MapOp.centerAt(to)
        }

        fun start() {
                // Throws if init has not run or destory has cleared the client; stop and isStarted
                // behave the same.
                mLocationClient!!.startLocation()
        }

        fun stop() {
                mLocationClient!!.stopLocation()
        }

        fun isStarted(): Boolean {
                return mLocationClient!!.isStarted
        }

        fun destory() {
                if (mLocationClient != null) mLocationClient!!.onDestroy()
                mLocationClient = null
                symbol = null
        }
}
