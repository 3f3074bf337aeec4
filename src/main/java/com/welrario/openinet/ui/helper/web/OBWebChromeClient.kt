package com.welrario.openinet.ui.helper.web

import android.webkit.WebChromeClient

/**
 * The chrome client of the tabs' web views.
 */
class OBWebChromeClient : WebChromeClient()
