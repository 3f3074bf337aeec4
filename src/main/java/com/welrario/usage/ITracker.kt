package com.welrario.usage

/**
 * The usage tracker as the app sees it.
 */
interface ITracker {
    val duid: String?
    val appVersion: String
    val limitSelect: Int
    val screenWidth: Int
    val screenHeight: Int
    var maxTab: Int

    fun sendLimitVarDuidEvent(uniqId: String?, eventName: String, vararg msgs: String)
}
