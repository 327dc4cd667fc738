/*
 * Installs itself as the default handler for uncaught exceptions, appends each one's time, thread
 * name and stack trace to crash.log, then passes it to the handler that was set before. Init needs
 * to run only once.
 */
package net.telrilia.fercsm.common

import android.content.Context
import java.io.File
import java.util.Date

/** Keeps each uncaught exception in <storage>/FerCSM/crash.log, then hands it on. */
object CrashHandler : Thread.UncaughtExceptionHandler {
    private var previous: Thread.UncaughtExceptionHandler? = null

    fun Init(context: Context) {
        // If this object is already the default, returning keeps previous from pointing at itself,
        // which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Any failure while writing the log is swallowed, so the earlier handler still gets the
        // exception.
        try {
            val log = File(getStoragePath(), App.DIR + "/crash.log")
            log.mkParentDirs()
            log.appendText("${Date()} ${t.name}\n${e.stackTraceToString()}\n")
        } catch (ignored: Exception) {
        }
        previous?.uncaughtException(t, e)
    }
}
