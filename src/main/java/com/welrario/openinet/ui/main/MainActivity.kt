/*
 * Builds the browser screen in onCreate in a set order: view binding, ad manager, analytics
 * tracker, upgrade check, billing, home-screen workers, database repositories, the sign-in check,
 * user-agent seeding and the remote-control manager. It then adds a WebFragment to R.id.content
 * and loads the home url unless DeepLink.handle reports the intent as handled. Tab state lives in
 * webTabs and currentWebTab, which other helpers read through the current* accessors; these give
 * null or -1 until a tab has been made current. dispatchKeyEvent routes remote keys by a fixed
 * priority, ending in back(). Analytics events run on IO coroutines that wait for eventInfo, and
 * onDestroy cancels the activity's MainScope.
 */
package com.welrario.openinet.ui.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welrario.auth.MetaXLoginManager
import com.welrario.auth.http.api.data.MetaXDataParent
import com.welrario.cache.AppInfo
import com.welrario.cache.MetaXMMCache
import com.welrario.dr.EventManager
import com.welrario.dr.MPInfoTools
import com.welrario.dr.data.MPEvents
import com.welrario.download.helper.AppDownloadHelper
import com.welrario.filedownload.helper.FileDownloadHelper
import com.welrario.mediaad.mma.MMAManager
import com.welrario.mediaad.sjkj.SjkjAd
import com.welrario.openinet.billing.BillingManager
import com.welrario.openinet.control.ControlModeManager
import com.welrario.openinet.control.IControlManger
import com.welrario.openinet.control.VIRTUAL_MOUSE_MODE
import com.welrario.openinet.control.enableShowToolbar
import com.welrario.openinet.control.handleCustomKeyEvent
import com.welrario.openinet.control.initCustomKeyConfig
import com.welrario.openinet.control.matchKeyCode
import com.welrario.openinet.custom.exitOB
import com.welrario.openinet.custom.projectTag
import com.welrario.openinet.deeplink.DeepLink
import com.welrario.openinet.recommend.worker.TvMediaSynchronizer
import com.welrario.openinet.store.database.dao.AppDatabase
import com.welrario.openinet.store.database.dao.collect.CollectRepository
import com.welrario.openinet.store.database.dao.history.HistoryRepository
import com.welrario.openinet.store.database.dao.noaccess.NoAccessRepository
import com.welrario.openinet.store.database.dao.scale.WebScaleRepository
import com.welrario.openinet.store.database.dao.ua.UAMappingRepository
import com.welrario.openinet.store.database.dao.ua.UserSelectUARepository
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.store.entity.WebTab
import com.welrario.openinet.ui.helper.TabHelper
import com.welrario.openinet.ui.helper.ToolbarHelper
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.widget.MyWebView
import com.welrario.openinet.usage.TrackDataProcessorImpl
import com.welrario.openinet.ui.widget.dialog.DisconnectedDialog
import com.welrario.openinet.ui.widget.pop.NoAccessPop
import com.welrario.openinet.ui.widget.pop.ScalePop
import com.welrario.openinet.ui.widget.pop.ToolbarFunctionsPop
import com.welrario.openinet.ui.widget.pop.UApop
import com.welrario.openinet.util.incognitoMode
import com.welrario.openinet.watchnext.OBWatchNextManager
import com.welrario.shortx.web.g.R
import com.welrario.upgrade.UpgradeBuilder
import com.welrario.upgrade.UpgradeHelper
import com.welrario.usage.ITracker
import com.welrario.usage.TrackerBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The program's start: the browser's window. It holds the tabs, the toolbar and its panels, the
 * remote-control modes and the browser database, and routes the remote's keys.
 */
class MainActivity : FragmentActivity(), CoroutineScope by MainScope(), IControlManger {

    val TAG = "MainActivity"

