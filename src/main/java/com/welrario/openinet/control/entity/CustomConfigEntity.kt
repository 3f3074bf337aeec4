package com.welrario.openinet.control.entity

/**
 * The device's custom key file (ob_custom_key.json).
 */
class CustomConfigEntity(
    val custom_key: List<CustomKeyEventEntity>?,
    val max_count: String?,
    val maximumResolution: String?,
    val isSupportMultipleWindows: Boolean?,
    val ua_custom: List<CustomUAEntity>?
)

/**
 * A user agent the device sets for a url; type is one type or a list of them.
 */
class CustomUAEntity(val url: String, val type: Any?, val ua: String, val coverable: Boolean?)
