/*
 * Builds and classifies the app's own page URLs. isHome404 chooses between two schemes. When it is
 * set, pages live in the bundled asset home page and the page name sits in the #/ fragment.
 * Otherwise pages are paths under baseUrl, which depends on MetaXMMCache.isReleaseEnv. Page
 * helpers such as HISTORY_URL start from getSystemUrl and then fill in the query. The is* checks
 * compare a URL against the same two bases.
 */
package com.welrario.openinet.util

import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.ui.helper.ViewHelper

object OBUrl {
    const val homeLocal = "file:///android_asset/home/index.html"

    /**
     * These getters run on every read, so both URLs follow the current value of
     * MetaXMMCache.isReleaseEnv.
     */
    val recommendationUrl get() = if (MetaXMMCache.isReleaseEnv) "https://recommend.vendor-media.example/" else "https://videos.vendor-portal.example"
    val baseUrl get() = if (MetaXMMCache.isReleaseEnv) "https://home.vendor-start.example/" else  "https://videos.vendor-portal.example/?exitMode=app#/all"

    @JvmField
    var isHome404 = false
    /**
     * This and onHome404StateChange only assign isHome404; every URL built after the call uses the
     * new scheme.
     */
    fun setHome404(isHome404: Boolean) {
        this.isHome404 = isHome404

    }

    fun onHome404StateChange(isHome404: Boolean) {
        this.isHome404 = isHome404
    }

    /**
     * baseUrl must match exactly, so any added path or query makes the URL not count as home.
     */
    fun isHome(path: String): Boolean {
        return isLocalHomePage(path) || (path == baseUrl)
    }

    /**
     * True only for the asset home page with no page fragment. index.html and index.html#/ both
     * qualify, but index.html#/history splits into a second part "history" and is rejected.
     */
    fun isLocalHomePage(url: String): Boolean {
        var isExist = false
        if (url.contains("#/")) {
            val split = url.split("#/")
            if (split.size > 1 && split[1].isNotEmpty()) {
                isExist = true
            }

        }
        return url.startsWith(homeLocal) && !isExist
    }

    fun isSystemDoman(path: String): Boolean {
        return path.startsWith(homeLocal) || path.startsWith(baseUrl)
    }

    fun isSystemExcludeHome(path: String): Boolean {
        return !(ViewHelper.isHomeUrl(path)) && isSystemDoman(path)
    }

    /**
     * Example with path history and param a=1: when isHome404 is set, the result is the asset page
     * plus ?a=1#/history. Otherwise the format string becomes baseUrl%1$s?%2$s, which yields
     * baseUrl + history?a=1.
     */
    fun getSystemUrl(path: String = "", param: String = ""): String {
        return if (isHome404) {
            var param1 = ""
            if (param.isNotEmpty()) {
                param1 = String.format("?%s", param)
            }

            var path1 = ""
            if (path.isNotEmpty()) {
                path1 = String.format("#/%s", path)
            }
            String.format("${homeLocal}%s%s", param1, path1)
        } else {
            var param1 = ""
            var query = "";
            if (param.isNotEmpty()) {
                // Positional indices let path and query be left out independently, while both
                // arguments are always passed. The values go in as arguments, so a % inside them
                // is not read as a format code.
                param1 = "?%2\$s"
                query = param;
            }
            var path1 = ""
            var path2 = "";
            if (path.isNotEmpty()) {
                path1 = "%1\$s"
                path2 = path;
            }
            String.format("${baseUrl}${path1}${param1}", path2, query)
        }


    }

    fun HISTORY_URL(param: String): String {
        // With no arguments, getSystemUrl returns the bare asset page. So for param a=1 the 404
        // case gives index.html?a=1#/history and the other case gives baseUrl + history?a=1.
        return String.format(
            if (isHome404) getSystemUrl() + "?%s#/history" else baseUrl + "history?%s",
            param
        )
    }

    fun DOWNLOAD_URL(param: String): String {
        return String.format(
            if (isHome404) getSystemUrl() + "?%s#/download" else baseUrl + "download?%s",
            param
        )
    }

    fun BOOKMARK_URL(param: String): String {
        return String.format(
            if (isHome404) getSystemUrl() + "?%s#/bookmark" else baseUrl + "bookmark?%s",
            param
        )
    }

    fun NO_ACCESS_URL(param: String): String {
        return String.format(
            if (isHome404) getSystemUrl() + "?%s#/security" else baseUrl + "security?%s",
            param
        )
    }

    /**
     * An empty param still leaves the ?, giving baseUrl + search? or index.html?#/search.
     */
    fun SEARCH_URL(param: String = ""): String {
        return String.format(
            if (isHome404) getSystemUrl() + "?%s#/search" else baseUrl + "search?%s",
            param
        )
    }

    fun SETTING_URL(param: String = ""): String {
        return String.format(
            if (isHome404) getSystemUrl() + "?%s#/general" else baseUrl + "general?%s",
            param
        )
    }

    /**
     * The fixed type=bookmark comes first, and the caller's param is joined after an &.
     */
    fun BOOKMARK_MERGE_URL(param: String): String {
        return String.format(
            if (isHome404) getSystemUrl() + "?type=bookmark&%s#/syncmarge" else baseUrl + "syncmarge?type=bookmark&%s",
            param
        )
    }


    fun BLOCKSITE_MERGE_URL(param: String): String {
        return String.format(
            if (isHome404) getSystemUrl() + "?type=websites&%s#/syncmarge" else baseUrl + "syncmarge?type=websites&%s",
            param
        )
    }

    val shortxServeApi: String get() = "https://videos.vendor-portal.example"

}
