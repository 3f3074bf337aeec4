package com.welrario.openinet.store.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 网页地址与缩放比例的映射实体
 * @param scale 缩放大小为百分比
 */
@Entity(tableName = "scale_table")
data class WebScaleEntity constructor(
    @PrimaryKey(autoGenerate = true) val id: Int?,
    @ColumnInfo(name = "url") var url: String,
    @ColumnInfo(name = "scale") val scale: Int
)
