/*
 * Fetches recommendation data from the server in the background and hands the result, or null, to
 * a callback. The companion's OkHttp client copies every entry of the shared MetaXMMCache.headers
 * map onto each outgoing request, so getCustomRecommendedData fills that map before it subscribes
 * to the request. Gson parses responses into a CustomRecommendedDataParent wrapper. MyObservable
 * turns both success and error into one nullable callback.
 */
package com.welrario.openinet.custom.launcher

import android.content.Context

import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.custom.launcher.api.CustomRecommendedApi
import com.welrario.openinet.custom.launcher.entity.CustomRecommendedDataParent
import com.welrario.openinet.custom.launcher.entity.CustomServerData

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class CustomRecommendHttp {
    companion object {

        /**
         * The interceptor reads the headers map when each request is sent, not when the client is
         * built, so headers set later by getCustomRecommendedData still reach the call. Connection
         * retries are off, so a failed connect goes straight to onError, and each phase times out
         * after 30 seconds.
         */
        private val client = OkHttpClient().newBuilder()
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                                for (entry in MetaXMMCache.headers.entries) {
                                    builder.addHeader(entry.key, entry.value)
                                }
                                chain.proceed(builder.build())
            }
            .retryOnConnectionFailure(false)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        /**
         * Built once, when the companion is first accessed, and shared by every call.
         */
        val api = Retrofit.Builder()
            .baseUrl(CustomRecommendedApi.url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(client)
            .build()
            .create(CustomRecommendedApi::class.java)

        fun getCustomRecommendedData(activity: Context, call: (CustomServerData?) -> Unit) {
            // Clearing first drops headers left by an earlier call, so the request carries only
            // the set below.
            MetaXMMCache.headers.clear()
            MetaXMMCache.headers.put("product", "ShortX")
            // Uses an empty string when no value is stored under "UUID" in the "UUID" preferences.
            MetaXMMCache.headers.put("duid", (activity.getSharedPreferences("UUID", Context.MODE_PRIVATE).getString("UUID", null) ?: ""))
            // Language code of the first configured locale, for example "en".
            MetaXMMCache.headers.put("lang", activity.resources.configuration.locales[0].language)
            MetaXMMCache.headers.put("os", "android")
            MetaXMMCache.headers.put("version", "1.0.8.0")
            MetaXMMCache.headers.put("secret", "YOUR_SECRET")
            MetaXMMCache.headers.put("pn", "Google")
            MetaXMMCache.headers.put("pt", com.welrario.openinet.custom.getProjectTag() ?: "")

            // Subscription, observation and disposal all run on the io scheduler, so the callback
            // runs on a background thread rather than the main thread.
            api.getRecommendedData()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(MyObservable<CustomRecommendedDataParent<CustomServerData>> {
                    // Passes only the wrapper's data field, which may itself be null.
                    call(it?.data)
                })
        }

        /**
         * onNext forwards the value and onError forwards null. Subscription and completion are
         * ignored, so for a single response the callback runs once.
         */
        class MyObservable<T>(var result: (T?) -> Unit) : Observer<T> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: T) {
                result(t)
            }

            override fun onError(e: Throwable) {
                result(null)
            }

            override fun onComplete() {}
        }
    }
}
