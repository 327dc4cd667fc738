/*
 * Shows one MaterialList as a titled card with one inflated key/value row per map entry. The row
 * layout is vertical or horizontal, chosen by the record's flag, and rows are added only on the
 * first init call.
 */
package net.telrilia.fercsm.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import net.telrilia.fercsm.R

@SuppressLint("ViewConstructor")
class MaterialListView(context: Context, val ml: MaterialList) :
    LinearLayout(context, null, 0) {
    /**
     * Guards init so rows are added once even when the adapter asks for this view repeatedly.
     */
    var isInit = false
    var lv: LinearLayout? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_materialistview, this, true)
    }


    fun init() {
        if (!isInit) {
            isInit = true
            findViewById<TextView>(R.id.view_materia_title).apply {
                text = ml.title
            }
            lv = findViewById<LinearLayout>(R.id.view_materia_list)
            addViews()
        }
    }

    private fun addViews() {
        val inflater = LayoutInflater.from(context)
        val layoutid = getLayout(ml)
        ml.map.entries.toList().forEach {
            // Rows are inflated without attaching so they take lv's layout parameters, then added
            // explicitly in the map's iteration order.
            inflater.inflate(layoutid, lv, false).apply {
                findViewById<TextView>(R.id.item_key).apply {
                    text = it.key
                }
                findViewById<TextView>(R.id.item_value).apply {
                    text = it.value
                }
            }.let {
                lv?.addView(it)
            }
        }
    }

    fun getLayout(list: MaterialList): Int {
        return if (list.isVertical) {
            R.layout.item_materia_vertical
        } else {
            R.layout.item_materia_horizontal
        }
    }

    /**
     * Data for one card: a title, its key/value rows and the row orientation.
     */
    data class MaterialList(
        val title: String,
        val map: Map<String, String>,
        val isVertical: Boolean = false
    )
}
