/*
 * Sends tracking data to the server through ObServer. Event sets go as protobuf to the events API.
 * Policy sync sends a query string built from the device id, versions, load status and the
 * tracker's project name and tag, which is AES-encrypted and then Base64-encoded. Both methods are
 * suspend functions and build a new service on each call.
 */
package com.welrario.usage

import android.util.Base64
import com.welrario.OBEventProto
import com.welrario.usage.net.ObServer
import com.welrario.usage.net.serviceGen
import com.welrario.usage.net.serviceGenSP
import com.welrario.usage.util.AES
import com.welrario.usage.util.BD_EVENTS_API
import com.welrario.usage.util.POLICY_API
import java.net.URI

class EventRepo(private val config: TrackerBuilder) {

    private val TAG = "EventRepo"
    private val projectName_: String = config.projectName
    private val projectTag_: String= config.projectTag

    suspend fun pushServerProto(dataSet: OBEventProto.EDSet): String {
        val uri = URI(BD_EVENTS_API)
        // The base URL keeps only the scheme and authority, plus a trailing slash, while the full
        // URI is passed to postEventProto as the request target.
        val url = uri.scheme + "://" + uri.authority + "/"
        val serviceSP = serviceGenSP(url, ObServer::class.java)
        return serviceSP.postEventProto(uri.toString(), dataSet)
    }

    suspend fun syncServerPolicyWithEncrypt(
        duid: String,
        oldVersion: String,
        latestVersion: String,
        loadStatus: Int
    ): String {
        val service = serviceGen(POLICY_API, ObServer::class.java)
        val text =
            "du=" + duid + "&pn=" + projectName_ + "&pt=" + projectTag_ + "&lv=" + latestVersion + "&ov=" + oldVersion + "&ls=" + loadStatus
        val bytes = AES().encrypt(text)
        // Base64.DEFAULT pads its output and wraps long output across lines, so the posted string
        // may contain newline characters.
        val base64Text = Base64.encode(bytes, Base64.DEFAULT)
        val encodeBase64Text = String(base64Text, Charsets.UTF_8)
        return service.postKeyValue(encodeBase64Text)
    }
}
