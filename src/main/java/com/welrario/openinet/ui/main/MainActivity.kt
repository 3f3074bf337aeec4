package com.welrario.openinet.ui.main

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.store.database.dao.AppDatabase
import com.welrario.openinet.store.database.dao.collect.CollectRepository
import com.welrario.openinet.store.database.dao.history.HistoryRepository
import com.welrario.openinet.store.database.dao.noaccess.NoAccessRepository
import com.welrario.openinet.store.database.dao.scale.WebScaleRepository
import com.welrario.openinet.store.database.dao.ua.UAMappingRepository
import com.welrario.openinet.store.database.dao.ua.UserSelectUARepository
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.store.entity.WebTab
import com.welrario.openinet.ui.widget.MyWebView
import com.welrario.shortx.web.g.R
import com.welrario.usage.ITracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The program's start: sets the main layout and joins the app's parts.
 */
class MainActivity : FragmentActivity(), CoroutineScope by MainScope() {

    var tracker: ITracker? = null

    lateinit var collectRepository: CollectRepository
    var historyRepository: HistoryRepository? = null
    var noAccessRepository: NoAccessRepository? = null
    lateinit var webScaleRepository: WebScaleRepository
    lateinit var uaMappingRepository: UAMappingRepository
    lateinit var userSelectUARepository: UserSelectUARepository

    @get:JvmName("currentWebTabField")
    lateinit var currentWebTab: WebTab

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val database = AppDatabase.getInstance(this)
        collectRepository = CollectRepository.getInstance(database.collectWebDao)
        historyRepository = HistoryRepository.getInstance(database.historyDao)
        noAccessRepository = NoAccessRepository.getInstance(database.noAccessDao)
        webScaleRepository = WebScaleRepository.getInstance(database.webScaleDao)
        uaMappingRepository = UAMappingRepository.getInstance(database.getUAMappingDao())
        userSelectUARepository = UserSelectUARepository.getInstance(database.userSelectUADao)
        // the first start seeds the user agents in the background, then posts their version
        LiveEventBus.get("uaVersion", Int::class.java).observe(this) { initDefaultUA() }
        initDefaultUA()
    }

    private fun initDefaultUA() {
        launch(Dispatchers.IO) {
            UAHelper.initDefaultUA(uaMappingRepository, userSelectUARepository)
        }
    }

    fun getCurrentWebTab(): WebTab = currentWebTab

    fun currentWebTabIsInit(): Boolean = ::currentWebTab.isInitialized

    fun currentWebView(): MyWebView? = if (currentWebTabIsInit()) currentWebTab.webView else null

    fun currentUA(): String? = currentWebView()?.settings?.userAgentString

    /**
     * A user agent set from the url (fromUrl) is kept by the tab.
     */
    fun setCurrentUA(ua: String?, fromUrl: Boolean = false) {
        currentWebView()?.let {
            it.settings.userAgentString = ua
            it.uaKeep = fromUrl
        }
    }

    fun currentUAKeep(): Boolean = currentWebView()?.uaKeep ?: false

    override fun onStop() {
        super.onStop()
        MetaXMMCache.saveData(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
