/*
 * Reads a vendor JSON key configuration, stores its entries in global maps keyed by event name and
 * by key code, and applies its tab-count, resolution, multi-window and user-agent settings.
 * initCustomKeyConfig runs on the IO dispatcher and calls getCustomJson before checkCustomValid,
 * because checkCustomValid reads the fileModified flag that getCustomJson sets. User-agent rows in
 * the repository are rewritten only when the file's modification time differs from the stored one.
 * Other callers use the maps through matchKeyCode and isLongClick, while handleCustomKeyEvent
 * turns media keys into JavaScript calls on the active WebView.
 */
package com.welrario.openinet.control

import android.view.KeyEvent
import com.welrario.openinet.MyApplication
import com.welrario.openinet.control.entity.CustomConfigEntity
import com.welrario.openinet.control.entity.CustomKeyEventEntity
import com.welrario.openinet.store.database.dao.ua.UAMappingRepository
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.store.entity.UAMappingEntity
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.helper.web.WebViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.ui.widget.MyWebView
import com.welrario.openinet.util.ParseUtil
import com.welrario.openinet.util.SpUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * True when the file's last-modified time differs from the stored "modifyTime" value, which makes
 * checkCustomValid rewrite the user-agent rows.
 */
private var fileModified = false
var hasCustomKey = false
/**
 * Entries are added and never removed here, so if two entries share a name or a key code, the
 * later one replaces the earlier.
 */
val customNameMap = HashMap<String, CustomKeyEventEntity>()
val codeMap = HashMap<Int, CustomKeyEventEntity>()
/**
 * Starts at 6 and is replaced only by a configured max_count in the range 1 to 6.
 */
var tabMaxCount = 6

fun matchKeyCode(keyCode: Int, eventName: String): Boolean {
    val customKeyEventEntity = customNameMap[eventName]
    // Elvis binds tighter than ==, so an unknown event name compares keyCode with -1 and does not
    // match real key codes.
    return keyCode == customKeyEventEntity?.key_code ?: -1
}

fun isLongClick(keyEvent: String): Boolean {
    val customKeyEventEntity = customNameMap[keyEvent]
    // A missing entry counts as click_mode 0, meaning not a long click.
    return (customKeyEventEntity?.click_mode ?: 0) != 0
}

suspend fun initCustomKeyConfig(repository: UAMappingRepository) {
    withContext(Dispatchers.IO) {
        val path = getConfigPath()
        val configJson = getCustomJson(path)
        hasCustomKey = checkCustomValid(configJson, repository)
    }
}

/**
 * The toolbar may show only when none of these states hold; a null URL is checked as an empty
 * string.
 */
fun enableShowToolbar(mainActivity: MainActivity): Boolean {
    return !(mainActivity.currentWebTab.isToolTab
            || mainActivity.controlModeManager.isPopMode()
            || ViewHelper.isSystemUrl(mainActivity.currentUrl() ?: "")
            || mainActivity.controlModeManager.isInputMode()
            || ViewHelper.isInFullScreen
            || mainActivity.controlModeManager.iControlManager.isNoAccessMode())
}

fun getConfigPath(): String = "/vendor/app"

/**
 * Returns null only when the file is absent; if an IOException occurs, the text read up to that
 * point is returned instead.
 */
