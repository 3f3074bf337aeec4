/*
 * Turns server responses into objects. The data field of a BaseEntity is read as Base64, decrypted
 * with AES and read as UTF-8 text. That JSON then goes to Gson through convertJson, and
 * converArrayJson does the same for each element of a JSON array. getBaseEntityDataString and
 * convertJson log any exception and return null instead of throwing.
 */
package com.welrario.openinet.util

import android.util.Base64
import com.google.gson.Gson
import com.welrario.openinet.store.entity.http.BaseEntity
import org.json.JSONArray
import org.json.JSONException

class ParseUtil {
    companion object {
        val TAG="ParseUtils"

        /**
         * Returns null when data is missing, cannot be decrypted, or is not valid JSON for c; Gson
         * returns null for a null string, so that case passes through.
         */
        fun <T> getBaseEntityData(baseEntity: BaseEntity, c: Class<T>?): T? {
            return convertJson(getBaseEntityDataString(baseEntity), c)
        }
        fun  getBaseEntityDataString(baseEntity: BaseEntity): String? {
            try {
                    if (baseEntity.data != null) {

                        val aes = AES()
                        val encrypted: ByteArray =
                            Base64.decode(baseEntity.data, Base64.DEFAULT)
                        val bytes = aes.decrypt(encrypted)
                        if(bytes!=null){
                            return String(bytes, charset("UTF-8"))
                        }

                    }
            } catch (e: Exception) {
                // corrupt, badly padded or non-Base64 data reads as none
                Logger.e(TAG,"getBaseEntityDataString: "+e)
            }
            return null
        }

        /**
         * 解析Json文件
         *
         * @param json
         * json文件
         * @param c
         * 类
         * @return c类对象
         */
        fun  <T> convertJson(json: String?, c: Class<T>?): T? {
            var returnObj: T? = null
            try {
                returnObj = Gson().fromJson(json, c)
            } catch (e: Exception) {
                Logger.d("ParseUtils", "e:$e")
            }
            return returnObj
        }

        /**
         * 解析Json数组
         *
         * @param json
         * json文件
         * @param c
         * 类
         * @return c类对象列表，解析失败时为null
         */
        fun  <T> converArrayJson(json: String?, c: Class<T>?): List<T>? {
            Logger.d("converArrayJson", json ?: "")
            var cArrays: MutableList<T>? = null
            try {
                cArrays = ArrayList()
                val e = JSONArray(json)
                val size = e.length()
                for (i in 0 until size) {
                    // Each element is turned back into JSON text and parsed on its own, so a bad
                    // element is skipped instead of failing the whole list. An empty array gives
                    // an empty list.
                    val t: T? = convertJson(e[i].toString(), c)
                    if (t != null) {
                        cArrays.add(t)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                cArrays = null
            }
            return cArrays

        }
    }



}
