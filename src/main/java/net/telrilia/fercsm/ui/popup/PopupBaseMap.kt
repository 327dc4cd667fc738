/*
 * Lets the user choose a base map from three SwitchImageView options and switch between online and
 * local base maps. Tapping one of the three frames lights only that option, stores it in
 * preBaseMap and loads it through MapOp. The switch shows the option layout and reloads the
 * remembered choice when turned on, and hides the layout and loads basemap._local when turned off.
 * The companion forwards show, dismiss and isShowing to BasePopup with this class.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.model.MapOp
import net.telrilia.fercsm.model.MapOp.basemap
import net.telrilia.fercsm.ui.view.SwitchImageView

/**
 * Each of the three frame layouts is paired with one SwitchImageView, and onClick keeps exactly
 * one of them on.
 */
class PopupBaseMap(context: Activity) : BasePopup(context, R.layout.popup_basemap), View.OnClickListener {

    private val basemap_weixing = findView<SwitchImageView>(R.id.popup_basemap_weixing)
    private val basemap_2d = findView<SwitchImageView>(R.id.popup_basemap_2d)
    private val basemap_zidingyi = findView<SwitchImageView>(R.id.popup_basemap_zidingyi)

    /**
     * Holds the most recently chosen online map, which is reloaded whenever the switch is turned
     * back on.
     */
    private lateinit var preBaseMap: basemap

    init {
        findView<FrameLayout>(R.id.popup_basemap_weixing_layout).setOnClickListener(this)
        findView<FrameLayout>(R.id.popup_basemap_2d_layout).setOnClickListener(this)
        findView<FrameLayout>(R.id.popup_basemap_zidingyi_layout).setOnClickListener(this)

        // Captured by the switch listener, which toggles its visibility.
        var layout = findView<LinearLayout>(R.id.popup_basemap_layout)

        // Switched on: offer the online map types; switched off: fall back to the local base map
        findView<Switch>(R.id.popup_basemap_switch)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton,
                                                  isChecked: Boolean) {
                        layout.visibility = if (isChecked) {
                            toast(context, "请在网络畅通的前提下，选择在线地图类型")
                            // Restores the last online choice rather than a fixed default. If
                            // nothing was tapped yet, this is basemap._weixing.
                            MapOp.loadBaseMap(preBaseMap)
                            View.VISIBLE
                        } else {
                            MapOp.loadBaseMap(basemap._local)
                            View.GONE
                        }
                    }
                })
        // Assigned after the listener is registered. This is still in time because the listener
        // runs only on a later check change, not during init.
        preBaseMap = basemap._weixing
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.popup_basemap_2d_layout -> {
                basemap_weixing.turnOff()
                basemap_2d.turnOn()
                basemap_zidingyi.turnOff()
                preBaseMap = basemap._2d
            }

            R.id.popup_basemap_weixing_layout -> {
                basemap_weixing.turnOn()
                basemap_2d.turnOff()
                basemap_zidingyi.turnOff()
                preBaseMap = basemap._weixing
            }

            R.id.popup_basemap_zidingyi_layout -> {
                basemap_weixing.turnOff()
                basemap_2d.turnOff()
                basemap_zidingyi.turnOn()
                preBaseMap = basemap._zidingyi
            }
        }
        // Runs after every click, so a tap on the option that is already selected still reloads
        // that map.
        MapOp.loadBaseMap(preBaseMap)
    }

    /**
     * Does nothing, so preBaseMap and the switch keep their state.
     */
    override fun onDismiss() {
    }

    companion object {
        /**
         * Identifies this popup type in BasePopup's static show, dismiss and isShowing calls.
         */
        private val clasz = PopupBaseMap::class.java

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
