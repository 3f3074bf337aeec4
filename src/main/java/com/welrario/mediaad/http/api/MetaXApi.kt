/*
 * Retrofit interface for the policy server. Each method posts form-encoded fields to a path
 * relative to URL and returns an RxJava Observable that emits the converted reply.
 */
package com.welrario.mediaad.http.api

import com.welrario.mediaad.http.api.data.MetaXDataParent
import com.welrario.openinet.watchnext.http.api.data.OBDataParent
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MetaXApi {

    /**
     * Sends du, pn, pt, av, sdkv and product as form fields, and Gson parses the reply into
     * OBDataParent wrapping MetaXAdPolicy.
     */
    @POST("newAdPolicy")
    @FormUrlEncoded
    fun getAdPolicy(@Field("du") du: String,
                    @Field("pn") pn: String,
                    @Field("pt") pt: String,
                    @Field("av") av: String,
                    @Field("sdkv") sdkv: String,
                    @Field("product") product: String,
    ): Observable<OBDataParent<MetaXAdPolicy>>

    /**
     * Posts the event fields to the same newAdPolicy path as getAdPolicy, and its reply is parsed
     * as MetaXDataParent holding a String.
     */
    @POST("newAdPolicy")
    @FormUrlEncoded
    fun logEvent(@Field("event_name") event_name: String,
                 @Field("event_type") event_type: String,
                 @Field("event_data") event_data: String,
                 @Field("name") name: String,
                 @Field("lang") lang: String,
                 @Field("pn") pn: String,
                 @Field("pt") pt: String,
                 @Field("du") du: String,
                 @Field("av") av: String,
                 @Field("cp_name") cp_name: String,
                 @Field("dv") dv: String,
                 @Field("os") os: String,
                 @Field("product") product: String): Observable<MetaXDataParent<String>>

    companion object{
        // Retrofit's baseUrl rejects a URL without a trailing slash, so the final "/" must stay
        // for relative paths like newAdPolicy to resolve.
        val URL = "https://policy-server.example/"
    }
}
