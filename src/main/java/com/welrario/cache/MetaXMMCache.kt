/*
 * Keeps app-wide state in static fields of a companion object: ad policy, login result, owned
 * goods, ad-block settings, bookmark and blocked-site sync flags, and shared request headers. The
 * predicate methods read these fields at call time, so their results follow whatever was last
 * assigned. Ad decisions work in two steps: getAdPolicyById picks a policy item, then isNeedShowAd
 * checks its timing and count limits. loadData and saveData hand persistence to a new
 * MetaXCacheTools each time they are called.
 */
package com.welrario.cache

import android.content.Context
import android.net.Uri
import com.welrario.adblock.MetaXAdBlockManager
import com.welrario.adblock.MetaXAdblockRule
import com.welrario.auth.http.api.data.MetaXLogin
import com.welrario.auth.http.api.data.MetaXLoginResult
import com.welrario.auth.http.api.data.MetaXMyGoodsParent
import com.welrario.dr.data.MPEvents
import com.welrario.dr.data.PolicyData
import com.welrario.http.api.data.MetaxOOMData
import com.welrario.http.api.data.MetaxZoomData
import com.welrario.mediaad.AdsAndroidId
import com.welrario.mediaad.http.api.MetaXAdPolicy
import com.welrario.mediaad.http.api.MetaXAdPolicyDataItem

