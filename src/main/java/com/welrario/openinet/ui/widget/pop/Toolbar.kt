/*
 * Runs a focusable browser toolbar that shows either a home layout (homeRv) or a normal layout
 * split over rv1 and rv2, depending on whether the current tab is on the main URL. Per-icon state
 * (enabled, collected, loading, and its position in each layout) lives in mappingMap, keyed by
 * integer icon id, and is pushed to the RecyclerViews through item or full-list adapter
 * notifications. showToolBar refreshes that state, hands focus from the WebView to the toolbar and
 * sets popMode, while the nested dismiss methods hide it and give focus back. Callbacks on the
 * current tab's url and title keep icons and the search text in step while the toolbar exists, and
 * action methods close the toolbar before opening another popup or dialog.
 */
package com.welrario.openinet.ui.widget.pop

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.databinding.Observable
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.welrario.openinet.control.ControlModeManager
import com.welrario.openinet.control.tabMaxCount
import com.welrario.openinet.custom.isRtl
import com.welrario.openinet.store.entity.IconInfoEntity
import com.welrario.openinet.store.entity.ToolbarIconEntity
import com.welrario.openinet.store.entity.ToolbarIconMappingEntity
import com.welrario.openinet.ui.helper.ToolbarHelper
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.ui.widget.MyWebView
import com.welrario.openinet.ui.widget.base.dispatch
import com.welrario.openinet.ui.widget.dialog.AddTabDialog
import com.welrario.openinet.ui.widget.dialog.ConfirmDialog
import com.welrario.openinet.ui.widget.dialog.DisconnectedDialog
import com.welrario.openinet.ui.widget.pop.adapter.IToolSupport
import com.welrario.openinet.ui.widget.pop.adapter.LtrToolbarSupport
import com.welrario.openinet.ui.widget.pop.adapter.RtlToolbarSupport
import com.welrario.openinet.util.incognitoMode
import com.welrario.openinet.util.Logger
import com.welrario.openinet.util.Toolbar_ButtonId
import com.welrario.shortx.web.g.R

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * As a PopupWindowController, the toolbar opens through openPop, which calls showToolBar(true),
 * and closes through closePop, which uses the lightest dismiss level.
 */
