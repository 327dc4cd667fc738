/*
 * Hosts the map screen: init sets up the shared MapOp map, wires the tap and seek-bar listeners,
 * then switches to a starting city through changeCity, which reloads that city's layers and the
 * title. Toggle buttons and menu items open or close popups, and clearPopup closes all of them
 * first, so at most one of the toggled popups stays open with its button lit. The companion object
 * holds the live instance in act from init until onDestroy, so self and city throw outside that
 * span or before a city is chosen. Measuring starts only while location is on, and turning
 * location off also ends measuring.
 */
package net.telrilia.fercsm.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import com.esri.android.runtime.ArcGISRuntime
import com.esri.core.map.Graphic
import com.esri.core.symbol.SimpleFillSymbol

import kotlinx.android.synthetic.main.act_fertimap.*

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.App
import net.telrilia.fercsm.common.isOpenGps
import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.layer.MeasuringTool
import net.telrilia.fercsm.model.LocalMap
import net.telrilia.fercsm.model.Location
import net.telrilia.fercsm.model.MapOp
import net.telrilia.fercsm.model.Requests
import net.telrilia.fercsm.model.Setting
import net.telrilia.fercsm.ui.popup.BasePopup
import net.telrilia.fercsm.ui.popup.PopupAmp
import net.telrilia.fercsm.ui.popup.PopupAmu
import net.telrilia.fercsm.ui.popup.PopupBaseMap
import net.telrilia.fercsm.ui.popup.PopupCityList
import net.telrilia.fercsm.ui.popup.PopupDownloading
import net.telrilia.fercsm.ui.popup.PopupFersou
import net.telrilia.fercsm.ui.popup.PopupLogin
import net.telrilia.fercsm.ui.popup.PopupSelectDownload
import net.telrilia.fercsm.ui.popup.PopupServerInput
import net.telrilia.fercsm.ui.popup.PopupVillage
import net.telrilia.fercsm.ui.view.SwitchImageView

class ActFertiMap : AppCompatActivity(), View.OnClickListener {
    companion object {
        /**
         * Set in init and cleared in onDestroy; both accessors below use !! and so throw a
         * NullPointerException while it is null.
         */
        private var act: ActFertiMap? = null
        val self:ActFertiMap
            get() = act!!
        val city:Setting.City
            get() = act!!.city!!
    }
    /**
     * Null until changeCity first runs from init; refresh and the companion city getter assume it
     * has been set.
     */
    var city:Setting.City? = null

    /**
     * Set from MapOp.loadGeodatabase in changeCity; gates feature picking, clearing of the
     * selection layer and whether the opacity bar is shown.
     */
    var hasGeo = false // check whether current city has geodatabase

    val map_touch_event = object : MapOp.OnTouchMapListener {
        // Ends any measurement unless the measure toggle is still on, closes every popup and, when
        // a geodatabase is loaded, clears the highlighted selection.
        override fun onSingleTap(point: MotionEvent) {
            if (!findViewById<SwitchImageView>(R.id.fertimap_measure).isOn) MeasuringTool.destory()
            clearPopup()
            if (hasGeo) MapOp.selLyr?.removeAll()
        }

        // Runs the single-tap cleanup first, then takes the first feature within a 10-pixel
        // tolerance of the tap, draws its geometry in solid red on the selection layer and reopens
        // PopupFersou for it; dismissing first makes the popup show the new feature.
        override fun onDoubleTap(point: MotionEvent) {
            if (hasGeo) {
                onSingleTap(point)
                val fids = MapOp.featureLayer?.getFeatureIDs(point.x, point.y, 10)
                if (fids?.size != 0) {
                    val ft = MapOp.featureLayer?.getFeature(fids!![0])!!
                    val sym = SimpleFillSymbol(Color.rgb(0xff, 0x16, 0x32), SimpleFillSymbol.STYLE.SOLID)
                    val g = Graphic(ft.geometry, sym, ft.attributes)
                    MapOp.selLyr?.addGraphic(g)
                    PopupFersou.fr = ft
                    if (PopupFersou.isShowing) PopupFersou.dismiss()
                    PopupFersou.show(this@ActFertiMap)
                }
            }
        }
    }

