package com.welrario.mediaad

/**
 * The app's ad slots; value is the slot's ad_index in the ad policy.
 */
enum class AdsAndroidId(val value: String) {
    /**
     * Each value must match an ad_index string in the policy; the constant names can change
     * freely.
     */
    BOOT_1("boot_1"),
    BANNER_1("banner_1"),
    WEB_2("web_2")
}
