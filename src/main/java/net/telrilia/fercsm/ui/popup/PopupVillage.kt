/*
 * Popup that lists the towns from the current city's village XML file and can drill into one
 * town's villages; tapping any entry moves the map to that element's bounding envelope through
 * MapOp.setExtent. onDisplay parses the file and fills the adapter with the County's child
 * elements. A tap at the town level swaps in that town's children and reveals the back view, which
 * restores the cached town list. isFirst records which level is showing, and towns keeps the first
 * level so going back needs no reparse. Both the popup and the list are capped at the screen
 * height divided by 2.5.
 */
package net.telrilia.fercsm.ui.popup

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.esri.core.geometry.Envelope
import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.XAdapter
import net.telrilia.fercsm.common.getMeasureHeight
import net.telrilia.fercsm.common.getPixel
import net.telrilia.fercsm.common.setMeasureHeight
import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.model.MapOp
import net.telrilia.fercsm.ui.activity.ActFertiMap
import org.dom4j.DocumentException
import org.dom4j.Element
import org.dom4j.io.SAXReader
import android.app.Activity

/**
 * Popup height is the screen height / 2.5, e.g. 2000 px gives 800 px.
 */
class PopupVillage(context: Activity) : BasePopup(context, R.layout.popup_village, height = (getPixel(context).heightPixels / 2.5).toInt()), AdapterView.OnItemClickListener {

    /**
     * Null until onDisplay parses the file, and reset to null by onDismiss.
     */
    private var towns: List<Element>? = null
    private val adapter: XAdapter<Element>
    /**
     * True while the town level is shown; false once a town's villages are shown.
     */
    private var isFirst = true
    private val lv: ListView
    private val title: TextView
    private val back: View

    init {
        adapter = object : XAdapter<Element>(context) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val holder = getHolder(context, convertView, parent!!, R.layout.item_text)
                // Each row shows the element's "name" attribute.
                holder.getView<TextView>(R.id.item_text).text = getItem(position).attributeValue("name")
                return holder.convertView
            }
        }
        lv = findView<ListView>(R.id.popup_listview_lv).apply {
            adapter = this@PopupVillage.adapter
            setOnItemClickListener(this@PopupVillage)
        }
        title = findView(R.id.popup_village_title)
        back = findView(R.id.popup_village_back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Restores the cached town list and the city title, then resizes the list for the
                // longer content.
                adapter.setData(towns!!)
                title.text = ActFertiMap.city.tag
                changeListViewHeight()
                isFirst = true
                // INVISIBLE hides the back control but keeps its layout space, so the title does
                // not shift.
                v.visibility = View.INVISIBLE
            }
        })
    }

    @Throws(DocumentException::class)
    override fun onDisplay() {
        val f = ActFertiMap.city.villageFile
        // When the file is missing, a toast is shown and the popup closes without parsing
        // anything.
        if (!f.exists()) {
            toast(context, "未找到该地区的乡镇文件,联系示例研究机构获取")
            dismiss()
            return
        }
        val reader = SAXReader()
        // Village files need no external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false)
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        val root = reader.read(f).rootElement
        // Towns are the children of City > County under the root element.
        towns = root.element("City").element("County").elements()
        adapter.setData(towns!!)
        title.text = ActFertiMap.city.tag
        changeListViewHeight()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val e = parent.adapter.getItem(position) as Element
        // At the town level a tap descends into that town's villages and also moves the map; at
        // the village level it only moves the map.
        if (isFirst) {
            title.text = e.attributeValue("name")
            adapter.setData(e.elements())
            changeListViewHeight()
            isFirst = false
            back.visibility = View.VISIBLE
        }
        moveTo(e)
    }

    private fun onLeft_Right() {
        if (!isFirst && towns != null) {
            adapter.setData(towns!!)
            changeListViewHeight()
            isFirst = true
        }
    }

    fun moveTo(e: Element) {
        // Both towns and villages must carry xmin, ymin, xmax and ymax attributes, parsed as
        // doubles, to form the envelope.
        val xmin = e.attribute("xmin").text.toDouble()
        val ymin = e.attribute("ymin").text.toDouble()
        val xmax = e.attribute("xmax").text.toDouble()
        val ymax = e.attribute("ymax").text.toDouble()
        MapOp.setExtent(Envelope(xmin, ymin, xmax, ymax))
    }

    override fun onDismiss() {
        // Dropping the parsed elements means the next onDisplay reads the file again and starts at
        // the town level.
        towns = null
        isFirst = true
        adapter.clear()
        System.gc()
    }

    /**
     * Measures the list after its data changes and caps it: with a 2000 px screen the cap is 800,
     * so a measured 1200 becomes 800 while 500 stays 500.
     */
    fun changeListViewHeight() {
        var listviewHeight = getMeasureHeight(lv)
        val windowHeight = getPixel(context).heightPixels / 2.5
        if (listviewHeight > windowHeight) listviewHeight = windowHeight.toInt()
        lv.setMeasureHeight(listviewHeight)
    }

    companion object {
        private val clasz = PopupVillage::class.java
        fun show(context: Activity) {
            BasePopup.show(context, clasz)
        }

        fun dismiss() {
            BasePopup.dismiss(clasz)
        }

        val isShowing get() = BasePopup.isShowing(clasz)
    }
}
