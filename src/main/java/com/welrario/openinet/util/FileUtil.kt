package com.welrario.openinet.util

import com.welrario.openinet.MyApplication
import java.io.File

/**
 * Keeps the UA seed JSON in a private file of the app.
 */
object FileUtil {
    /**
     * The path is resolved on each access. load gives null until save has run once.
     */
    private val file: File
        get() = File(MyApplication.instance.filesDir, "ua_seed.json")

    fun save(json: String) {
        file.writeText(json)
    }

    fun load(): String? = if (file.exists()) file.readText() else null
}
