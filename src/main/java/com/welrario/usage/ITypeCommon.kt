/*
 * Lists the event names for app finish and for each step of the upgrade flow: notice, exit,
 * update, download, install and their cancellations.
 */
package com.welrario.usage

object ITypeCommon {

    enum class ObEvent {
        APPFinish,
        Upgrade_Notice, // 升级通知
        Upgrade_Update,
        Upgrade_Exit, // 退出通知
        Upgrade_Download,
        Upgrade_DownloadCancelled,
        Upgrade_Downloaded,
        Upgrade_Install,
        Upgrade_Installed,
        Upgrade_InstallCancelled
    }

}