    val seekbar_change_event = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) { }
        override fun onStopTrackingTouch(seekBar: SeekBar?) { }
        // Maps progress to layer opacity, e.g. 40 becomes 0.4; changeCity reapplies the same ratio
        // once a new feature layer loads.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            MapOp.featureLayer?.opacity = progress/100f
        }
    }

    /**
     * Set by the first back press and reset by the handler 1000 ms later; a second press inside
     * that window exits.
     */
    private var backtag = false
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_fertimap)
        ArcGISRuntime.setClientId("YOUR_ARCGIS_CLIENT_ID")
        init()
    }

    /**
     * Assigns act first so the companion accessors work from here on; the map gets its base map
     * and a starting position before the first city is loaded, and changeCity later replaces the
     * title set here.
     */
    fun init() {
        act = this

        MapOp.init(map_ferti)
        MapOp.loadBaseMap()
        MapOp.moveToCity(Setting.default_city)
        MapOp.setOnTouchMapListener(map_touch_event)
        supportActionBar?.title = "施肥咨询 - " + "浙江省"

        map_vsb.setOnSeekBarChangeListener(seekbar_change_event)

        // The !! throws if Setting has no city with this code.
        changeCity(Setting.findCity("331081")!!)

        App.verifyStoragePermissions(this)
    }

    /**
     * Closes popups, records the city, recenters the map and reloads its geodatabase and boundary
     * layers; the seek bar's current value is reapplied to the fresh feature layer, and the bar is
     * hidden when the city has no geodatabase.
     */
    fun changeCity(city:Setting.City) {
        clearPopup()
        this.city = city
        MapOp.moveToCity(city)
        hasGeo = MapOp.loadGeodatabase(city)
        MapOp.loadBou(city)
        MapOp.featureLayer?.opacity = map_vsb.progress / 100f
        map_vsb.visibility = if (hasGeo) View.VISIBLE else View.GONE
        supportActionBar?.title = "施肥咨询 - " + (city.parent?.name + " " + city.name)
        Requests.testCity(city, this)
    }

    /**
     * Each button is a toggle whose on or off state is kept in step with the feature or popup it
     * controls.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.fertimap_location->{
                // Switching location off stops updates, clears the GPS layer and also ends a
                // running measurement.
                if (findViewById<SwitchImageView>(R.id.fertimap_location).isOn) {
                    findViewById<SwitchImageView>(R.id.fertimap_location).turnOff()
                    Location.stop()
                    MapOp.gpsLyr?.removeAll()
                    if (findViewById<SwitchImageView>(R.id.fertimap_measure).isOn) {
                        findViewById<SwitchImageView>(R.id.fertimap_measure).turnOff()
                        MeasuringTool.complete()
                    }
                }else {
                    // Location starts only when isOpenGps returns true; otherwise a toast is shown
                    // and the toggle stays off.
                    if (isOpenGps()) {
                        findViewById<SwitchImageView>(R.id.fertimap_location).turnOn()
                        Location.start()
                    }else toast(this, "请开启gps")
                }
            }
            R.id.fertimap_measure->{
                if (findViewById<SwitchImageView>(R.id.fertimap_measure).isOn) {
                    findViewById<SwitchImageView>(R.id.fertimap_measure).turnOff()
                    MeasuringTool.complete()
                }else {
                    // Measuring requires location to be on; otherwise only a toast is shown.
                    if (!findViewById<SwitchImageView>(R.id.fertimap_location).isOn) toast(this, "请开启定位")
                    else {
                        findViewById<SwitchImageView>(R.id.fertimap_measure).turnOn()
                        MeasuringTool.init(map_ferti)
                    }
                }
            }
            // Opening any of these popups first closes the others through clearPopup.
            R.id.fertimap_layer->{
                if (PopupBaseMap.isShowing) {
                    findViewById<SwitchImageView>(R.id.fertimap_layer).turnOff()
                    PopupBaseMap.dismiss()
                }else {
                    clearPopup()
                    findViewById<SwitchImageView>(R.id.fertimap_layer).turnOn()
                    PopupBaseMap.show(this)
                }
            }
            R.id.fertimap_amp->{
                if (PopupAmp.isShowing) {
                    findViewById<SwitchImageView>(R.id.fertimap_amp).turnOff()
                    PopupAmp.dismiss()
                }else {
                    clearPopup()
                    findViewById<SwitchImageView>(R.id.fertimap_amp).turnOn()
                    PopupAmp.show(this)
                    // If show left the popup closed, the toggle is turned back off so it does not
                    // stay lit.
                    if (!PopupAmp.isShowing) findViewById<SwitchImageView>(R.id.fertimap_amp).turnOff()
                }
            }
            R.id.fertimap_amu->{
                if (PopupAmu.isShowing()) {
                    findViewById<SwitchImageView>(R.id.fertimap_amu).turnOff()
                    PopupAmu.dismiss()
                }else {
                    clearPopup()
                    findViewById<SwitchImageView>(R.id.fertimap_amu).turnOn()
                    PopupAmu.show(this)
                    if (!PopupAmu.isShowing()) findViewById<SwitchImageView>(R.id.fertimap_amu).turnOff()
                }
            }
            R.id.fertimap_hourse->{
                if (PopupVillage.isShowing) {
                    findViewById<SwitchImageView>(R.id.fertimap_hourse).turnOff()
                    PopupVillage.dismiss()
                }else {
                    clearPopup()
                    findViewById<SwitchImageView>(R.id.fertimap_hourse).turnOn()
                    PopupVillage.show(this)
                    if (!PopupVillage.isShowing) findViewById<SwitchImageView>(R.id.fertimap_hourse).turnOff()
                }
            }
        }
    }

    override fun onBackPressed() {
        if (backtag) super.onBackPressed()
        else {
            backtag = true
            toast(this, "再次点击退出app")
            // Re-arms the exit guard after one second.
            handler.postDelayed({
                backtag = false
            }, 1000)
        }
    }

    /**
     * Releases the map, location and popup singletons and clears act, after which self and city
     * throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        MapOp.destory()
        Location.destory()
        BasePopup.destory()
        act = null
        System.gc()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // Refuses while a download runs; once the stored "download" count reaches 3, the login
            // popup is shown instead of the download choice.
            R.id.menu_dataupdate->{
                if (PopupDownloading.isDownloading) toast(this, "正在下载")
                else if (LocalMap.getInt("download")>=3) PopupLogin.show(this)
                else PopupSelectDownload.show(this)
            }
            R.id.menu_setserver->{
                PopupServerInput.show(this)
            }
            // Works as a toggle for the city list.
            R.id.menu_switchcity->{
                if (PopupCityList.isShowing) PopupCityList.dismiss()
                else PopupCityList.show(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Dismisses each open popup; for those tied to a toggle button, the button is turned off too
     * so its state stays in step.
     */
    fun clearPopup() {
        if (PopupFersou.isShowing) PopupFersou.dismiss()
        if (PopupCityList.isShowing) PopupCityList.dismiss()
        if (PopupBaseMap.isShowing) { findViewById<SwitchImageView>(R.id.fertimap_layer).turnOff(); PopupBaseMap.dismiss() }
        if (PopupVillage.isShowing) { findViewById<SwitchImageView>(R.id.fertimap_hourse).turnOff(); PopupVillage.dismiss() }
        if (PopupAmp.isShowing) { findViewById<SwitchImageView>(R.id.fertimap_amp).turnOff(); PopupAmp.dismiss() }
        if (PopupAmu.isShowing()) { findViewById<SwitchImageView>(R.id.fertimap_amu).turnOff(); PopupAmu.dismiss() }
    }

    /**
     * Reloads the current city's layers by rerunning changeCity; throws if no city is set.
     */
    fun refresh() {
        changeCity(city!!)
    }
}
