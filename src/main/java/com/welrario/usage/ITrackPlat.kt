/*
 * Declares a tracking platform: its tracker config, a persisted buffer limited by a maximum tab
 * count, and the device and session values attached to events. It also declares suspend hooks that
 * save data and that handle a QueueFile after a send succeeds or fails.
 */
package com.welrario.usage

import com.squareup.tape2.QueueFile

/**
 * 数据收集平台抽象
 */
interface ITrackPlat {

    val trackerConfig: TrackerBuilder

    /**
     * @param maxTab 数据收集最大容量保存在数据库中的最大Tab数
     */
    fun setMaxTab(maxTab: Int)
    /**
     * This returns a Long, although setMaxTab takes an Int.
     */
    fun getMaxTab(): Long

    /**
     * 从数据库中读取数据
     */
    fun loadFromPersist(): String?


    val duid: String
    val macAddr: String
    val wlanStatus: String
    val ip: String
    val projectName: String
    val projectTag: String
    val curCountry: String
    val curlanguage: String
    val launchType: String
    val networkType: Int
    val lanStatus: String
    val timeStamp: Long
    val lmsToken: String
    val maxResolution: String
    val screenHeight: Int
    val screenWidth: Int

    val eventType: String
    val totalRAM: Long
    val appVersion: String

    /**
     * The success and error callbacks both receive the QueueFile of pending data, so each
     * implementation decides what to drop or keep.
     */
    suspend fun onDataSetSent(file: QueueFile)
    suspend fun onDataSetError(file: QueueFile)
    suspend fun saveToPersist(data: String)

    /**
     * @param data 真实数据
     * @param curEventType 事件类型，处理network错误数据，分类打点
     * @param type 保证type表字段完整,比如license错误
     */
    suspend fun <T : Any> saveTrackData(
        data: T, curEventType: String?, type: String?,
        needSave: Boolean = true,
    )

    fun recycle()


}
