/*
 * Stand-ins for the app's own services, behind Loopback: each keeps what it receives and answers
 * as the app expects. Services that stand for ad, billing or sign-in servers only let the code run.
 */
package com.welrario.server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList

class Services : Dispatcher() {
    /* the dr analytics service: the OBEvent JSON of each post */
    val drEvents = CopyOnWriteArrayList<String>()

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
            else -> MockResponse().setResponseCode(404)
        }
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
