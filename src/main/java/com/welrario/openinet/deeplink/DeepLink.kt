package com.welrario.openinet.deeplink

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welrario.behaviour.MetaXBehaviourManager
import com.welrario.openinet.store.entity.DeepLinkEntity
import com.welrario.openinet.ui.main.MainActivity

/**
 * Links into the browser: welrario://URL, welrario://{"type":..,"url":..,"key":..} or an array of
 * such objects (the first is the page, the second its fallback), as the Watch Next row and the
 * launcher build them.
 */
object DeepLink {
    const val SCHEME = "welrario://"

    /* Set while a link waits for its tab; the tab runs it once it exists. */
    var loadDeeplinkTab: (() -> Unit)? = null
    var loadBulletinBoardData: (() -> Unit)? = null

    /**
     * The link's entities; empty when the text is no link.
     */
    fun parse(link: String?): List<DeepLinkEntity> {
        if (link == null || !link.startsWith(SCHEME)) return emptyList()
        val data = link.substring(SCHEME.length)
        return try {
            when {
                data.startsWith("{") -> listOf(Gson().fromJson(data, DeepLinkEntity::class.java))
                // Each array element becomes one entity, in order; the first is the page and the
                // second its fallback.
                data.startsWith("[") -> JsonParser.parseString(data).asJsonArray.map { Gson().fromJson(it, DeepLinkEntity::class.java) }
                else -> listOf(DeepLinkEntity().apply { url = data })
            }
        } catch (e: Exception) {
            // Malformed JSON, or something after '[' that is not an array, gives an empty list
            // rather than an error.
            emptyList()
        }
    }

    /**
     * Opens the intent's link: in the first tab while it is still being made, else in a new tab.
     * False when the intent carries no link.
     */
    fun handle(activity: MainActivity, intent: Intent?): Boolean {
        val entities = parse(intent?.dataString)
        // The first entity with a non-empty url wins. If there is none, the method returns false
        // and nothing is logged or loaded.
        val url = entities.firstOrNull { !it.url.isNullOrEmpty() }?.url ?: return false
        // dataString cannot be null here, because parse found a link in it.
        MetaXBehaviourManager.logEventDeepLink(activity, intent?.dataString?.substring(SCHEME.length), url, "deepLink")
        // Once the tab is set up the link opens a new tab. Otherwise the load waits in
        // loadDeeplinkTab.
        if (activity.currentWebTabIsInit()) {
            activity.tabHelper?.newTab(url)
        } else {
            // Clears itself before loading, so it runs at most once. A later link replaces an
            // earlier one that is still waiting.
            loadDeeplinkTab = {
                loadDeeplinkTab = null
                activity.currentWebView()?.loadUrl(url)
            }
        }
        return true
    }
}
