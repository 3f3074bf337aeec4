/*
 * Builds one shared OkHttpClient and a Retrofit WatchNextApi in a companion object, so every
 * getWatchNext call reuses the same client, timeouts and interceptor. The interceptor reads each
 * successful response body without using it up, and Retrofit then decodes that body against
 * OBUrl.recommendationUrl. getWatchNext sends the form POST on an IO thread and hands the decoded
 * OBDataParentNoNeedDecode to the callback on the Android main thread.
 */
package com.welrario.ob.http

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.welrario.ob.http.api.WatchNextApi
import com.welrario.openinet.util.OBUrl
import com.welrario.openinet.watchnext.http.api.data.OBDataParentNoNeedDecode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class Http {

    companion object {

        val client: OkHttpClient

        /**
         * Companion members initialize in textual order, so this block sets client before the
         * watchNextApi initializer reads it.
         */
        init {
            // Failed connections are not retried, and connect, read and write each time out after
            // 30 seconds.
            client = OkHttpClient().newBuilder()
                .addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val request = chain.request()
                        val response = chain.proceed(request)
                        // isSuccessful covers codes 200 to 299; other responses pass through with
                        // their bodies untouched.
                        if (response.isSuccessful){
                            // Read a copy of the body so the caller can still consume it
                            response.body?.let { body ->
                                val source = body.source()
                                // request(Long.MAX_VALUE) loads the whole body into the source
                                // buffer; reading the clone leaves those bytes in place for
                                // Retrofit's converter.
                                source.request(Long.MAX_VALUE)
                                val buffer = source.buffer.clone()
                                val s = buffer.readString(Charset.forName("utf-8"))
                                if (s.contains("previewImg")){
                                    Gson().fromJson(s, OBDataParentNoNeedDecode::class.java)
                                }
                            }
                        }
                        return response
                    }

                })
                .retryOnConnectionFailure(false)
                .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS).build()
        }

        /**
         * Scalars is registered first, so String and primitive types use it and every other type
         * falls to Gson; relative paths in WatchNextApi resolve against OBUrl.recommendationUrl,
         * which Retrofit requires to end in a slash.
         */
        val watchNextApi = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(OBUrl.recommendationUrl)
            .client(client)
            .build().create(WatchNextApi::class.java)

        @SuppressLint("CheckResult")
        fun getWatchNext(param: String, callback: (obParentData: OBDataParentNoNeedDecode) -> Unit) {
            // Work runs on an IO thread and results are observed on the main thread through
            // ObServerExt.
            watchNextApi.getWatchNext(param).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(ObServerExt {
                callback(it)
            })
        }

    }


}