    /**
     * Set first in onCreate, before mmaManager, because the ad manager's onBootAdClose callback
     * hides binding.brandLogo.
     */
    lateinit var binding: MainAtyBinding
    /**
     * Null until onCreate builds it; onStart passes its limitSelect to the ad manager, or an empty
     * string while either is null.
     */
    var tracker: ITracker? = null
    /**
     * Assigned after mmaManager, so the ad manager reaches it with ?.: an ad landing page that
     * arrives before the helper exists opens no tab.
     */
    var tabHelper: TabHelper? = null
    /**
     * Set partway through onCreate; isVirtualMouseMode and webViewRequestfocus throw
     * UninitializedPropertyAccessException if called earlier.
     */
    lateinit var controlModeManager: ControlModeManager
    var handler: Handler? = null
    var fileDownloadHelper: FileDownloadHelper? = null
    var appDownloadHelper: AppDownloadHelper? = null
    /**
     * Its callbacks are set in onCreate before checkLogin is called, so the check's answer always
     * reaches checkLoginInfo.
     */
    val loginManager = MetaXLoginManager()
    var billingManager: BillingManager? = null
    lateinit var sjkjAd: SjkjAd
    /**
     * Sees every key first in dispatchKeyEvent; its onAdLandNeedShow opens the given url in a new
     * tab.
     */
    lateinit var mmaManager: MMAManager

    /* a sync conflict the account page was told of, and the one waiting to be told */
    var shownSyncConflict = false
    var penddingSyncConflict = ""

    /**
     * Each repository is a getInstance over a dao of the single AppDatabase, all set in onCreate
     * before the sign-in callbacks and initDefaultUA that use them.
     */
    lateinit var collectRepository: CollectRepository
    var historyRepository: HistoryRepository? = null
    var noAccessRepository: NoAccessRepository? = null
    lateinit var webScaleRepository: WebScaleRepository
    lateinit var uaMappingRepository: UAMappingRepository
    lateinit var userSelectUARepository: UserSelectUARepository

    lateinit var uaPop: UApop
    lateinit var toolbarFunctionsPop: ToolbarFunctionsPop
    lateinit var scalePop: ScalePop
    lateinit var noAccessPop: NoAccessPop

    /**
     * Tab order as listed; currentIndex finds the current tab with indexOf, so a current tab
     * missing from the list gives -1.
     */
    val webTabs = ArrayList<WebTab>()

    /**
     * Renames the generated getter on the JVM so it does not clash with the explicit
     * getCurrentWebTab() below, which has the same signature.
     */
    @get:JvmName("currentWebTabField")
    lateinit var currentWebTab: WebTab
    lateinit var currentFragment: WebFragment
    var maxTab = 0
    var loadCurrentWebTabOk = false
    var closeAddTab = false
    /**
     * True only between onResume and onPause.
     */
    var isResume = false

    /* the dr analytics' device facts; its events wait for them */
    private lateinit var eventInfo: Job

