/*
 * Writes debug messages to logcat: d uses TAG and show uses a fixed auth tag. When
 * MetaXMMCache.isOpenLog is false, each then splits the app name on dots and reads its fourth
 * part.
 */
package com.welrario.openinet.util

import android.util.Log
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.ui.helper.ViewHelper

object LogTools {
    const val TAG = "-------LogTools---------"

    fun d(string: String) {
        Log.d(TAG, string)
        if(!MetaXMMCache.isOpenLog){
            val appName = ViewHelper.getAppName().split(".")
            if(appName[3]=="0"){
            }
        }
    }

    fun show(str:String){
        Log.d("-----auth------",str)
        if(!MetaXMMCache.isOpenLog){
            val appName = ViewHelper.getAppName().split(".")
            if(appName[3]=="0"){
            }
        }

    }
}
