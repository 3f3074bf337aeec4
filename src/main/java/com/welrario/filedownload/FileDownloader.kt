/*
 * Runs one HTTP download per FileDownloadTask on a plain background thread. start checks the
 * entity and file, and run streams the response into the file while updating the entity's size,
 * totalSize and percent. Every outcome reaches the listener through a main-looper Handler.
 * pauseDownload and cancelDownload only set volatile flags, which the copy loop checks before each
 * read; cancel also aborts the OkHttp call.
 */
package com.welrario.filedownload

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.welrario.filedownload.core.OnDownloadListener
import com.welrario.filedownload.core.model.FileDownloadDaoEntity
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

/**
 * Downloads one file to its entity's path. A paused download goes on from the bytes it has
 * (HTTP Range); the listener hears each step on the main thread.
 */
class FileDownloader private constructor(
    val context: Context,
    entity: FileDownloadDaoEntity,
    val listener: OnDownloadListener?
) {

    /**
     * This is a nullable var, and every public method reaches it through ?., so each of them does
     * nothing once it holds null.
     */
    var mFileDownloadTask: FileDownloadTask? = FileDownloadTask(entity)

    class Builder(val context: Context, val entity: FileDownloadDaoEntity) {
        private var listener: OnDownloadListener? = null

        fun downloadListener(listener: OnDownloadListener) = apply { this.listener = listener }

        fun build() = FileDownloader(context, entity, listener)
    }

    fun download() {
        mFileDownloadTask?.start()
    }

    fun pauseDownload() {
        mFileDownloadTask?.paused = true
    }

    fun cancelDownload() {
        mFileDownloadTask?.cancel()
    }

    inner class FileDownloadTask(val entity: FileDownloadDaoEntity?) {
        @Volatile
        var paused = false

        @Volatile
        private var cancelled = false
        private var call: Call? = null
        private val main = Handler(Looper.getMainLooper())

        /**
         * Returns silently, with no listener call, when the entity or its path is null. paused is
         * reset here, so calling start again after a pause resumes the download.
         */
        fun start() {
            val entity = entity ?: return
            val file = File(entity.path ?: return)
            paused = false
            // A file that already exists while the entity records zero bytes is reported as
            // fileExistError and left alone; a non-zero size means the existing bytes are
            // continued.
            if (entity.size == 0L && file.exists()) {
                main.post { listener?.fileExistError(entity.id ?: 0) }
                return
            }
            main.post { listener?.onStart() }
            Thread { run(entity, file) }.start()
        }

        /**
         * The flag is set before aborting the call, so the exception from the aborted read is
         * reported as onCancel. If no call exists yet, the loop stops at its first check.
         */
        fun cancel() {
            cancelled = true
            call?.cancel()
        }

        private fun run(entity: FileDownloadDaoEntity, file: File) {
            try {
                // The bytes already on disk decide where to resume. For example, 1000 bytes
                // present sends Range: bytes=1000-.
                val have = if (file.exists()) file.length() else 0L
                val request = Request.Builder().url(entity.url ?: "").apply {
                    if (have > 0) header("Range", "bytes=$have-")
                }.build()
                call = client.newCall(request)
                call!!.execute().use { response ->
                    if (!response.isSuccessful) {
                        throw java.io.IOException("HTTP ${response.code}")
                    }
                    // 206 means the server honoured the range, so the file is appended. Any other
                    // success code restarts at zero, and FileOutputStream opened without append
                    // truncates the file.
                    val append = response.code == 206
                    val body = response.body!!
                    entity.size = if (append) have else 0L
                    // For example, a 206 with contentLength 4000 after 1000 bytes gives size 1000
                    // and totalSize 5000. An unknown length leaves totalSize as it was.
                    if (body.contentLength() > 0) entity.totalSize = entity.size + body.contentLength()
                    file.parentFile?.mkdirs()
                    FileOutputStream(file, append).use { out ->
                        val input = body.byteStream()
                        val buffer = ByteArray(8192)
                        var lastReport = System.currentTimeMillis()
                        var lastSize = entity.size
                        while (true) {
                            // The flags are read before every 8 KB read, so a pause or cancel
                            // takes effect within one buffer. Returning inside use still closes
                            // both the file and the response.
                            if (cancelled) {
                                main.post { listener?.onCancel() }
                                return
                            }
                            if (paused) {
                                main.post { listener?.onPause(entity) }
                                return
                            }
                            val read = input.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            entity.size += read
                            // For example, 512 of 2048 bytes gives 25. With no known total,
                            // percent stays 0 until completion sets it to 100.
                            entity.percent = if (entity.totalSize > 0) (entity.size * 100 / entity.totalSize).toInt() else 0
                            val now = System.currentTimeMillis()
                            if (now - lastReport >= 500) {
                                // Bytes per second over the window since the last report, at most
                                // one report per 500 ms. For example, 300000 bytes in 600 ms gives
                                // 500000.
                                val speed = (entity.size - lastSize) * 1000 / (now - lastReport)
                                lastReport = now
                                lastSize = entity.size
                                main.post { listener?.onProgressUpdate(entity, speed) }
                            }
                        }
                    }
                    // Once the stream ends, the size reached becomes the total, which also fills
                    // it in when the length was never known.
                    entity.totalSize = entity.size
                    entity.percent = 100
                    main.post { listener?.onCompleted(entity) }
                }
            } catch (e: Exception) {
                if (cancelled) {
                    main.post { listener?.onCancel() }
                } else {
                    // Any other exception, including a non-success reply turned into an
                    // IOException above, reaches onFailure with its message.
                    main.post { listener?.onFailure(entity, e.message) }
                }
            }
        }
    }

    companion object {
        /**
         * One client with OkHttp's default timeouts is shared by every downloader.
         */
        val client = OkHttpClient()
    }
}
