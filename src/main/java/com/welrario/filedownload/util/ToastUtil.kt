package com.welrario.filedownload.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows a short toast from any thread.
 */
class ToastUtil(val context: Context) {
    fun show(msg: String) {
        // A toast must be made on the main thread, so the call is posted there.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }
}
