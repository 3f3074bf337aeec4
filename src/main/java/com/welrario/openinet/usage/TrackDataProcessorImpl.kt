/*
 * Builds the data map sent with each usage-tracking event and decides, before each event, whether
 * it should be dropped. The processor interface has four paths (limitVar, limitVal, unLimitVar and
 * unLimitVal DUID); each path pairs a pre-check that returns true to skip the event with a
 * processor that fills the caller's eventDataMap from the vararg messages. The processors check
 * how many messages each event carries with require. They attach nested sections (device,
 * software, user setting, limit policy, network, others), and the tracker's second-level switches
 * decide most of the fields in them. Volatile fields keep state between calls: once-only flags,
 * the current keyboard kind, and the start time and URL used to measure page loads.
 */
package com.welrario.openinet.usage

import android.text.TextUtils
import com.google.gson.Gson
import com.welrario.usage.IDataProcessor
import com.welrario.usage.ITracker
import com.welrario.usage.cpuABIs
import com.welrario.usage.util.Logger

/**
 * All cross-call state lives in instance fields, so the once-only and page-timing rules hold only
 * while the same instance handles every event.
 */
class TrackDataProcessorImpl : IDataProcessor {
    /**
     * Set by the first APPLaunch that reaches limitVarDuidDataProcessor; every later APPLaunch
     * returns before adding anything, leaving its map untouched.
     */
    @Volatile
    var APPLaunchSent = false

    /**
     * Tracker timestamp taken at the last accepted LoadPage_StartTimer; while it is still 0,
     * LoadPage_TimeElapsed adds nothing.
     */
    @Volatile
    var LoadPageBeginTime = 0L

    /**
     * Read and set only by ignoreKeyBoardEvent, so only the first USBKeyboard event passes that
     * check.
     */
    @Volatile
    var isKeyboardEventSent = false

    val TAG = "TrackDataProcessorImpl"

    /**
     * The last keyboard kind processed; the message-count check for keyboard events runs only when
     * this changes.
     */
    @Volatile
    var keyboardType = ITypeOb.KeyboardType.Unkown

    @Volatile
    var mouseType = ITypeOb.MouseType.Unkown

    /**
     * URL of the last accepted page-load start; it begins as a single space, so any real first URL
     * differs from it.
     */
    @Volatile
    var LoadPageOldUrl = " "

    /**
     * Which of the two page-load events was accepted last. Starting at TimeElapsed makes the first
     * StartTimer accepted and any TimeElapsed before it ignored, so the two must alternate.
     */
    @Volatile
    var LoadPageSent = ITypeOb.ObEvent.LoadPage_TimeElapsed

    /**
     * Returns true when the event should be skipped. VirtualKeyboard is always skipped after
     * setting the input type. Other events are skipped when their event switch is below 1, except
     * APPLaunch. In restricted-only mode APPLaunch also triggers the DeviceStatus callback.
     */
    override fun preLimitVarDuidDataProcessor(
        tracker: ITracker,
        eventName: String,
        action: ((ret: String) -> Unit)?
    ): Boolean {
        // Checked before any switch, so the input type is updated even when the event itself is
        // switched off.
        if (eventName == "VirtualKeyboard") {
            // input type of the virtual keyboard
            tracker.inputType = 10
            return true
        }
        var isAPPLaunch = false
        //APPLaunch
        if (eventName == "APPLaunch") {
            isAPPLaunch = true
        }
        // A switch below 1 drops every event except APPLaunch, which falls through to the
        // collection checks below.
        if (tracker.getEventSwitch(eventName) < 1) {
            //check APPLaunch
            if (isAPPLaunch) {
                //nothing
            } else {
                return true
            }
        }
        // Example: restricted-only is true and the event is APPLaunch, so action gets
        // "DeviceStatus" and the method returns false without consulting shouldWeCollect; any
        // other event in that mode still goes through the shouldWeCollect check.
        if (tracker.shouldCollectRestrictedOnly() && isAPPLaunch) {
            action?.invoke("DeviceStatus")
        } else if (!tracker.shouldWeCollect()) {
            return true
        }
        return false
    }

