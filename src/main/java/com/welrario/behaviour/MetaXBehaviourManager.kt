/*
 * Reports a click on a deep link as an analytics event. The caller's source tag becomes the event
 * name, and the link's URL is pulled from the deep link data. Both are sent through Http.logEvent
 * together with the device language, project tag, tracker id and SDK level. The helper
 * getUrlFromDeepLink falls back to the raw text whenever JSON parsing or field lookup fails.
 */
package com.welrario.behaviour

import android.os.Build
import android.text.TextUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welrario.behaviour.http.Http
import com.welrario.ext.toSafeString
import com.welrario.openinet.custom.projectTag
import com.welrario.openinet.ui.main.MainActivity

object MetaXBehaviourManager {

    fun logEventDeepLink(
        aty: MainActivity,
        data: String?,
        url: String?,
        deepLinkFrom: String
    ) {
        // Unknown sources are not rejected; any non-empty deepLinkFrom is sent unchanged as the
        // event name.
        var type = deepLinkFrom
        when (type) {
            "watchNext" -> {
                type = MetaXEventType.WatchNext.n
            }
            "recommand" -> {
                type = MetaXEventType.Recommend.n
            }
            else -> {

            }
        }

        // Only an empty deepLinkFrom skips logging.
        if (type.isNotEmpty()) {
            // Falls back to "" when the configuration yields no locale list.
            val language = aty.resources.configuration.locales?.let {
                it[0].language
            } ?: ""
            // The data field is tried first; url is only parsed when data gives no URL, for
            // example when data is null.
            var url_deepl = data.getUrlFromDeepLink()
            if (url_deepl.isEmpty()) {
                url_deepl = url.getUrlFromDeepLink()
            }
            // Logging is skipped only when both the raw data and the extracted URL are empty.
            if (TextUtils.isEmpty(data) && TextUtils.isEmpty(url_deepl)) {
                return
            }
            // A null data with a non-empty url still logs, with event_data being the text "null".
            val event_data = data.toString()
            val name = url_deepl.toString()
            val pt = projectTag.toString()
            // The response is ignored, since the callback does nothing.
            Http.logEvent(
                type,
                "click",
                event_data,
                name,
                language,
                "Google",
                pt,
                aty.tracker?.duid.toSafeString(),
                Build.VERSION.SDK_INT.toString()
            ) {}
        }
    }

    // Deep link data is either a plain URL or JSON (an object, or an array whose first object) carrying a "url" field;
    // unparsable JSON is returned as it is.
    fun String?.getUrlFromDeepLink(): String {
        var url_deep_l = ""
        this?.let {
            url_deep_l = if (it.startsWith("http")) {
                it
            } else if (it.startsWith("[")) {
                try {
                    val json = JsonParser.parseString(it)
                    if (json != null) {
                        if (json.isJsonArray) {
                            // An empty array throws here, so the catch returns the raw string.
                            val value = json.asJsonArray.get(0)
                            value?.let {
                                // A non-object first element throws ClassCastException, caught
                                // below.
                                val dataObject = value as JsonObject
                                // A missing "url" key makes getAsJsonPrimitive return null, so
                                // .asString throws and the raw text is returned.
                                url_deep_l = dataObject.getAsJsonPrimitive("url").asString
                            }

                        }
                    }
                    // Stays "" if the parsed value is not an array.
                    url_deep_l
                } catch (e: Exception) {
                    it
                }
            } else if (it.startsWith("{")) {
                try {
                    val json = JsonParser.parseString(it)
                    json as JsonObject
                    url_deep_l = json.getAsJsonPrimitive("url").asString
                    url_deep_l
                } catch (e: Exception) {
                    it
                }
            } else {
                it
            }
        }

        return url_deep_l
    }
}
