/*
 * Sends billing requests through one shared OkHttp client and hands the parsed ShortxData replies
 * to callbacks on the Android main thread. The companion object builds its parts in order: first
 * the trust manager, then the client whose TLS setup uses it, then the Retrofit builder on that
 * client, and last the BillingApi instance that both public calls use. Each call runs its request
 * on the io scheduler and observes on the main thread. It wraps its callback in ObServerExt, so a
 * failed request is only printed and the callback is not invoked.
 */
package com.welrario.openinet.billing

import com.welrario.openinet.util.OBUrl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class Http {
    companion object {
        // Platform default trust manager
        private val trust: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                init(null as KeyStore?)
                // first() throws if no X509TrustManager exists, which would fail initialisation of
                // the whole companion object.
                trustManagers.filterIsInstance<X509TrustManager>().first()
            }

        private fun getSslSocketFactory(): SSLSocketFactory? {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf(trust), SecureRandom())
            val sslSocketFactory = sslContext.socketFactory
            return sslSocketFactory
        }

        // Buffers the whole body of successful responses
        private val client = OkHttpClient().newBuilder().addInterceptor {
            val original = it.proceed(it.request())
            if (original.isSuccessful) {
                val source = original.body!!.source()
                // Requesting Long.MAX_VALUE bytes reads the source to the end of the body, so a
                // successful payload is fully buffered before Retrofit sees it. Unsuccessful
                // responses pass through unread.
                source.request(Long.MAX_VALUE)
            }
            original
        }.apply {
            val sslSocketFactory = getSslSocketFactory()
            if (sslSocketFactory != null) {
                sslSocketFactory(sslSocketFactory, trust)
            }
        }.retryOnConnectionFailure(true)
            .connectTimeout(1 * 60, TimeUnit.SECONDS)
            .readTimeout(1 * 60, TimeUnit.SECONDS)
            .writeTimeout(1 * 60, TimeUnit.SECONDS)
            .build()

        /**
         * Scalars is registered before Gson, so String bodies are converted by it, and other types
         * such as ShortxData fall through to Gson.
         */
        private val builder = Retrofit.Builder().addCallAdapterFactory(
            RxJava2CallAdapterFactory.create()
        ).addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)

        /**
         * Retrofit's build throws if the base URL path does not end with a slash.
         */
        private val api = builder.baseUrl(OBUrl.shortxServeApi).client(client).build()
            .create(BillingApi::class.java)

        fun googlePlayNotify(purchase: String, callback: (ShortxData<String>) -> Unit) {
            val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
            // The purchase string is sent verbatim as the body, so callers must pass JSON that is
            // already serialized.
            val body = purchase.toRequestBody(MEDIA_TYPE_JSON)
            api.googlePlayNotify(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ObServerExt {
                    callback(it)
                })
        }

        fun googlePlayAuth(idToken: String, callback: (ShortxData<GoogleAccount>) -> Unit) {
            // The token goes to googleVerifier unchanged, and the reply's result field is parsed
            // as a GoogleAccount.
            api.googleVerifier(idToken).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ObServerExt {
                    callback(it)
                })
        }
    }
}