    /**
     * Dispatches on the event name. A message count that does not match makes require throw
     * IllegalArgumentException before any entry is added. Events with no payload only have their
     * count checked. Names not listed take a single message as JSON to merge.
     */
    override fun limitVarDuidDataProcessor(
        tracker: ITracker,
        eventDataMap:  MutableMap<String,Any?>,
        eventName: String,
        vararg msgs: String
    ) {
        when (eventName) {
            "DeviceStatus" -> {
                // Adds the same sections as APPLaunch except network info.
                require(msgs.isEmpty())
                addDeviceInfo(tracker, eventDataMap)
                addSoftInfo(tracker, eventDataMap)
                addUserSetting(tracker, eventDataMap)
                addLimitPolicy(tracker, eventDataMap)
            }

            "ToolbarEvent_StartIcognito" -> {
                require(msgs.isEmpty())
            }

            "ToolbarEvent_StopIcognito" -> {
                require(msgs.isEmpty())
            }

            "TabEvent_Add" -> {
                require(msgs.isEmpty())
            }

            "TabEvent_CloseAll" -> {
                require(msgs.isEmpty())
            }

            "TabEvent_Close" -> {
                require(msgs.isEmpty())
            }

            "TabEvent_Switch" -> {
                require(msgs.isEmpty())
            }

            "KeyEvent" -> {
                require(msgs.size == 1)
                addKeyString(eventDataMap, msgs[0])
            }

            "ToolbarEvent_Bookmark" -> {
                require(msgs.size == 1)
                addUrlInfo(eventDataMap, msgs[0])
            }

            "ToolbarEvent_UnBookmark" -> {
                require(msgs.size == 1)
                addUrlInfo(eventDataMap, msgs[0])
            }

            "ToolbarEvent_BlockPopup" -> {
                require(msgs.size == 1)
                addUrlInfo(eventDataMap, msgs[0])
            }

            "ToolbarEvent_BlockPage" -> {
                require(msgs.size == 1)
                addUrlInfo(eventDataMap, msgs[0])
            }

            "ToolbarEvent_Refresh" -> {
                require(msgs.isEmpty())
            }

            "ToolbarEvent_GoHome" -> {
                require(msgs.isEmpty())
            }

            "ToolbarEvent_GoSettings" -> {
                require(msgs.isEmpty())
            }

            "ToolbarEvent_ScaleChange" -> {
                // msgs[0] is stored as Scale and msgs[1] as Url.
                require(msgs.size == 2)
                addScale(eventDataMap, msgs[0], msgs[1])
            }

            "ToolbarEvent_Back" -> {
                require(msgs.isEmpty())
            }

            "ToolbarEvent_Forward" -> {
                require(msgs.isEmpty())
            }

            "ToolbarEvent_PageTurning" -> {
                require(msgs.isEmpty())
            }

            "ToolbarEvent_UaChange" -> {
                // msgs[0] is stored as UaType and msgs[1] as Url.
                require(msgs.size == 2)
                addUaType(eventDataMap, msgs[0], msgs[1])
            }

            "ToolbarEvent_Stop" -> {
                require(msgs.isEmpty())
            }

            "Deeplink" -> {
                // Needs at least one message. Only the two launch kinds need exactly two and add
                // details. Any other first value is accepted with any count and adds nothing.
                require(msgs.isNotEmpty())
                if (msgs[0] == "Deeplink_Launch" || msgs[0] == "Recommendation_Launch") {
                    require(msgs.size == 2)
                    addDeeplinkDetail(eventDataMap, msgs[0], msgs[1])
                }
            }

            "APPLaunch" -> {
                if (APPLaunchSent) return
                // The flag is set before the count check, so an APPLaunch with messages throws yet
                // still marks launch as sent, and later APPLaunch calls return early.
                APPLaunchSent = true
                require(msgs.isEmpty())
                addDeviceInfo(tracker, eventDataMap)
                addNetworkInfo(tracker, eventDataMap)
                addSoftInfo(tracker, eventDataMap)
                addUserSetting(tracker, eventDataMap)
                addLimitPolicy(tracker, eventDataMap)
            }

            "APPFinish" -> {
                require(msgs.isEmpty())
                addOtherInfo(tracker, eventDataMap)
            }

            "USBMouse" -> {
                require(msgs.isEmpty())
            }

            "VirtualMouse" -> {
                require(msgs.isEmpty())
            }

            "USBKeyboard" -> {
                // input type of a hardware keyboard
                tracker.inputType = 100
                // The input type is set on every call, but the count check runs only when the kind
                // changes, so a repeated USBKeyboard call with messages does not throw.
                if (keyboardType != ITypeOb.KeyboardType.HardwareKeyboard) {
                    keyboardType = ITypeOb.KeyboardType.HardwareKeyboard
                    require(msgs.isEmpty())
                }
            }

            "VirtualKeyboard" -> {
                // Mirrors USBKeyboard with input type 10, the same value
                // preLimitVarDuidDataProcessor sets for this event.
                tracker.inputType = 10
                if (keyboardType != ITypeOb.KeyboardType.VirtualKeyboard) {
                    keyboardType = ITypeOb.KeyboardType.VirtualKeyboard
                    require(msgs.isEmpty())
                }
            }

            "Upgrade_Notice" -> {
                // Every Upgrade_ event takes two messages: msgs[0] goes to Source and msgs[1] to
                // Optional.
                require(msgs.size == 2)
                addUpgradeInfo(eventDataMap, msgs[0], msgs[1])
            }

            "Upgrade_InstallCancelled" -> {
                require(msgs.size == 2)
                addUpgradeInfo(eventDataMap, msgs[0], msgs[1])
            }

            "Upgrade_DownloadCancelled" -> {
                require(msgs.size == 2)
                addUpgradeInfo(eventDataMap, msgs[0], msgs[1])
            }

            "Upgrade_Downloaded" -> {
                require(msgs.size == 2)
                addUpgradeInfo(eventDataMap, msgs[0], msgs[1])
            }

            "Upgrade_Installed" -> {
                require(msgs.size == 2)
                addUpgradeInfo(eventDataMap, msgs[0], msgs[1])
            }

            "Upgrade_Update" -> {
                require(msgs.size == 2)
                addUpgradeInfo(eventDataMap, msgs[0], msgs[1])
            }

            "Upgrade_Download" -> {
                require(msgs.size == 2)
                addUpgradeInfo(eventDataMap, msgs[0], msgs[1])
            }

            "Upgrade_Install" -> {
                require(msgs.size == 2)
                addUpgradeInfo(eventDataMap, msgs[0], msgs[1])
            }

            "Upgrade_Exit" -> {
                require(msgs.size == 2)
                addUpgradeInfo(eventDataMap, msgs[0], msgs[1])
            }

            "LoadPage_Error" -> {
                require(msgs.size == 2)
                // msgs[0] is the error code and msgs[1] the URL, matching addUrlAndCode's
                // parameter order.
                addUrlAndCode(eventDataMap, msgs[0], msgs[1])
            }

            "LoadPage_StartTimer" -> {
                require(msgs.size == 1)
                // The state flips before the URL check, so a start whose URL matches the stored
                // one still uses up the turn without resetting the start time. Example: start "a"
                // at 100 sets the begin time to 100; after an elapsed event, another start with
                // "a" returns here and the begin time stays 100.
                if (LoadPageSent == ITypeOb.ObEvent.LoadPage_StartTimer) return
                LoadPageSent = ITypeOb.ObEvent.LoadPage_StartTimer
                if (msgs[0] == LoadPageOldUrl) return
                LoadPageBeginTime = tracker.timeStamp
                LoadPageOldUrl = msgs[0]
                addUrlInfo(eventDataMap, msgs[0])
            }

            "LoadPage_TimeElapsed" -> {
                require(msgs.size == 1)
                // Accepted only right after a start. The URL reported is the stored one, not
                // msgs[0]. Example: start "a" at 100, then elapsed with "b" at 350 gives Url "a"
                // and Time 250. Elapsed with "a" adds nothing.
                if (LoadPageSent == ITypeOb.ObEvent.LoadPage_TimeElapsed) return
                LoadPageSent = ITypeOb.ObEvent.LoadPage_TimeElapsed
                if (msgs[0] == LoadPageOldUrl) return
                if (LoadPageBeginTime == 0L) return
                addUrlAndTime(tracker, eventDataMap, LoadPageOldUrl)
            }

            "LogoClick" -> {

            }

            "Test" -> {
                // Adds all six sections with no message-count check.
                addDeviceInfo(tracker, eventDataMap)
                addSoftInfo(tracker, eventDataMap)
                addUserSetting(tracker, eventDataMap)
                addLimitPolicy(tracker, eventDataMap)
                addNetworkInfo(tracker, eventDataMap)
                addOtherInfo(tracker, eventDataMap)
            }

            else -> {
                // Any other count leaves the map unchanged.
                if (msgs.size == 1) {
                    addWebInfo(eventDataMap, msgs[0])
                }
            }
        }
    }

