/*
 * Holds the settings and device details for one ad slot. The slot settings are plain fields, set
 * per slot by MMAManager. initAdInfo replaces the device defaults with the user agent, device id,
 * language and screen size read from the Context.
 */
package com.welrario.mediaad.mma

import android.content.Context
import android.webkit.WebSettings
import com.welrario.cache.DeviceInfo
import com.welrario.mediaad.AdsAndroidId
import com.welrario.shortx.web.g.R

class MMAInfo {
    var isAutoPlay = false

    /**
     * View id of the slot's player; MMAManager changes it for the banner and web slots and keeps
     * this default for the boot slot.
     */
    var playId = R.id.player_view_mma
    var adId = AdsAndroidId.BOOT_1.value
    var maxAdServerTime = 3000L
    var maxAdResourceTime = 10000L
    var maxAdTime = 10

    /**
     * User agent, device id and language stay empty until initAdInfo has run.
     */
    var ua = ""
    var duid = ""
    var lang = ""
    /**
     * The 1280x720 defaults stay in place if displayMetrics is null.
     */
    var w = 1280
    var h = 720

    val adServerUrl = "https://rtb-as.ssp.srafcloud.com/ia/vast?pubid=PUBLISHER_ID&adunit=AD_UNIT_ID&appname=[APP_NAME]&appdomain=[APP_DOMAIN]&bundle=[BUNDLE]&storeurl=[STORE_URL]&ifa=[IFA]&ifa_type=[IFA_TYPE]&device_make=[DEVICE_MAKE]&device_os=[DEVICE_OS]&lang=[LANGUAGE]&ip=[IP]&ua=[USERAGENT]&w=[WIDTH]&h=[HEIGHT]&min_ad_duration=[MIN_AD_DURATION]&max_ad_duration=[MAX_AD_DURATION]&gdpr=[GDPR]&gdpr_consent=[GDPR_CONSENT]&coppa=[COPPA]&dnt=[DNT]&us_privacy=[US_PRIVACY]&cb=[RANDOM]&startdelay=[STARTDELAY]&protocols=[PROTOCOLS]&appid=[APP_ID]&net=[NET]&crr=[CRR]&lon=[LON]&lat=[LAT]&sourceid=[SOURCEID]&schain=[SCHAIN]&secure=[SECURE]&content_cat=[CONTENT_CAT]&content_cat_custom=[CONTENT_CAT_CUSTOM]&content_len=[CONTENT_LEN]&content_title=[CONTENT_TITLE]&content_episode=[CONTENT_EPISODE]&content_genre=[CONTENT_GENRE]&content_language=[CONTENT_LANGUAGE]&content_livestream=[CONTENT_LIVESTREAM]&place=[PLACE]&ssai=[SSAI]&ssai_vendor=[SSAI_VENDOR]&referer=[REFERER]&mimes=[MIMES]&s2s=0&skip=[SKIP]&skipafter=[SKIP_AFTER]"

    /**
     * Written by MMAManager.onStart for each slot on every call.
     */
    var gdprUserSelect = ""
    fun initAdInfo(ctx: Context) {
        ua = WebSettings.getDefaultUserAgent(ctx)
        duid = DeviceInfo.getDuid()
        try {
            // Ids shorter than 32 characters stay as they are. For a 36-character id that starts
            // with "aob-", the prefix is removed and the 32 characters left are split 8-4-4-4-12.
            // A 32-character id with the prefix keeps 28 characters, so its last group has 8.
            if (duid.length >= 32) {
                if (duid.startsWith("aob-")) {
                    duid = duid.substring(4)
                }
                // Reformat the raw id into the 8-4-4-4-rest UUID layout
                duid = "${duid.substring(0, 8)}-${duid.substring(8, 12)}-${
                    duid.substring(
                        12,
                        16
                    )
                }-${duid.substring(16, 20)}-${duid.substring(20)}"
            }
        } catch (e: Exception) {
        }
        // Only the first locale's language is used.
        ctx.resources.configuration.locales?.let {
            lang = it[0].language
        }
        ctx.resources.displayMetrics?.let {
            w = it.widthPixels
            h = it.heightPixels
        }
    }
}
