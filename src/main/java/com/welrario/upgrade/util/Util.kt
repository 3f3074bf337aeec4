package com.welrario.upgrade.util

/**
 * The value of key in the version answer, as text ("true" for a parsed boolean).
 */
fun getV(versionMap: Map<*, *>?, map: Map<*, *>?, key: String): String? = map?.get(key)?.toString()
