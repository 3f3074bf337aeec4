/*
 * Chooses and applies the browser user agent for a page, backed by a table of per-domain UA
 * strings and a table of per-domain user choices. generateJson builds seed data as JSON and saves
 * it to a file, which readJsonDataByInit later parses. readJsonFromServer applies a newer server
 * copy. Both go through insertUAData, which fills the repositories, stores the version under the
 * preference key "uaVersion" and can set the global DEFAULT_UA_TYPE. For a URL and WebView,
 * handleUAbyBuildType leads to handleUA, which picks one handle* route; each route that changes
 * the activity's UA also reloads the WebView and sets needFixScale.
 */
package com.welrario.openinet.store.database.dao.ua.helper

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welrario.cache.DeviceInfo
import com.welrario.openinet.BuildConfig
import com.welrario.openinet.store.database.dao.AppDatabase
import com.welrario.openinet.store.database.dao.ua.UAMappingRepository
import com.welrario.openinet.store.database.dao.ua.UserSelectUARepository
import com.welrario.openinet.store.entity.UAJsonEntity
import com.welrario.openinet.store.entity.UAMappingEntity
import com.welrario.openinet.store.entity.UserSelectUAEntity
import com.welrario.openinet.store.entity.http.BaseEntity
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.DEFAULT_UA_ANDROID
import com.welrario.openinet.util.DEFAULT_UA_IOS
import com.welrario.openinet.util.DEFAULT_UA_PC
import com.welrario.openinet.util.DEFAULT_UA_TYPE
import com.welrario.openinet.util.CURRENT_UA_DETAIL
import com.welrario.openinet.util.IF_NULL_ANDROID
import com.welrario.openinet.util.IF_NULL_PC
import com.welrario.openinet.util.FileUtil
import com.welrario.openinet.util.Logger
import com.welrario.openinet.util.ParseUtil
import com.welrario.openinet.util.SpUtil
import java.util.Locale

object UAHelper {
    private val TAG = "UAHelper"

    /**
     * Builds seed data with version 1 and writes it as JSON through FileUtil.save rather than into
     * the database. ViewHelper.updateWebViewVersion runs before IF_NULL_ANDROID and IF_NULL_PC are
     * read into the entries.
     */
    fun generateJson() {
        ViewHelper.updateWebViewVersion()
        val mappingList = ArrayList<UAMappingEntity>()
        Logger.d("UA_TYPE_ANDROID--", IF_NULL_ANDROID)
        Logger.d("UA_TYPE_PC--", IF_NULL_PC)
        // The three "default" rows give a UA for each type code: a fixed iPad string for 0,
        // IF_NULL_ANDROID for 1 and IF_NULL_PC for 2, matching the iOS, Android and PC order of
        // getUADetail.
        mappingList.add(
            UAMappingEntity(
                null,
                "default",
                0,
                "Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25",
            )
        )
        mappingList.add(
            UAMappingEntity(
                null,
                "default",
                1,
                IF_NULL_ANDROID,
            )
        )
        mappingList.add(
            UAMappingEntity(
                null,
                "default",
                2,
                IF_NULL_PC,
            )
        )

        val userSelectUAList = ArrayList<UserSelectUAEntity>()
        mappingList.add(
            UAMappingEntity(
                null,
                "www.facebook.com",
                1,
                IF_NULL_PC
            )
        )
        mappingList.add(
            UAMappingEntity(
                null,
                "www.facebook.com",
                2,
                IF_NULL_PC
            )
        )

        mappingList.add(
            UAMappingEntity(
                null,
                "www.facebook.com",
                0,
                IF_NULL_PC
            )
        )

        // Here type 2 for accounts.google.com maps to the Android string, not the PC one, and that
        // domain has no rows for types 0 and 1.
        mappingList.add(
            UAMappingEntity(
                null,
                "accounts.google.com",
                2,
                IF_NULL_ANDROID
            )
        )

        // Both "default" and accounts.google.com start on type 2, each stamped with the current
        // time in milliseconds as a string.
        userSelectUAList.add(
            UserSelectUAEntity(
                null,
                "default",
                2,
                System.currentTimeMillis().toString(),
                false
            )
        )

        userSelectUAList.add(
            UserSelectUAEntity(
                null,
                "accounts.google.com",
                2,
                System.currentTimeMillis().toString(),
                false
            )
        )

        val entity = UAJsonEntity(
            version = 1,
            uaMappingEntities = mappingList,
            userSelectUAEntities = userSelectUAList
        )
        val json = Gson().toJson(entity, UAJsonEntity::class.java)
        FileUtil.save(json)
        Logger.d(TAG, "初始化写入数据库")
    }

