/*
 * Saves app-wide state held in MetaXMMCache to the private preferences file "metax_app_data" and
 * reads it back on load. saveData writes flags and Gson JSON strings under fixed keys in one
 * editor. loadData reads the same keys back and decodes JSON only when the stored string is
 * non-empty. It then takes the event policy from a separate "POLICY" file, makes sure a device ID
 * is stored, fills the first-level event set and finally parses the policy into policyData, so
 * that parse always sees the policy string chosen just before. The one-argument getString
 * extension at the end turns a missing key into "".
 */
package com.welrario.cache

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.welrario.adblock.MetaXAdBlockManager
import com.welrario.adblock.MetaXAdblockRule
import com.welrario.auth.http.api.data.MetaXLogin
import com.welrario.auth.http.api.data.MetaXLoginResult
import com.welrario.auth.http.api.data.MetaXMyGoodsParent
import com.welrario.dr.data.MPEvents
import com.welrario.dr.data.PolicyData
import com.welrario.http.api.data.MetaxOOMData
import com.welrario.mediaad.http.api.MetaXAdPolicy
import com.welrario.usage.util.MetaXIDTools

/**
 * Every preferences file is opened through ctx, so it must be a valid Context whenever saveData or
 * loadData runs.
 */
class MetaXCacheTools(var ctx: Context) {

    /**
     * 保存缓存数据
     */
    fun saveData() {
        // The outer apply is Kotlin's scope block on a new editor from edit(); nothing reaches the
        // preferences until the editor's own apply() call at the end of the block.
        edit().apply { // 使用apply进行一次性提交
            putBoolean("isReleaseEnv", MetaXMMCache.isReleaseEnv)
            putBoolean("isOpenLog", MetaXMMCache.isOpenLog)
            // Each object goes through a fresh Gson instance; a null field is written as the text
            // "null", which Gson reads back as null on load, so a cleared object stays cleared.
            putString("oomPolicy", Gson().toJson(MetaXMMCache.oomPolicy))
            putString("adPolicy", Gson().toJson(MetaXMMCache.adPolicy))
            putString("myGoods", Gson().toJson(MetaXMMCache.myGoodsList))
            putString("adblock", Gson().toJson(MetaXMMCache.adblockRules))
            putString("adBlockMng", Gson().toJson(MetaXMMCache.adBlockManager))
            putString("loginResult", Gson().toJson(MetaXMMCache.loginResult))
            putString("loginInfo", Gson().toJson(MetaXMMCache.loginInfo))
            // Stored as a plain string, and loadData reads it with the one-argument getString, so
            // a missing key comes back as "".
            putString("isLeadTrunPageView", MetaXMMCache.isLeadTrunPageView)
            putBoolean("isBookmarkEnable", MetaXMMCache.isBookmarkEnable)
            putBoolean("isBlockWebSiteEnable", MetaXMMCache.isBlockWebSiteEnable)
            putBoolean("isBookmarkSyncConflict", MetaXMMCache.isBookmarkSyncConflict)
            putBoolean("isBlockWebSiteSyncConflict", MetaXMMCache.isBlockWebSiteSyncConflict)
            // These two keys differ from the field names (lastShowBulletinBoardTime,
            // requestLauncherDataTime), so any rename must change saveData and loadData together.
            putLong("showBulletinBoardTime", MetaXMMCache.lastShowBulletinBoardTime)
            putString("requestRequestCustomRecommendedDataTime", MetaXMMCache.requestLauncherDataTime)
            // Android's Editor.apply() updates the in-memory preferences at once and writes to
            // disk in the background; it reports no failure.
            apply()
        }
    }