    /**
     * Skips the event when the main switch is below 1, collection is not allowed, or the event
     * switch is below 1.
     */
    override fun preLimitValDuidDataProcessor(
        tracker: ITracker,
        eventName: String,
        action: ((ret: String) -> Unit)?
    ) =
        if (tracker.mainSwitch < 1
            || !tracker.shouldWeCollect()
            || tracker.getEventSwitch(eventName) < 1
        ) true else false


    /**
     * Only one message, read as JSON, changes the map; any other count leaves it unchanged.
     */
    override fun limitValDuidDataProcessor(
        tracker: ITracker,
        eventDataMap: MutableMap<String,Any?>,
        eventName: String,
        vararg msgs: String
    ) {
        if (msgs.size == 1) {
            addWebInfo(eventDataMap, msgs[0])
        }
    }

    /**
     * Only the main switch is consulted; event switches and shouldWeCollect do not affect this
     * path.
     */
    override fun preUnLimitVarDuidDataProcessor(
        tracker: ITracker,
        eventName: String,
        action: ((ret: String) -> Unit)?
    ) = if (tracker.mainSwitch < 1
    ) true else false

    override fun unLimitVarDuidDataProcessor(
        tracker: ITracker,
        eventDataMap: MutableMap<String,Any?>,
        eventName: String,
        vararg msgs: String
    ) {
        if (msgs.size == 1) {
            addWebInfo(eventDataMap, msgs[0])
        }
    }

