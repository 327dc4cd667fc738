/*
 * Shows a popup of scrollable tabs for the map feature held in the companion's fr, with one
 * FersouView page for each client file whose ZoneType matches that feature's zone attribute. The
 * caller sets fr and then calls show. onDisplay builds fersou and attrmap, filters the files
 * through getCropFiles and attaches a new adapter whose tab strip is wired to the pager. onDismiss
 * clears fr and attrmap, drops the adapter and removes the tabs, so each display rebuilds its
 * pages.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

import com.esri.core.map.Feature

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.getPixel
import net.telrilia.fercsm.model.Bean
import net.telrilia.fercsm.ui.activity.ActFertiMap
import net.telrilia.fercsm.ui.view.FersouView

import org.dom4j.DocumentException

/**
 * Height is the screen height divided by 2.5 and truncated, so a 1920-pixel screen gives 768.
 */
class PopupFersou(context: Activity) : BasePopup(context, R.layout.popup_fersou, height = (getPixel(context).heightPixels / 2.5).toInt()) {

    val title = findView<TabLayout>(R.id.popup_fersou_tab)
    val pager = findView<ViewPager>(R.id.popup_fersou_viewpager)

    var attrmap: Map<String, Bean.InitQField>? = null
    var fersou: Bean.Fersou? = null

    init {
        title.tabMode = TabLayout.MODE_SCROLLABLE
    }

    /**
     * Files with null data are skipped. A null zonetype keeps only files whose ZoneType lookup
     * also gives null.
     */
    fun getCropFiles(zonetype: String?): List<Bean.ServerFile> {
        val list = ArrayList<Bean.ServerFile>()
        val sfs = Bean.getClientFiles(ActFertiMap.city)
        for (sf in sfs) {
            val data = sf.data
            if (data != null && data["ZoneType"] == zonetype) {
                list.add(sf)
            }
        }
        return list
    }

    fun getPageAdapter(list: List<Bean.ServerFile>): PagerAdapter {
        return object : PagerAdapter() {
            /**
             * All page views are built up front when the adapter is created, so fersou and attrmap
             * must already be set or the !! throws; onDisplay sets both before calling
             * getPageAdapter.
             */
            val views = Array(list.size) { index -> FersouView(context, list[index], fersou!!, attrmap!!) }
            override fun getCount() = list.size

            override fun getPageTitle(position: Int): CharSequence = with(Bean) { list[position].getTitle() }

            override fun isViewFromObject(view: View?, obj: Any?) = view == obj

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = views[position]
                // init runs each time the pager attaches the page, including when a destroyed page
                // is attached again.
                view.init()
                container.addView(view)
                return view
            }
        }
    }

    @Throws(DocumentException::class)
    override fun onDisplay() {
        fersou = Bean.newFersou(fr!!)
        attrmap = Bean.mapOfInitQField(ActFertiMap.city)
        val key = attrmap!!["FdFerZone"]?.fieldName
        // The cast throws if the attribute holds a non-String value; a null value passes through
        // as null.
        val zonetype = fr!!.getAttributeValue(key) as String?
        val list = getCropFiles(zonetype)
        pager.adapter = getPageAdapter(list)
        title.setupWithViewPager(pager)
    }

    override fun onDismiss() {
        // With fr cleared, a new feature must be assigned before the next show.
        fr = null
        attrmap = null
        pager.adapter = null
        title.removeAllTabs()
        System.gc()
    }

    companion object {
        private val clasz = PopupFersou::class.java
        fun show(context: Activity) = show(context, clasz)
        fun dismiss() = dismiss(clasz)
        val isShowing: Boolean get() = BasePopup.isShowing(clasz)

        var fr: Feature? = null
    }
}
