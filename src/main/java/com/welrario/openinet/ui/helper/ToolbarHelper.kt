/*
 * initToolbar must run first. It fills iconEntityArray with the support's icons and then the
 * built-in ones, reads the three rows from toolbar.json into the toolbar's lists, and builds
 * mappingMap, through which every later lookup goes by icon id. initAdapter binds one icon of a
 * row and sends its click to onIconClick, which dispatches on the Toolbar_ButtonId whose ordinal
 * is the icon id. It sends the icon's D-pad keys to the toolbar's support or to the focus helpers
 * here. Rows are told apart by the identity (===) of the toolbar's own lists, never by their
 * content.
 */
package com.welrario.openinet.ui.helper

import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.welrario.openinet.custom.exitOB
import com.welrario.openinet.store.entity.CollectWebEntity
import com.welrario.openinet.store.entity.ToolbarIconArrayEntity
import com.welrario.openinet.store.entity.ToolbarIconEntity
import com.welrario.openinet.store.entity.ToolbarIconMappingEntity
import com.welrario.openinet.store.entity.ToolbarIconResEntity
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.ui.widget.MyWebView
import com.welrario.openinet.ui.widget.dialog.ConfirmDialog
import com.welrario.openinet.ui.widget.pop.Toolbar
import com.welrario.openinet.ui.widget.pop.adapter.ToolbarAdapter
import com.welrario.openinet.util.ENTRY_TYPE_TOOLBAR
import com.welrario.openinet.util.OBUrl
import com.welrario.openinet.util.Toolbar_ButtonId
import com.welrario.shortx.web.g.R
import kotlinx.coroutines.launch

/**
 * Fills the toolbar from its configuration (assets/toolbar.json: the home row and the two rows of
 * other pages), binds each icon, runs its action and walks the focus over the enabled icons.
 */
object ToolbarHelper {

    /**
     * Every icon that can appear: first those the support adds, then ids 2 to 13. Only ids listed
     * here get a mapping.
     */
    val iconEntityArray = arrayListOf<ToolbarIconResEntity>()

    fun initToolbar(toolbar: Toolbar) {
        val activity = toolbar.mainActivity
        // Emptied before refilling, so calling initToolbar again does not double these icons.
        iconEntityArray.clear()
        toolbar.iToolbarSupport.initIconEntity(iconEntityArray)
        iconEntityArray.addAll(listOf(
            ToolbarIconResEntity(2, "home", R.mipmap.ob_toolbar_home),
            ToolbarIconResEntity(3, "bookmark", R.mipmap.ob_toolbar_bookmark),
            ToolbarIconResEntity(4, "tabs", R.mipmap.ob_toolbar_tabs),
            ToolbarIconResEntity(5, "refresh", R.mipmap.ob_toolbar_refresh),
            ToolbarIconResEntity(6, "block", R.mipmap.ob_toolbar_forbid),
            ToolbarIconResEntity(7, "UA", R.mipmap.ob_toolbar_ua),
            ToolbarIconResEntity(8, "zoom", R.mipmap.ob_toolbar_zoom),
            ToolbarIconResEntity(9, "exit", R.mipmap.ob_toolbar_close),
            ToolbarIconResEntity(10, "settings", R.mipmap.ob_toolbar_setting),
            ToolbarIconResEntity(11, "history", R.mipmap.ob_toolbar_history),
            ToolbarIconResEntity(12, "bookmarks", R.mipmap.ob_toolbar_bookmarks),
            ToolbarIconResEntity(13, "more", R.mipmap.ob_toolbar_functions)))
        // assets.open throws if the file is missing. Rows absent from the JSON become empty lists
        // through orEmpty.
        val config = activity.assets.open("toolbar.json").bufferedReader().use {
            Gson().fromJson(it, ToolbarIconArrayEntity::class.java)
        }
        // Defaults to 1 when the JSON has no hasCloseButton.
        toolbar.hasNormalCloseView = config.hasCloseButton ?: 1
        toolbar.homeIconArray.addAll(config.homeToolbar.orEmpty())
        toolbar.iconArray1.addAll(config.normalToolbarLine1.orEmpty())
        toolbar.iconArray2.addAll(config.normalToolbarLine2.orEmpty())
        iconEntityArray.forEach { res ->
            val home = toolbar.homeIconArray.indexOfFirst { it.id == res.id }
            val line1 = toolbar.iconArray1.indexOfFirst { it.id == res.id }
            val line2 = toolbar.iconArray2.indexOfFirst { it.id == res.id }
            toolbar.mappingMap[res.id] = ToolbarIconMappingEntity(res.id, res.name, res.background, true, false, false,
                home, if (line1 != -1) line1 else line2, line1 != -1, 0)
        }
        // Each row gets a horizontal list and its own listener, bound to that row's list.
        mapOf(activity.binding.homeRv to toolbar.homeIconArray, activity.binding.rv1 to toolbar.iconArray1,
            activity.binding.rv2 to toolbar.iconArray2).forEach { (rv, list) ->
            rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            rv.adapter = ToolbarAdapter(activity, list, R.layout.item_toolbar_icon).apply {
                // walking off either end of a row wraps to the other row
                setKeyEventListener(object : ToolbarAdapter.KeyEventListener {
                    // Both ends hand the row and an end position to the toolbar's
                    // getNextEnablePosition, which decides the icon that gets focus.
                    override fun firstIconLeft() = toolbar.getNextEnablePosition(0, list)

                    override fun addIconRight() = toolbar.getNextEnablePosition(list.size - 1, list)
                })
            }
        }
        // Both close views leave the browser through exitOB.
        activity.binding.closeApp.setOnClickListener { exitOB(activity) }
        activity.binding.normalClose.setOnClickListener { exitOB(activity) }
    }

