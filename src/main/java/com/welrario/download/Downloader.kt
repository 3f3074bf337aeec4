/*
 * Builder sets up the row for a new download. download reads the url's row from
 * DownloadRepository, inserting the built row if there is none. It then fixes the target file,
 * marks the row as downloading and hands a FileDownloadDaoEntity to a FileDownloader. That
 * listener writes each pause, progress, completion and failure back to the row before passing it
 * on to the OnDownloadListener. fileDownloader is set from the start of a download until it
 * completes, fails or is cancelled.
 */
package com.welrario.download

import android.content.Context
import android.net.Uri
import com.welrario.download.core.OnDownloadListener
import com.welrario.download.core.database.DownloadRepository
import com.welrario.download.core.database.DownloaderDatabase
import com.welrario.download.core.model.DownloaderData
import com.welrario.filedownload.FileDownloader
import com.welrario.filedownload.core.model.FileDownloadDaoEntity
import com.welrario.filedownload.helper.getDownloadPath
import java.io.File
import com.welrario.filedownload.core.OnDownloadListener as FileListener

/**
 * Downloads one app's APK into the download folder over the file downloads' transport, and keeps
 * its download_table row current: 2 while it runs, 3 when done, 4 failed, 5 paused.
 */
class Downloader private constructor(
    val context: Context,
    val url: String?,
    var mDownloadTask: DownloaderData?,
    val listener: OnDownloadListener?
) {
    private val repository = DownloadRepository.getInstance(DownloaderDatabase.getAppDatabase(context).downloaderDao())
    private var fileDownloader: FileDownloader? = null

    class Builder(val context: Context, val url: String?) {
        private var task = DownloaderData(url, null, 1, null, null, 1, null, "")
        private var listener: OnDownloadListener? = null

        fun setAppInfo(packageName: String?, appName: String?, type: Int?, appVersion: String?) = apply {
            // The file name is the url's last path segment, so ".../files/app.apk" gives
            // "app.apk". A url without one, including a null url, gives "<packageName>.apk".
            val filename = Uri.parse(url ?: "").lastPathSegment ?: "$packageName.apk"
            task = DownloaderData(url, filename, 1, packageName, appName, type, appVersion, System.currentTimeMillis().toString())
        }

        fun downloadListener(listener: OnDownloadListener) = apply { this.listener = listener }

        fun build() = Downloader(context, url, task, listener)
    }

    /** Starts the download, going on from the bytes an earlier run kept; once running, it runs on. */
    fun download() {
        if (fileDownloader != null) return
        // A row already stored for this url wins, so its path and byte counts from an earlier run
        // are reused; otherwise the built row is inserted.
        val task = repository.getDownloadByUrl(url) ?: mDownloadTask!!.also { repository.insertNewDownload(it) }
        mDownloadTask = task
        // A path stored earlier wins; otherwise the file goes in the download folder under its
        // file name, or "<packageName>.apk".
        val file = File(task.path ?: File(getDownloadPath(), task.filename ?: "${task.packageName}.apk").path)
        repository.updatePath(url, file.path)
        repository.updateDownload(url, 2, task.percent, task.size, task.totalSize)
        // If the row says 1048576 bytes and the file holds 1048576, the transfer resumes there. If
        // the file holds 500 bytes, it is deleted and the transfer starts from 0.
        val entity = FileDownloadDaoEntity(url, file.name, task.downloadTime, task.type, task.totalSize).apply {
            path = file.path
            // a part kept from an earlier run goes on; any other file of that name is replaced
            size = if (file.length() == task.size) task.size else 0L.also { file.delete() }
        }
        fileDownloader = FileDownloader.Builder(context, entity).downloadListener(object : FileListener {
            override fun onStart() {
                listener?.onStart()
            }

            override fun onPause(entity: FileDownloadDaoEntity) {
                repository.updateDownload(url, 5, entity.percent, entity.size, entity.totalSize)
                listener?.onPause()
            }

            override fun onProgressUpdate(entity: FileDownloadDaoEntity, speed: Long) {
                repository.updateDownload(url, 2, entity.percent, entity.size, entity.totalSize)
                listener?.onProgressUpdate(entity.percent, entity.size, entity.totalSize)
            }

            override fun onCompleted(entity: FileDownloadDaoEntity) {
                // The percent is stored as 100, whatever the entity reports.
                repository.updateDownload(url, 3, 100, entity.size, entity.totalSize)
                // Clearing this lets a later download call start again.
                fileDownloader = null
                listener?.onCompleted(file)
            }

            override fun onFailure(entity: FileDownloadDaoEntity, errMsg: String?) {
                repository.updateDownload(url, 4, entity.percent, entity.size, entity.totalSize)
                fileDownloader = null
                listener?.onFailure(errMsg)
            }

            // A cancel writes nothing, so the row keeps its last status.
            override fun onCancel() {
                fileDownloader = null
                listener?.onCancel()
            }

            // Reported through onFailure with the entity built above, so the row gets status 4 and
            // the listener hears "file exists".
            override fun fileExistError(taskId: Int) {
                onFailure(entity, "file exists")
            }
        }).build()
        fileDownloader?.download()
    }

    /**
     * Does nothing when no transfer is running.
     */
    fun cancelDownload() {
        fileDownloader?.cancelDownload()
    }
}
