/*
 * Shows the AMU elements of the current city's XML file in tabbed pages, one tab per value of
 * their Town attribute. onDisplay parses the file, groups the elements by town, and builds a
 * PagerAdapter holding one AmuView per town; setupWithViewPager then takes the tab titles from the
 * town names. The window height is fixed at screen height divided by 2.5. Closing detaches the
 * adapter, removes the tabs and clears MapOp's ampLyr.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.getPixel
import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.model.MapOp
import net.telrilia.fercsm.ui.activity.ActFertiMap
import net.telrilia.fercsm.ui.view.AmuView

import org.dom4j.DocumentException
import org.dom4j.Element
import org.dom4j.io.SAXReader

class PopupAmu(context: Activity) : BasePopup(context,
        R.layout.popup_amu,
        ViewGroup.LayoutParams.MATCH_PARENT,
        (context.getPixel().heightPixels / 2.5).toInt()) {

    val title = findView<TabLayout>(R.id.popup_amu_tab)
    val pager = findView<ViewPager>(R.id.popup_amu_viewpager)

    init {
        title.tabMode = TabLayout.MODE_SCROLLABLE
    }

    fun getPageAdapter(list: List<Map.Entry<String, List<Element>>>): PagerAdapter = object : PagerAdapter() {
        // All pages are built when the adapter is created; instantiateItem calls init again each
        // time the pager re-adds a page.
        val views = Array(list.size, { AmuView(context, list[it].value) })

        override fun getCount(): Int = list.size

        override fun getPageTitle(position: Int): CharSequence = list[position].key

        // Each page object is its view itself, so identity is the whole test.
        override fun isViewFromObject(view: View?, obj: Any?): Boolean = view == obj

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            view.init()
            container.addView(view)
            return view
        }
    }

    // Groups the AMU elements by their "Town" attribute, keeping file order
    fun sortOutAmu(amus: List<Element>): Map<String, List<Element>> {

        // A linked map keeps first-seen order: towns A, B, A give tab A with two elements, then
        // tab B with one.
        val map = linkedMapOf<String, List<Element>>()

        amus.forEach {
            val town = it.attributeValue("Town")
            if (!map.containsKey(town)) {
                map[town] = arrayListOf(it)
            } else {
                // Every list stored here was created as an ArrayList, so the cast holds.
                val list = map[town] as ArrayList<Element>?
                list?.add(it)
            }
        }

        return map
    }

    @Throws(DocumentException::class)
    override fun onDisplay() {
        val xml = ActFertiMap.city.AMUFile

        if (!xml.exists()) {
            toast(context, "未找到该地区的万家主体文件,联系示例研究所获取")
            dismiss()
            return
        }
        val doc = SAXReader().read(xml)
        val amus = doc.rootElement.elements("AMU")
        val list = sortOutAmu(amus).entries.toList()
        // A new adapter each time the popup is shown, so the pages always reflect the file as read
        // now.
        pager.adapter = getPageAdapter(list)
        title.setupWithViewPager(pager)
    }

    override fun onDismiss() {
        // Detaching the adapter drops the page views built for this showing.
        pager.adapter = null
        title.removeAllTabs()
        MapOp.ampLyr?.removeAll()
        System.gc()
    }

    companion object {
        private val clasz = PopupAmu::class.java

        /**
         * Goes through the shared cache, so every show reuses one PopupAmu instance.
         */
        fun show(context: Activity) {
            BasePopup.show(context, clasz)
        }

        fun dismiss() {
            BasePopup.dismiss(clasz)
        }

        fun isShowing(): Boolean {
            return BasePopup.isShowing(clasz)
        }
    }

}
