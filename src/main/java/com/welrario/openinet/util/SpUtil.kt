/*
 * Reads and writes app settings in the private "openinet_settings" SharedPreferences file. Writes
 * go through apply(), so a change is seen by later reads at once while the disk write happens in
 * the background.
 */
package com.welrario.openinet.util

import android.content.Context
import android.content.SharedPreferences
import com.welrario.openinet.MyApplication

/**
 * The app's settings, kept in one SharedPreferences file.
 */
class SpUtil(context: Context) {

    private val sp: SharedPreferences = context.getSharedPreferences("openinet_settings", Context.MODE_PRIVATE)

    companion object {
        // Each call makes a new SpUtil over the application context; all of them read the same
        // named file.
        @JvmStatic
        fun getInstance(): SpUtil = SpUtil(MyApplication.instance)
    }

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun contains(key: String): Boolean = sp.contains(key)

    fun saveBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * Saves an Int or a Long under the key.
     */
    fun saveData(key: String, value: Any) {
        sp.edit().apply {
            // A value that is neither Int nor Long writes nothing, though the empty edit is still
            // applied.
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
            }
            apply()
        }
    }
}