    /**
     * If the file parses, fills both tables and posts the parsed version on the LiveEventBus
     * channel "uaVersion". When convertJson yields null, nothing is written or posted. Unlike
     * readJsonFromServer, it makes no version comparison and does not call initDefaultUA.
     */
    suspend fun readJsonDataByInit(context: Context) {
        val result = FileUtil.load()
        Logger.d(TAG, "reuslt:$result")
        val uaJsonEntity = ParseUtil.convertJson(result, UAJsonEntity::class.java)
        if (uaJsonEntity != null) {
            val uaMappingRepository = UAMappingRepository.getInstance(
                AppDatabase.getInstance(context).getUAMappingDao()
            )
            val userSelectUARepository = UserSelectUARepository.getInstance(
                AppDatabase.getInstance(context).userSelectUADao
            )
            insertUAData(uaJsonEntity, uaMappingRepository, userSelectUARepository)
            LiveEventBus.get("uaVersion", Int::class.java).post(uaJsonEntity.version)
        }
    }

    suspend fun readJsonFromServer(
        context: Context,
        it: BaseEntity
    ) {
        // This is -1 when no version has been stored, so a server version of 0 or more is applied
        // the first time.
        val uaVersion = SpUtil.getInstance().getInt("uaVersion", -1)
        val uaJsonEntity = ParseUtil.getBaseEntityData(it, UAJsonEntity::class.java) ?: return
        try {
            val uaMappingRepository = UAMappingRepository.getInstance(
                AppDatabase.getInstance(context).getUAMappingDao()
            )
            val userSelectUARepository = UserSelectUARepository.getInstance(
                AppDatabase.getInstance(context).userSelectUADao
            )
            Logger.d("readJsonFromServer", "readJsonFromServer")
            Logger.d("uaMappingEntities", "data:${uaJsonEntity.uaMappingEntities}")
            Logger.d("userSelectUAEntities", "data:${uaJsonEntity.userSelectUAEntities}")
            Logger.d("version", "it.version:${uaJsonEntity.version}")
            Logger.d("version", "uaVersion:${uaVersion}")
            // Only strictly newer data is applied: with stored 3, server version 3 returns here
            // and server version 4 continues.
            if (uaJsonEntity.version <= uaVersion) {
                return
            }
            insertUAData(uaJsonEntity, uaMappingRepository, userSelectUARepository)
            initDefaultUA(uaMappingRepository, userSelectUARepository)
        } catch (e: Exception) {
            // Any exception is printed and swallowed. If an insert fails before insertUAData saves
            // the version, the stored version stays unchanged and the same server version passes
            // the check again next time.
            e.printStackTrace()
        }
    }

    /**
     * Writes mapping rows with insertCoverableEntities, then user choices, and saves the version
     * at the end of both exits. When the choice list is null or empty it returns early and leaves
     * DEFAULT_UA_TYPE as it was.
     */
    suspend fun insertUAData(
        uaJsonEntity: UAJsonEntity,
        uaMappingRepository: UAMappingRepository,
        userSelectUARepository: UserSelectUARepository
    ) {
        if (!uaJsonEntity.uaMappingEntities.isNullOrEmpty()) {
            uaMappingRepository.insertCoverableEntities(uaJsonEntity.uaMappingEntities!!)
        }

        if (uaJsonEntity.userSelectUAEntities.isNullOrEmpty()) {
            SpUtil.getInstance().saveData("uaVersion", uaJsonEntity.version)
            return
        }
        val insertUASelect = Gson().toJson(uaJsonEntity.userSelectUAEntities)
        Logger.d(TAG, "insertUASelect:$insertUASelect")
        // The findAll read that follows only feeds the log.
        userSelectUARepository.insert(uaJsonEntity.userSelectUAEntities)
        val selectAll = userSelectUARepository.findAll()
        val selectAllJson = Gson().toJson(selectAll)
        Logger.d(TAG, "selectAll:$selectAllJson")

        val result = userSelectUARepository.findEntityByDomain("default")
        Logger.d(TAG, "初始化 defalut_ua_type=${result?.uaType}")
        // Low-memory devices are forced to type 1, whatever the stored "default" choice is.
        // Otherwise a missing "default" row falls back to type 2.
        if (DeviceInfo.isLowMemoryEquipment()) {
            DEFAULT_UA_TYPE = 1
        } else {
            DEFAULT_UA_TYPE = result?.uaType ?: 2
        }
        SpUtil.getInstance().saveData("uaVersion", uaJsonEntity.version)
    }

