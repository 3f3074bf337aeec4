/*
 * Stand-ins for the app's own services, behind Loopback: each keeps what it receives and answers
 * as the app expects. Services that stand for ad, billing or sign-in servers only let the code run.
 */
package com.welrario.server

import com.welrario.OBEventProto
import com.welrario.openinet.util.AES
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

class Services : Dispatcher() {
    /* the dr analytics service: the OBEvent JSON of each post */
    val drEvents = CopyOnWriteArrayList<String>()

    /* the telemetry service: each EDSet batch it received */
    val eventSets = CopyOnWriteArrayList<OBEventProto.EDSet>()
    @Volatile
    var telemetryDown = false

    /* the policy service: each request, decrypted, and the policy it answers (a data file) */
    val policyRequests = CopyOnWriteArrayList<String>()
    @Volatile
    var policy: String = File("stubs/server/data/policy.json").readText()

    /* the upgrade service: each version check, and the answer it gives (a data file naming an APK of the file service) */
    val upgradeRequests = CopyOnWriteArrayList<String>()
    @Volatile
    var upgrade: String = File("stubs/server/data/upgrade.json").readText()

    /* the file service: serves the files of stubs/server/data/files, whole or a byte range */
    val files = File("stubs/server/data/files")
    @Volatile
    var slowFiles = false

    /* every request, for a look at what reached the network */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        val host = request.getHeader("Host")?.substringBefore(":")
        val path = request.requestUrl?.encodedPath ?: ""
        return when {
            host == "telemetry.vendor-cloud.example" && path == "/hp2/bucket" -> {
                drEvents.add(request.body.readUtf8())
                MockResponse().setBody("ok")
            }
            host == "telemetry.vendor-cloud.example" && path == "/hp2/buckets" -> {
                if (telemetryDown) {
                    MockResponse().setResponseCode(503)
                } else {
                    eventSets.add(OBEventProto.EDSet.PARSER.parseFrom(request.body.readByteArray()))
                    MockResponse().setBody("ok")
                }
            }
            host == "config.vendor.example" && path == "/policy" -> {
                val encrypted = Base64.getMimeDecoder().decode(request.body.readUtf8())
                policyRequests.add(String(AES().decrypt(encrypted)!!))
                MockResponse().setBody(policy)
            }
            host == "config.vendor.example" && path == "/upgrade" -> {
                upgradeRequests.add(request.body.readUtf8())
                MockResponse().setBody(upgrade)
            }
            host == "cdn.example" && File(files, path.removePrefix("/")).isFile -> file(File(files, path.removePrefix("/")), request)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun file(file: File, request: RecordedRequest): MockResponse {
        val bytes = file.readBytes()
        val range = request.getHeader("Range")?.removePrefix("bytes=")?.substringBefore("-")?.toIntOrNull()
        return if (range != null && range < bytes.size) {
            MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes $range-${bytes.size - 1}/${bytes.size}")
                .setBody(okio.Buffer().write(bytes, range, bytes.size - range))
        } else {
            MockResponse().setBody(okio.Buffer().write(bytes))
        }.apply { if (slowFiles) throttleBody(2048, 100, java.util.concurrent.TimeUnit.MILLISECONDS) }
    }

    companion object {
        private var services: Services? = null

        /** Starts the services once and points the app at them; before any https client is made. */
        @Synchronized
        fun start(): Services = services ?: Services().also {
            Loopback.start(it)
            services = it
        }
    }
}
