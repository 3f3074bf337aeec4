/*
 * Records analytics events, either straight to Firebase Analytics or through a batched HTTP upload
 * gated by a cached policy. The onEvent overloads turn an event type, a URL or a map into a string
 * payload and all lead into the id-based onEvent. That method checks canSend, builds an envelope
 * from MetaXMMCache.eventInfo, stamps a sequence number, stores the batch through MPEventDaoHelper
 * and posts it. Stored rows are deleted only after a successful post. sendLocalOBEvent resends
 * stored rows the same way, and MPInfoTools.initEventInfo must fill eventInfo first, or nothing is
 * stored.
 */
package com.welrario.dr

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.welrario.cache.MetaXMMCache
import com.welrario.dr.data.MPEvents
import com.welrario.dr.data.OBEvent
import com.welrario.dr.data.OBEventItem
import com.welrario.dr.data.db.MPEventDaoHelper
import com.welrario.dr.data.getEvent
import com.welrario.dr.http.Http
import com.welrario.ext.getSafe
import com.welrario.ext.toSafeString

object EventManager {
    /**
     * Any exception from Firebase is swallowed, so logging never fails the caller; a null map logs
     * the event with an empty Bundle.
     */
    fun log2Firebase(ctx: Context,event_name: String, map: Map<String, String>?) {
        try {
            FirebaseAnalytics.getInstance(ctx)
                .logEvent(
                    event_name,
                    Bundle().also {
                        map?.forEach { value ->
                            it.putString(
                                value?.key, value?.value
                            )
                        }
                    })
        } catch (e: Exception) {
        }
    }

    /**
     * Without policyData nothing is sent. An event in mainSwitchEventSet passes whenever
     * mainSwitch is positive. Any other event also needs LimitSwitch below 1 or LimitSelect above
     * 0, and a positive APPEvent count under its name. For example, mainSwitch 1, LimitSwitch 1
     * and LimitSelect 0 reject every event outside the set.
     */
    fun canSend(event: MPEvents): Boolean {
        val policy = MetaXMMCache.policyData ?: return false
        if (MetaXMMCache.mainSwitchEventSet.contains(event) && policy.mainSwitch > 0) {
            return true
        }
        if (policy.mainSwitch > 0 && (policy.limitPolicy["LimitSwitch"]!!.toDouble() < 1 || policy.limitPolicy["LimitSelect"]!!.toDouble() > 0)) {
            // A name missing from APPEvent gives null here, and the event is rejected.
            val envCnt = policy.APPEvent[event.name] as Int?
            if (envCnt != null && envCnt > 0) {
                return true
            }
        }
        return false
    }

    fun onEvent(ctx: Context, mpEvent: MPEvents, content: String = "") {
        onEvent(ctx, mpEvent.id, content)
    }

    /**
     * Non-http URLs are dropped without any event; http and https URLs are cut down to scheme and
     * host, so path and query never leave the device.
     */
    fun onEventWithMainUrl(ctx: Context, mpEvent: MPEvents, url: String) {
        if (url.startsWith("http")) {
            getMainUrl(url).let {
                onEvent(ctx, mpEvent.id, it)
            }
        }
    }

    fun onEvent(ctx: Context, mpEvent: MPEvents, map: Map<String, String>) {
        val content = Gson().toJson(map)
        onEvent(ctx, mpEvent.id, content)
    }

    /**
     * Returns an empty string when neither scheme nor host parses or when parsing throws.
     */
    fun getMainUrl(url: String): String {
        try{
            val uri = Uri.parse(url)
            if(uri.scheme == null && uri.host == null) {
                return ""
            }
            return uri.scheme + "://" + uri.host
        }catch (e: Exception){
            return ""
        }
    }

