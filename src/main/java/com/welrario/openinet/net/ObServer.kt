package com.welrario.openinet.net

import com.welrario.openinet.store.entity.http.BaseEntity
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The recommendation service: the encrypted feed for the device the param describes.
 */
interface ObServer {
    /**
     * A form-encoded POST with one field, param. It is a suspend function, so it must be called
     * from a coroutine.
     */
    @FormUrlEncoded
    @POST("api/google/recommendation")
    suspend fun getRecommendations(@Field("param") param: String): BaseEntity?
}
