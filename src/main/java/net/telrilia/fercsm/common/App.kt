/*
 * Application subclass that calls CrashHandler.Init with the application context when the process
 * starts. Its companion object holds shared storage constants and a helper that asks for
 * external-storage permissions.
 */
package net.telrilia.fercsm.common

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Environment
import android.support.v4.app.ActivityCompat

@SuppressWarnings("all")
class App : Application() {
    companion object {
        const val DIR = "FerCSM"
        const val TAG = "施肥咨询"
        /**
         * Resolved once, when the companion object is first used, not on each access.
         */
        val sdcard = Environment.getExternalStorageDirectory()
        private val PERMISSIONS_STORAGE: Array<String> = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

        /**
         * Checks only the write permission. If it is missing, it asks for both read and write with
         * request code 1, which the activity's permission-result callback receives.
         */
        fun verifyStoragePermissions(activity: Activity) {
            val REQUEST_EXTERNAL_STORAGE = 1

            // Check if we have write permission
            val permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        CrashHandler.Init(this.applicationContext)

    }

}