    /**
     * Disabled icons are skipped by the focus walks and bound with their item view disabled.
     */
    fun isIconEnable(mapping: ToolbarIconMappingEntity): Boolean = mapping.isEnable

    /**
     * Matched by list identity, so any list other than the two normal rows, a copy of one
     * included, resolves to the home row.
     */
    fun getRV(toolbar: Toolbar, list: ArrayList<ToolbarIconEntity>): RecyclerView {
        val binding = toolbar.mainActivity.binding
        return when {
            list === toolbar.iconArray1 -> binding.rv1
            list === toolbar.iconArray2 -> binding.rv2
            else -> binding.homeRv
        }
    }

    /**
     * Does nothing when the item at position has no laid-out view, since findViewByPosition then
     * returns null.
     */
    fun setIconFocus(rv: RecyclerView, position: Int) {
        rv.layoutManager?.findViewByPosition(position)?.requestFocus()
    }

    /**
     * Focuses the icon at position, or the next enabled one after it.
     */
    fun findIconSetFocus(toolbar: Toolbar, position: Int, list: ArrayList<ToolbarIconEntity>) {
        // Scans only from position to the row's end, skipping icons without a mapping. If none is
        // enabled, the focus and currentFocusId stay unchanged.
        for (i in position until list.size) {
            val mapping = toolbar.mappingMap[list[i].id] ?: continue
            if (isIconEnable(mapping)) {
                toolbar.currentFocusId = list[i].id
                setIconFocus(getRV(toolbar, list), i)
                return
            }
        }
    }

    fun canForward(webView: MyWebView): Boolean = webView.canGoForward()

    /**
     * With no current web view, both activity forms answer false.
     */
    fun canForward(activity: MainActivity): Boolean = activity.currentWebView()?.canGoForward() ?: false

    fun webViewCanGoBack(activity: MainActivity): Boolean = activity.currentWebView()?.canGoBack() ?: false

    /**
     * The view of an icon in the row shown for the home page (isMain) or for other pages.
     */
    fun byId(iconId: Int, toolbar: Toolbar, isMain: Boolean): View? {
        // Null when the icon has no mapping or its view is not laid out. For other pages, isArray1
        // picks rv1 or rv2.
        val mapping = toolbar.mappingMap[iconId] ?: return null
        val binding = toolbar.mainActivity.binding
        return if (isMain) {
            binding.homeRv.layoutManager?.findViewByPosition(mapping.homePosition)
        } else {
            (if (mapping.isArray1) binding.rv1 else binding.rv2).layoutManager?.findViewByPosition(mapping.normalPosition)
        }
    }

    /* System pages can't be bookmarked. */
    fun checkCollectEnable(toolbar: Toolbar): Boolean = !ViewHelper.currentWebTabUrlIsDomainUrl(toolbar.mainActivity)

