package com.welrario.auth.http.api

import com.welrario.adblock.MetaXAdblockRule
import com.welrario.auth.http.api.data.MetaXDataParent
import com.welrario.auth.http.api.data.MetaXDomain
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface AuthApi {

    @GET("api/adblock/rules")
    fun getAdblockRules(@HeaderMap headers: Map<String, String>): Observable<MetaXDataParent<MetaXAdblockRule>>

    @POST("api/account/blockSite/add")
    fun addBlockSite(@HeaderMap headers: Map<String, String>, @Body domains: List<MetaXDomain>): Observable<MetaXDataParent<String>>
}