    /**
     * 加载缓存数据
     */
    fun loadData(){
        // 读取本地缓存
        ctx.getSharedPreferences("metax_app_data", Context.MODE_PRIVATE).apply {
            if (this != null) {
                // Boolean flags fall back to false when no value was ever saved.
                MetaXMMCache.isOpenLog = this.getBoolean("isOpenLog", false)
                MetaXMMCache.isReleaseEnv = this.getBoolean("isReleaseEnv", false)
                // An empty string means nothing was saved under this key, so the current in-memory
                // oomPolicy is kept rather than reset; the same rule holds for the next three
                // objects and for the two login objects.
                var oomPolicyString = this.getString("oomPolicy","").toString()
                if (oomPolicyString!!.isNotEmpty()) {
                    MetaXMMCache.oomPolicy = Gson().fromJson(oomPolicyString, MetaxOOMData::class.java)
                }
                var adPolicyString = this.getString("adPolicy","").toString()
                if (adPolicyString!!.isNotEmpty()) {
                    MetaXMMCache.adPolicy = Gson().fromJson(adPolicyString, MetaXAdPolicy::class.java)
                }
                var myGoodsString = this.getString("myGoods","").toString()
                if (myGoodsString!!.isNotEmpty()) {
                    MetaXMMCache.myGoodsList = Gson().fromJson(myGoodsString, MetaXMyGoodsParent::class.java)
                }
                var adBlockRuleString = this.getString("adblock","").toString()
                if (adBlockRuleString!!.isNotEmpty()) {
                    MetaXMMCache.adblockRules = Gson().fromJson(adBlockRuleString, MetaXAdblockRule::class.java)
                }
                // Unlike the other objects, a missing ad-block manager is never left as it was: on
                // first launch the key is absent, the extension returns "", and
                // defaultAdBlockPolicy {"use":1,"switch":1} is parsed instead.
                var adBlockManagerString = this.getString("adBlockMng").toString()
                if (adBlockManagerString.isNotEmpty()) {
                    MetaXMMCache.adBlockManager = Gson().fromJson(adBlockManagerString, MetaXAdBlockManager::class.java)
                } else {
                    // 未保存时使用默认设置
                    MetaXMMCache.adBlockManager = Gson().fromJson(defaultAdBlockPolicy, MetaXAdBlockManager::class.java)
                }
                // Login data saved as JSON text is restored here; Gson throws on malformed JSON
                // and nothing in loadData catches it.
                var loginResultString = this.getString("loginResult","").toString()
                if (loginResultString!!.isNotEmpty()) {
                    MetaXMMCache.loginResult = Gson().fromJson(loginResultString, MetaXLoginResult::class.java)
                }
                var loginInfoString = this.getString("loginInfo","").toString()
                if (loginInfoString!!.isNotEmpty()) {
                    MetaXMMCache.loginInfo = Gson().fromJson(loginInfoString, MetaXLogin::class.java)
                }
                MetaXMMCache.isBookmarkEnable = this.getBoolean("isBookmarkEnable", false)
                MetaXMMCache.isBlockWebSiteEnable = this.getBoolean("isBlockWebSiteEnable", false)
                MetaXMMCache.isBookmarkSyncConflict = this.getBoolean("isBookmarkSyncConflict", false)
                MetaXMMCache.isBlockWebSiteSyncConflict = this.getBoolean("isBlockWebSiteSyncConflict", false)
                // Uses the one-argument extension, so a missing key gives "" rather than null.
                MetaXMMCache.isLeadTrunPageView = this.getString("isLeadTrunPageView")
                // Reads back under the key "showBulletinBoardTime"; 0L is returned when no time
                // was ever saved.
                MetaXMMCache.lastShowBulletinBoardTime = this.getLong("showBulletinBoardTime", 0L)
                // Reads back under the key "requestRequestCustomRecommendedDataTime" with "" as
                // the default.
                MetaXMMCache.requestLauncherDataTime = this.getString("requestRequestCustomRecommendedDataTime","")
            }
        }
        // 打点策略
        val policy = ctx.getSharedPreferences("POLICY", Context.MODE_PRIVATE).getString("POLICY", null)
        // The "POLICY" file is read here but never written by this class; when its key is absent,
        // defaultPolicy is used, for example with MainSwitch 1 and ExpireTime 3.
        MetaXMMCache.policyString = policy ?: defaultPolicy
        // 获取 UUID
        DeviceInfo.duid = ctx.getSharedPreferences("UUID", Context.MODE_PRIVATE)
            .getString("UUID", null)
            ?: ""

        // The elvis above turns a missing stored ID into "", which triggers this branch; the new
        // ID is stored at once so later launches reuse it.
        if (DeviceInfo.duid.isNullOrEmpty()) {
            DeviceInfo.duid = MetaXIDTools.generatorDuid()
            // Written with the editor's apply(), so DeviceInfo.duid is already set in memory
            // before the disk write finishes.
            ctx.getSharedPreferences("UUID", Context.MODE_PRIVATE)
                .edit()
                .putString("UUID", DeviceInfo.duid)
                .apply()
        }

        // 一级开关
        loadMainSwitchList()
        // 二级开关
        loadPolicySwitch(MetaXMMCache.policyString)
    }

