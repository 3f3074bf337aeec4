/*
 * Shows a message as a short toast in the given context.
 */
package com.welrario.openinet.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun show(msg: String, context: Context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
