/*
 * Defines JS ad actions, each with a fixed integer code from 0 to 2.
 */
package com.welrario.openinet.api

class JsContant {
    enum class JsAdAction(val code: Int) {
        JSADSTART(0),
        JSADHIDE(1),
        JSADSTOP(2)
    }
}