    /*
    加载一级开关的所有事件
     */
    fun loadMainSwitchList() {
        // Called on every loadData. It adds only to mainSwitchEventSet and never removes from it.
        // The events are grouped under home launch, billboard, boot ad, ad policy and NPV points.
        MetaXMMCache.mainSwitchEventSet.apply {
            // 首页Launch相关点位
            add(MPEvents.APP_Home_Launch)
            add(MPEvents.APP_Home_Finish)
            add(MPEvents.APP_Home_Show)
            add(MPEvents.APP_Home_Hide)
            // 告白 广告点位
            add(MPEvents.Bill_Board_Bill_Board_PV)
            add(MPEvents.Bill_Board_Bill_Board_Click)

            // 开屏广告点位
            add(MPEvents.Ads_Boot_Player_Prepare)
            add(MPEvents.Ads_Boot_Request)
            add(MPEvents.Ads_Boot_Request_Time_Out)
            add(MPEvents.Ads_Boot_Player_Load)
            add(MPEvents.Ads_Boot_Not_Filled)
            add(MPEvents.Ads_Boot_Request_Source_Time_Out)
            add(MPEvents.Ads_Boot_Play_Start)
            add(MPEvents.Ads_Boot_Play_Progress2)
            add(MPEvents.Ads_Boot_PV)
            add(MPEvents.Ads_Boot_Play_FirstQuartile)
            add(MPEvents.Ads_Boot_Play_Midpoint)
            add(MPEvents.Ads_Boot_Play_ThirdQuartile)
            add(MPEvents.Ads_Boot_Play_Complete)
            add(MPEvents.Ads_Boot_Click)
            add(MPEvents.Ads_Boot_Error)
            add(MPEvents.Ads_Boot_Player_Close)

            // 获取广告策略
            add(MPEvents.Ads_Policy_Request)
            add(MPEvents.Ads_Policy_Request_Time_Out)
            add(MPEvents.Ads_Policy_Error)

            // NPV
            add(MPEvents.NPV_PLAY_BEAT)
            add(MPEvents.NPV_ERROR_LINK)
            add(MPEvents.NPV_ERROR_PLAY)
            add(MPEvents.NPV_ERROR_WAIT)
        }
    }

    /*
    加载解析二级开关内容
     */
    fun loadPolicySwitch(policyString: String) {
        // Replaces policyData whenever it is called; with the default policy string every listed
        // APPEvent switch is 1, and malformed JSON makes Gson throw out of loadData.
        MetaXMMCache.policyData = Gson().fromJson(policyString, PolicyData::class.java)
    }

    // 获取编辑器
    fun edit(): SharedPreferences.Editor = preference().edit()
    // 获取数据
    fun preference(): SharedPreferences = ctx.getSharedPreferences("metax_app_data", Context.MODE_PRIVATE)