    /**
     * Registered as the default-network callback in onCreate and unregistered in onDestroy; the
     * callbacks arrive off the main thread, so runOnUiThread moves the dialog calls onto it.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            runOnUiThread { DisconnectedDialog.dismiss(this@MainActivity) }
        }

        override fun onLost(network: Network) {
            runOnUiThread { DisconnectedDialog.show(this@MainActivity) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        binding = MainAtyBinding().also { it.initViewBinding(this) }
        sjkjAd = SjkjAd(this)
        mmaManager = MMAManager(this).apply {
            onBootAdClose = { binding.brandLogo.visibility = View.GONE }
            onAdLandNeedShow = { url -> tabHelper?.newTab(url) }
        }
        binding.backToHome.setOnClickListener { ViewHelper.loadHomeUrl(this) }
        handler = Handler(Looper.getMainLooper())
        // launchType is "DeepLink" when the starting intent carries data and "Launcher" otherwise.
        tracker = TrackerBuilder().context(this).appId(packageName).buildType("release").eventType("OpenInet")
            .productVersion(ViewHelper.getAppName()).appSource(AppInfo.projectName).osVersion(Build.VERSION.RELEASE)
            .sdkVersion(Build.VERSION.SDK_INT).projectName(AppInfo.projectName).projectTag(projectTag).deviceType("TV")
            .socVendor(Build.HARDWARE).socModel(Build.MODEL).launchType(if (intent?.data == null) "Launcher" else "DeepLink")
            .dataProcessor(TrackDataProcessorImpl()).build()
        // Sent on every onCreate, so a recreated activity reports another launch.
        tracker?.sendLimitVarDuidEvent(null, "APPLaunch")
        // init must come before checkUpgrade; the strings read here from this activity's resources
        // become the texts UpgradeDialog shows through UpgradeHelper.config.
        UpgradeHelper.init(UpgradeBuilder().tracker(tracker).packageName(packageName)
            .langTitleUpdate(getString(R.string.upgrade_title_update)).langTitleGotNew(getString(R.string.upgrade_title_got_new))
            .langBtnUpdateNow(getString(R.string.upgrade_update_now)).langBtnUpdateLater(getString(R.string.upgrade_update_later))
            .langBtnInstall(getString(R.string.upgrade_install)).langBtnExit(getString(R.string.upgrade_exit))
            .langTitleVersion(getString(R.string.upgrade_version)).langTitleSize(getString(R.string.upgrade_size)))
        UpgradeHelper.checkUpgrade(this)
        // The connection opened here is closed in onDestroy.
        billingManager = BillingManager(this).apply { startConnect() }
        // the home screen: the recommendation channel (its first run schedules the polling) and Watch Next
        WorkManager.getInstance(this).enqueue(listOf(OneTimeWorkRequest.from(TvMediaSynchronizer::class.java),
            OneTimeWorkRequest.from(OBWatchNextManager::class.java)))
        // The system WebView's default user-agent string, kept in ViewHelper for later use.
        ViewHelper.defaultUserAgent = WebSettings.getDefaultUserAgent(this)
        val database = AppDatabase.getInstance(this)
        collectRepository = CollectRepository.getInstance(database.collectWebDao)
        historyRepository = HistoryRepository.getInstance(database.historyDao)
        noAccessRepository = NoAccessRepository.getInstance(database.noAccessDao)
        webScaleRepository = WebScaleRepository.getInstance(database.webScaleDao)
        uaMappingRepository = UAMappingRepository.getInstance(database.getUAMappingDao())
        userSelectUARepository = UserSelectUARepository.getInstance(database.userSelectUADao)
        // a sign-out at the check uploads the bookmarks and blocked sites: after the repositories
        loginManager.onLoginMetaXSuccess = { info, result ->
            MetaXMMCache.loginInfo = info
            MetaXMMCache.loginResult = result.data
            MetaXMMCache.headers["token"] = result.data?.token ?: ""
            MetaXMMCache.saveData(this)
        }
        // checkLoginInfo clears the saved login result when the answer's code is 401.
        loginManager.onCheckLoginMetaXSuccess = { _, result -> checkLoginInfo(result) }
        loginManager.checkLogin(this)
        // the first start seeds the user agents in the background, then posts their version
        LiveEventBus.get("uaVersion", Int::class.java).observe(this) { initDefaultUA() }
        // Runs once now and again on each "uaVersion" post; every run launches its own IO
        // coroutine.
        initDefaultUA()
        // Runs on MainScope's main dispatcher, and only after uaMappingRepository has been set
        // above.
        launch { initCustomKeyConfig(uaMappingRepository) }
        // Device facts are gathered before the stored local events are sent; onEvent joins this
        // job, so no event goes out before both steps finish.
        eventInfo = launch(Dispatchers.IO) {
            MPInfoTools.initEventInfo(this@MainActivity)
            EventManager.sendLocalOBEvent(this@MainActivity)
        }
        // Queued behind eventInfo like every onEvent call.
        onEvent(MPEvents.APP_Home_Launch)

        // The activity is passed as the IControlManger, whose getTouchView, getWebView and
        // isNoAccessMode below the manager queries.
        controlModeManager = ControlModeManager(this, binding.content, this)
        ToolbarHelper.initToolbar(binding.toolbar)
        // Removed again in onDestroy; without that the toolbar callback would stay attached to the
        // shared incognitoMode.
        incognitoMode.addOnPropertyChangedCallback(binding.toolbar.callback)
        fileDownloadHelper = FileDownloadHelper(this) {}
        appDownloadHelper = AppDownloadHelper(this)
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(networkCallback)

        tabHelper = TabHelper(this).also { it.openGdprTab = it::openGdpr }
        val deepLink = DeepLink.handle(this, intent)
        // commitNow attaches the WebFragment synchronously, so it is in place before the home url
        // loads on the next line.
        supportFragmentManager.beginTransaction().add(R.id.content, WebFragment()).commitNow()
        // When DeepLink.handle returns true, the home page is not loaded.
        if (!deepLink) ViewHelper.loadHomeUrl(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also handed to the login manager.
        loginManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Unlike onCreate, a false result here loads no home page, so the current page stays.
        DeepLink.handle(this, intent)
    }

    private fun onEvent(event: MPEvents) {
        // Each event gets its own IO coroutine on MainScope; cancel() in onDestroy drops any still
        // waiting on eventInfo.
        launch(Dispatchers.IO) {
            eventInfo.join()
            EventManager.onEvent(this@MainActivity, event)
        }
    }

    private fun initDefaultUA() {
        launch(Dispatchers.IO) {
            UAHelper.initDefaultUA(uaMappingRepository, userSelectUARepository)
        }
    }

    /**
     * The panels of the toolbar, made once the first tab exists.
     */
    fun initPop() {
        // noAccessPop is made last, so once it is initialised all four panels exist; later calls
        // return at once.
        if (::noAccessPop.isInitialized) return
        uaPop = UApop(this)
        toolbarFunctionsPop = ToolbarFunctionsPop(this).also { it.updateAdblockRules() }
        scalePop = ScalePop(this)
        noAccessPop = NoAccessPop(this)
    }

