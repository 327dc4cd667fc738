/*
 * Collects a region code and a password, checks them locally in a fixed order, then logs in
 * through Requests.login behind a progress dialog. Each failed check writes a message to one or
 * both text fields and stops, so only the first problem is shown. On success the popup closes, a
 * toast appears and PopupSelectDownload opens; on failure both fields get an error.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.app.ProgressDialog
import android.support.design.widget.TextInputLayout
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.model.Requests
import net.telrilia.fercsm.ui.activity.ActFertiMap

class PopupLogin(context: Activity) : BasePopup(context, R.layout.popup_login), View.OnClickListener {

    val region = findView<EditText>(R.id.popup_login_region)
    val pwd = findView<EditText>(R.id.popup_login_pwd)
    val region_layout = findView<TextInputLayout>(R.id.popup_login_region_layout)
    val pwd_layout = findView<TextInputLayout>(R.id.popup_login_pwd_layout)

    init {
        // Focus and INPUT_METHOD_NEEDED let the EditTexts inside the popup receive the soft
        // keyboard, and ADJUST_RESIZE makes the window shrink instead of being covered by it.
        pw.isFocusable = true
        pw.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        pw.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        findView<Button>(R.id.popup_login_submit).setOnClickListener(this)
        findView<ImageView>(R.id.popup_login_close).setOnClickListener(this)
        // Errors are enabled up front so error() can show or clear a message on either field at
        // any time.
        region_layout.isErrorEnabled = true
        pwd_layout.isErrorEnabled = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.popup_login_close -> dismiss()
            R.id.popup_login_submit -> {
                val username = region.text.toString().trim()
                if (username == "") {
                    error("地区不能为空", "")
                    return
                }
                if (!verify_region(username)) {
                    error("地区格式错误", "")
                    return
                }
                if (!authority_region(username)) {
                    error("此账户没有权限", "")
                    return
                }
                // The password is checked only after the region has passed all three region
                // checks.
                val password = pwd.text.toString().trim()
                if (password == "") {
                    error("", "密码不能为空")
                    return
                }
                val dialog = ProgressDialog.show(context, "提示", "正在登录")
                Requests.login(username, password) { data ->
                    dialog.dismiss()
                    // The result is a single Boolean, so a failure cannot tell which field was
                    // wrong, and both fields get a message.
                    if (data) {
                        dismiss()
                        toast(context, "登录成功")
                        PopupSelectDownload.show(context)
                    } else error("地区错误", "密码错误")
                }
            }
        }
    }

    /**
     * Accepts exactly six characters starting with "33", such as "330102"; the characters are not
     * checked to be digits.
     */
    private fun verify_region(region: String): Boolean {
        return region.length == 6 && region.startsWith("33")
    }

    private fun authority_region(region: String): Boolean {
        // With a city code of "330102", the accepted regions are "330102", "330100" and "330000".
        return region == ActFertiMap.city.code || ActFertiMap.city.code.substring(0, 4) + "00" == region || "330000" == region
    }

    /**
     * Each call sets both fields, so passing an empty string clears that field's earlier message.
     */
    private fun error(error_reg: String, error_pwd: String) {
        region_layout.error = error_reg
        pwd_layout.error = error_pwd
    }

    override fun onDisplay() {
        // Closes PopupDownloading if it is open, so the two popups are not shown at the same time.
        if (PopupDownloading.isShowing()) {
            PopupDownloading.dismiss()
        }
    }

    override fun onDismiss() {
        // Clears any leftover messages so the next showing starts with clean fields.
        error("", "")
    }

    companion object {
        private val clasz = PopupLogin::class.java
        fun show(context: Activity) = show(context, clasz)
        fun dismiss() = dismiss(clasz)
        fun isShowing(): Boolean = isShowing(clasz)
    }
}