class MetaXMMCache {
    companion object {
        /* 广告策略 */
        var adPolicy: MetaXAdPolicy? = null
        /* 是否第一次获取广告策略 */
        var isFistAdPolicy = true
        /* 上报的事件参数 */
        val eventInfo = HashMap<String, String>()
        var policyString: String = ""


        var zoomPolicy: MetaxZoomData? = null
        var oomPolicy: MetaxOOMData? = null

        var loginCancel = false

        var bootType = 1
        var eventMaxSeq = 0

        var payState = 0

        var isReleaseEnv = false //是否是生产环境
        var isOpenLog = false

        var isLeadTrunPageView = ""
        var requestLauncherDataTime: String? = ""

        var isBootShowFirstTab = true

        val headers = HashMap<String, String>() // 请求头

        var isBookmarkEnable = false // 书签权限
        var isBlockWebSiteEnable = false // 屏蔽网站权限
        var isBookmarkSyncConflict = false // 是否存在书签冲突
        var isBlockWebSiteSyncConflict = false // 是否存在屏蔽网站冲突
        var importBookMark = 2 // 导入书签

        var isDownloadAppEnable = false

        var loginResult: MetaXLoginResult? = null
        var myGoodsList: MetaXMyGoodsParent? = null

        var loginInfo: MetaXLogin? = null

        /**
         * Returns false while loginResult is null, so every login-gated check below also fails
         * before a login result is stored.
         */
        fun isLogin(): Boolean {
            return loginResult?.isLogined() ?: false
        }


        var policyData: PolicyData? = null
        val mainSwitchEventSet = HashSet<MPEvents>()


        //last bulletin show time
        var lastShowBulletinBoardTime: Long = 0L


        fun isLoginedAndBookmarkSwitchOpen(): Boolean {
            return isBookmarkEnable && isLogin()
        }

        fun isLoginedAndBlockSiteSwitchOpen(): Boolean {
            return isBlockWebSiteEnable && isLogin()
        }

        /**
         * True only when all three conditions hold: no bookmark sync conflict, the bookmark switch
         * is on, and the user is logged in.
         */
        fun isLoginedAndBookmarkSwitchOpenNoConflict(): Boolean {
            return !isBookmarkSyncConflict && isLoginedAndBookmarkSwitchOpen()
        }

        fun isLoginedAndBlockSiteSwitchOpenNoConflict(): Boolean {
            return !isBlockWebSiteSyncConflict && isLoginedAndBlockSiteSwitchOpen()
        }

        /**
         * Walks the whole list, so if several cursor items have use == 1, the last one's icon3
         * wins. Returns an empty string when there is no match or no goods list.
         */
        fun getUsedMouse(): String {
            var result = ""
            myGoodsList?.run {
                this.list.forEach {
                    if (it.group == "cursor" && it.use == 1) result = it.icon3
                }
            }
            return result
        }

        /**
         * Reports false when adBlockManager is null. Otherwise it reflects the use flag that
         * setAdBlockEnable writes.
         */
        fun isAdblockLoaded(): Boolean {
            var flag = false
            adBlockManager?.run {
                flag = this.use == 1
            }
            return flag
        }

        var adBlockManager: MetaXAdBlockManager? = null

        var adblockRules: MetaXAdblockRule? = null

        /**
         * The switch flag is read only after isAdblockLoaded passes, so switch == 1 alone is not
         * enough when use is 0.
         */
        fun isAdblockUse(): Boolean {
            var flag = false
            if (isAdblockLoaded()) {
                this.adBlockManager?.run { flag = this.switch == 1 }
            }
            return flag
        }

        fun setAdBlockEnable(enable: Boolean) {
            adBlockManager?.run { this.use = if (enable) 1 else 0 }
        }

        fun setAdblockUse(use: Boolean) {
            adBlockManager?.run { this.switch = if (use) 1 else 0 }
        }


        /**
         * Returns false if the URL has no host, and true if the domain list is null or empty.
         * Otherwise it matches by substring on each entry: host "example.com" matches the entry
         * "ads.example.com".
         */
        fun MetaXAdPolicyDataItem.isNeedCloseByDomain(url: String): Boolean {
            val host = Uri.parse(url).host ?: return false
            return if (!block_domains_list.isNullOrEmpty()) {
                return block_domains_list!!.any { it.contains(host) }
            } else true
        }

        fun getAdPolicyById(id: String): MetaXAdPolicyDataItem? {
            return getAdPolicyById(adPolicy, id)
        }

        /**
         * Returns null unless main_switch is 1. When several items share the ad_index, the first
         * one in list order is returned.
         */
        fun getAdPolicyById(policy: MetaXAdPolicy?, id: String): MetaXAdPolicyDataItem? {
            var data: MetaXAdPolicyDataItem? = null
            if (policy != null && policy.data != null && policy.data.main_switch == 1) {
                val list = ArrayList<MetaXAdPolicyDataItem>()
                policy.data.list.forEach {
                    if (it.ad_index == id) {
                        list.add(it)
                    }
                }
                if (list.isNotEmpty()) data = list[0]
            }
            return data
        }

        /**
         * Changes the item itself by resetting showCount and firstAdShowTime once a period has
         * ended. It reads lastShowTime and showCount but never increments or records them.
         */
        fun MetaXAdPolicyDataItem.isNeedShowAd(): Boolean {
            var timeFrequency = 60 * 1000 * 5L
            var can = false
            if (time_period == 0) {
                // The configured frequency is used only above one minute. For example, a value of
                // 30000 keeps the 300000 ms default.
                if (real_ad_time_frequnce > 1000 * 60L) {
                    timeFrequency = real_ad_time_frequnce
                }
                if (ad_index == AdsAndroidId.BOOT_1.value || System.currentTimeMillis() - lastShowTime > timeFrequency) { // 开机广告 不检查时间间隔
                    can = true
                }
            } else {
                // time_period is in minutes. With time_period 10 and firstAdShowTime T, a call at
                // T plus 11 minutes is past the window, so the count resets and the ad is allowed.
                var intervalTime = 60L * 1000 * time_period + firstAdShowTime
                var nowTime = System.currentTimeMillis()
                // 尚未开始计时的周期从当前时间算起
                if (firstAdShowTime == 0L) intervalTime = intervalTime + nowTime
                // When the period has not started, intervalTime lies in the future, so this branch
                // is skipped and only the limit_number check applies.
                if (nowTime > intervalTime) {
                    showCount = 0
                    firstAdShowTime = 0
                    can = true
                } else if (showCount < limit_number) {
                    can = true
                }
            }
            return can
        }

        /* 读取缓存*/
        fun loadData(ctx: Context) {
            // Builds a new MetaXCacheTools on every call; no instance is kept between loadData and
            // saveData.
            val metaXCacheTools = MetaXCacheTools(ctx)
            metaXCacheTools.loadData()
        }

        fun saveData(ctx: Context) {
            val metaXCacheTools = MetaXCacheTools(ctx)
            metaXCacheTools.saveData()
        }


    }
}
