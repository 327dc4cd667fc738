/*
 * Requests runs asynchronous HTTP calls against a server whose host is read from LocalMap under
 * "static_server", or against a given ip:port for testServer. Each function starts an Http call
 * and reports back through a callback. login, testServer and donloadListJson wrap their result
 * with the caller's lambda in an Http.Event and send it. testCity shows a toast on the activity's
 * UI thread. downloadFile streams the response body into a file and posts Http.Progress values on
 * the given EventBus. JSON bodies are parsed with Bean.mapper.
 */
package net.telrilia.fercsm.model

import android.app.Activity
import java.io.File
import java.io.IOException
import java.util.ArrayList
import net.telrilia.fercsm.common.println
import net.telrilia.fercsm.common.toast
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.Okio
import org.greenrobot.eventbus.EventBus

object Requests {

    const val LOGIN_URL = "login.go"

    /**
     * The collection type lets readValue in donloadListJson build a typed ArrayList of
     * Bean.ServerFile despite generic erasure.
     */
    val list_type = Bean.mapper.typeFactory.constructCollectionType(ArrayList::class.java, Bean.ServerFile::class.java)

    fun login(username: String, password: String, runnable: (Boolean) -> Unit) = Http.post("http://${LocalMap.get("static_server")}/${LOGIN_URL}",
            FormBody.Builder().add("username", username).add("password", password).build(), object : Callback {
        override fun onFailure(call: Call?, e: IOException?) = Http.Event(runnable, false).send()

        override fun onResponse(call: Call?, response: Response?) {
            try {
                // the password goes in the form body, so the address is logged whole
                call?.request()?.url()?.let { println(it) }
                val user = Bean.mapper.readTree(response?.body()?.byteStream())
                // Login succeeds only when the JSON has a "code" of 0. A missing field gives a
                // null node, and the resulting exception is caught and reported as false.
                Http.Event(runnable, user.get("code").intValue==0).send()
            } catch (e: Exception) {
                Http.Event(runnable, false).send()
            }
        }

    })

    fun testServer(ip_port: String, runnable: (Boolean) -> Unit) = Http.get("http://$ip_port/330000", object : Callback {
        override fun onFailure(call: Call?, e: IOException?) = Http.Event(runnable, false).send()
        override fun onResponse(call: Call?, response: Response) {
            // isSuccessful reads only the status code, so the body can be closed first. Any status
            // outside 2xx is reported as false through onFailure.
            response.close()
            if (response.isSuccessful) {
                Http.Event(runnable, true).send()
            } else onFailure(call, null)
        }
    })


    fun testCity(city: Setting.City, context: Activity) = Http.get("http://${LocalMap.get("static_server")}/${city.regionPath}",
            object : Callback {
        override fun onFailure(call: Call?, e: IOException?) {
        }

        override fun onResponse(call: Call?, response: Response) {
            response.close()
            if (!response.isSuccessful) {
                // the toast is shown on the main thread, so this worker goes back to the pool
                context.runOnUiThread { context.toast("缺少该县施肥方案列表文件,请联系示例研究中心获取") }
            }
        }
    })

    fun donloadListJson(city: Setting.City, isDownMap: Boolean, runnable: (Bean.CSFile) -> Unit) = Http.get("http://${LocalMap.get("static_server")}/${city.regionPath}/download.list.json",
            object : Callback {
        override fun onFailure(call: Call?, e: IOException?) = Http.Event(runnable, Bean.CSFile()).send()

        override fun onResponse(call: Call?, response: Response?) {
            try {
                var array = Bean.mapper.readValue<List<Bean.ServerFile>>(response?.body()?.byteStream(), list_type)
                // Without maps, only entries flagged isNecessity are kept. For example, if 5 files
                // are listed and 2 are necessary, the CSFile carries just those 2.
                if (!isDownMap) array = array.filter { e ->e.isNecessity }
                val file = Bean.CSFile(isDownMap, city, serverFiles = array)
                Http.Event(runnable, file).send()
            } catch (e: Exception) {
                // A parse error reports the same empty Bean.CSFile() as a network failure, so the
                // caller cannot tell the two apart.
                onFailure(call, null);
            }
        }
    })

    fun downloadFile(url: String, file: File, bus: EventBus): Unit = Http.get(url, object : Callback {
        override fun onFailure(call: Call?, e: IOException?) = bus.post(Http.Progress(-1, 0, 0))

        override fun onResponse(call: Call?, response: Response?) {
            var sink: BufferedSink? = null
            try {
                sink = Okio.buffer(Okio.sink(file))
                val source = Okio.buffer(Okio.source(response?.body()?.byteStream()))
                // contentLength is -1 when the server sends no length. The loop and the check
                // after it handle that case.
                val total = response?.body()?.contentLength()!!
                var download = 0L
                val buffer = Buffer()
                while (true) {
                    // Each pass reads at most 1024 bytes. Every chunk is written, flushed and
                    // reported before the next read.
                    val read = source.read(buffer, 1024)
                    if (read == -1L) break
                    sink.write(buffer, read)
                    sink.flush()
                    download += read
                    // The percentage is whole-number division. With a total of 2048, the first
                    // 1024-byte chunk posts 50 and the second posts 100.
                    bus.post(Http.Progress(if (total > 0) ((100 * download) / total).toInt() else 0, download, total))
                }
                // without a length (-1) or with none to read (0), the end of the body ends the file
                if (total <= 0) bus.post(Http.Progress(100, download, download))
                source.close()
                sink.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure a Progress of -1 is posted, then the response and the file sink are
                // released. The partly written file is left on disk.
                onFailure(call, null)
                response?.close()
                sink?.close()
            }
        }
    })
}