    /**
     * UA类型，通过 type 获取 uaDetail。
     */
    fun getUADetail(type: Int): String? {
        // Any code other than 0 or 1, negative ones included, falls through to the PC string.
        return when (type) {
            0 -> DEFAULT_UA_IOS
            1 -> DEFAULT_UA_ANDROID
            2 -> DEFAULT_UA_PC
            else -> DEFAULT_UA_PC
        }
    }

    fun startWithHttp(url: String): Boolean {
        return url.startsWith("http", true)
    }

    /**
     * 根据 URL 获取 domain
     */
    fun domain(url: String): String {
        var domainUrl = ""
        // Without an http prefix the whole input is only lowercased, so "Example.com/Path" becomes
        // "example.com/path".
        if (!startWithHttp(url)) {
            domainUrl = url.lowercase(Locale.ROOT)
        } else {
            if (url.startsWith("http://", true) || url.startsWith("https://", true)) {
                val tempIndex = url.indexOf("://", 0, false)
                val subUrl = url.subSequence(tempIndex + 3, url.length)
                val subSplit = subUrl.split("/")
                domainUrl = if (subSplit.isNotEmpty()) {
                    subSplit[0]
                } else {
                    url
                }
                domainUrl = domainUrl.lowercase(Locale.ROOT)
            } else {
                domainUrl = url.lowercase(Locale.ROOT)
            }
        }
        return domainUrl
    }

    fun isMetaxMode(url: String): Boolean {
        try {
            // Returns true when the URL carries a metax_mode query parameter, whatever its value.
            // A thrown exception, such as getQueryParameter raises for non-hierarchical URIs like
            // "mailto:x", yields false.
            val temp = Uri.parse(url)
            return (temp != null && temp.getQueryParameter("metax_mode") != null)
        } catch (e: Exception) {
        }
        return false
    }

    suspend fun deleteUACollect(activity: MainActivity) {
        // Clears the collected flag on every collected choice and writes those rows back; nothing
        // is removed.
        val list = (activity.userSelectUARepository.findEntitiesByIsCollect(true))
        if (!list.isNullOrEmpty()) {
            list.forEach {
                it.isCollected = false
            }
            activity.userSelectUARepository.update(list)
        }
    }


    /**
     * Applies the same DEFAULT_UA_TYPE rule as insertUAData, then calls the repository's
     * initDefaultUADetail and deleteAfter500 in that order, after the type is set.
     */
    suspend fun initDefaultUA(
        uaMappingRepository: UAMappingRepository,
        userSelectUARepository: UserSelectUARepository
    ) {
        if (DeviceInfo.isLowMemoryEquipment()) {
            DEFAULT_UA_TYPE = 1
        } else {
            val result = userSelectUARepository.findEntityByDomain("default")
            DEFAULT_UA_TYPE = result?.uaType ?: 2
        }
        uaMappingRepository.initDefaultUADetail()
        userSelectUARepository.deleteAfter500()
    }

    /**
     * Every handler that switches the UA and reloads sets this to true; nothing in this object
     * resets it.
     */
    var needFixScale = false;
    /**
     * Only read in TEST_JS builds, where false turns UA switching off entirely.
     */
    var switchUA = true

    //TEST_JS 构建下，只有 switchUA 打开时才切换 ua
    fun handleUAbyBuildType(mainActivity: MainActivity, url: String, view: WebView): Boolean {
        var switch = false
        if (BuildConfig.TEST_JS) {
            if (switchUA) {
                switch = handleUA(
                    mainActivity,
                    url,
                    view
                )
            }
        } else {
            switch = handleUA(
                mainActivity,
                url,
                view
            )
        }
        return switch
    }

