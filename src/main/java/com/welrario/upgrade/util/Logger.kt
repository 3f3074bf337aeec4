/*
 * Wraps android.util.Log so each debug, info or error message is written only when Log.isLoggable
 * allows that tag at that level.
 */
package com.welrario.upgrade.util

import android.os.Build
import android.util.Log

internal class Logger {

    companion object {
        fun isLoggable(tag: String, level: Int): Boolean {
            // Only this check uses the shortened tag, and d, i and e still log under the full tag.
            // For example, a 30-character tag is checked by its first 23 characters.
            return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // Older platforms reject tags longer than 23 characters
                var tag = tag
                if (tag.length > 23) {
                    tag = tag.substring(0, 23)
                }
                Log.isLoggable(tag, level)
            } else {
                Log.isLoggable(tag, level)
            }
        }

        fun d(
            tag: String,
            msg: String
        ) {
            if (isLoggable(tag, Log.DEBUG)) {
                Log.d(tag,msg)
            }
        }

        fun i(
            tag: String,
            msg: String
        ) {
            if (isLoggable(tag, Log.INFO)) {
                Log.i(tag,msg)
            }
        }

        fun e( tag: String,
               message: String) {
            if (isLoggable(tag, Log.ERROR)) {
                Log.e(tag,message)
            }
        }


    }

}