fun getCustomJson(path: String): String? {
    val stringBuilder = StringBuilder()
    try {
        val jsonFile = File(path + File.separator + "ob_custom_key.json")
        if (!jsonFile.exists()) return null
        // On first run the stored time defaults to 0, so any real file time counts as modified.
        val storeTime: Long = SpUtil.getInstance().getLong("modifyTime", 0)
        val nowTime = jsonFile.lastModified()
        if (storeTime != nowTime) {
            fileModified = true
            SpUtil.getInstance().saveData("modifyTime", nowTime)
        } else {
            fileModified = false
        }
        val inputStream = FileInputStream(jsonFile)
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        // use closes the reader and the wrapped stream; forEachLine drops line breaks, so lines
        // are joined directly.
        bufferedReader.use { reader ->
            reader.forEachLine { stringBuilder.append(it) }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return stringBuilder.toString()
}

@Suppress("UNCHECKED_CAST")
private suspend fun checkCustomValid(
    configContext: String?,
    repository: UAMappingRepository,
): Boolean {
    // Null, empty or unparsable text returns false and leaves the maps and settings untouched.
    if (configContext.isNullOrEmpty()) {
        return false
    }
    val customConfigEntity = ParseUtil.convertJson(configContext, CustomConfigEntity::class.java)
        ?: return false

    customConfigEntity.custom_key?.let {
        it.forEach { customKeyEntity ->
            customNameMap[customKeyEntity.name] = customKeyEntity
            codeMap[customKeyEntity.key_code] = customKeyEntity
        }
    }
    customConfigEntity.max_count?.let {
        val maxCount = it.toInt()

        // For example, 10 or 0 become 6, while 3 stays 3.
        tabMaxCount = if (maxCount in 1..6) maxCount else 6
        SpUtil(MyApplication.instance).saveData("tabMaxCount", tabMaxCount)
    }
    //根据定制设置最大分辨率
    customConfigEntity.maximumResolution?.let {
        val resolution = it.toInt()
        // Zero or negative values leave the WebView resolution unchanged.
        if (resolution > 0) WebViewHelper.setMaximumResolution(resolution)
    }

    customConfigEntity.isSupportMultipleWindows?.let {
        //仅在用户未设置过多窗口开关时写入定制值
        if (!SpUtil.getInstance().contains("isOpenWindowEnable")) {
            SpUtil.getInstance().saveBoolean("isOpenWindowEnable", it)
            WebViewHelper.setOpenWindowEnable(it)
        }
    }

    // 自定义ua方案。配置文件被修改过时，清理旧的配置数据并重新写入数据库。
    if (fileModified) {
        // Deletes all rows previously taken from the file, then inserts the new list, so the rows
        // always match the current file.
        customConfigEntity.ua_custom?.let {
            repository.clearDataFromConfigFile()
            val mappingEntityList = arrayListOf<UAMappingEntity>()
            // A list type yields one row per number, so type [1, 2] gives two rows with the same
            // domain and UA; a single number yields one row; any other type is skipped.
            it.forEach { item ->
                if (item.type is ArrayList<*>) {
                    (item.type as ArrayList<Number>).forEach { type ->
                        mappingEntityList.add(
                            UAMappingEntity(
                                id = null,
                                domain = UAHelper.domain(item.url),
                                uaType = type.toInt(),
                                uaDetail = item.ua,
                                coverable = item.coverable,
                                fromConfigFile = true
                            )
                        )
                    }
                } else if (item.type is Number) {
                    mappingEntityList.add(
                        UAMappingEntity(
                            id = null,
                            domain = UAHelper.domain(item.url),
                            uaType = (item.type as Number).toInt(),
                            uaDetail = item.ua,
                            coverable = item.coverable,
                            fromConfigFile = true
                        )
                    )
                }
            }
            repository.insert(mappingEntityList)
        }
    }

    // If "back" is configured, "show_toolbar" must also be configured with a different key code,
    // so both set to 4 returns false; the settings above still stay applied.
    if (customNameMap.containsKey("back")) {
        if (!customNameMap.containsKey("show_toolbar")) {
            return false
        } else {
            return customNameMap["back"]!!.key_code != customNameMap["show_toolbar"]!!.key_code
        }
    }
    return true
}


fun handleCustomKeyEvent(keyEvent: KeyEvent, iControlManager: IControlManger, mainActivity: MainActivity): Boolean {

    // A touched MyWebView takes priority; with no WebView at all, the event is consumed.
    val webView = if (iControlManager.touchView is MyWebView) {
        iControlManager.touchView as MyWebView
    } else {
        iControlManager.webView ?: return true
    }

    when (keyEvent.keyCode) {
        // Each media key acts only on ACTION_UP but returns true for every action, so the whole
        // press is consumed; it affects only the first video element.
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
            if (keyEvent.action == KeyEvent.ACTION_UP) {
                webView.evaluateJavascript("javascript:document.getElementsByTagName('video')[0].paused") {
                    // evaluateJavascript returns the result as JSON text, so a paused video gives
                    // the literal string "true".
                    if (it == "true") {
                        webView.loadUrl("javascript:document.getElementsByTagName('video')[0].play()")
                    } else {
                        webView.loadUrl("javascript:document.getElementsByTagName('video')[0].pause()")
                    }
                }
            }
            return true
        }

        KeyEvent.KEYCODE_MEDIA_PLAY -> {
            if (keyEvent.action == KeyEvent.ACTION_UP) {
                webView.loadUrl("javascript:document.getElementsByTagName('video')[0].play()")
            }
            return true
        }

        KeyEvent.KEYCODE_MEDIA_PAUSE -> {
            if (keyEvent.action == KeyEvent.ACTION_UP) {
                webView.loadUrl("javascript:document.getElementsByTagName('video')[0].pause()")
            }
            return true
        }

        else -> {
            // Keys other than the media keys are not consumed, so normal handling continues.
            val url = webView.url ?: ""
            if (ViewHelper.isSystemDomainUrl(url)) {
                return false
            }
            return false
        }
    }
}
