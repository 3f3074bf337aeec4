/*
 * Shows a full-screen popup that lets the user block the site in the current tab, and keeps the
 * on-screen block view in step with the stored block list. showPop opens it, and updateNoAccessUI
 * reads the repository to set the checkbox and the block view. Unchecking checkboxSEE leads,
 * through the shared ConfirmDialog, either to the list-full dialog or to
 * showNoAccessViewAndDismiss, which stores the domain and brings up the block view. The
 * showFunctionsPop flag, set before each dismiss, decides whether the dismiss listener restores
 * the toolbar or functions pop (chosen by entryType) or focuses the back-to-home button.
 */
package com.welrario.openinet.ui.widget.pop

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import com.welrario.auth.http.Http
import com.welrario.auth.http.api.data.MetaXDomain
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.control.ControlModeManager
import com.welrario.openinet.control.FOCUS_MODE
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.store.entity.NoAccessEntity
import com.welrario.openinet.ui.helper.PopHelper
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.ui.widget.dialog.ConfirmDialog
import com.welrario.openinet.util.ENTRY_TYPE_TOOLBAR
import com.welrario.openinet.util.OBUrl
import com.welrario.shortx.web.g.R
import kotlinx.coroutines.launch

class NoAccessPop(val mainActivity: MainActivity) : PopupWindow(), View.OnClickListener,
    PopupWindowController {
    /**
     * The dialogs clear this so that dismissing for them skips reopening the toolbar; the dismiss
     * listener then sets it back to true.
     */
    var showFunctionsPop=true
    /**
     * Recorded by showPop so that the dismiss listener and openPop return to the same entry point.
     */
    private var entryType = ENTRY_TYPE_TOOLBAR
    /**
     * The confirm flow and the list-full flow share this one dialog; each flow replaces its
     * message and button callbacks before using it.
     */
    val confirmDialog: ConfirmDialog
    init {
        PopHelper.initPop(this)
        contentView =
            LayoutInflater.from(mainActivity).inflate(R.layout.pop_forbid_layout, null)
        // -1 is MATCH_PARENT, so the content fills the window; tapping topView dismisses the pop.
        contentView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        contentView.findViewById<View>(R.id.topView).setOnClickListener { dismiss() }
        contentView.run {
            val checkboxNoWindow=findViewById<CheckBox>(R.id.checkboxNoWindow)
            val checkboxSEE=findViewById<CheckBox>(R.id.checkboxSEE)
            checkboxSEE.setOnClickListener(this@NoAccessPop)
            checkboxNoWindow.setOnClickListener(this@NoAccessPop)
            ViewHelper.setScaleFocusListener(1.1f,checkboxNoWindow,checkboxSEE)
            ViewHelper.addHoverListeners(checkboxSEE, checkboxNoWindow)
        }
        this.setOnDismissListener(PopupWindow.OnDismissListener {
            if(showFunctionsPop){
                if(entryType==ENTRY_TYPE_TOOLBAR) {
                    mainActivity.binding.toolbar.showToolBar(false)
                    mainActivity.binding.toolbar.forbidIconRequestFocus()
                }else{
                    mainActivity.toolbarFunctionsPop?.showPop()
                    mainActivity.toolbarFunctionsPop?.forbidIconRequestFocus()
                }
            }else{
                // Reached after a dialog took over: the flag is re-armed for the next plain
                // dismiss, and focus goes to the back-to-home button if the block view is showing.
                showFunctionsPop=true
                if(mainActivity.binding.noAccessView.visibility== View.VISIBLE){
                    mainActivity.noAccessPop.backToHomeRequest()
                }
            }
        })
        // The message given here is overwritten by setMessage in both showConfirmDialog and
        // showFullDialog.
        confirmDialog= ConfirmDialog(R.string.Full_can_not_be_added_Manage_stored_items,mainActivity,mainActivity.binding.contentFrameLayout,this)

    }



    /**
     * The lookup runs in a coroutine, so the checkbox state is set after the pop is already on
     * screen. A null entity means the tab URL is not blocked, so the block view is hidden and
     * checkboxSEE is checked and usable. A match shows the block view with the web view raised
     * inside it and disables the checkbox. The pop then becomes unfocusable, and checkboxNoWindow
     * gets no right-focus target. The !! operators throw if the repository or the tab URL is null.
     */
    fun updateNoAccessUI(){
        val checkboxNoWindow=contentView.findViewById<CheckBox>(R.id.checkboxNoWindow)
        mainActivity.run {
            lifecycleScope.launch{
                val checkboxSEE=contentView.findViewById<CheckBox>(R.id.checkboxSEE)
                val noAccessEntity=noAccessRepository!!.querySiteBlockUrl(url = currentWebTab.url.get()!!)
                if(noAccessEntity==null){
                    binding.noAccessView.visibility= View.GONE
                    checkboxSEE.isClickable=true
                    checkboxSEE.isChecked=true
                    checkboxSEE.isEnabled=true
                    this@NoAccessPop.isFocusable=true
                    checkboxNoWindow.setNextFocusRightId(R.id.checkboxSEE)
                }else{
                    binding.noAccessView.bringChildToFront(currentFragment!!.webView)
                    checkboxNoWindow.setNextFocusRightId(View.NO_ID)
                    binding.noAccessView.visibility= View.VISIBLE
                    checkboxSEE.isChecked=false
                    checkboxSEE.isClickable=false
                    checkboxSEE.isEnabled=false
                    this@NoAccessPop.isFocusable=false

                }
            }
        }
    }
    /**
     * Only changes visibility; focus and control mode are left as they are.
     */
    fun showAccessedWebView() {
        val binding = mainActivity.binding
        if (binding.noAccessView.visibility == View.VISIBLE) binding.noAccessView.visibility =
            View.GONE
    }

    /**
     * Leaves pop mode for FOCUS_MODE, hides the mouse and takes focus off the web view, so key
     * input lands on the block view and ends on its back-to-home button.
     */
    fun showNoAccessView() {
        mainActivity!!.controlModeManager.popMode=false
        mainActivity!!.controlModeManager.controlType=FOCUS_MODE
        val binding = mainActivity.binding
        binding.noAccessView.visibility = View.VISIBLE
        binding.noAccessView.bringToFront()
        mainActivity.controlModeManager.hideMouse()
        mainActivity!!.controlModeManager?.webViewFocus(false)
        backToHomeRequest()
    }

    fun backToHomeRequest() {
        val binding=mainActivity.binding
        // Focusing the container first and then the button leaves focus on the button.
        binding.noAccessView.requestFocus()
        binding.noAccessView.findViewById<Button>(R.id.backToHome).requestFocus()
    }

    /**
     * Only checkboxSEE is handled; a click that leaves it unchecked is a request to block the
     * site.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.checkboxSEE -> {
                if(!contentView.findViewById<CheckBox>(R.id.checkboxSEE).isChecked){
                    // Only an exact count of 20 selects the full dialog; a null repository yields
                    // null and falls through to the confirm dialog.
                    mainActivity.lifecycleScope.launch {
                        // 20 stored blocked sites means the list is full
                        if(mainActivity.noAccessRepository?.getCounts()==20){
                            showFullDialog()
                        }else{
                            showConfirmDialog()
                        }
                    }
                }
            }
        }

    }
    /**
     * Confirm blocks the site and sends a tracking event with the current URL, or an empty string
     * if there is none. Cancel reopens this pop, which also refreshes the checkbox state.
     */
    fun showConfirmDialog(){
        confirmDialog.setMessage(R.string.Are_you_sure_to_block_the_site)
        showFunctionsPop=false
        confirmDialog.showConfirmDialog()
        confirmDialog.setButtonCallBack(object : ConfirmDialog.ButtonCallBack {
            override fun confirm() {
                showNoAccessViewAndDismiss()
                mainActivity.tracker?.sendLimitVarDuidEvent(null,"ToolbarEvent_BlockPage",mainActivity.currentUrl()?:"")
            }

            override fun cancel() {
                openPop()
            }
        })
    }
    /**
     * URLs that ViewHelper treats as system domains are never stored; the web view is only
     * reloaded. Otherwise UAHelper reduces the host to a domain. The domain goes to the server
     * only when MetaXMMCache reports a login with the switch open, and is inserted locally either
     * way. A null URL is treated as an empty string.
     */
    fun showNoAccessViewAndDismiss(){
        mainActivity.lifecycleScope.launch {
            val host=mainActivity.currentUrl()
            if(ViewHelper.isSystemDomainUrl(host?:"")){
                ViewHelper.reloadWebview(mainActivity)
                return@launch
            }
            val results=UAHelper.domain(host?:"")
            if(MetaXMMCache.isLoginedAndBlockSiteSwitchOpenNoConflict()) {
                Http.addBlockSite(
                    listOf(MetaXDomain("",results,"")),
                    { t -> mainActivity.checkLoginInfo(t)})
            }
            mainActivity.noAccessRepository?.insert(NoAccessEntity(domain = results))
            // Setting the flag before dismiss makes the listener take its restore-toolbar branch;
            // showNoAccessView then brings the block view to the front.
            showFunctionsPop=true
            dismiss()
            mainActivity!!.controlModeManager.popMode=false
            mainActivity!!.controlModeManager.controlType=FOCUS_MODE
            mainActivity!!.controlModeManager.updateControl()
            showNoAccessView()
        }
    }
    /**
     * Confirm loads the OBUrl.NO_ACCESS_URL page, built with ViewHelper.getHeadParam, in the
     * current web view; cancel reopens the pop.
     */
    fun showFullDialog(){
        confirmDialog.setMessage(R.string.Full_can_not_be_added_Manage_stored_items)
        showFunctionsPop=false
        confirmDialog.showConfirmDialog()
        confirmDialog.setButtonCallBack(object : ConfirmDialog.ButtonCallBack {
            override fun confirm() {
                mainActivity.currentWebView()?.loadUrl(OBUrl.NO_ACCESS_URL(ViewHelper.getHeadParam(mainActivity)))
            }

            override fun cancel() {
                openPop()
            }
        })
    }



    /**
     * Shows the pop at the bottom of the decor view, starts the async refresh, and puts control
     * into pop mode with the mouse hidden.
     */
    fun showPop(entryType: Int) {
        showFunctionsPop=true
        this.entryType=entryType
        showAtLocation(mainActivity.window.decorView, Gravity.BOTTOM, -1, -1)
        updateNoAccessUI()
        mainActivity!!.controlModeManager.popMode=true
        mainActivity!!.controlModeManager.hideMouse()
    }

    /**
     * Reuses the last entry type, so a cancelled dialog returns the user to the same place.
     */
    override fun openPop() {
        showPop(entryType)
    }

    override fun closePop() {
        dismiss()
    }

    override fun getControlManager(): ControlModeManager {
       return mainActivity.controlModeManager
    }


}