    /**
     * The loading animation shows while the current tab loads.
     */
    fun bindLoadingIcon() {
        // process is a load percentage: 40 shows the loading image, 100 hides it and also hides
        // the brand logo.
        binding.loadingImage.visibility = if (currentWebTab.process.get() < 100) View.VISIBLE else View.GONE
        if (currentWebTab.process.get() == 100) binding.brandLogo.visibility = View.GONE
    }

    /**
     * Throws UninitializedPropertyAccessException until a tab has been made current; callers can
     * check currentWebTabIsInit first.
     */
    fun getCurrentWebTab(): WebTab = currentWebTab

    fun currentWebTabIsInit(): Boolean = ::currentWebTab.isInitialized

    /**
     * -1 both before any tab is current and when the current tab is not in webTabs.
     */
    fun currentIndex(): Int = if (currentWebTabIsInit()) webTabs.indexOf(currentWebTab) else -1

    /**
     * Null before any tab is current, so currentUrl and currentUA are null then too.
     */
    fun currentWebView(): MyWebView? = if (currentWebTabIsInit()) currentWebTab.webView else null

    fun currentUrl(): String? = currentWebView()?.url

    fun currentUA(): String? = currentWebView()?.settings?.userAgentString

    /**
     * A user agent set from the url (fromUrl) is kept by the tab.
     */
    fun setCurrentUA(ua: String?, fromUrl: Boolean = false) {
        // With no web view nothing changes; a plain call with fromUrl left false clears the tab's
        // keep flag.
        currentWebView()?.let {
            it.settings.userAgentString = ua
            it.uaKeep = fromUrl
        }
    }

    /**
     * False when there is no current web view.
     */
    fun currentUAKeep(): Boolean = currentWebView()?.uaKeep ?: false