    //ua 切换逻辑
    fun handleUA(
        activity: MainActivity,
        url: String,
        super_webView: WebView
    ): Boolean {
        // Returns true only when a new UA was set and a reload started.
        var switchFlag = false
        if (ViewHelper.isSystemDomainUrl(url)) {//系统网页不需要设置 ua
            switchFlag = handleSystemUA(activity)
        } else {
            // A result other than -1 is used as a type code and wins over any stored choice for
            // the domain.
            val uaType = ViewHelper.UseUrlSetUA(url)
            if (uaType != -1) {
                switchFlag = handleUrlParamsUA(activity, uaType)
            } else {
                // The domain comes from the WebView's current url, not from the url argument,
                // while metax_mode is checked on the argument. A null WebView url gives the domain
                // "".
                val domainUrl = domain(super_webView.url ?: "")
                switchFlag = handleCommonUA(activity, domainUrl, isMetaxMode(url))
            }
        }
        return switchFlag
    }

    fun handleSystemUA(activity: MainActivity): Boolean {
        var switch = false
        // System pages always get the type 1 string, and the reload happens only when that string
        // differs from the current UA.
        val nowUA = getUADetail(1)
        if (activity.currentUA() == nowUA) {
            switch = false
        } else {
            activity.setCurrentUA(nowUA)
            ViewHelper.reloadWebview(activity)
            needFixScale = true
            switch = true
        }
        return switch
    }

    fun handleUrlParamsUA(activity: MainActivity, uaType: Int): Boolean {
        var switch = false
        val curUa = getUADetail(uaType)
        if (activity.currentUA() == curUa) {
            switch = false
        } else {
            // Only this route passes true as the second argument to setCurrentUA.
            activity.setCurrentUA(curUa, true)
            ViewHelper.reloadWebview(activity)
            needFixScale = true
            switch = true
        }
        return switch
    }

    fun handleCommonUA(
        activity: MainActivity,
        domainUrl: String,
        metaxMode: Boolean
    ): Boolean {
        var switch = false
        // A stored user choice for the domain takes precedence; without one, handleNoSelectedUA
        // decides from the defaults.
        val selectedDomain =
            activity.userSelectUARepository.findEntityByDomain(domainUrl)
        if (selectedDomain != null) {
            switch = handleSelectedUA(
                activity,
                domainUrl,
                selectedDomain.uaType,
                selectedDomain.isNoSwitchUrl
            )
        } else {
            switch = handleNoSelectedUA(
                activity,
                domainUrl,
                metaxMode
            )
        }
        return switch
    }

    fun handleSelectedUA(
        activity: MainActivity,
        domainUrl: String,
        uaType: Int,
        noSwitchUrl: Boolean
    ): Boolean {
        // The repository resolves the string for this type and domain. A choice with isNoSwitchUrl
        // set never switches, even when the strings differ.
        val uaDetail = activity.uaMappingRepository.getUADetail(uaType, domainUrl)
        if (uaDetail != activity.currentUA() && !noSwitchUrl) {
            activity.setCurrentUA(uaDetail)
            ViewHelper.reloadWebview(activity)
            needFixScale = true
            return true
        }
        return false
    }

    fun handleNoSelectedUA(
        activity: MainActivity,
        domainUrl: String,
        metaxMode: Boolean
    ): Boolean {
        var switch = false
        // On a tool tab with the current UA marked to keep, nothing changes and the result is
        // false.
        if (activity.currentUAKeep() && activity.getCurrentWebTab().isToolTab) {
            switch = false
        } else {
            var defaultDomainType =
                activity.uaMappingRepository.getUADetail(DEFAULT_UA_TYPE, domainUrl)
            //低内存设备默认为安卓 ua 时，metax_mode 页面改用 pc ua
            if (DeviceInfo.isLowMemoryEquipment() && DEFAULT_UA_TYPE == 1 && metaxMode) {
                defaultDomainType =
                    activity.uaMappingRepository.getUADetail(2, domainUrl)
            }
            // An empty lookup falls back to CURRENT_UA_DETAIL. If that is also empty or already
            // current, the UA is left as is and the result is false.
            if (!TextUtils.isEmpty(defaultDomainType)) {
                if (activity.currentUA() != defaultDomainType) {
                    activity.setCurrentUA(defaultDomainType)
                    ViewHelper.reloadWebview(activity)
                    needFixScale = true
                    switch = true
                }
            } else {
                if (activity.currentUA() != CURRENT_UA_DETAIL && !TextUtils.isEmpty(
                        CURRENT_UA_DETAIL
                    )
                ) {
                    activity.setCurrentUA(CURRENT_UA_DETAIL)
                    ViewHelper.reloadWebview(activity)
                    needFixScale = true
                    switch = true
                }
            }
        }
        return switch
    }
}
