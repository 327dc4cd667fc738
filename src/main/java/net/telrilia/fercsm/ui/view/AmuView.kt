/*
 * Shows each dom4j element as a two-line row: the Name attribute, then contact, phone, area, main
 * product and address. Tapping a row marks that element's coordinates on the map layer and centers
 * the map there. Long-pressing a row hands the element to a navigation app. Call init() after
 * construction to attach the adapter and listeners; until then the list shows nothing.
 */
package net.telrilia.fercsm.ui.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

import com.esri.core.geometry.GeometryEngine
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference
import com.esri.core.map.Graphic
import com.esri.core.symbol.PictureMarkerSymbol

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.XAdapter
import net.telrilia.fercsm.common.openNavigationIntent
import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.model.MapOp

import org.dom4j.Element

class AmuView(context: Context, val list: List<Element>)
	: ListView(context, null, 0), AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {



	companion object {

		/**
		 * Shared by every instance and drawn as the 1-pixel row divider.
		 */
		val darker_gray_drawable = ColorDrawable(Color.rgb(170, 170, 170))

	}

	/**
	 * Guards init() so that repeat calls leave the adapter and listeners untouched.
	 */
	var isInit = false
	fun init() {
		if (!isInit) {
			isInit = true
			object : XAdapter<Element>(context) {

				override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

					val holder = XAdapter.getHolder(context, convertView, parent!!, R.layout.item_vertical)
					val element = getItem(position)
					holder.getView<TextView>(R.id.item_key).text = element.attributeValue("Name")
					// A missing attribute makes attributeValue return null, which string
					// concatenation shows as the text "null".
					val s = element.attributeValue("Contact") + " " + element.attributeValue("Call") +
							"\n主体面积" + element.attributeValue("Area") + "亩" +
							", 种植(" + element.attributeValue("MainProduct") + ")" +
							"\n" + element.attributeValue("Address")
					holder.getView<TextView>(R.id.item_value).text = s
					return holder.convertView
				}
			}.apply {
				// Calls the parent's setAdapter directly, because this class overrides setAdapter
				// to ignore any adapter passed in.
				super.setAdapter(this)
				setData(this@AmuView.list)
			}
			onItemClickListener = this
			onItemLongClickListener = this
			divider = darker_gray_drawable
			dividerHeight = 1
		}
	}

	override fun setAdapter(adapter: ListAdapter?) {
		//不需要实装
	}

	override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
		val element = parent.adapter.getItem(position) as Element
		// Clears earlier markers first, so only the tapped element is marked.
		MapOp.ampLyr?.removeAll()
		//在地图上显示
		val mapPoint = GeometryEngine.project(
				Point(element.attributeValue("Lat").toDouble(), element.attributeValue("Lon").toDouble()),
				SpatialReference.create(4326), SpatialReference.create(102100)) as Point
		val graphic = Graphic(mapPoint, PictureMarkerSymbol(context, context.resources.getDrawable(R.mipmap.map_amp)))
		MapOp.ampLyr?.addGraphic(graphic)
		MapOp.centerAt(mapPoint)
	}

	override fun onItemLongClick(parent: AdapterView<*>, view: View?, position: Int, id: Long): Boolean {
		val element = parent.adapter.getItem(position) as Element
		try {
			// If no installed app can handle the intent, a toast appears instead of a crash.
			context.startActivity(openNavigationIntent(element.attributeValue("Lon"), element.attributeValue("Lat"), element.attributeValue("Name")))
		}catch (e: ActivityNotFoundException) {
			context.toast("您还未安装任何地图应用，无法使用此功能")
		}
		// Returning true consumes the long press, so the tap action does not also run.
		return true
	}



}
