/*
 * Lets an IDataProcessor read what it needs for an event: device and network facts, the policy's
 * switches as ints, and a way to send one. TrackData implements it from its platform and its
 * stored policy JSON.
 */
package com.welrario.usage

/**
 * The usage tracker as the app sees it: the device facts, the policy's switches, and the events.
 */
interface ITracker {
    val duid: String?
    val appVersion: String
    val mainSwitch: Int
    val limitSwitch: Int
    val limitSelect: Int
    val screenWidth: Int
    val screenHeight: Int
    val networkType: Int
    val curlanguage: String
    val curCountry: String
    val trackerConfig: TrackerBuilder
    var maxTab: Int
    var inputType: Int
    val timeStamp: Long
    val maxResolution: String
    val totalRAM: Long
    val launchType: String
    val lmsToken: String
    val wlanStatus: String
    val lanStatus: String
    val ip: String
    val macAddr: String

    fun getEventSwitch(name: String): Int

    fun getSecondLevelSwitch(group: String, key: String): Int

    fun getSecondLevelValue(group: String, key: String): Any?

    fun shouldWeCollect(): Boolean

    /**
     * In TrackData, true only when the main and limit switches are on and limitSelect is below 1.
     */
    fun shouldCollectRestrictedOnly(): Boolean

    fun sendLimitVarDuidEvent(uniqId: String?, eventName: String, vararg msgs: String)
}
