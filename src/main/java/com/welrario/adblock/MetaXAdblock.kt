package com.welrario.adblock

import android.content.Context
import android.net.Uri
import com.welrario.cache.MetaXMMCache

/**
 * Tells a web view which URLs to block: those whose host is a domain of the cached adblock
 * rules, or one of its subdomains.
 */
class MetaXAdblock(val context: Context) {

    fun isInterceptUrl(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        // Only whole labels match: the rule ads.com blocks x.ads.com but not badads.com. Without
        // cached rules, or with no host, nothing is blocked.
        return MetaXMMCache.adblockRules?.domainList?.any { host == it || host.endsWith(".$it") } ?: false
    }
}
