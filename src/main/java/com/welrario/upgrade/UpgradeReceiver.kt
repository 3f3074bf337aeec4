package com.welrario.upgrade

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears that the app was replaced; the next check sends Upgrade_Installed.
 */
class UpgradeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only this app's own replacement sets lastResult. Any other action leaves the UPGRADE
        // preferences untouched.
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            context.getSharedPreferences("UPGRADE", Context.MODE_PRIVATE).edit().putBoolean("lastResult", true).apply()
        }
    }
}
