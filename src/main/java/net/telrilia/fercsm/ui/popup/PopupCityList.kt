/*
 * Shows a two-level city picker in a popup list. onDisplay fills the adapter with Setting.cities.
 * Tapping a city moves the map there and replaces the list with that city's counties. Tapping a
 * county switches ActFertiMap's city if it differs, then dismisses the popup. On dismissal the
 * chosen positions are saved to LocalMap under "cityindex". After each data change the list height
 * is capped at a share of the screen.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.XAdapter
import net.telrilia.fercsm.common.getMeasureHeight
import net.telrilia.fercsm.common.getPixel
import net.telrilia.fercsm.common.setMeasureHeight
import net.telrilia.fercsm.model.LocalMap
import net.telrilia.fercsm.model.MapOp
import net.telrilia.fercsm.model.Setting
import net.telrilia.fercsm.model.Setting.City
import net.telrilia.fercsm.ui.activity.ActFertiMap

class PopupCityList(context: Activity) : BasePopup(context, R.layout.popup_listview), AdapterView.OnItemClickListener {

    private val lv: ListView
    private val adapter :XAdapter<City>

    init {
        val widget_font = context.resources.getColor(R.color.widget_font)
        val widget_red = context.resources.getColor(R.color.widget_red)
        adapter = object:XAdapter<City>(context){
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val holder = XAdapter.getHolder(context, convertView, parent!!, R.layout.item_text)
                val textView = holder.getView<TextView>(R.id.item_text)
                val c = getItem(position)
                textView.text = c.name
                // Compares by identity, so only the exact City object held by ActFertiMap is drawn
                // in red. An equal but separate object keeps the normal colour.
                textView.setTextColor(if(c === ActFertiMap.self.city) widget_red else widget_font)
                return holder.convertView
            }
        }

        lv = findView(R.id.popup_listview_lv)
        lv.adapter = adapter
        lv.onItemClickListener = this
    }

    /**
     * These are positions in whichever list was shown at the time. countyIndex therefore counts
     * within the chosen city's counties, not within Setting.cities.
     */
    var cityIndex = 0
    var countyIndex = 0
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val c = adapter.getItem(position)
        if(c.isCounty()){
            countyIndex = position
            // Choosing the county that is already active skips changeCity, but the popup is still
            // dismissed.
            if(c !== ActFertiMap.self.city){
                ActFertiMap.self.changeCity(c)
            }
            dismiss()
        }else{
            cityIndex = position
            MapOp.moveToCity(c)
            // Swaps the same adapter to the second level. The list is not reset to cities until
            // the next onDisplay.
            adapter.setData(c.counties)
            changeListViewHeight()
        }
    }

    override fun onDisplay() {
        // The popup is focusable only until a "cityindex" entry exists. After the first dismissal
        // writes it, later displays are not focusable.
        pw.isFocusable = !LocalMap.contains("cityindex")
        // The !! throws if Setting.cities has not been loaded.
        adapter.setData(Setting.cities!!)
        changeListViewHeight()
    }

    override fun onDismiss() {
        adapter.clear()
        // Stores whatever the two fields hold at this point. For example, city position 2 and
        // county position 5 give "2-5", and untouched fields give "0-0".
        LocalMap.set("cityindex", "$cityIndex-$countyIndex")
    }

    fun changeListViewHeight() {
        val listview_height = getMeasureHeight(lv)
        // Caps the list at screen height / 2.5. On a 1920 px screen the limit is 768.0: a 900 px
        // list is set to 768, while a 500 px list keeps 500.
        val window_height_2 = context.getPixel().heightPixels / 2.5
        lv.setMeasureHeight(if (listview_height > window_height_2) window_height_2.toInt() else listview_height)
    }

    companion object {
        private val clasz = PopupCityList::class.java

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
