package com.welrario.openinet.recommend.worker

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Throws JSONException if any element cannot be read as a string; the result keeps array order.
 */
inline fun <T> JSONArray.mapString(transform: (String) -> T) = (0 until length())
    .map { getString(it).let(transform) }

@Throws(JSONException::class)
inline fun <T> JSONArray.mapObject(transform: (JSONObject) -> T) = (0 until length())
    .map { this.getJSONObject(it).let(transform) }
