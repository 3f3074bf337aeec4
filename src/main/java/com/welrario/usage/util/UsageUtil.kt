/*
 * Aliases openinet's AES and endpoint constants and the upgrade Logger for this package.
 */
package com.welrario.usage.util

typealias AES = com.welrario.openinet.util.AES

internal typealias Logger = com.welrario.upgrade.util.Logger

const val BD_EVENTS_API = com.welrario.openinet.util.BD_EVENTS_API

const val POLICY_API = com.welrario.openinet.util.POLICY_API
