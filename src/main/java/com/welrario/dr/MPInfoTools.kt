/*
 * Gathers device, network, locale and app details into MetaXMMCache.eventInfo, the map that
 * EventManager.getOBEventParent copies into each upload envelope. initEventInfo does its work only
 * while eventInfo has no non-empty duid. It records the network type through getCurrentNetWork,
 * then builds an identifier JSON from MD5 hashes of the Android ID, the build fingerprint, the
 * advertising ID and the interface hardware addresses. That JSON is kept in AppInfo.id and stored
 * as app_instance_id. md5Hex is the shared hashing step, and it returns its input unchanged when
 * it cannot hash.
 */
package com.welrario.dr

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import com.welrario.cache.AppInfo
import com.welrario.cache.DeviceInfo
import com.welrario.cache.MetaXMMCache
import com.welrario.ext.toSafeString
import com.welrario.openinet.custom.projectTag
import org.apache.commons.codec.binary.Hex
import java.net.NetworkInterface
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Calendar
import java.util.Locale

object MPInfoTools {
    /**
     * Only on API 29 are the active network's transport flags checked, in the order ethernet,
     * cellular, wifi, wifi aware; other versions use NetworkInfo.typeName while connected. The
     * result is always written, as an empty string when nothing matches.
     */
    fun getCurrentNetWork(manager: ConnectivityManager) {
        var networkType = ""
        if (Build.VERSION.SDK_INT == 29) {
            val network: Network? = manager.activeNetwork
            manager.getNetworkCapabilities(network)?.let { nc ->
                networkType = if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    "ETHERNET"
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    "CELLULAR"
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    "WIFI"
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    "WIFI_AWARE"
                } else {
                    ""
                }
            }
        } else {
            try {
                manager.activeNetworkInfo?.let {
                    if (it.isConnected) {
                        networkType = it.typeName
                    }
                }
            } catch (e: Exception) {
            }
        }
        MetaXMMCache.eventInfo["network_type"] = networkType
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 over the UTF-8 bytes. Empty input, or any
     * exception, returns the input as it was.
     */
    fun md5Hex(line: String): String {
        try {
            if (line.isNotEmpty()) {
                val digestInstance: MessageDigest = MessageDigest.getInstance("md5")
                return String(
                    Hex.encodeHex(
                        digestInstance.digest(
                            line.toByteArray(charset = Charset.forName("utf-8"))
                        )
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return line
    }

    @SuppressLint("HardwareIds")
    fun initEventInfo(ctx: Context) {
        // Runs when duid is absent or empty; after that, calls do nothing, so network type and
        // locale are not refreshed.
        if (MetaXMMCache.eventInfo["duid"]?.isEmpty() != false) {
            val manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            getCurrentNetWork(manager)
            val androidId: String =
                md5Hex(Settings.Secure.getString(ctx.contentResolver, "android_id"))
            val fingerprint = md5Hex(Build.FINGERPRINT)
            val map = hashMapOf(
                "ANDROID_ID" to androidId, "FINGERPRINT" to fingerprint
            )
            // If the advertising ID lookup fails in any way, GOOGLE_ADID is left out of the JSON.
            try {
                map["GOOGLE_ADID"] = md5Hex(
                    AdvertisingIdClient.getAdvertisingIdInfo(ctx).id.toSafeString()
                )
            } catch (e: Exception) {
            }
            // Each hash is followed by a comma, so two interfaces give "h1,h2," and none gives an
            // empty string.
            val sb = StringBuffer()
            try {
                val interfaces = (NetworkInterface.getNetworkInterfaces())
                while (interfaces.hasMoreElements()) {
                    val network = interfaces.nextElement()
                    // An interface without a hardware address, such as loopback, is passed over.
                    if (network?.hardwareAddress != null) {
                        // The raw address bytes are first decoded into a String with the default
                        // charset, and that String is hashed.
                        sb.append(md5Hex(String(network.hardwareAddress)))
                        sb.append(",")
                    }
                }
            } catch (e: Exception) {
            }
            map["MAC"] = sb.toString()
            // The map is a HashMap, so the key order in this JSON is not fixed.
            AppInfo.id = Gson().toJson(map)
            MetaXMMCache.eventInfo.apply {
                // EventManager drops events while this value is empty.
                put("duid", DeviceInfo.duid)
                put("message_version", "1.0")
                put("app_instance_id", AppInfo.id)
                put("os_type", "Android")
                put("os_version", Build.VERSION.RELEASE)
                val displayMetrics = ctx.resources.displayMetrics
                put("dpi", "${(displayMetrics.densityDpi)}")
                put("height", displayMetrics.heightPixels.toSafeString())
                put("width", displayMetrics.widthPixels.toSafeString())
                put("device_type", "TV")
                put("ram", DeviceInfo.totalMemory.toSafeString())
                (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.let {
                    try {
                        // reqGlEsVersion packs the major version into the upper 16 bits, so OpenGL
                        // ES 3.0 is stored as "196608".
                        put("opengles_version", it.deviceConfigurationInfo.reqGlEsVersion.toSafeString())
                    } catch (e: Exception) {
                    }
                }
                // This holds a JSON array of the supported ABIs, not a chip name.
                put("soc", Gson().toJson(Build.SUPPORTED_ABIS))
                put("product_name", "ShortX")
                put("product_version", "1.0.8.0")
                put("project_name", AppInfo.projectName)
                put("project_tag", projectTag)
                put("channel_id", "")
                // Country, language and time zone are captured once, from the defaults at the time
                // of the call.
                val locale = Locale.getDefault()
                put("country", locale.country)
                put("language", locale.language)
                put("time_zone", Calendar.getInstance().timeZone.id)
            }
        }
    }
}
