/*
 * Wraps a PopupWindow around an inflated layout and shows it on the activity's content view, at
 * the bottom by default. Subclasses load their content in onDisplay, which runs before the window
 * appears and can stop it from appearing by calling dismiss(). The companion keeps one instance
 * per popup class, built by reflection, and routes show, dismiss and isShowing through that cache.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import org.dom4j.DocumentException
import java.io.IOException

open class BasePopup(protected val context: Activity,
                     @LayoutRes id: Int,
                     width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
                     height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
) : PopupWindow.OnDismissListener {

    /**
     * Inflated with no parent, so the layout params of the XML root are not applied; the window
     * size comes from width and height instead.
     */
    protected val layout: View = LayoutInflater.from(context).inflate(id, null, false)
    protected val pw = PopupWindow(layout, width, height)

    @Suppress("UNCHECKED_CAST")
    protected fun <T : View> findView( @IdRes viewId: Int): T {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
        // the result, not here.
        return layout.findViewById<View>(viewId) as T
    }

    init {
        // Subclass overrides of onDismiss therefore run on every close of pw, not only through
        // dismiss().
        pw.setOnDismissListener(this)
    }

    fun isShowing() = pw.isShowing

    // Set by dismiss(), so a dismissal from onDisplay keeps the window from showing.
    private var isDismissed = false

    override fun onDismiss() {

    }

    @Throws(IOException::class, DocumentException::class)
    protected open fun show(gravity: Int = Gravity.BOTTOM, x: Int = 0, y: Int = 0) {
        // Runs before showAtLocation so content is loaded first; an exception thrown here
        // propagates, and a dismiss() called here returns, and the window is not shown.
        isDismissed = false
        onDisplay()
        if (isDismissed) return

        // showAtLocation uses this view only for its window token; gravity, x and y place the
        // popup.
        val root = context.window.decorView.findViewById<View>(android.R.id.content)
        pw.showAtLocation(root, gravity, x, y)
    }

    @Throws(IOException::class, DocumentException::class)
    open fun onDisplay() {

    }

    fun dismiss() {
        isDismissed = true
        if (pw.isShowing) {
            pw.dismiss()
        }
    }

    companion object {

        // One cached popup instance per popup class
        private val map: HashMap<Class<out BasePopup>, BasePopup> = HashMap()

        fun show(context: Activity, clasz: Class<out BasePopup>) {
            val pop = if (!map.containsKey(clasz))
                // The class must declare a constructor taking exactly one Activity; a later call
                // with another Activity reuses the instance built with the first.
                clasz.getDeclaredConstructor(Activity::class.java).newInstance(context).apply {
                    map[clasz] = this
                }
            else map[clasz]!!

            // When already showing, onDisplay is not run again, so the content is not reloaded.
            if (!pop.isShowing()) {
                pop.show()
            }
        }

        fun dismiss(clasz: Class<out BasePopup>) {
            map[clasz]?.dismiss()
        }

        fun isShowing(clasz: Class<out BasePopup>): Boolean {
            return map[clasz]?.isShowing() ?: false
        }

        /**
         * Only empties the cache; a popup still showing stays up but the companion can no longer
         * reach it.
         */
        fun destory() {
            map.clear()
        }

    }

}
