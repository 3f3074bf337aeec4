/*
 * Mutable holder for one ad policy entry. block_domains carries a JSON array string that
 * Http.getAdPolicy parses into block_domains_list.
 */
package com.welrario.mediaad.http.api

/**
 * Every field is a var, so it can be updated in place after parsing.
 */
class MetaXAdPolicyDataItem(
    var ad_index: String,
    var ad_server: String,
    var ad_server_0: String?,
    var ad_type: String,
    var ad_time_max: Int,
    var ad_time_min: Int,
    var block_domains: String?,
    /**
    * 需要进行转化
    * */
    var block_domains_list: HashSet<String>,
    var image_is_exited: Int,
    var image_screen_type: Int,
    var image_skip_ratio: Int,
    var limit_number: Int,
    var firstAdShowTime: Long,
    var showCount: Int,
    var time_period: Int,
    var timeout_threshold: Int,
    var video_is_exited: Int,
    var video_screen_type: Int,
    var video_skip_ratio: Int,
    var lastShowTime: Long,
    var isMutePlay: Boolean,
    var real_ad_time_frequnce: Long
)