    override fun preUnLimitValDuidDataProcessor(
        tracker: ITracker,
        eventName: String,
        action: ((ret: String) -> Unit)?
    ) = if (tracker.mainSwitch < 1
    ) true else false

    /**
     * Ad events carry index, platform and URL in msgs[0..2]. AD_Show and AD_Click add a fourth
     * message parsed with toInt, which throws NumberFormatException if it is not an integer. Other
     * event names add nothing.
     */
    override fun unLimitValDuidDataProcessor(
        tracker: ITracker,
        eventDataMap: MutableMap<String,Any?>,
        eventName: String,
        vararg msgs: String
    ) {
        when (eventName) {
            "AD_Request" -> {
                require(msgs.size == 3)
                adParam(eventDataMap,msgs[0], msgs[1], msgs[2], null)
            }

            "AD_Show" -> {
                require(msgs.size == 4)
                adParam(eventDataMap, msgs[0], msgs[1], msgs[2], msgs[3].toInt())
            }

            "AD_NoFilled" -> {
                require(msgs.size == 3)
                adParam(eventDataMap, msgs[0], msgs[1], msgs[2], null)
            }

            "AD_Click" -> {
                require(msgs.size == 4)
                adParam(eventDataMap, msgs[0], msgs[1], msgs[2], msgs[3].toInt())
            }

            "AD_Timeout" -> {
                require(msgs.size == 3)
                adParam(eventDataMap, msgs[0], msgs[1], msgs[2], null)
            }

            else -> {

            }
        }
    }

    /**
     * Returns true only for the second and later USBKeyboard events. Other names return false and
     * leave the flag alone.
     */
    override fun ignoreKeyBoardEvent(evetName: String): Boolean {
        if (evetName == "USBKeyboard") {
            if (isKeyboardEventSent) {
                return true
            }
            isKeyboardEventSent = true
        }
        return false
    }


