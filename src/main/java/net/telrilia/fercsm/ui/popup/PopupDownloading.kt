/*
 * Downloads the files listed in the shared csFile one at a time, showing progress for the current
 * file and for the whole batch. onDisplay registers the progress subscriber on a private EventBus
 * and calls nextTask. Each finished file raises currentNumber and calls nextTask again, so the
 * next request starts only after the previous one completes. When every file is done,
 * download_finsish refreshes the map activity, saves the file list and bumps a counter. A failure
 * event, or a path that resolves outside the city directory, ends in download_failure instead.
 * csFile must be set before show, and onDismiss clears it, resets the counters and unregisters.
 */
package net.telrilia.fercsm.ui.popup

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import java.io.File

import net.telrilia.fercsm.R
import net.telrilia.fercsm.common.mkParentDirs
import net.telrilia.fercsm.common.println
import net.telrilia.fercsm.model.Bean
import net.telrilia.fercsm.model.Http
import net.telrilia.fercsm.model.LocalMap
import net.telrilia.fercsm.model.Requests
import net.telrilia.fercsm.ui.activity.ActFertiMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PopupDownloading(context: Activity):BasePopup(context, R.layout.popup_downloading), View.OnClickListener {
    val taskProgress: ProgressBar
    val fileProgress: ProgressBar
    val taskText: TextView
    val fileText: TextView
    /**
     * A private bus instance, so only this popup's subscriber receives the progress events that
     * Requests.downloadFile posts to it.
     */
    val bus: EventBus
    val runnable: Http.Runnable<Http.Progress>

    init {
        taskProgress = findView<ProgressBar>(R.id.popup_downloading_task_progress)
        fileProgress = findView<ProgressBar>(R.id.popup_downloading_file_progress)
        taskText = findView<TextView>(R.id.popup_downloading_task_text)
        fileText = findView<TextView>(R.id.popup_downloading_file_text)

        findView<ImageView>(R.id.popup_downloading_close).setOnClickListener(this)

        bus = EventBus()
        // Receives the progress events of the current file download on the main thread
        runnable = object:Http.Runnable<Http.Progress>{
            // MAIN mode makes EventBus deliver on the main thread, which lets the handler update
            // views directly.
            @Subscribe(threadMode = ThreadMode.MAIN)
            override fun run(data: Http.Progress) {
                if(data.isFailure){
                    download_failure()
                }else if(data.done()){
                    // A completed file advances the batch. The recursion through nextTask drives
                    // the whole sequence.
                    currentNumber += 1
                    nextTask()
                }else{
                    fileProgress.progress = data.percentage
                    // Integer division truncates. For example, 51200 of 204800 bytes shows "50/200
                    // （KB）".
                    fileText.text = "${data.currentBytes / 1024}/${data.contentLength / 1024} （KB）"
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.popup_downloading_close -> dismiss()
        }
    }

    fun nextTask(){
        // Integer percentage of files completed. For example, 3 of 8 gives 37.
        taskProgress.progress = currentNumber * 100/taskNumber
        taskText.text = "" + currentNumber + "/" + taskNumber
        if(currentNumber == taskNumber){
            download_finsish()
        }else {
            // Here currentNumber is below taskNumber, so it indexes the next file still to fetch.
            val sf = csFile!!.downloadFiles[currentNumber]
            if (!isInsideCityDir(sf)) {
                download_failure()
                return
            }
            // The server host comes from the stored "static_server" entry. The city's regionPath
            // and the file's relative path follow it.
            val url = "http://${LocalMap["static_server"]}/${ActFertiMap.city.regionPath}/${sf.path}"
            Requests.downloadFile(url, getClientFile(sf), bus)
        }
    }

    private fun isInsideCityDir(sf: Bean.ServerFile): Boolean {
        // Both paths are canonicalised, so ".." segments are resolved. With cityDir /data/c,
        // "a/b.png" becomes /data/c/a/b.png and passes, while "../x" becomes /data/x and fails. A
        // path that resolves to cityDir itself also fails, because the trailing separator is
        // required.
        val base = File(ActFertiMap.city.cityDir.toString()).canonicalFile
        val target = File(ActFertiMap.city.cityDir, sf.path).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    fun getClientFile(sf: Bean.ServerFile) : File{
        val file = File(ActFertiMap.city.cityDir, sf.path)
        // Creates the parent directories before the file is handed to the download.
        file.mkParentDirs()
        file.println()
        return file
    }

    override fun onDisplay() {
        // Without a file list, the popup goes straight to the failure state without registering on
        // the bus or starting a request.
        if(csFile == null){
            download_failure()
            return
        }
        findView<TextView>(R.id.popup_downloading_title).text = "正在下载"
        // The close button stays hidden while downloading. It reappears on finish or failure.
        findView<ImageView>(R.id.popup_downloading_close).visibility = View.INVISIBLE
        taskNumber = csFile!!.downloadFiles.size
        bus.register(runnable)
        isDownloading = true
        nextTask()
    }

    override fun onDismiss() {
        // Clears the shared input so the next show needs a new csFile.
        csFile = null
        taskNumber = 0
        currentNumber = 0
        fileProgress.progress = 0
        fileText.text = "0/0"
        taskProgress.progress = 0
        taskText.text = "0/0"
        bus.unregister(runnable)
    }

    var currentNumber = 0
    var taskNumber = 0

    fun download_finsish(){
        isDownloading = false

        findView<TextView>(R.id.popup_downloading_title).text = "下载完成"
        findView<ImageView>(R.id.popup_downloading_close).visibility = View.VISIBLE
        ActFertiMap.self.refresh()
        // Runs before onDismiss clears csFile. The safe call skips saving if it is already null.
        csFile?.saveServerFiles()
        // Increments the persisted count of completed batches.
        LocalMap.set("download", LocalMap.getInt("download") + 1)
        System.gc()
    }


    fun download_failure(){
        isDownloading = false

        findView<TextView>(R.id.popup_downloading_title).text = "下载失败"
        findView<ImageView>(R.id.popup_downloading_close).visibility = View.VISIBLE
        System.gc()
    }

    companion object {
        /**
         * Kept in the companion so that other code can read the download state and set the input
         * without an instance.
         */
        var isDownloading = false
        var csFile: Bean.CSFile? = null
        private val clasz = PopupDownloading::class.java

        fun show(context: Activity){
            BasePopup.show(context, clasz)
        }

        fun dismiss(){
            BasePopup.dismiss(clasz)
        }

        fun isShowing():Boolean{
            return BasePopup.isShowing(clasz)
        }
    }
}