    /**
     * Rebuilt on each call: the indexes whose icon has a mapping that is enabled.
     */
    private fun enabledIndexes(toolbar: Toolbar, list: ArrayList<ToolbarIconEntity>) =
        list.indices.filter { toolbar.mappingMap[list[it].id]?.let(::isIconEnable) == true }

    /**
     * For example, with enabled indexes [1, 3, 4], position 1 is the minimum and 4 the maximum.
     * When the row has no enabled icon, both answer false for every position.
     */
    fun isMinEnableIcon(toolbar: Toolbar, list: ArrayList<ToolbarIconEntity>, position: Int): Boolean =
        enabledIndexes(toolbar, list).firstOrNull() == position

    fun isMaxEnableIcon(toolbar: Toolbar, list: ArrayList<ToolbarIconEntity>, position: Int): Boolean =
        enabledIndexes(toolbar, list).lastOrNull() == position

    /**
     * Binds the icon at position: its image, name and state, its action and its keys.
     */
    fun initAdapter(toolbar: Toolbar, holder: RecyclerView.ViewHolder, list: ArrayList<ToolbarIconEntity>, position: Int,
                    listener: ToolbarAdapter.KeyEventListener?) {
        // Without a mapping, binding stops before touching the view, so the holder keeps whatever
        // it showed before.
        val id = list[position].id
        val mapping = toolbar.mappingMap[id] ?: return
        val itemView = holder.itemView
        itemView.isEnabled = isIconEnable(mapping)
        // The refresh icon shows the stop image while its mapping is loading; a null background
        // sets resource id 0.
        itemView.findViewById<ImageView>(R.id.icon).setImageResource(
            if (id == Toolbar_ButtonId.Toolbar_Refresh.ordinal && mapping.isLoading) R.mipmap.ob_toolbar_stop else mapping.background ?: 0)
        itemView.findViewById<TextView>(R.id.iconName).text = mapping.name
        // The bookmark checkbox and the tab count are set on every icon but shown only on their
        // own.
        itemView.findViewById<CheckBox>(R.id.collectIcon).apply {
            visibility = if (id == Toolbar_ButtonId.Toolbar_Bookmark.ordinal) View.VISIBLE else View.GONE
            isChecked = mapping.isCollected
        }
        itemView.findViewById<TextView>(R.id.tabNumbers).apply {
            visibility = if (id == Toolbar_ButtonId.Toolbar_Tabs.ordinal) View.VISIBLE else View.GONE
            text = toolbar.getTabs()
        }
        itemView.setOnClickListener { onIconClick(toolbar, id) }
        // Only key-down is handled; other actions return false and pass on.
        itemView.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                // Left and right go first to the support; when its handler returns false, the
                // toolbar's getNextEnablePosition runs from this position. The key is consumed
                // either way.
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    toolbar.iToolbarSupport.setDirectIcon(keyCode)
                    val wrapped = if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        toolbar.iToolbarSupport.handleDpadLeft(listener, list, position)
                    } else {
                        toolbar.iToolbarSupport.handelDpadRight(listener, list, position)
                    }
                    if (!wrapped) toolbar.getNextEnablePosition(position, list)
                    true
                }
                // Up and down jump between the two normal rows at the same column, clamped to the
                // other row's last index, or to the next enabled icon after it. For example,
                // position 5 into a 3-icon row starts at index 2. From the home row, or when the
                // other row is empty, the key is consumed with no move.
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                    val other = if (list === toolbar.iconArray1) toolbar.iconArray2 else if (list === toolbar.iconArray2) toolbar.iconArray1 else null
                    if (other != null && other.isNotEmpty()) findIconSetFocus(toolbar, minOf(position, other.size - 1), other)
                    true
                }
                // Back closes the toolbar and is consumed.
                KeyEvent.KEYCODE_BACK -> {
                    toolbar.dismiss(false)
                    true
                }
                else -> false
            }
        }
    }

    private fun onIconClick(toolbar: Toolbar, id: Int) {
        val activity = toolbar.mainActivity
        val webView = activity.currentWebView()
        val head = ViewHelper.getHeadParam(activity)
        // The id is used as an ordinal of Toolbar_ButtonId, so icon ids must follow its order; an
        // id beyond its values throws.
        when (Toolbar_ButtonId.values()[id]) {
            // Back, forward and home report their event and close the toolbar even when there is
            // no current web view.
            Toolbar_ButtonId.Toolbar_Back -> {
                webView?.goBack()
                activity.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_Back")
                toolbar.dismiss(false)
            }
            Toolbar_ButtonId.Toolbar_Forward -> {
                webView?.goForward()
                activity.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_Forward")
                toolbar.dismiss(false)
            }
            Toolbar_ButtonId.Toolbar_Home -> {
                ViewHelper.loadHomeUrl(activity)
                activity.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_GoHome")
                toolbar.dismiss(false)
            }
            // These hand off to the toolbar or to exitOB without closing the toolbar here.
            Toolbar_ButtonId.Toolbar_Bookmark -> collect(toolbar)
            Toolbar_ButtonId.Toolbar_Tabs -> toolbar.showAddTab()
            Toolbar_ButtonId.Toolbar_Refresh -> toolbar.refreshUrl()
            Toolbar_ButtonId.Toolbar_Forbid -> toolbar.showForbid(ENTRY_TYPE_TOOLBAR)
            Toolbar_ButtonId.Toolbar_UA -> toolbar.showUA(ENTRY_TYPE_TOOLBAR)
            Toolbar_ButtonId.Toolbar_Zoom -> toolbar.showScale(ENTRY_TYPE_TOOLBAR)
            Toolbar_ButtonId.Toolbar_Close -> exitOB(activity)
            // Only the settings page reports an event; history and bookmarks open silently.
            Toolbar_ButtonId.Toolbar_GoSetting -> open(toolbar, OBUrl.SETTING_URL(head), "ToolbarEvent_GoSettings")
            Toolbar_ButtonId.Toolbar_GoHistory -> open(toolbar, OBUrl.HISTORY_URL(head), null)
            Toolbar_ButtonId.Toolbar_GoBookmark -> open(toolbar, OBUrl.BOOKMARK_URL(head), null)
            Toolbar_ButtonId.Toolbar_Funtions -> toolbar.showToolbarFunctions()
        }
    }

    /**
     * Loads into the current tab, reports the event when one is given, then closes the toolbar.
     */
    private fun open(toolbar: Toolbar, url: String, event: String?) {
        toolbar.mainActivity.currentWebView()?.loadUrl(url)
        event?.let { toolbar.mainActivity.tracker?.sendLimitVarDuidEvent(null, it) }
        toolbar.dismiss(false)
    }

    /**
     * The star adds the page to the bookmarks or takes it out; at 20 bookmarks it offers the
     * bookmark page instead.
     */
    private fun collect(toolbar: Toolbar) {
        val activity = toolbar.mainActivity
        // Does nothing on a system page, or when the tab has no url yet.
        if (!checkCollectEnable(toolbar)) return
        val tab = activity.currentWebTab
        val url = tab.url.get() ?: return
        // The repository calls run in the activity's lifecycle scope, so they are cancelled if the
        // activity is destroyed.
        activity.lifecycleScope.launch {
            val repository = activity.collectRepository
            // An existing bookmark for the url is removed. Otherwise, insert returning false is
            // taken as a full list.
            if (repository.findByUrl(url) != null) {
                repository.delete(url)
                activity.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_UnBookmark", url)
            } else if (repository.insert(CollectWebEntity(null, tab.title.get(), url, null))) {
                activity.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_Bookmark", url)
            } else {
                showCollectFull(toolbar)
                // When the list is full, nothing changed, so the star is not refreshed.
                return@launch
            }
            // After a delete or an insert, the star is updated for this url.
            toolbar.updateCollectIcon(url)
        }
    }

    private fun showCollectFull(toolbar: Toolbar) {
        val activity = toolbar.mainActivity
        // The dialog is made once and kept on the toolbar, but its callback is set again on each
        // show. Confirm reads the current web view and head parameter only when pressed.
        val dialog = toolbar.collectConfirmDialog ?: ConfirmDialog(R.string.Full_can_not_be_added_Manage_stored_items,
            activity, activity.binding.contentFrameLayout, toolbar).also { toolbar.collectConfirmDialog = it }
        dialog.setButtonCallBack(object : ConfirmDialog.ButtonCallBack {
            override fun confirm() {
                activity.currentWebView()?.loadUrl(OBUrl.BOOKMARK_URL(ViewHelper.getHeadParam(activity)))
            }

            // Cancel has no action here.
            override fun cancel() {
            }
        })
        dialog.showConfirmDialog()
    }
}