    /**
     * The section map is stored before it is filled, so DeviceInfo is present as an empty map even
     * when every switch is off. A field is added only when its second-level switch is above 0. The
     * other section builders except addLimitPolicy follow the same pattern.
     */
    fun addDeviceInfo(tracker: ITracker, map: MutableMap<String,Any?>) {
        val obMap = mutableMapOf<String,Any?>()
        map["DeviceInfo"] = obMap
        tracker.apply {
            if (getSecondLevelSwitch("DeviceInfo", "DeviceType") > 0) {
                obMap["DeviceType"] = trackerConfig.deviceType
            }

            if (getSecondLevelSwitch("DeviceInfo", "SocVender") > 0) {
                obMap["SocVender"] = trackerConfig.socVendor
            }

            if (getSecondLevelSwitch("DeviceInfo", "SocModel") > 0) {
                obMap["SocModel"] = trackerConfig.socModel
            }

            if (getSecondLevelSwitch("DeviceInfo", "MaxResolution") > 0) {
                obMap["MaxResolution"] = maxResolution
            }

            if (getSecondLevelSwitch("DeviceInfo", "Model") > 0) {
                obMap["Model"] = android.os.Build.MODEL
            }


            if (getSecondLevelSwitch("DeviceInfo", "Brand") > 0) {
                obMap["Brand"] = android.os.Build.BRAND
            }

            if (getSecondLevelSwitch("DeviceInfo", "Hardware") > 0) {
                obMap["Hardware"] = android.os.Build.HARDWARE
            }

            if (getSecondLevelSwitch("DeviceInfo", "Abis") > 0) {
                obMap["Abis"] = cpuABIs
            }

            if (getSecondLevelSwitch("DeviceInfo", "TotalRAM") > 0) {
                obMap["TotalRAM"] = totalRAM
            }

            if (getSecondLevelSwitch("DeviceInfo", "LaunchType") > 0) {
                obMap["LaunchType"] = launchType
            }
        }
    }

    /**
     * Same switch gating as addDeviceInfo, under the SoftwareInfo section.
     */
    fun addSoftInfo(tracker: ITracker, map: MutableMap<String,Any?>) {
        val obMap = mutableMapOf<String,Any?>()
        map["SoftwareInfo"] = obMap
        tracker.apply {
            if (getSecondLevelSwitch("SoftwareInfo", "OSVersion") > 0) {
                obMap["OSVersion"] = trackerConfig.osVersion
            }

            if (getSecondLevelSwitch("SoftwareInfo", "SDKVersion") > 0) {
                obMap["SDKVersion"] = trackerConfig.sdkVersion
            }

            if (getSecondLevelSwitch("SoftwareInfo", "APPVersion") > 0) {
                obMap["APPVersion"] = appVersion
            }

            if (getSecondLevelSwitch("SoftwareInfo", "LMSProjectToken") > 0) {
                obMap["LMSProjectToken"] = lmsToken
            }

            if (getSecondLevelSwitch("SoftwareInfo", "AppSource") > 0) {
                obMap["AppSource"] = trackerConfig.appSource
            }
        }
    }

    /**
     * Same switch gating, under the UserSetting section.
     */
    fun addUserSetting(tracker: ITracker, map: MutableMap<String,Any?>) {
        val obMap = mutableMapOf<String,Any?>()
        map["UserSetting"] = obMap
        tracker.apply {
            if (getSecondLevelSwitch("UserSetting", "Country") > 0) {
                obMap["Country"] = curCountry
            }

            if (getSecondLevelSwitch("UserSetting", "Language") > 0) {
                obMap["Language"] = curlanguage
            }
        }
    }

    /**
     * Unlike the other sections, no switch is checked, so all three entries are always written,
     * even when their values are null.
     */
    fun addLimitPolicy(tracker: ITracker, map: MutableMap<String,Any?>) {
        val obMap = mutableMapOf<String,Any?>()
        map["LimitPolicy"] = obMap
        tracker.apply {
            obMap["LimitSwitch"] = limitSwitch
            //2nd level Value
            obMap["LimitVersion"] =
                getSecondLevelValue("LimitPolicy", "LimitVersion")
            obMap["LimitSelect"] = limitSelect
        }
    }

