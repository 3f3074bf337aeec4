/*
 * Retrofit endpoint that POSTs one OBEvent body to a URL given per call and emits the reply as a
 * String.
 */
package com.welrario.dr.http.api

import com.welrario.dr.data.OBEvent
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface DrApi {

    @POST
    fun postEvent(@Url url: String, @Body event: OBEvent): Observable<String>
}
