/*
 * Holds the address from OBUrl.recommendationUrl in a companion object, so it can be read without
 * an instance.
 */
package com.welrario.openinet.ui.widget.bulletinboard.api

import com.welrario.openinet.util.OBUrl

interface BulletinApi {
    companion object {
        val URL = OBUrl.recommendationUrl
    }
}