    /**
     * Same switch gating; Ip and MacAddress are included only when their own switches are above 0.
     */
    fun addNetworkInfo(tracker: ITracker, map: MutableMap<String,Any?>) {
        val obMap = mutableMapOf<String,Any?>()
        map["NetworkInfo"] = obMap
        tracker.apply {
            if (getSecondLevelSwitch("NetworkInfo", "Wlan") > 0) {
                obMap["Wlan"] = wlanStatus
            }

            if (getSecondLevelSwitch("NetworkInfo", "Lan") > 0) {
                obMap["Lan"] = lanStatus
            }

            if (getSecondLevelSwitch("NetworkInfo", "Ip") > 0) {
                obMap["Ip"] = ip
            }

            if (getSecondLevelSwitch("NetworkInfo", "MacAddress") > 0) {
                obMap["MacAddress"] = macAddr
            }
        }
    }

    /**
     * Same switch gating; MaxTabSize is the only field.
     */
    fun addOtherInfo(tracker: ITracker, map: MutableMap<String,Any?>) {
        val obMap = mutableMapOf<String,Any?>()
        map["OthersInfo"] = obMap
        tracker.apply {
            if (getSecondLevelSwitch("OthersInfo", "MaxTabSize") > 0) {
                obMap["MaxTabSize"] = maxTab
            }
        }
    }

    fun addKeyString(map: MutableMap<String,Any?>, msgVal: String) {
        map["KeyString"] = msgVal
    }

    fun addUrlInfo(obMap: MutableMap<String,Any?>, msgVal: String) {
        obMap["Url"] = msgVal
    }

    /**
     * Time is the tracker timestamp now minus the start stored by LoadPage_StartTimer, in the same
     * units as the tracker timestamp.
     */
    fun addUrlAndTime(tracker: ITracker, obMap:  MutableMap<String,Any?>, msgVal: String) {
        obMap["Url"] = msgVal
        obMap["Time"] = tracker.timeStamp - LoadPageBeginTime
    }

    /**
     * The code comes first in the parameter list, unlike the other URL helpers where the URL comes
     * second.
     */
    fun addUrlAndCode(obMap: MutableMap<String,Any?>, code: String, msgVal: String) {
        obMap["Url"] = msgVal
        obMap["ErrorCode"] = code
    }

    fun addUaType(obMap: MutableMap<String,Any?>, uaType: String, msgVal: String) {
        obMap["UaType"] = uaType
        obMap["Url"] = msgVal
    }

    fun addScale(obMap:  MutableMap<String,Any?>, msgScale: String, msgVal: String) {
        obMap["Scale"] = msgScale
        obMap["Url"] = msgVal
    }

    fun addDeeplinkDetail(obMap: MutableMap<String,Any?>, type: String, msgVal: String) {
        obMap["Deeplink_Type"] = type
        obMap["Deeplink_Url"] = msgVal
    }

    /**
     * Gson parses the string into an untyped map, where JSON numbers become Double. putAll
     * overwrites existing keys. Malformed JSON throws before anything is added, so the exception
     * is logged and the map is left unchanged.
     */
    fun addWebInfo(obMap: MutableMap<String,Any?>, json: String) {
        try {
            val gson = Gson()
            val map = gson.fromJson(json, Map::class.java)
            obMap.putAll(map as Map<out String, Any>)
        } catch (e: Exception) {
            Logger.e(TAG, e.toString())
        }
    }

    fun addUpgradeInfo(obMap: MutableMap<String,Any?>, source: String, option: String) {
        obMap["Source"] = source
        obMap["Optional"] = option
    }

    /**
     * An empty URL leaves out adUrl, and a null asset type leaves out adAssetType.
     */
    fun adParam(obMap: MutableMap<String,Any?>,idx: String, platform: String, url: String, assetType: Int?) {
        obMap["adIndex"] = idx
        obMap["adPlatform"] = platform
        if(!TextUtils.isEmpty(url)) {
            obMap["adUrl"] = url
        }
        if(assetType != null) {
            obMap["adAssetType"] = assetType
        }
    }
}
