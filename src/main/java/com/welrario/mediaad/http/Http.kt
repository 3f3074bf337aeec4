/*
 * Builds one shared OkHttp and Retrofit stack for the ad policy server and offers a callback-based
 * way to fetch the policy. A trust manager that hands every check to the platform default sets up
 * a TLS context. That context feeds the OkHttp client, which Retrofit uses to create MetaXApi.
 * getAdPolicy runs the request on IO threads and delivers the result on the main thread. It turns
 * each item's block_domains JSON array string into a set, then passes dataReal to the callback, or
 * null when the request fails.
 */
package com.welrario.mediaad.http

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.welrario.mediaad.http.api.MetaXAdPolicy
import com.welrario.mediaad.http.api.MetaXApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class Http {
    companion object{
        // Platform trust manager backed by the system's trusted CAs
        private val defaultTrust: X509TrustManager by lazy {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            // first() throws NoSuchElementException if the factory yields no X509TrustManager, so
            // the first use of defaultTrust would fail.
            factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        /**
         * Every check goes to defaultTrust, so a chain the system CAs reject fails here with the
         * same CertificateException.
         */
        val trust = object : X509TrustManager {

            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                defaultTrust.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                defaultTrust.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return defaultTrust.acceptedIssuers
            }
        }


        /**
         * Each call builds a new SSLContext; getInstance throws if the platform lacks TLS rather
         * than returning null.
         */
        fun getSslSocketFactory(): SSLSocketFactory? {
            // Install the trust manager into a TLS context
            val sslContext: SSLContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trust), SecureRandom())
            return sslContext.getSocketFactory()
        }
        /**
         * Built once when the companion is first used, so every request shares this client's
         * connection pool and timeouts.
         */
        private val client = run {

            val httpClient = OkHttpClient().newBuilder().addInterceptor(Interceptor {
                val request = it.request()
                val url = request.url
                val builder = request.newBuilder()

                val newRequest = builder.build()
                val start = System.currentTimeMillis()
                val response = it.proceed(newRequest)
                if (response.isSuccessful) {
                    response.body?.run {
                        val source = this.source()
                        source.request(java.lang.Long.MAX_VALUE)
                        val buffer = source.buffer.clone()
                        val charset = Charset.forName("utf-8")
                        val string = buffer.readString(charset)
                    }
                }


                return@Interceptor response
            })
            // The same trust object goes with the factory because OkHttp needs the
            // X509TrustManager that backs the socket factory to clean certificate chains.
            getSslSocketFactory()?.let {
                httpClient.sslSocketFactory(it, trust)
            }
            // With retries off, a failed connect reaches the observer's onError once; connect,
            // read and write each time out after 30 seconds.
            httpClient.retryOnConnectionFailure(false)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)

            return@run httpClient.build()
        }

        /**
         * Retrofit picks the first converter that accepts a type, so scalars handle plain String
         * or primitive bodies and Gson handles wrapper types such as OBDataParent.
         */
        private val api = run {
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(
                    GsonConverterFactory.create()
                )
                .baseUrl(
                    MetaXApi.URL
                )
                    .client(client)
                .build()

            return@run retrofit.create(MetaXApi::class.java)
        }
        @SuppressLint("CheckResult")
        fun getAdPolicy(du:String,pn:String,pt:String,av:String,sdkv:String,product:String, callback:(MetaXAdPolicy?) -> Unit) {
            // subscribeOn runs the network call on an IO thread; observeOn moves the callback and
            // the block_domains parsing onto the main thread.
            api.getAdPolicy(du,pn,pt,av,sdkv,product).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(ObServerExt{
                it?.convertData(MetaXAdPolicy::class.java)
                // Malformed JSON or a non-string element throws here. The catch stops the
                // remaining items but still lets the callback run with whatever was parsed.
                try {
                    // Items with null or empty block_domains keep their existing
                    // block_domains_list untouched.
                    it?.dataReal?.data?.list?.forEach{
                        if(it.block_domains?.isNotEmpty() == true)  {
                            // For example, "[\"a.com\",\"b.com\",\"a.com\"]" becomes the set
                            // {a.com, b.com}, so duplicates collapse.
                            val gson  = Gson().fromJson(it.block_domains,JsonArray::class.java)
                            it.block_domains_list = HashSet<String>()
                            gson.forEach { element ->
                                it.block_domains_list.add("${element.asString}")
                                }
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
                // Receives null when the request errored, because ObServerExt then passes null and
                // the safe call yields null.
                callback.invoke(it?.dataReal)
            })
        }
    }
}
