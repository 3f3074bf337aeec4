/*
 * Declares the Retrofit endpoint that posts a form field named param to api/google/playnext and
 * emits the parsed result as an Observable.
 */
package com.welrario.ob.http.api

import com.welrario.openinet.watchnext.http.api.data.OBDataParentNoNeedDecode
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WatchNextApi {

    @FormUrlEncoded
    @POST("api/google/playnext")
    fun getWatchNext(@Field("param") param: String): Observable<OBDataParentNoNeedDecode>
}
