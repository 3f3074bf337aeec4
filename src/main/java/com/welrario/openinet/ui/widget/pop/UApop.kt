/*
 * A popup for choosing one of three user-agent types for the current page's domain: 0 is iOS, 1 is
 * Android and 2 is PC. showPop shows the default UA strings at once, then a coroutine loads the
 * domain's mapped UA strings and the user's saved choice, and opens dbLock before marking that
 * choice. Clicks go to setUA, which does nothing until dbLock is open; it stores the choice per
 * domain and, when the type changes, applies the UA string and reloads the web view. Changes to
 * currentUAType redraw the selected icons, and dismissing the popup closes the lock again.
 */
package com.welrario.openinet.ui.widget.pop

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.databinding.Observable
import androidx.databinding.ObservableInt
import androidx.lifecycle.lifecycleScope
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.store.entity.UserSelectUAEntity
import com.welrario.openinet.ui.helper.PopHelper
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.DEFAULT_UA_ANDROID
import com.welrario.openinet.util.DEFAULT_UA_IOS
import com.welrario.openinet.util.DEFAULT_UA_PC
import com.welrario.openinet.util.DEFAULT_UA_TYPE
import com.welrario.openinet.util.ENTRY_TYPE_TOOLBAR
import com.welrario.openinet.util.Logger
import com.welrario.shortx.web.g.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UApop(
    internal val context: MainActivity,
) : PopupWindow() {
    val TAG = "UAPop"
    /**
     * Per-type UA strings that getUADetail returns; showPop resets them to the defaults and then
     * overwrites each type that the domain's mapping rows provide.
     */
    var ua_pc = ""
    var ua_ios = ""
    var ua_android = ""
    /**
     * The selected type code (0 iOS, 1 Android, 2 PC); setUA compares a click against it to decide
     * whether to reload.
     */
    val currentUAType = ObservableInt()
    private var entryType = ENTRY_TYPE_TOOLBAR
    /**
     * Set true only at the end of showPop's load coroutine and false on dismiss; setCurrentUAIcon
     * and setUA both do nothing while it is false.
     */
    var dbLock = false // 数据库读取完成后才允许切换UA
    /**
     * Only valid after init has set the content view.
     */
    fun byId(id: Int): View {
        return contentView.findViewById<View>(id)
    }

    /**
     * Posted to the UI thread because setUA changes currentUAType from an IO coroutine, and the
     * change callback then runs on that thread.
     */
    fun updateIcon(isAndroid: Boolean, isIos: Boolean, isPc: Boolean) {
        context.runOnUiThread {
            byId(R.id.androidSelectedIcon).visibility = if (isAndroid) View.VISIBLE else View.GONE
            byId(R.id.iosSelectedIcon).visibility = if (isIos) View.VISIBLE else View.GONE
            byId(R.id.pcSelectedIcon).visibility = if (isPc) View.VISIBLE else View.GONE
        }
    }

    /**
     * A code outside 0..2 leaves all three icons as they were.
     */
    fun updateIconByCurrentUAType() {
        when (currentUAType.get()) {
            0 -> {
                updateIcon(isAndroid = false, isIos = true, isPc = false)
            }

            1 -> {
                updateIcon(isAndroid = true, isIos = false, isPc = false)
            }

            2 -> {
                updateIcon(isAndroid = false, isIos = false, isPc = true)
            }
        }
    }

    /**
     * For example, 1 returns ua_android; any other code falls back to UAHelper's string for
     * DEFAULT_UA_TYPE, or "" when that is null.
     */
    fun getUADetail(uaType: Int): String {
        return when (uaType) {
            0 -> {
                ua_ios
            }

            1 -> {
                ua_android
            }

            2 -> {
                ua_pc
            }

            else -> {
                // 使用默认的UA类型
                val defaultUaDetail = UAHelper.getUADetail(DEFAULT_UA_TYPE)
                defaultUaDetail ?: ""
            }
        }
    }

    /**
     * Handle to showPop's loading coroutine, kept so the dismiss listener can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * The defaults are set first so that any type with no mapping row for the domain keeps its
     * default string.
     */
    fun showPop(entryType: Int) {
        // 使用默认的UA详细内容
        ua_pc = DEFAULT_UA_PC
        ua_ios = DEFAULT_UA_IOS
        ua_android = DEFAULT_UA_ANDROID
        this.entryType = entryType
        context.controlModeManager.setPopMode(true)
        showAtLocation(context.window.decorView, Gravity.BOTTOM, -1, -1)
        context.controlModeManager.hideMouse()
        contentView.requestFocus()

        // The URL is read on the main thread inside the activity's lifecycle scope; the repository
        // lookups that follow run in the same coroutine.
        loadJob = context.lifecycleScope.launch {
            var domain =
                withContext(Dispatchers.Main) {
                    val currentUrl = context.currentUrl() ?: ""
                    UAHelper.domain(currentUrl)
                }
            Logger.d(context.TAG, "domain:$domain" + "    \ncurrentUrl" + context.currentUrl() ?: "")
            val entities =
                context.uaMappingRepository.findEntitiesByDomain(domain)
            // This branch only logs the first row; it changes no state.
            if (!entities.isNullOrEmpty()) {
                val entity0 = entities[0]
                var type = entity0.uaType

                var detail = entity0.uaDetail
                Logger.d(context.TAG, "type:$type" + "------detail" + detail)
            } else {
                Logger.d(context.TAG, "entities is null")
            }
            // 如果数据不为空，处理UA信息
            entities?.forEach { entity ->
                when (entity.uaType) {// 0 :ios 1:android 2:pc
                    0 -> ua_ios = entity.uaDetail // ios
                    1 -> ua_android = entity.uaDetail // android
                    2 -> ua_pc = entity.uaDetail // pc
                }
            }
            val entity: UserSelectUAEntity? = context.userSelectUARepository.findEntityByDomain(domain)
            // A domain with no saved choice falls back to DEFAULT_UA_TYPE.
            val currentDomainUAType = entity?.uaType ?: DEFAULT_UA_TYPE
            Logger.d(context.TAG, "currentDomainUAType---------" + context.userSelectUARepository.findEntityByDomain(domain))
            Logger.d(context.TAG, "setCurrentUAIcon" + currentDomainUAType)
                // The lock must open before setCurrentUAIcon, which ignores calls while dbLock is
                // false; from here on clicks reach setUA.
                dbLock=true
                 setCurrentUAIcon(currentDomainUAType)

        }
    }

    /**
     * Setting currentUAType redraws the icons through its callback; a code outside 0..2 is still
     * stored but moves no focus.
     */
    fun setCurrentUAIcon(currentDomainCurrentUAType: Int) {
        // 把pop里面的修改流程分成两个状态：后台初始化状态---数据库读取数据中不进行数据库操作的被动状态---数据库读取加载完成前端UI加载后的主动状态
        if (dbLock) {
            Logger.d(TAG, "setUA():" + currentDomainCurrentUAType)
            currentUAType.set(currentDomainCurrentUAType)
            when (currentDomainCurrentUAType) {
                0 -> byId(R.id.ios).requestFocus()
                1 -> byId(R.id.android).requestFocus()
                2 -> byId(R.id.pc).requestFocus()
            }
        }
    }
    /**
     * The entity has a null id and the current time in milliseconds as a string; null flags are
     * stored as false, so a domain with no earlier row gets both flags false.
     */
    suspend fun insertOrUpdateUserUA(activity:MainActivity,domain:String,uaType:Int,isCollected:Boolean?,isNoSwitchUrl:Boolean?):Unit{
        val userUAEntity = UserSelectUAEntity(
            null,
            domain,
            uaType,
            System.currentTimeMillis().toString(),
            isCollected ?: false,
            isNoSwitchUrl ?: false
        )
        activity.userSelectUARepository.insert(userUAEntity)
    }

    /**
     * Example with currentUAType 1: clicking Android (1) does nothing if the domain has no saved
     * row or its row is already 1, and stores 1 without reloading if the row says 0; clicking PC
     * (2) stores 2, switches the UA string and reloads.
     */
    fun setUA(newCurrentChooseUAType: Int) {
        if (dbLock) {
            Logger.d(TAG, "setUA():++++++" + newCurrentChooseUAType)
            context.lifecycleScope.launch(Dispatchers.IO) {
            // The domain lookup, the insert and the state change all use this single URL read.
            var currentUrl = withContext(Dispatchers.Main) { context.currentUrl() }
            // Looked up by the page's domain, as showPop does and the insert below writes it.
            val currentDomainCurrentUaType=context.userSelectUARepository.findEntityByDomain(UAHelper.domain(currentUrl ?: ""))
            var currentUrlDomain = UAHelper.domain(currentUrl ?: "")
            var isUnLoadNeeded = currentUAType.get() == newCurrentChooseUAType // 与当前选中的UA一致时不重新加载
            if (isUnLoadNeeded) {
                if(currentDomainCurrentUaType==null||currentDomainCurrentUaType.uaType==  newCurrentChooseUAType){
                    return@launch
                }
                insertOrUpdateUserUA(context, currentUrlDomain, newCurrentChooseUAType, currentDomainCurrentUaType?.isCollected,currentDomainCurrentUaType?.isNoSwitchUrl)
            } else {
// 选择的UA与当前不一致，写入数据库并重新加载
                insertOrUpdateUserUA(context, currentUrlDomain, newCurrentChooseUAType, currentDomainCurrentUaType?.isCollected,currentDomainCurrentUaType?.isNoSwitchUrl)
                // The UA string is read from the fields filled by showPop, before currentUAType
                // changes.
                val ua=getUADetail(newCurrentChooseUAType)
                currentUAType.set(newCurrentChooseUAType) //设定pop的field值
                // Applying the UA and reloading happen on the main thread, after the choice is
                // already stored.
                withContext(Dispatchers.Main){
                context.setCurrentUA(ua)
                Logger.d("reload","reload-----setUA()和当前UA不一致,初始化显示uaDetail"+ua)
                ViewHelper.reloadWebview(context)}
            }
        }
        }
    }

    /**
     * Starts at DEFAULT_UA_TYPE so the icons are correct before any showPop.
     */
    init {
        currentUAType.set(DEFAULT_UA_TYPE)
        PopHelper.initPop(this)
        val view = View.inflate(context, R.layout.pop_ua, null)
        setContentView(view)
        // Tapping the area outside the panel closes the popup.
        contentView.findViewById<View>(R.id.topView).setOnClickListener {
            dismiss()
        }
        contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Focused buttons grow to 1.1 times their size.
        val focus =
            View.OnFocusChangeListener { v, hasFocus ->
                ViewHelper.zoomByFocus(hasFocus, v, 1.1f)
                Logger.d("log","id"+v?.id+"===v.hasFocus:"+hasFocus)
            }
        val androidView = byId(R.id.android)
        val iosView = byId(R.id.ios)
        val pcView = byId(R.id.pc)
        ViewHelper.setFocus(
            focus,
            androidView,
            iosView,
            pcView,
        )
        // The button-to-code mapping must match the 0/1/2 codes used by getUADetail and
        // updateIconByCurrentUAType.
        val click =
            View.OnClickListener { v ->
                when (v?.id) {
                    R.id.android -> {
                        Logger.d(TAG, "被点击了android")
                        setUA(1)
                    }

                    R.id.ios -> {
                        Logger.d(TAG, "被点击了ios")
                        setUA(0)
                    }

                    R.id.pc -> {
                        Logger.d(TAG, "被点击了pc")
                        setUA(2)
                    }
                }

            }
        androidView.setOnClickListener(click)
        iosView.setOnClickListener(click)
        pcView.setOnClickListener(click)
        ViewHelper.addHoverListeners(androidView, iosView, pcView)
        // Focus goes back to whichever entry opened the popup, either the toolbar or the toolbar
        // functions popup.
        setOnDismissListener {
            if (entryType == ENTRY_TYPE_TOOLBAR) {
                context.binding.toolbar.showToolBar(false)
                context.binding.toolbar.uaIconRequestFocus()
            } else {
                context.toolbarFunctionsPop.showPop()
                context.toolbarFunctionsPop.uaIconRequestFocus()
            }
            // Closing locks setUA again until the next showPop has finished loading; a load still
            // running is dropped, so it cannot open the lock for the next showing.
            loadJob?.cancel()
            dbLock = false
            // With no current URL, no tracking event is sent.
            val currentUrl = context.currentUrl() ?: return@setOnDismissListener
            // Reports the type selected when the popup closes, even if it was not changed.
            when (currentUAType.get()) {
                0 -> context.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_UaChange", "UA_TYPE_IOS", currentUrl)
                1 -> context.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_UaChange", "UA_TYPE_ANDROID", currentUrl)
                2 -> context.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_UaChange", "UA_TYPE_PC", currentUrl)
            }
        }
        // Every set that changes the value redraws the icons, whether it comes from
        // setCurrentUAIcon or setUA.
        currentUAType.addOnPropertyChangedCallback(
            object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(
                    sender: Observable?,
                    propertyId: Int,
                ) {
                    updateIconByCurrentUAType()
                }
            },
        )

        updateIconByCurrentUAType()
    }
}
