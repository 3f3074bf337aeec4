package com.welrario.openinet.store.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 域名地址与UA的映射实体
 * @param uaType 有0、1、2
 * 0代表pc网页——电脑
 * 1代表pc网页——移动
 * 2代表移动网页——移动
 * @param uaDetail 具体UA的名称
 * @param coverable 是否允许被用户修改
 * @param fromConfigFile 是否来自config文件
 */
@Entity(tableName = "ua_table")
data class UAMappingEntity constructor(
    @PrimaryKey(autoGenerate = true) val id: Int?,
    @ColumnInfo(name = "domain") var domain: String,
    @ColumnInfo(name = "type") val uaType: Int,
    @ColumnInfo(name = "detail") val uaDetail: String,
    @ColumnInfo(name = "coverable") val coverable: Boolean? = true,
    @ColumnInfo(name = "from_config_file") val fromConfigFile: Boolean? = false
)
