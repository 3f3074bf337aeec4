package com.welrario.cache

import android.content.SharedPreferences

/**
 * 获取一个String
 */
fun SharedPreferences.getString(key: String): String {
    // A missing key or a null stored value comes back as "", never null.
    return this.getString(key,"") ?: ""
}
