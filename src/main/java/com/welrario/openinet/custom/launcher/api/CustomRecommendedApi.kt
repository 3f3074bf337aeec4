/*
 * Declares the Retrofit call for the launcher feed: one GET whose answer arrives as an RxJava
 * Observable of the wrapped server data.
 */
package com.welrario.openinet.custom.launcher.api

import com.welrario.openinet.custom.launcher.entity.CustomRecommendedDataParent
import com.welrario.openinet.custom.launcher.entity.CustomServerData
import com.welrario.openinet.util.OBUrl
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * The launcher feed.
 */
interface CustomRecommendedApi {
    @GET("api/launcher/recommended")
    fun getRecommendedData(): Observable<CustomRecommendedDataParent<CustomServerData>>

    companion object {
        // Read afresh on each access; the trailing slash makes the relative path
        // api/launcher/recommended resolve beneath the service root.
        val url get() = OBUrl.shortxServeApi + "/"
    }
}
