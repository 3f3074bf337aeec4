package com.welrario.openinet.store.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户选择UA记录的实体
 * @param domain 域名地址不添加http://
 * @param uaType uaType同UAMappingEntity，有0、1、2
 * 0代表pc网页——电脑
 * 1代表pc网页——移动
 * 2代表移动网页——移动
 * @param isCollected 是否被收藏
 * @param isNoSwitchUrl 是否为不需要切换ua的路径 如https://www.google.com/maps即保持路径为https://www.google.com/maps的url不需要手动切换ua
 */
@Entity(tableName = "user_select_ua_table")
data class UserSelectUAEntity constructor(
    @PrimaryKey(autoGenerate = true) val id: Int?,
    @ColumnInfo(name = "domain") var domain: String,
    @ColumnInfo(name = "type") val uaType: Int,
    @ColumnInfo(name = "timestamp") var timeStamp: String,
    @ColumnInfo(name = "is_collected") var isCollected: Boolean = false,
    @ColumnInfo(name = "is_no_switch_url") val isNoSwitchUrl: Boolean = false
)
