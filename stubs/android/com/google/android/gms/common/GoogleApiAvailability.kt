/*
 * Stand-in for Play services' GoogleApiAvailability (play-services-base): the host has Play
 * services, so the sign-in stand-in can run.
 */
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {
    /**
     * Never reports missing or outdated services.
     */
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}
