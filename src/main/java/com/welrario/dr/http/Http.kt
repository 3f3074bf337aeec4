/*
 * Keeps one shared OkHttp client and one Retrofit DrApi proxy built on it. postEvent sends an
 * OBEvent through that proxy on the IO scheduler and hands the String reply to the caller's lambda
 * through an ObServerExt observer.
 */
package com.welrario.dr.http

import android.annotation.SuppressLint
import com.welrario.dr.data.OBEvent
import com.welrario.dr.http.api.DrApi
import com.welrario.mediaad.http.ObServerExt
import com.welrario.openinet.util.BASE_SERVER_URL
import com.welrario.openinet.util.BD_EVENT_API
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class Http {

    companion object {

        /**
         * Every request made through api shares this client, so each connect, read and write gets
         * up to 30 seconds.
         */
        val client: OkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS).build()

        /**
         * Retrofit tries converter factories in the order they were added. The scalars one claims
         * String replies first, and the OBEvent body, which it cannot handle, falls through to
         * Gson as JSON.
         */
        val api = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(BASE_SERVER_URL)
            .client(client)
            .build().create(DrApi::class.java)

        /**
         * Posts the events as JSON to BD_EVENT_API; the callback gets the answer, or null when the post failed.
         */
        @SuppressLint("CheckResult")
        fun postEvent(event: OBEvent, callback: (String?) -> Unit) {
            api.postEvent(BD_EVENT_API, event).subscribeOn(Schedulers.io()).subscribe(ObServerExt {
                callback(it)
            })
        }
    }
}