    fun isVirtualMouseMode(): Boolean = controlModeManager.controlType == VIRTUAL_MOUSE_MODE

    fun webViewRequestfocus() {
        // The control mode is refreshed before the web view takes focus.
        controlModeManager.updateControl()
        controlModeManager.webViewFocus(true)
    }

    /**
     * An account answer that says the sign-in has expired signs the app out.
     */
    fun checkLoginInfo(result: MetaXDataParent<String>?) {
        // Only code 401 clears the login; a null answer or any other code leaves it, and the
        // change is saved at once.
        if (result?.code == 401) {
            MetaXMMCache.loginResult = null
            MetaXMMCache.saveData(this)
        }
    }

    /**
     * Both IControlManger views are the current web view, or null before any tab exists.
     */
    override fun getTouchView(): View? = currentWebView()

    override fun getWebView(): MyWebView? = currentWebView()

    /**
     * No-access mode is read from whether the no-access view is visible.
     */
    override fun isNoAccessMode(): Boolean = binding.noAccessView.visibility == View.VISIBLE

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Any key the ad manager returns true for goes no further.
        if (mmaManager.dispatchKeyEvent(event)) return true
        // Before any tab exists, keys take the default dispatch.
        if (!currentWebTabIsInit()) return super.dispatchKeyEvent(event)
        when (event.keyCode) {
            // Play, pause and play/pause go to handleCustomKeyEvent for both down and up, and its
            // result is returned.
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE ->
                return handleCustomKeyEvent(event, this, this)
        }
        // The toolbar toggles on key up only, but down is consumed too, so no half of the key
        // press reaches the page.
        if (isToolbarKey(event.keyCode)) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (binding.toolbar.visibility == View.VISIBLE) {
                    binding.toolbar.dismiss(false)
                } else if (enableShowToolbar(this)) {
                    binding.toolbar.showToolBar(true)
                }
            }
            return true
        }
        // The control mode manager only gets keys while the toolbar is hidden; with it shown, keys
        // fall through to default dispatch for the toolbar's views.
        if (binding.toolbar.visibility != View.VISIBLE && controlModeManager.dispatchKeyEvent(event)) {
            return true
        }
        // BACK or any key mapped to "back" acts on up; both actions are consumed.
        if (event.keyCode == KeyEvent.KEYCODE_BACK || matchKeyCode(event.keyCode, "back")) {
            if (event.action == KeyEvent.ACTION_UP) back()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun isToolbarKey(keyCode: Int) =
        keyCode == KeyEvent.KEYCODE_MENU || matchKeyCode(keyCode, "show_toolbar")

    /* BACK: the toolbar closes, else the page goes back, else the app ends. */
    private fun back() {
        val webView = currentWebView()
        when {
            binding.toolbar.visibility == View.VISIBLE -> binding.toolbar.dismiss(false)
            // On the no-access page, BACK loads the home page rather than going back in history.
            isNoAccessMode() -> ViewHelper.loadHomeUrl(this)
            webView != null && webView.canGoBack() -> webView.goBack()
            else -> exitOB(this)
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        onEvent(MPEvents.APP_Home_Show)
    }

    override fun onStart() {
        super.onStart()
        // Called on every start, not only the first.
        mmaManager.onStart(tracker?.limitSelect?.toString() ?: "")
    }

    override fun onPause() {
        super.onPause()
        mmaManager.onPause()
        isResume = false
        onEvent(MPEvents.APP_Home_Hide)
    }

    override fun onStop() {
        super.onStop()
        // The account cache is written each time the activity stops.
        MetaXMMCache.saveData(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        incognitoMode.removeOnPropertyChangedCallback(binding.toolbar.callback)
        UpgradeHelper.recycle()
        billingManager?.stopConnection()
        // Cancels MainScope, ending pending event and user-agent coroutines; it runs last, after
        // the callbacks are removed.
        cancel()
    }
}