    /**
     * An empty timestamp is replaced by the current epoch milliseconds; content is reduced by
     * getDesensitizedContent before it is stored.
     */
    fun onEvent(ctx: Context, id: String, content: String = "", timestamp: String = "") {
        val evt =
            OBEventItem(id, timestamp.ifEmpty { "${System.currentTimeMillis()}" }, 0, getDesensitizedContent(content))
        // An id with no matching MPEvents, or one refused by canSend, is neither stored nor
        // posted.
        val envTemp = getEvent(id)
        if (null != envTemp && canSend(envTemp)) {
            val mpDataParent = getOBEventParent()
            // Without a duid the event is lost rather than stored, because this return comes
            // before the insert.
            if (mpDataParent.duid.isNullOrEmpty()) {
                return
            }
            // The shared counter is incremented before it is assigned, so each event in the
            // process gets a higher seq than the one before.
            MetaXMMCache.eventMaxSeq++
            evt.seq = MetaXMMCache.eventMaxSeq
            mpDataParent.event_data.add(evt)
            // The row is stored before posting, so a failed post leaves it for sendLocalOBEvent to
            // retry.
            MPEventDaoHelper.insert(ctx, mpDataParent.event_data)
            Http.postEvent(mpDataParent) { msg ->
                if (msg != null) {
                    for (item in mpDataParent.event_data) {
                        MPEventDaoHelper.remove(ctx, item)
                    }
                }
            }
        }
    }

    /**
     * Does the same reduction as getMainUrl for http content, but returns any other content
     * unchanged.
     */
    fun getDesensitizedContent(url: String): String {
        if (url.startsWith("http")) {
            try{
                val uri = Uri.parse(url)
                if(uri.scheme == null && uri.host == null) {
                    return ""
                }
                return uri.scheme + "://" + uri.host
            }catch (e: Exception){
                return ""
            }

        }
        return url
    }

    fun sendLocalOBEvent(ctx: Context) {
        val mpDataParent = getOBEventParent()
        MPEventDaoHelper.getAllEvents(ctx) {
            for (event in it) {
                // Rows with this id are deleted without being sent.
                if ("----" == event.id) {
                    MPEventDaoHelper.remove(ctx, event)
                    continue
                }
                mpDataParent.event_data.add(event)
            }
        }
        // Skips the post when no stored rows remain.
        if (mpDataParent.event_data.size < 1) {
            return
        }
        Http.postEvent(mpDataParent) {
            it ?: return@postEvent
            for (item in mpDataParent.event_data) {
                MPEventDaoHelper.remove(ctx, item)
            }
        }
    }



    /**
     * Each call builds a new envelope, with every field copied by key from eventInfo, so these
     * keys must match the ones written in MPInfoTools.initEventInfo.
     */
    fun getOBEventParent(): OBEvent {
        val event = OBEvent()
        event.duid = getSafe(MetaXMMCache.eventInfo, "duid").toSafeString()
        event.message_version = getSafe(MetaXMMCache.eventInfo, "message_version").toSafeString()
        event.hardware_info.apply {
            device_type = getSafe(MetaXMMCache.eventInfo, "device_type").toSafeString()
            dpi = getSafe(MetaXMMCache.eventInfo, "dpi").toSafeString()
            height = getSafe(MetaXMMCache.eventInfo, "height").toSafeString()
            network_type = getSafe(MetaXMMCache.eventInfo, "network_type").toSafeString()
            ram = getSafe(MetaXMMCache.eventInfo, "ram").toSafeString()
            soc = getSafe(MetaXMMCache.eventInfo, "soc").toSafeString()
            width = getSafe(MetaXMMCache.eventInfo, "width").toSafeString()
        }
        event.product_info.apply {
            channel_id = getSafe(MetaXMMCache.eventInfo, "channel_id").toSafeString()
            product_name = getSafe(MetaXMMCache.eventInfo, "product_name").toSafeString()
            product_version = getSafe(MetaXMMCache.eventInfo, "product_version").toSafeString()
            project_name = getSafe(MetaXMMCache.eventInfo, "project_name").toSafeString()
            project_tag = getSafe(MetaXMMCache.eventInfo, "project_tag").toSafeString()
        }
        event.setting.apply {
            country = getSafe(MetaXMMCache.eventInfo, "country").toSafeString()
            language = getSafe(MetaXMMCache.eventInfo, "language").toSafeString()
            time_zone = getSafe(MetaXMMCache.eventInfo, "time_zone").toSafeString()
        }
        event.software_info.apply {
            app_instance_id =
                getSafe(MetaXMMCache.eventInfo, "app_instance_id").toSafeString()
            opengles_version = getSafe(MetaXMMCache.eventInfo, "opengles_version").toSafeString()
            os_type = getSafe(MetaXMMCache.eventInfo, "os_type").toSafeString()
            os_version = getSafe(MetaXMMCache.eventInfo, "os_version").toSafeString()
        }
        return event
    }
}
