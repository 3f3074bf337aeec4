/*
 * Declares Retrofit calls that report a Google Play purchase and check a sign-in credential, each
 * answered as ShortxData.
 */
package com.welrario.openinet.billing

import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

// 验证服务器URL
interface BillingApi {

    /**
     * The leading slash resolves both paths from the host root, dropping any path in the base URL.
     */
    @POST("/api/pay/googlePlayNotify")
    fun googlePlayNotify(@Body body: RequestBody): Observable<ShortxData<String>>

    @POST("/api/account/googleVerifier")
    fun googleVerifier(@Query("credential") idToken: String): Observable<ShortxData<GoogleAccount>>
}
