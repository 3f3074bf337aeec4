package com.welrario.download.core.receiver

import com.welrario.download.core.receiver.model.AppInfoChangesEntity

/* The LiveEventBus key the package add/remove events go out on. */
const val APP_INFO_CHANGE = "app_info_change"

const val CHANGE_TYPE_APP_INSTALL = 1
const val CHANGE_TYPE_APP_UNINSTALL = 2

/* The one change event the receiver fills in and posts. */
val appInfoChangesEntity = AppInfoChangesEntity(false, null, 0)

/**
 * Sets packageName to null and changeType to 0, which is neither install nor uninstall, before the
 * shared entity is reused.
 */
fun resetAppInfoChangesEntity() {
    appInfoChangesEntity.packageName = null
    appInfoChangesEntity.changeType = 0
}
