package com.welrario.upgrade.net

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The upgrade service: the version check, and the APK it names.
 */
interface ObServer {
    /**
     * Each call passes its full URL, so the version check and the APK may sit on different hosts.
     */
    @POST
    suspend fun jsonPostReturnString(@Url url: String, @Body json: String): String?

    @Streaming
    @GET
    suspend fun httpGet(@Url url: String): ResponseBody?
}
