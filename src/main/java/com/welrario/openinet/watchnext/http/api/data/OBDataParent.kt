/*
 * A response envelope whose data field holds a Base64 string. convertData decodes that string,
 * decrypts it with AES and parses the result with Gson into dataReal as the given class.
 */
package com.welrario.openinet.watchnext.http.api.data

import android.util.Base64

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.welrario.openinet.util.AES

/**
 * Gson also accepts "msg" for message and "result" for data.
 */
open class OBDataParent<A>(
        var code: Int,
        @SerializedName(value = "message", alternate = ["msg"])
        var msg: String,
        @SerializedName(value = "data", alternate = ["result"])
        var data: String?
) {
    var status: String
    var dataReal: A? = null

    init {
        this.status = ""
    }

    fun convertData(c: Class<A>) {
        val encryStr = this.data
        // If data is null or empty, dataReal is left unchanged.
        if (null != encryStr && encryStr.isNotEmpty()) {
            var dataString: String? = ""
            val aes = AES()
            val encrypted = Base64.decode(encryStr, Base64.DEFAULT)
            val result = aes.decrypt(encrypted)
            // If decryption returns null, an empty string is parsed instead, which Gson turns into
            // null.
            if (result != null) {
                dataString = String(result)
            }
            try {
                dataReal = Gson().fromJson<A>(dataString, c)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }
}
