/*
 * Lists the elements of the current city's AMP file in a popup, one row per element showing its
 * Name, then Contact, Call and Address joined by spaces. Each time the popup is shown, onDisplay
 * parses the file with dom4j, fills the adapter and caps the list height; a missing file shows a
 * toast and cancels showing. A tap puts one marker for that element on MapOp's ampLyr and centers
 * the map on it, and a long press starts a navigation intent. Closing clears the adapter and that
 * layer.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.content.ActivityNotFoundException
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.esri.core.geometry.GeometryEngine
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference
import com.esri.core.map.Graphic
import com.esri.core.symbol.PictureMarkerSymbol

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.XAdapter
import net.telrilia.fercsm.common.getMeasureHeight
import net.telrilia.fercsm.common.getPixel
import net.telrilia.fercsm.common.openNavigationIntent
import net.telrilia.fercsm.common.setMeasureHeight
import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.model.MapOp
import net.telrilia.fercsm.ui.activity.ActFertiMap

import org.dom4j.DocumentException
import org.dom4j.Element
import org.dom4j.io.SAXReader

class PopupAmp(context: Activity) : BasePopup(context, R.layout.popup_listview),
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private val adapter = object : XAdapter<Element>(context) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder = getHolder(context, convertView, parent!!, R.layout.item_vertical)
            //AMP
            getItem(position).apply {
                holder.getView<TextView>(R.id.item_key).text = attributeValue("Name")
                // attributeValue returns null for an absent attribute, which the template renders
                // as the text null.
                holder.getView<TextView>(R.id.item_value).text =
                        "${attributeValue("Contact")} ${attributeValue("Call")} ${attributeValue("Address")}"
            }
            return holder.convertView
        }

    }

    private val lv = findView<ListView>(R.id.popup_listview_lv)

    init {
        lv.adapter = adapter
        lv.onItemClickListener = this
        lv.setOnItemLongClickListener(this)
    }

    @Throws(DocumentException::class)
    override fun onDisplay() {
        val xml = ActFertiMap.city.AMPFile

        if (!xml.exists()) {
            toast(context, "未找到该地区的农资店文件,联系示例研究所获取")
            dismiss()
            return
        }

        // A parse failure throws DocumentException, which propagates out of show, and the window
        // is not shown.
        val doc = SAXReader().read(xml)
        // Only direct children of the root named AMP; with none, the popup shows an empty list.
        val amps = doc.rootElement.elements("AMP")
        adapter.setData(amps)
        changeListViewHeight()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val e = parent.adapter.getItem(position) as Element

        // Clears the previous marker so at most one shop is marked at a time.
        MapOp.ampLyr?.removeAll()
        // A missing or non-numeric Lat or Lon throws here, inside the click handler.
        val lat = e.attributeValue("Lat").toDouble()
        val lon = e.attributeValue("Lon").toDouble()

        // Projects from WGS 84 geographic coordinates (4326) into Web Mercator (102100).
        val mapPoint = GeometryEngine.project(Point(lat, lon),
                SpatialReference.create(4326),
                SpatialReference.create(102100)) as Point
        val drawable = context.resources.getDrawable(R.mipmap.map_amp)
        val symbol = PictureMarkerSymbol(context, drawable)

        val graphic = Graphic(mapPoint, symbol)
        // With ampLyr null no marker is drawn, but the map is still centered.
        MapOp.ampLyr?.addGraphic(graphic)
        MapOp.centerAt(mapPoint)

    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View?, position: Int, id: Long): Boolean {
        val e = parent.adapter.getItem(position) as Element
        try {
            // The raw attribute strings go to the intent unparsed.
            val lon = e.attributeValue("Lon")
            val lat = e.attributeValue("Lat")
            val name = e.attributeValue("Name")
            context.startActivity(openNavigationIntent(lon, lat, name))
        } catch (e: ActivityNotFoundException) {
            toast(context, "您还未安装任何地图应用，无法使用此功能")
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true
    }

    override fun onDismiss() {
        adapter.clear()
        MapOp.ampLyr?.removeAll()
        System.gc()
    }

    fun changeListViewHeight() {
        var listview_height = lv.getMeasureHeight()
        // Caps the list at screen height divided by 2.5: with heightPixels 1920 the limit is 768,
        // so a measured 1000 becomes 768 while 500 stays 500.
        val window_height_2 = context.getPixel().heightPixels / 2.5
        if (listview_height > window_height_2) {
            listview_height = window_height_2.toInt()
        }
        lv.setMeasureHeight(listview_height)
    }

    companion object {
        private val clasz = PopupAmp::class.java

        /**
         * Goes through the shared cache, so every show reuses one PopupAmp instance.
         */
        fun show(context: Activity) {
            BasePopup.show(context, clasz)
        }

        fun dismiss() {
            BasePopup.dismiss(clasz)
        }

        val isShowing: Boolean get() {
            return BasePopup.isShowing(clasz)
        }
    }

}