    // 默认 PolicyString
    val defaultPolicy = """
        {
  "MainSwitch": 1,
  "ExpireTime": 3,
  "LimitPolicy": {
    "LimitSwitch": 1,
    "LimitVersion": "GDPR_2.0",
    "LimitUrl": "https:\/\/policy.vendor.example\/staticPage\/v2_0\/",
    "LimitSelect": 1,
    "LogSwitch": 1
  },
  "DeviceInfo": {
    "DeviceType": 1,
    "SocVender": 1,
    "SocModel": 1,
    "MaxResolution": 1,
    "LaunchType": 1
  },
  "SoftwareInfo": {
    "OSVersion": 1,
    "SDKVersion": 1,
    "APPVersion": 1,
    "LMSProjectToken": 1,
    "AppSource": 1
  },
  "NetworkInfo": {
    "Wlan": 1,
    "Lan": 1,
    "Ip": 1
  },
  "UserSetting": {
    "Country": 1,
    "Language": 1
  },
  "OthersInfo": {
    "MaxTabSize": 1
  },
  "APPEvent": {
    "APPLaunch": 1,
    "APPFinish": 1,
    "USBKeyboard": 1,
    "USBMouse": 1,
    "DeviceStatus": 1,
    "History": 1,
    "Bookmark": 1,
    "RecommendPageStatus": 1,
    "RecommendClick": 1,
    "WebDeviceStatus": 1,
    "BookmarkList": 1,
    "HomePageStatus": 1,
    "VideoPageStatus": 1,
    "GamePageStatus": 1,
    "BookmarkPageStatus": 1,
    "VideoClick": 1,
    "GameClick": 1,
    "BookmarkClick": 1,
    "SearchTerms": 1,
    "VirtualKeyboard": 1,
    "VirtualMouse": 1,
    "TabEvent_Add": 1,
    "TabEvent_Close": 1,
    "TabEvent_Switch": 1,
    "ToolbarEvent_Back": 1,
    "ToolbarEvent_Forward": 1,
    "ToolbarEvent_Stop": 1,
    "ToolbarEvent_Refresh": 1,
    "ToolbarEvent_GoHome": 1,
    "ToolbarEvent_GoSettings": 1,
    "ToolbarEvent_Bookmark": 1,
    "ToolbarEvent_Exit": 1,
    "ToolbarEvent_BlockPage ": 1,
    "ToolbarEvent_BlockPopup ": 1,
    "ToolbarEvent_UaChange": 1,
    "ToolbarEvent_ScaleChange": 1,
    "ToolbarEvent_StartIcognito": 1,
    "ToolbarEvent_StopIcognito": 1,
    "ToolbarEvent_PageTurning": 1,
    "LoadPage_Error": 1,
    "LoadPage_TimeElapsed": 1,
    "LogoClick": 1,
    "Upgrade_Notice": 1,
    "Upgrade_Update": 1,
    "Upgrade_Exit": 1,
    "Upgrade_Download": 1,
    "Upgrade_Downloaded": 1,
    "Upgrade_Install": 1,
    "Upgrade_Installed": 1,
    "Upgrade_InstallCancelled": 1,
    "UserSelect": 1,
    "LoadPage_StartTimer": 1,
    "ToolbarEvent_UnBookmark": 1,
    "TabEvent_CloseAll": 1,
    "AD_Request": 1,
    "AD_Show": 1,
    "AD_Timeout": 1,
    "AD_Click": 1,
    "AD_NoFilled": 1,
    "Deeplink": 1,
    "Deeplink_Type": 1,
    "Deeplink_Url": 1,
    "WatchNext": 1,
    "Deeplink_Launch": 1,
    "Recommendation_Launch": 1,
    "Ads_Ads_PV": 1,
    "Ads_Ads_Request": 1,
    "Ads_Ads_Request_Time_Out": 1,
    "Ads_Ads_Request_Source_Time_Out": 1,
    "Ads_Ads_Not_Filled": 1,
    "Ads_Ads_Click": 1,
    "Ads_Policy_Request": 1,
    "Ads_Policy_Request_Time_Out": 1,
    "Bill_Board_Bill_Board_PV": 1,
    "Bill_Board_Bill_Board_Click": 1,
    "APP_Home_Launch": 1,
    "APP_Home_Finish": 1,
    "APP_Home_Show": 1,
    "APP_Home_Hide": 1,
    "APP_Home_Stop": 1
  }
}
    """
    // Default Adblock Flag
    val defaultAdBlockPolicy = """{"use":1,"switch":1}""".trimIndent()
}

/**
 * 获取一个String
 */
fun SharedPreferences.getString(key: String): String {
    // Wraps the platform getString with "" as both the default and the null fallback, so callers
    // get a non-null String for absent keys.
    return this.getString(key,"") ?: ""
}
