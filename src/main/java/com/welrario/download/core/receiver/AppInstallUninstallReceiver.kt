/*
 * Turns system package added and removed broadcasts into app change events on LiveEventBus.
 * initReceiver builds the receiver and registers it on an activity. onReceive then strips the
 * package: prefix from the intent data, fills appInfoChangesEntity with that name and an install
 * or uninstall code, and posts it under APP_INFO_CHANGE.
 */
package com.welrario.download.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.fragment.app.FragmentActivity

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welrario.download.core.receiver.model.AppInfoChangesEntity

class AppInstallUninstallReceiver : BroadcastReceiver() {
    companion object {

        fun initReceiver(activity: FragmentActivity): AppInstallUninstallReceiver {
            val receiver = AppInstallUninstallReceiver()
            //注册广播接收更改事件
            val filters = IntentFilter();
            filters.addAction("android.intent.action.PACKAGE_REMOVED")
            filters.addAction("android.intent.action.PACKAGE_ADDED")
            // Package broadcasts carry a package: data URI, and a filter with no data scheme would
            // not match them.
            filters.addDataScheme("package")
            activity.registerReceiver(receiver, filters)

            // Returned so the caller can later unregister it from the same activity.
            return receiver
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
            //接收安装广播
            var data: String? = intent.dataString
            // Strips only when a name follows: package:com.example gives com.example, while a bare
            // package: is kept as is.
            if (data!= null && data.startsWith("package:") && data.length > 8) {
                data = data.substring(8)
            }
            appInfoChangesEntity.packageName = data
            appInfoChangesEntity.changeType = CHANGE_TYPE_APP_INSTALL

            LiveEventBus.get(APP_INFO_CHANGE, AppInfoChangesEntity::class.java).post(appInfoChangesEntity)

        } else if (intent.action == Intent.ACTION_PACKAGE_REMOVED) {
            //接收卸载广播
            // As for install, the "package:" prefix is stripped.
            val data = intent.dataString?.removePrefix("package:")
            // Here a bare package: becomes an empty string, and a null dataString stays null.
            appInfoChangesEntity.packageName = data
            appInfoChangesEntity.changeType = CHANGE_TYPE_APP_UNINSTALL

            LiveEventBus.get(APP_INFO_CHANGE, AppInfoChangesEntity::class.java).post(appInfoChangesEntity)

        }
    }
}
