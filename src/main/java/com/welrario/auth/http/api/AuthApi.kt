/*
 * Retrofit description of the account server. Every path is relative to the base url set in Http,
 * every call takes its headers as a map, and every answer comes as an Observable of
 * MetaXDataParent. Only the adblock rules use GET; the others use POST. The list endpoints send
 * their list as the JSON body, through the Gson converter that Http adds.
 */
package com.welrario.auth.http.api

import com.welrario.adblock.MetaXAdblockRule
import com.welrario.auth.http.api.data.MetaXDataParent
import com.welrario.auth.http.api.data.MetaXDomain
import com.welrario.auth.http.api.data.MetaXLoginResult
import com.welrario.auth.http.api.data.MetaXUrl
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthApi {

    @GET("api/adblock/rules")
    fun getAdblockRules(@HeaderMap headers: Map<String, String>): Observable<MetaXDataParent<MetaXAdblockRule>>

    @POST("api/account/blockSite/add")
    fun addBlockSite(@HeaderMap headers: Map<String, String>, @Body domains: List<MetaXDomain>): Observable<MetaXDataParent<String>>

    @POST("api/account/reLogin")
    fun reLogin(@HeaderMap headers: Map<String, String>): Observable<MetaXDataParent<String>>

    @POST("api/account/logout")
    fun authLogout(@HeaderMap headers: Map<String, String>): Observable<MetaXDataParent<String>>

    /**
     * The flag goes into the url's query string, so this POST has no body.
     */
    @POST("api/account/switch/bookmark")
    fun uploadSwtichBookmark(@HeaderMap headers: Map<String, String>, @Query("enable") enable: Int): Observable<MetaXDataParent<MetaXLoginResult>>

    @POST("api/account/switch/blockSite")
    fun uploadSwtichBlockSite(@HeaderMap headers: Map<String, String>, @Query("enable") enable: Int): Observable<MetaXDataParent<MetaXLoginResult>>

    @POST("api/account/bookmark/update")
    fun updateBookmark(@HeaderMap headers: Map<String, String>, @Body urls: List<MetaXUrl>): Observable<MetaXDataParent<String>>

    @POST("api/account/blockSite/update")
    fun updateBlockSite(@HeaderMap headers: Map<String, String>, @Body domains: List<MetaXDomain>): Observable<MetaXDataParent<String>>
}