class Toolbar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, i: Int = 0) :
    RelativeLayout(context, attributeSet, i), PopupWindowController {

    val iconArray1 = arrayListOf<ToolbarIconEntity>()
    val iconArray2 = arrayListOf<ToolbarIconEntity>()


    // 首页图标
    val homeIconArray = arrayListOf<ToolbarIconEntity>()

    /**
     * Known keys used here are 0 back, 1 forward, 3 collect, 4 tabs, 5 refresh/stop and 13
     * functions; each entry's homePosition or normalPosition is -1 when the icon is absent from
     * that layout, and isArray1 picks rv1 over rv2.
     */
    val mappingMap = hashMapOf<Int, ToolbarIconMappingEntity>()
    val TAG = "Toolbar"
    var mainActivity = context as MainActivity
    /**
     * showToolBar hides normalClose only when this is 0; any other value shows it.
     */
    var hasNormalCloseView = 1

    var direction = true
    /**
     * Picked once at construction from isRtl; its direction decides which way
     * getNextEnablePosition steps through an icon array.
     */
    val iToolbarSupport: IToolSupport = if (isRtl) RtlToolbarSupport(this) else LtrToolbarSupport(this)

    var isDownloadingIcon = false
    /**
     * Set to the icon id that getNextEnablePosition focuses, and reset to 0 on every dismiss.
     */
    var currentFocusId = 0
    /**
     * While this dialog is visible over the no-access view, dismissing the toolbar sends focus to
     * the dialog's cancel button instead of to the no-access popup.
     */
    var collectConfirmDialog: ConfirmDialog? = null

    /**
     * The three dismiss levels nest: this one also refreshes the control mode,
     * dismissNoUpdateControl also runs the virtual-mouse check, and dismissNoCheckMouse does only
     * the hiding and focus handoff.
     */
    fun dismiss(reGetControl: Boolean = false) {
        dismissNoUpdateControl(reGetControl)
        mainActivity.controlModeManager.updateControl()
    }

    fun dismissNoUpdateControl(reGetControl: Boolean = false) {
        dismissNoCheckMouse(reGetControl)
        mainActivity.isVirtualMouseMode()
    }

    fun dismissNoCheckMouse(reGetControl: Boolean = false) {
        // Reverses the dispatch = false set by showToolBar; the popMode flag ends up equal to
        // reGetControl, so callers that open another popup pass true.
        dispatch = true
        DisconnectedDialog.dismiss(mainActivity)
        mainActivity.controlModeManager.popMode = reGetControl
        currentFocusId = 0
        // The focus handoff runs only if the toolbar was visible, so repeated dismiss calls do not
        // steal focus again.
        if (visibility == VISIBLE) {
            visibility = GONE
            // With no no-access view showing, focus returns to the web page; otherwise it goes to
            // the collect confirm dialog if that is visible, or back to the no-access popup.
            if (mainActivity.binding.noAccessView.visibility == GONE) {
                mainActivity.webViewRequestfocus()
            } else {
                if (collectConfirmDialog?.visibility == VISIBLE) {
                    collectConfirmDialog?.requestFocus()
                    collectConfirmDialog?.findViewById<ImageView>(R.id.cancel)?.requestFocus()
                } else {
                    mainActivity.noAccessPop.backToHomeRequest()
                }

            }

            clearFocus()
        }
    }

    /**
     * Does anything only when the icon at index is disabled, and then moves focus on to the next
     * enabled icon. index must be within iconArray, or the lookup throws.
     */
    fun updateNextFocus(
        index: Int, iconArray: ArrayList<ToolbarIconEntity>,
        right: Boolean, jumpIcon: View?
    ) {
        mappingMap[iconArray[index].id]?.let { iconMapping ->
            if (!ToolbarHelper.isIconEnable(iconMapping)) {
                getNextEnablePosition(index, iconArray)
            }
        }
    }

    /**
     * On a domain URL the collect checkbox and mapping 3 are disabled; otherwise both are enabled,
     * the box is checked from isCollected and it is zoomed by focus. mappingMap must hold key 3
     * whenever the view contains a collectIcon, because the !! throws otherwise.
     */
    fun updateCollectStatus(right: Boolean, jumpIcon: View?) {
        val collectIcon = jumpIcon?.findViewById<CheckBox>(R.id.collectIcon)
        if (collectIcon != null) {
            // 3: 收藏图标
            if (ViewHelper.currentWebTabUrlIsDomainUrl(mainActivity)) {
                collectIcon.isEnabled = false
                mappingMap[3]!!.isEnable = false
            } else {
                collectIcon.isEnabled = true
                mappingMap[3]!!.isEnable = true
                collectIcon.isChecked = mappingMap[3]!!.isCollected
                ViewHelper.zoomByFocus(right, collectIcon, 1.2f)
            }
        }
    }

    /**
     * Steps one index at a time in iToolbarSupport's direction (true means increasing), recursing
     * past disabled icons. Example: in a four-icon array with direction true and index 1, if icon
     * 2 is disabled and icon 3 enabled, the call on 2 focuses 3. Stepping past either end wraps to
     * the first or last icon of the other normal row (the same row if the other is empty), or of
     * homeIconArray on the main URL. A neighbour with no mapping entry also leaves position at -1
     * and takes the wrap branch.
     */
    fun getNextEnablePosition(index: Int, iconArray: ArrayList<ToolbarIconEntity>) {
        // This local value shadows the class's direction field; only the support object's value is
        // used here.
        val direction = iToolbarSupport.direction
        var position = -1
        if (direction) {
            val nextIndex = index + 1
            if (nextIndex <= iconArray.size - 1) {
                mappingMap[iconArray[nextIndex].id]?.let { iconMapping ->
                    if (!ToolbarHelper.isIconEnable(iconMapping)) {
                        getNextEnablePosition(nextIndex, iconArray)
                        // The return stops this frame once the deeper call has set focus;
                        // otherwise position would still be -1 and the wrap branch would move
                        // focus a second time.
                        return
                    } else {
                        position = nextIndex
                    }
                }
            } else {
                Logger.d(TAG, "超出数组范围返回-1")
            }
        } else {
            val nextIndex = index - 1
            if (nextIndex >= 0) {
                mappingMap[iconArray[nextIndex].id]?.let { iconMapping ->
                    if (!ToolbarHelper.isIconEnable(iconMapping)) {
                        getNextEnablePosition(nextIndex, iconArray)
                        return
                    } else {
                        position = nextIndex
                    }
                }
            } else {
                Logger.d(TAG, "小于0返回-1")
            }
        }
        // An enabled neighbour was found, so its id is recorded and focus is placed in the
        // RecyclerView that backs this array.
        if (position != -1) {
            currentFocusId = iconArray[position].id
            ToolbarHelper.setIconFocus(ToolbarHelper.getRV(this, iconArray), position)
        } else if (direction) {
            if (ViewHelper.currentWebTabUrlIsMainUrl(mainActivity)) {
                ToolbarHelper.findIconSetFocus(this, 0, homeIconArray)
            } else {
                if (iconArray == this.iconArray1) {
                    if (this.iconArray2.size > 0) {
                        ToolbarHelper.findIconSetFocus(this, 0, this.iconArray2)
                    } else {
                        ToolbarHelper.findIconSetFocus(this, 0, this.iconArray1)
                    }
                } else {
                    if (this.iconArray1.size > 0) {
                        ToolbarHelper.findIconSetFocus(this, 0, this.iconArray1)
                    } else {
                        ToolbarHelper.findIconSetFocus(this, 0, this.iconArray2)
                    }
                }
            }
        } else {
            // Walking backward before index 0 wraps to the last index of the other array.
            if (ViewHelper.currentWebTabUrlIsMainUrl(mainActivity)) {
                ToolbarHelper.findIconSetFocus(this, homeIconArray.size - 1, homeIconArray)
            } else {
                if (iconArray == this.iconArray1) {
                    if (this.iconArray2.size > 0) {
                        ToolbarHelper.findIconSetFocus(this, this.iconArray2.size - 1, this.iconArray2)
                    } else {
                        ToolbarHelper.findIconSetFocus(this, this.iconArray1.size - 1, this.iconArray1)
                    }
                } else {
                    if (this.iconArray1.size > 0) {
                        ToolbarHelper.findIconSetFocus(this, this.iconArray1.size - 1, this.iconArray1)
                    } else {
                        ToolbarHelper.findIconSetFocus(this, this.iconArray2.size - 1, this.iconArray2)
                    }
                }
            }
        }
    }


    /**
     * Skipped while the toolbar is not shown. If the visible layout no longer matches the page
     * type after navigation (normal layout on the main URL, or home layout elsewhere), the toolbar
     * is dismissed rather than switched in place.
     */
    fun updateToolbarLayoutByCurrentWebTabUrl() {
        if (!isShown) {
            return
        }
        if (ViewHelper.currentWebTabUrlIsMainUrl(mainActivity)) {
            if (mainActivity.binding.normalToolbar.visibility == VISIBLE) {
                Logger.d(TAG, "fixToolbar normalToolbar")
                dismiss(false)
            }
        } else {
            if (mainActivity.binding.homeToolbar.visibility == VISIBLE) {
                Logger.d(TAG, "fixToolbar homeToolbar")
                dismiss(false)
            }
        }
    }

    /**
     * Blank on a domain URL; otherwise the tab title, which may be null.
     */
    fun getWebTitle(): String? {
        return if (ViewHelper.currentWebTabUrlIsDomainUrl(mainActivity)) {
            ""
        } else {
            mainActivity.currentWebTab.title?.get()
        }

    }

    fun addTabIconRequestFocus() {
        // These helpers pass the Toolbar_ButtonId ordinal as the icon id, so mappingMap keys have
        // to match that enum's order.
        wantIconRequestFocus(Toolbar_ButtonId.Toolbar_Tabs.ordinal)
    }

    fun backIconRequestFocus() {
        wantIconRequestFocus(Toolbar_ButtonId.Toolbar_Back.ordinal)
    }

    fun forbidIconRequestFocus() {
        wantIconRequestFocus(Toolbar_ButtonId.Toolbar_Forbid.ordinal)
    }

    fun uaIconRequestFocus() {
        wantIconRequestFocus(Toolbar_ButtonId.Toolbar_UA.ordinal)
    }

    fun scaleIconRequestFocus() {
        wantIconRequestFocus(Toolbar_ButtonId.Toolbar_Zoom.ordinal)
    }

    fun functionsIconRequestFocus() {
        wantIconRequestFocus(Toolbar_ButtonId.Toolbar_Funtions.ordinal)
    }

    /**
     * Does nothing when the id has no position in the layout that is currently shown.
     */
    fun findEnableFocusIconById(id: Int) {
        val iconEntity = getIconInfoEntity(id)
        if (iconEntity != null) {
            ToolbarHelper.findIconSetFocus(this, iconEntity.position, iconEntity.arrayList)
        }
    }

    /**
     * Resolves an id to its RecyclerView, position and backing array for the current page type.
     * Example: on the main URL, a mapping with homePosition -1 yields null even when
     * normalPosition is set.
     */
    fun getIconInfoEntity(id: Int): IconInfoEntity? {
        val mapping = mappingMap[id]
        var iconEntity: IconInfoEntity? = null
        if (mapping != null) {
            if (ViewHelper.currentWebTabUrlIsMainUrl(mainActivity)) {
                if (mapping.homePosition != -1) {
                    iconEntity =
                        IconInfoEntity(mainActivity.binding.homeRv, mapping.homePosition, homeIconArray)
                }
            } else {
                if (mapping.normalPosition != -1) {
                    iconEntity = if (mapping.isArray1) {
                        IconInfoEntity(mainActivity.binding.rv1, mapping.normalPosition, iconArray1)
                    } else {
                        IconInfoEntity(mainActivity.binding.rv2, mapping.normalPosition, iconArray2)
                    }
                }
            }
        }

        return iconEntity
    }

    fun wantIconRequestFocus(iconId: Int) {
        wantIconRequestFocus(iconId, true)
    }

    /**
     * Runs in the activity's lifecycleScope, so it is dropped if the activity is destroyed. When
     * called from showToolBar, the default 100 ms delay lets the list rebound by updateIcon's
     * notifyDataSetChanged lay out before the icon is looked up on the main thread.
     */
    fun wantIconRequestFocus(iconId: Int, needDelay: Boolean) {
        mainActivity.lifecycleScope.launch {
            if (needDelay) {
                delay(100)
            }
            withContext(Dispatchers.Main) {
                findEnableFocusIconById(iconId)
            }
        }
    }

    /**
     * Captures the current tab and the given webView at call time and adds fresh callbacks on each
     * call; nothing here removes them.
     */
    fun addDataChangeListener(webView: MyWebView) {
        val webTab = mainActivity.currentWebTab
        webTab.url.addOnPropertyChangedCallback(object :
            Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // A URL change may switch page type, so the layout check comes first; then
                // collect, back and forward states are recomputed and pushed to their items.
                updateToolbarLayoutByCurrentWebTabUrl()
                updateCollectIcon(webTab.url.get())
                // 0: 后退图标
                mappingMap[0]?.also {
                    it.isEnable = webView.canGoBack()
                    updateToolbarIconMappingEntity(it)
                }

                // 1: 前进图标
                mappingMap[1]?.also {
                    it.isEnable = ToolbarHelper.canForward(webView)
                    updateToolbarIconMappingEntity(it)
                }
                // Cleared on every URL change of this tab.
                mainActivity.controlModeManager.jsRequestBackKey = false
            }
        })
        webTab.title.addOnPropertyChangedCallback(object :
            Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                mainActivity.binding.etSearch.setText(getWebTitle())
            }
        })
    }

    /**
     * Returns the collect icon's view from whichever layout matches the current page, or null.
     */
    fun collectItemView(): View? {
        return ToolbarHelper.byId(3, this, ViewHelper.currentWebTabUrlIsMainUrl(mainActivity))
    }

    fun currentWebView(): MyWebView? {
        return mainActivity.currentFragment.webView
    }

    fun checkWebViewLoad() {
        // loading is true when progress equals 100. isLoading is set to its opposite, and item 5
        // is redrawn only when that value changes; for example, at progress 40 with isLoading
        // false, it becomes true and item 5 is notified.
        val loading = mainActivity.currentWebTab.process.get() == 100
        // 5: 刷新/停止图标
        mappingMap[5]?.also {
            if (it.isLoading == loading) {
                it.isLoading = !loading
                notifyRecyclerView(5)
            }
        }
    }

    fun checkFunctionIcon() {
        // 13: 功能图标
        mappingMap[13]?.also {
            notifyRecyclerView(13)
        }
    }

    /**
     * Redraws one item in place; nothing happens if the id is absent from the current layout or
     * the list has no adapter.
     */
    fun notifyRecyclerView(id: Int) {
        val iconEntity = getIconInfoEntity(id)
        if (iconEntity != null) {
            iconEntity.rv.adapter?.notifyItemChanged(iconEntity.position)
        }
    }

    /**
     * Recomputes back and forward without redrawing those items, because the full
     * notifyDataSetChanged below redraws the whole visible layout after it is switched to match
     * the page type.
     */
    fun updateIcon() {
        mappingMap[0]?.also { iconMapping ->
            iconMapping.isEnable = ToolbarHelper.webViewCanGoBack(mainActivity)
        }

        mappingMap[1]?.also { iconMapping ->
            iconMapping.isEnable = ToolbarHelper.canForward(mainActivity)
        }
        checkFunctionIcon()
        updateTabNumbers()
        if (ViewHelper.currentWebTabUrlIsMainUrl(mainActivity)) {
            mainActivity.binding.normalToolbar.visibility = GONE
            mainActivity.binding.homeToolbar.visibility = VISIBLE
            mainActivity.binding.homeRv.adapter?.notifyDataSetChanged()
        } else {
            mainActivity.binding.normalToolbar.visibility = VISIBLE
            mainActivity.binding.homeToolbar.visibility = GONE
            mainActivity.binding.rv1.adapter?.notifyDataSetChanged()
            mainActivity.binding.rv2.adapter?.notifyDataSetChanged()
        }
        mainActivity.binding.etSearch.setText(getWebTitle())
    }


    fun getTabs(): String {
        return mainActivity.webTabs.size.toString()
    }

    /**
     * The tab icon's view can be absent (for example, not laid out yet), in which case the count
     * is simply not written.
     */
    fun updateTabNumbers() {
        // 4: 标签页图标
        val v = ToolbarHelper.byId(4, this, ViewHelper.currentWebTabUrlIsMainUrl(mainActivity))
        val tabNumbers = v?.findViewById<TextView>(R.id.tabNumbers)
        if (tabNumbers != null)
            tabNumbers.text = getTabs()
    }

    /**
     * Looks up the collect record asynchronously, using an empty URL for null. When collecting is
     * not allowed, isCollected keeps its last value, but the item is redrawn either way.
     */
    fun updateCollectIcon(url: String?) {
        mainActivity.lifecycleScope.launch {
            mappingMap[3]?.also {
                if (ToolbarHelper.checkCollectEnable(this@Toolbar)) {
                    val record = mainActivity.collectRepository.findByUrl(url ?: "")
                    it.isCollected = record != null
                }
                updateToolbarIconMappingEntity(it)
            }
        }
    }

    /**
     * Uses the same layout resolution as getIconInfoEntity, and skips icons with no position in
     * the current layout.
     */
    fun updateToolbarIconMappingEntity(iconMapping: ToolbarIconMappingEntity) {
        iconMapping.also {
            if (ViewHelper.currentWebTabUrlIsMainUrl(mainActivity)) {
                if (it.homePosition != -1) {
                    updateItem(mainActivity.binding.homeRv, it.homePosition, it.isEnable)
                }
            } else {
                if (it.normalPosition != -1) {
                    if (it.isArray1) {
                        updateItem(mainActivity.binding.rv1, it.normalPosition, it.isEnable)
                    } else {
                        updateItem(mainActivity.binding.rv2, it.normalPosition, it.isEnable)
                    }
                }
            }
        }
    }


    override fun openPop() {
        showToolBar(true)
    }

    /**
     * Uses the lightest dismiss, so neither the control mode refresh nor the virtual-mouse check
     * runs here.
     */
    override fun closePop() {
        dismissNoCheckMouse(false)
    }

    override fun getControlManager(): ControlModeManager {
        return mainActivity.controlModeManager
    }


    /**
     * Focus is read before notifyItemChanged because rebinding can drop it. A focused item that
     * stays enabled asks for focus again, while a focused item that becomes disabled closes the
     * toolbar. Off-screen items are only notified.
     */
    fun updateItem(rv: RecyclerView, position: Int, isEnable: Boolean) {
        var updateView = false
        var disable = false
        val itemView = rv.layoutManager?.findViewByPosition(position)
        itemView?.let { view ->
            if (!isEnable) {
                disable = view.hasFocus()
                view.isEnabled = false
            } else {
                updateView = view.hasFocus()
            }
        }

        rv.adapter?.notifyItemChanged(position)
        if (updateView) {
            itemView?.requestFocus()
        }
        if (disable) {
            dismiss(false)
        }
    }

    /**
     * 显示工具栏
     */
    fun showToolBar(needBackIconRequestFocus: Boolean) {
        // Stays false while the toolbar is shown; each dismiss sets it back to true.
        dispatch = false
        visibility = View.VISIBLE
        // Takes focus off the web page first so that the toolbar's requestFocus can take it.
        if (mainActivity.currentFocus is WebView){
            mainActivity.controlModeManager.webViewFocus(false)
        }
        requestFocus()
        checkWebViewLoad()
        updateIcon()
        mainActivity.controlModeManager.closePageTurningMode()
        mainActivity.controlModeManager.hideMouse()
        // Set after the mouse is hidden so that control stays with the popup while the toolbar is
        // open.
        mainActivity.controlModeManager.popMode = true
        if (needBackIconRequestFocus) {
            backIconRequestFocus()
        }
        if (hasNormalCloseView == 0){
            mainActivity.binding.normalClose.visibility = GONE
        }else{
            mainActivity.binding.normalClose.visibility = VISIBLE
        }
    }

    fun refreshUrl() {
        // Progress 100 means the page has finished, so the icon acts as reload; any other value
        // stops loading and forces progress to 100, so the next checkWebViewLoad shows the reload
        // state.
        if (mainActivity.currentWebTab.process.get() == 100) {
            // 刷新
            ViewHelper.reloadWebview(mainActivity)
            mainActivity.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_Refresh")
        } else {
            // 停止
            mainActivity.controlModeManager.clearRollbackEntity()
            currentWebView()?.stopLoading()
            mainActivity.currentWebTab.process.set(100)
            mainActivity.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_Stop")
        }
        dismiss(false)
    }

    /**
     * The toolbar is hidden without refreshing control, and any earlier add-tab dialog is closed
     * first so that two are never stacked. popMode is set back to true at the end because the
     * dismiss cleared it.
     */
    fun showAddTab() {
        dismissNoUpdateControl(false)
        mainActivity.controlModeManager.webViewFocus(false)
        AddTabDialog.dismissDialog(mainActivity)
        mainActivity.closeAddTab = false
        val dialog = AddTabDialog.newDialog(
            mainActivity.webTabs, mainActivity.currentIndex(),
            tabMaxCount
        )
        dialog.show(mainActivity.supportFragmentManager, "addTab")
        mainActivity.tabHelper?.also {
            dialog.setClickItem(it::clickItem)
        }
        mainActivity.controlModeManager.popMode = true
    }


    fun showUA(entryType: Int) {
        // dismiss(true) leaves popMode true, so control stays in popup mode for the UA popup; the
        // sibling show methods below follow the same pattern.
        dismiss(true)
        mainActivity.uaPop.showPop(entryType)
    }


    fun showToolbarFunctions() {
        dismiss(true)
        mainActivity.toolbarFunctionsPop.showPop()
    }

    fun showScale(entryType: Int) {
        dismiss(true)
        mainActivity.scalePop.showPop(entryType)
    }

    fun showForbid(entryType: Int) {
        dismiss(true)
        mainActivity.noAccessPop.showPop(entryType)
    }

    /**
     * Acts only once the current tab has loaded: it logs the start or stop event from the
     * incognito flag, then on the UI thread closes the add-tab dialog and deletes every tab
     * fragment.
     */
    val callback: Observable.OnPropertyChangedCallback = object :
        Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            if (mainActivity.loadCurrentWebTabOk) {
                if (incognitoMode.get()) {
                    mainActivity.tracker?.sendLimitVarDuidEvent(
                        null,
                        "ToolbarEvent_StartIcognito"
                    )
                } else {
                    mainActivity.tracker?.sendLimitVarDuidEvent(
                        null,
                        "ToolbarEvent_StopIcognito"
                    )
                }
                mainActivity.runOnUiThread {
                    AddTabDialog.dismissDialog(mainActivity)
                    mainActivity.tabHelper?.deleteAllFragment()
                }
            }
        }
    }

}
