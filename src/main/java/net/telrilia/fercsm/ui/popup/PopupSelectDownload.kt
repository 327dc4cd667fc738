/*
 * After login, lets the user start a download check for the current city. The click passes the
 * checkbox state, read at that moment, to Requests.donloadListJson behind a progress dialog. The
 * callback closes this popup and the dialog. It then either shows a not-found or already-current
 * toast, or hands the result to PopupDownloading and shows it.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.toast
import net.telrilia.fercsm.model.Requests
import net.telrilia.fercsm.ui.activity.ActFertiMap

class PopupSelectDownload(context: Activity) : BasePopup(context, R.layout.popup_selectdownload), View.OnClickListener {

    val offline_check = findView<CheckBox>(R.id.popup_selectdownload_check)

    init {
        pw.isFocusable = true
        findView<ImageView>(R.id.popup_selectdownload_close).setOnClickListener(this)
        findView<Button>(R.id.popup_selectdownload_download).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.popup_selectdownload_close -> dismiss()
            R.id.popup_selectdownload_download -> {
                val dialog = ProgressDialog.show(context, "提示", "正在校验服务器文件")
                Requests.donloadListJson(ActFertiMap.city, offline_check.isChecked) { data ->
                    dismiss()
                    dialog.dismiss()
                    // isNotFound is tested first, so a not-found result never reaches the
                    // up-to-date check.
                    when {
                        data.isNotFound -> toast(context, "未找到该地区的文件,联系浙江省农科院获取")
                        !data.isNeedToDownload -> toast(context, "数据文件已经是最新,暂不需要更新")
                        else -> {
                            // The result is passed through the static csFile, which is set before
                            // show is called.
                            PopupDownloading.csFile = data
                            PopupDownloading.show(context)
                        }
                    }
                }
            }
        }
    }


    companion object {

        private val clasz = PopupSelectDownload::class.java
        fun show(context: Activity) = show(context, clasz)
        fun dismiss() = dismiss(clasz)
        fun isShowing(): Boolean = isShowing(clasz)

    }

}
