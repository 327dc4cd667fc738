/*
 * Top-level helpers for logging, toasts, a GPS check, display metrics, ListView heights, choosing
 * a writable storage directory and building a map navigation intent. The extension functions have
 * @JvmName twins so Java callers can call them as static methods on AppKt. getStoragePath tries
 * standard external storage first, then each entry of sdcard_dir, and uses validDir to test each
 * one.
 */
@file:JvmName("AppKt")

package net.telrilia.fercsm.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ListView
import android.widget.Toast

import java.io.File

/**
 * Fallback card paths, tried in this order when standard external storage fails validDir.
 */
private val sdcard_dir = arrayOf("/storage/extSdCard",
        "/storage/sdcard1",
        "/mnt/external_sd", "/mnt/sdcard2")

@SuppressLint("LongLogTag")
fun <T> T?.println() {
    Log.i("App", this?.toString())
}

infix fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
@JvmName("toastIn") fun toast(context: Context, msg: String) = context.toast(msg)

/**
 * GPS检测 判断GPS是否打开
 * */
fun Context.isOpenGps(): Boolean {
    return (getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
}

fun Activity.getPixel(): DisplayMetrics {
    val metrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(metrics)
    return metrics
}
@JvmName("getPixelOf") fun getPixel(activity: Activity) = activity.getPixel()


/**
 * 获取ListView的高度
 * */
fun ListView.getMeasureHeight(): Int {
    var listViewHeight = 0
    // Inflates every item without a recycled view and measures it with spec 0 (UNSPECIFIED), then
    // sums the heights. Dividers and padding are not included.
    for (i in 0..adapter.count - 1) {
        val temp = adapter.getView(i, null, this)
        temp.measure(0, 0)
        listViewHeight += temp.measuredHeight
    }
    return listViewHeight
}
@JvmName("getMeasureHeightOf") fun getMeasureHeight(listView: ListView) = listView.getMeasureHeight()


/**
 * 设置ListView的高度
 * */
fun ListView.setMeasureHeight(height: Int) {
    layoutParams.height = height
}


/**
 * 外置存储卡的候选路径
 * */
fun getSdcard_dir() = sdcard_dir

/**
 * 取文件存储路径
 */
fun getStoragePath(): File {
    var dir: File = Environment.getExternalStorageDirectory()
    if (!dir.validDir()) {
        for (i in sdcard_dir.indices) {
            dir = File(sdcard_dir[i])
            if (dir.validDir()) {
                return dir
            }
        }

        // return default path
        return File("/sdcard")
    }
    return dir
}

/**
 * 判断文件存储路径是否可用
 */
fun File.validDir(): Boolean {
    if (!this.exists() || !this.isDirectory) {
        return false
    }

    // Tests writability by creating a directory under fercsm named with the current time, then
    // deleting it if it was created.
    val tmp = File(this, "fercsm/tmp" + System.currentTimeMillis())
    val isSucess: Boolean = tmp.mkdirs()

    if (isSucess) {
        tmp.delete()
    }
    return isSucess
}


fun File.mkParentDirs(): Boolean {
    return File(this.parent).mkdirs()
}

/**
 * 创建地图导航意图Intent
 * */
fun openNavigationIntent(lat: String, lon: String, query: String) = Intent()
        .apply {
            action = Intent.ACTION_VIEW
            // For example, lat 30.5, lon 114.3 and query x give geo:30.5,114.3?q=x.
            data = Uri.parse("geo:" + lat + "," + lon + "?q=" + query)
        }
