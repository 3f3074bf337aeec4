/*
 * Fetches version information and downloads an app file over HTTP. refreshVersion posts a JSON
 * string to a URL and returns the response text, or null on any exception. downloadApp awaits the
 * GET response on the caller's coroutine, then hands the body to writeToDisk on an IO coroutine
 * and returns a channel at once. writeToDisk streams the body into a file in 4096-byte chunks,
 * sends (downloaded, total) byte pairs on that channel, then a closing sentinel pair.
 */
package com.welrario.upgrade

import com.welrario.upgrade.net.ObServer
import com.welrario.upgrade.net.serviceGen
import com.welrario.upgrade.util.Logger

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import java.net.URISyntaxException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

import okhttp3.ResponseBody

class VersionRepo {
    val TAG = "VersionRepo"
    suspend fun refreshVersion(url: String, jsonStr: String): String? {
        try {
            val hosts = URI(url)
            val service =
                serviceGen("${hosts.scheme}://${hosts.authority}", ObServer::class.java)
            return service.jsonPostReturnString(url, jsonStr)
        } catch (e: Exception) {
            Logger.d(TAG, "${e.toString()}---------url:${url}")
            return null
        }
    }

    @Throws(URISyntaxException::class)
    suspend fun downloadApp(url: String, saveDir: String): Channel<Pair<Long, Long>> {
        val hosts = URI(url)
        val service =
            serviceGen("${hosts.scheme}://${hosts.authority}", ObServer::class.java)
        // The channel is unbuffered, so each send in writeToDisk suspends until the caller
        // receives; the caller must keep draining it for the download to advance.
        val channel = Channel<Pair<Long, Long>>()
        var resBody = service.httpGet(url)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                writeToDisk(saveDir, resBody, channel)
            } catch (e: Exception) {
                Logger.e(TAG, e.toString())
            }
        }
        return channel
    }

    suspend fun writeToDisk(
        downloadPath: String,
        body: ResponseBody?,
        channel: Channel<Pair<Long, Long>>
    ): Boolean {
        if (body == null) return false
        var file: File? = null;
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            file = File(downloadPath)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: IOException) {
            Logger.d(TAG, e.toString())
            return false
        }
        try {
            val fileReader = ByteArray(4096)
            // OkHttp gives -1 when the length is unknown, and that -1 then appears as the total in
            // every progress pair.
            val fileSize: Long = body.contentLength()
            var fileSizeDownloaded: Long = 0
            input = body.byteStream()
            output = FileOutputStream(file)
            // The first pair is (0, total), sent before any byte is read.
            channel.send(fileSizeDownloaded to fileSize)
            while (true) {
                val read = input!!.read(fileReader)
                if (read == -1) break
                output.write(fileReader, 0, read)
                fileSizeDownloaded += read.toLong()
                channel.send(fileSizeDownloaded to fileSize)
            }
            output.flush()
            // 100/100 marks a finished download
            channel.send(100L to 100L)
            channel.close()
            return true
        } catch (e: IOException) {
            Logger.d(TAG, e.toString())
            // -1/-1 marks a failed download
            channel.send(-1L to -1L)
            channel.close()
            return false
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                Logger.d(TAG, e.toString())
                return false
            }
            try {
                output?.close()
            } catch (e: IOException) {
                Logger.d(TAG, e.toString())
                return false
            }
        }
    }
}
