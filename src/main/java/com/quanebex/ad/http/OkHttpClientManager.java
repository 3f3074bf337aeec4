/*
 * Caches one OkHttpClient per OkHttpClient.Builder, so building again from the same builder
 * returns the stored client instead of a new one. buildOkHttpClient looks the builder up through
 * retrieveOkHttpClient and builds and stores a client only on a miss. Both hold the map's lock,
 * and the nested lock works because Java monitors are reentrant.
 */
package com.quanebex.ad.http;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

public class OkHttpClientManager {
    public static OkHttpClientManager mInstance;
    public Map<OkHttpClient.Builder, OkHttpClient> mOkHttpClientCache;

    public OkHttpClientManager() {
        mOkHttpClientCache = new HashMap<>();
    }

    public static OkHttpClientManager getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpClientManager();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient buildOkHttpClient(OkHttpClient.Builder builder) {
        synchronized (mOkHttpClientCache) {
            OkHttpClient okHttpClient = retrieveOkHttpClient(builder);
            if (okHttpClient == null) {
                okHttpClient = builder.build();
                mOkHttpClientCache.put(builder, okHttpClient);
            }
            return okHttpClient;
        }
    }

    public final OkHttpClient retrieveOkHttpClient(OkHttpClient.Builder builder){
        synchronized (mOkHttpClientCache){
            try {
                Set<Map.Entry<OkHttpClient.Builder, OkHttpClient>> entrys = mOkHttpClientCache.entrySet();
                for (Map.Entry<OkHttpClient.Builder, OkHttpClient> entry : entrys){
                    // Keys are matched with equals by a linear scan of the entries.
                    if (entry.getKey().equals(builder)){
                        return entry.getValue();
                    }
                }
            }catch (Exception e){
                // Any exception during the scan counts as a miss, so buildOkHttpClient then builds
                // and caches a new client.
                return null;
            }
        }
        return null;
    }
}
