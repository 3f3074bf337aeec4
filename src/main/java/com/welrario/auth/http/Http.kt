/*
 * Wraps the account endpoints of AuthApi. Each call subscribes on the IO scheduler and delivers
 * its answer on the main thread. Each request gets a new HashMap copy of MetaXMMCache.headers, so
 * later changes to the cache do not touch a request already made. The two adblock calls subscribe
 * through the media ad observer with a nullable callback; the rest go through call, using the auth
 * package's alias of the billing observer.
 */
package com.welrario.auth.http

import android.annotation.SuppressLint
import com.welrario.adblock.MetaXAdblockRule
import com.welrario.auth.http.api.AuthApi
import com.welrario.auth.http.api.data.MetaXDataParent
import com.welrario.auth.http.api.data.MetaXDomain
import com.welrario.auth.http.api.data.MetaXLoginResult
import com.welrario.auth.http.api.data.MetaXUrl
import io.reactivex.Observable
import com.welrario.cache.MetaXMMCache
import com.welrario.mediaad.http.ObServerExt
import com.welrario.openinet.util.OBUrl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The account server: calls carry the account headers (MetaXMMCache.headers); each answer comes
 * back on the main thread (the calls that take a nullable answer also hear of a failure, as null).
 */
class Http {

    companion object {

        /**
         * Built once, when the companion is first used; the "/" is added because Retrofit needs a
         * base url that ends in a slash.
         */
        val api: AuthApi = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(OBUrl.shortxServeApi + "/")
            .client(OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build())
            .build().create(AuthApi::class.java)

        /**
         * The Disposable returned by subscribe is dropped, so a caller cannot cancel the request;
         * it runs to its end.
         */
        @SuppressLint("CheckResult")
        fun getAdblockRules(callback: (MetaXDataParent<MetaXAdblockRule>?) -> Unit) {
            api.getAdblockRules(HashMap(MetaXMMCache.headers)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(ObServerExt { callback(it) })
        }

        @SuppressLint("CheckResult")
        fun addBlockSite(domains: List<MetaXDomain>, callback: (MetaXDataParent<String>?) -> Unit) {
            api.addBlockSite(HashMap(MetaXMMCache.headers), domains).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(ObServerExt { callback(it) })
        }

        /**
         * The same threading as the adblock calls, but the callback's type T is not nullable.
         */
        private fun <T> call(observable: Observable<T>, callback: (T) -> Unit) {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(com.welrario.auth.http.ObServerExt { callback(it) })
        }

        fun reLogin(callback: (MetaXDataParent<String>) -> Unit) = call(api.reLogin(HashMap(MetaXMMCache.headers)), callback)

        fun authLogout(callback: (MetaXDataParent<String>) -> Unit) = call(api.authLogout(HashMap(MetaXMMCache.headers)), callback)

        /**
         * enable goes out as the "enable" query parameter, and the answer carries a
         * MetaXLoginResult.
         */
        fun uploadSwtichBookmark(enable: Int, callback: (MetaXDataParent<MetaXLoginResult>) -> Unit) =
            call(api.uploadSwtichBookmark(HashMap(MetaXMMCache.headers), enable), callback)

        fun uploadSwtichBlockSite(enable: Int, callback: (MetaXDataParent<MetaXLoginResult>) -> Unit) =
            call(api.uploadSwtichBlockSite(HashMap(MetaXMMCache.headers), enable), callback)

        fun updateBookmark(urls: List<MetaXUrl>, callback: (MetaXDataParent<String>) -> Unit) =
            call(api.updateBookmark(HashMap(MetaXMMCache.headers), urls), callback)

        fun updateBlockSite(domains: List<MetaXDomain>, callback: (MetaXDataParent<String>) -> Unit) =
            call(api.updateBlockSite(HashMap(MetaXMMCache.headers), domains), callback)
    }
}
