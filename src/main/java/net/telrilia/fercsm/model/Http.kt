package net.telrilia.fercsm.model

import android.os.Handler
import android.os.Looper
import java.io.IOException
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object Http {
    private val client = OkHttpClient()

    fun get(url: String, callback: Callback) = enqueue(url, callback) { it }

    fun post(url: String, body: RequestBody, callback: Callback) = enqueue(url, callback) { it.post(body) }

    // An address that makes no URL fails like one that does not answer.
    private fun enqueue(url: String, callback: Callback, method: (Request.Builder) -> Request.Builder) {
        val request = try {
            method(Request.Builder().url(url)).build()
        } catch (e: IllegalArgumentException) {
            return callback.onFailure(null, IOException(e))
        }
        client.newCall(request).enqueue(callback)
    }

    /** Runs the callback with the data on the main thread. */
    class Event<T>(val runnable: (T) -> Unit, val data: T) {
        fun send() {
            Handler(Looper.getMainLooper()).post { runnable(data) }
        }
    }

    interface Runnable<T> {
        fun run(data: T)
    }

    /** A file download's progress; percentage -1 is a failure. */
    class Progress(val percentage: Int, val currentBytes: Long, val contentLength: Long) {
        val isFailure get() = percentage == -1

        fun done() = currentBytes == contentLength
    }
}
