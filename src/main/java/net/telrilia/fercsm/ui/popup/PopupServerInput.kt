/*
 * Popup where the user types a server address, which is checked with Requests.testServer behind a
 * progress dialog and written to LocalMap under "static_server" only when the check succeeds. The
 * submit and close controls both route to onClick. A blank entry sets an error on the
 * TextInputLayout and sends no request. onDismiss clears the text and error so the next showing
 * starts empty. The companion passes this class to BasePopup for show, dismiss and isShowing.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.app.ProgressDialog
import android.support.design.widget.TextInputLayout
import android.view.View
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow.INPUT_METHOD_NEEDED
import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.model.LocalMap
import net.telrilia.fercsm.model.Requests

class PopupServerInput(context: Activity) : BasePopup(context, R.layout.popup_serverinput), View.OnClickListener {

    val edit: EditText
    val ti: TextInputLayout

    init {
        // Focusable plus INPUT_METHOD_NEEDED lets the EditText receive the soft keyboard, and
        // ADJUST_RESIZE resizes the popup instead of letting the keyboard cover it.
        pw.isFocusable = true
        pw.inputMethodMode = INPUT_METHOD_NEEDED
        pw.softInputMode = SOFT_INPUT_ADJUST_RESIZE
        findView<Button>(R.id.popup_serverinput_submit).setOnClickListener(this)
        findView<ImageView>(R.id.popup_serverinput_close).setOnClickListener(this)
        edit = findView(R.id.popup_serverinput_et)
        ti = findView(R.id.popup_serverinput_ti)
        // Enabled once here so the later error assignments are displayed.
        ti.isErrorEnabled = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.popup_serverinput_close -> {
                dismiss()
            }
            R.id.popup_serverinput_submit -> {
                // Trimmed, so input made only of spaces counts as empty.
                val ipPort = edit.text.toString().trim()
                if (ipPort == "") {
                    ti.error = "服务器地址不能为空"
                    return
                }
                val dialog = ProgressDialog.show(context, "提示", "正在验证服务器地址是否正确")
                // The callback dismisses the progress dialog in both outcomes; on failure the
                // popup stays open with an error so the user can correct the address.
                Requests.testServer(ipPort) {
                    dialog.dismiss()
                    if (it) {
                        LocalMap["static_server"] = ipPort
                        toast(context, "新的服务器地址设置成功")
                        dismiss()
                    } else {
                        ti.error = "服务器地址错误"
                    }
                }
            }
        }
    }

    override fun onDismiss() {
        edit.setText("")
        // Assigning an empty string clears any error left from a failed attempt.
        ti.error = ""
    }

    companion object {
        private val clasz = PopupServerInput::class.java
        fun show(context: Activity) {
            BasePopup.show(context, clasz)
        }

        fun dismiss() {
            BasePopup.dismiss(clasz)
        }

        fun isShowing() = BasePopup.isShowing(clasz)
    }
}
