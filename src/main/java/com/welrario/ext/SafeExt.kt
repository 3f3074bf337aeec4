package com.welrario.ext

/**
 * null becomes "", anything else its toString().
 */
fun Any?.toSafeString(): String = this?.toString() ?: ""

/**
 * Returns null when the key is absent, so callers must check.
 */
fun getSafe(map: Map<String, String>, key: String): String? = map[key]
