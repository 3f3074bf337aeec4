/*
 * Holds one shared OkHttp client and a Retrofit API built on top of it, both created once in the
 * companion object. logEvent forwards its arguments to MetaXApi.logEvent. It fills in defaults for
 * app version, device type and product. The request runs on the IO scheduler and is observed on
 * the Android main thread, where the result is handed to the caller's callback through
 * ObServerExt.
 */
package com.welrario.behaviour.http

import com.welrario.auth.http.ObServerExt
import com.welrario.behaviour.http.api.MetaXApi
import com.welrario.behaviour.http.api.data.MetaXDataParent
import com.welrario.openinet.ui.helper.ViewHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class Http {
    companion object {
        @JvmField
        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain: Interceptor.Chain ->
                val request: Request = chain.request()
                val newRequest = request.newBuilder().build()
                val response = chain.proceed(newRequest)
                // The body is buffered only for builds whose fourth app name part is "0".
                if (ViewHelper.getAppName().split(".")[3] == "0") {
                    if(response.isSuccessful){
                        val responseBody = response.body
                        if (responseBody != null) {
                            val source = responseBody.source()
                            // Reading from a clone leaves the buffered bytes in the source, so the
                            // response still reaches the converters with its body unread.
                            source.request(Long.MAX_VALUE) // Buffer the entire body.
                            val buffer = source.buffer
                            val charset: Charset = Charset.forName("utf-8")
                            buffer.clone().readString(charset)
                        }
                    }
                }
                response
            })
            .retryOnConnectionFailure(false)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        @JvmField
        val api: MetaXApi = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(MetaXApi.URL)
            .client(client)
            .build()
            .create(MetaXApi::class.java)

        /**
         * The API call takes os after dv, unlike this signature, so arguments are reordered when
         * forwarded.
         */
        fun logEvent(
            event_name: String,
            event_type: String,
            event_data: String,
            name: String,
            lang: String,
            pn: String,
            pt: String,
            du: String,
            os: String,
            av:String = ViewHelper.getAppName(),
            cp_name: String= "",
            dv: String = "android",
            product: String = "ShortX",
            callback: (MetaXDataParent<String>) -> Unit) = api.logEvent(
            event_name,
            event_type,
            event_data,
            name,
            lang,
            pn,
            pt,
            du,
            av,
            cp_name,
            dv,
            os,
            product,
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ObServerExt { callback(it) })

    }

}
