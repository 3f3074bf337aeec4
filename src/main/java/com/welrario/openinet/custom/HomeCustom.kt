/*
 * Builds a tag that identifies the device build from system properties and Build.MANUFACTURER.
 * Each get*Tag probe returns a "<key>_<value>" string when its property or manufacturer matches,
 * and null otherwise. getPAItag picks the first non-null probe in a fixed order, and getProjectTag
 * falls back to a default id joined to the manufacturer. System properties are read by reflection
 * on android.os.SystemProperties.get(String, String).
 */
package com.welrario.openinet.custom

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import com.welrario.dr.EventManager
import com.welrario.dr.data.MPEvents
import java.lang.reflect.Method

val CVTE_PAI_KEY = "persist.sys.cus.ob"
const val GOOGLE_2B_DEFAULT_HOME_ID = "520678"

fun getProjectTag(): String? {
    // Because tagCache is cleared first, the tag is recomputed on every call.
    tagCache = ""
    if (tagCache.isEmpty()) {
        // With no probe matching on a device whose manufacturer is Foo, the result is
        // "520678_Foo".
        tagCache = (getPAItag() ?: "${GOOGLE_2B_DEFAULT_HOME_ID}_${Build.MANUFACTURER}")
    }
    return tagCache
}
private var tagCache = ""//cache project tag
fun getPAItag():String? {
    val cvteTag = getCvteTag()
    val scbcTag = getScbcTag()
    val ktcTag = getKTCTag()
    val ipgTag = getIPGTag()
    val skyDTag = getSkyDTag()
    val zteTag = getZteTag()
    // All six probes run before the choice; the first non-null wins in this order: getCvteTag,
    // getZteTag, getScbcTag, getKTCTag, getIPGTag, getSkyDTag.
    return cvteTag
        ?: if (zteTag != null) zteTag
            else scbcTag
                ?: ktcTag
                ?: ipgTag
                ?: skyDTag
}

fun getCvteTag(): String? {
    val className = "android.os.SystemProperties"
    val cls = Class.forName(className)
    val getMethod: Method = cls.getDeclaredMethod("get", String::class.java, String::class.java)
    // An unset property yields null or an empty string, and both give null; a value of 7 gives
    // persist.sys.cus.ob_7.
    val result = getMethod.invoke(cls, CVTE_PAI_KEY, null) as String?
    return if (!TextUtils.isEmpty(result)) {
        "${CVTE_PAI_KEY}_${result}"
    } else {
        null
    }
}

fun getKTCTag(): String? {
    val className = "android.os.SystemProperties"
    val cls = Class.forName(className)
    val getMethod: Method = cls.getDeclaredMethod("get", String::class.java, String::class.java)
    // Only the three listed device names produce a tag; for example, zhongshan gives
    // ro.product.product.device_zhongshan.
    val result = getMethod.invoke(cls, "ro.product.product.device", null) as String?
    return when(result) {
        "zhongshan" -> "ro.product.product.device_$result"
        "stanford" -> "ro.product.product.device_$result"
        "hongkong" -> "ro.product.product.device_$result"
        else ->  null
    }
}

/**
 * Matching is an exact, case-sensitive string comparison: getProp("ro.product.device", "S2000")
 * returns ro.product.device_S2000 on a match and null otherwise.
 */
fun getProp(name: String, v: String): String? {
    val className = "android.os.SystemProperties"
    val cls = Class.forName(className)
    val getMethod: Method = cls.getDeclaredMethod("get", String::class.java, String::class.java)
    val result = getMethod.invoke(cls, name, null) as String?
    return if (result == v) "${name}_${v}" else null
}

fun getIPGTag(): String? = getProp("ro.product.device", "S2000")
fun getSkyDTag(): String? = getProp("ro.product.device", "BOS")
fun getScbcTag(): String? {
    val specialTag = listOf("SCBC", "MOKA")
    val MANUFACTURER = Build.MANUFACTURER
    // Case-sensitive list membership; for example, MOKA gives MANUFACTURER_MOKA.
    return if (MANUFACTURER in specialTag) "MANUFACTURER_$MANUFACTURER" else null
}
fun getZteTag(): String? {
    val MANUFACTURER = Build.MANUFACTURER
    return if (MANUFACTURER in listOf("ZTE")) "MANUFACTURER_$MANUFACTURER" else null
}

fun exitOB(activity: Activity) {
    EventManager.onEvent(activity, MPEvents.APP_Home_Finish)
    // The event is sent first; finishAffinity then closes this activity and those below it in the
    // current task that share its affinity.
    activity.finishAffinity()
}
