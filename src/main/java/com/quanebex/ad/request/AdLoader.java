/*
 * Entry point of the SDK: a lazily created singleton whose init sets up the shared app context,
 * user agent, ad database and ad cache, and whose requestAds hands the work to AdManager. init
 * must run first, because requestAds checks AppUtil's context and drops the request without it.
 */
package com.quanebex.ad.request;

import android.content.Context;

import com.quanebex.ad.manager.AdCacheManager;
import com.quanebex.ad.manager.AdManager;
import com.quanebex.ad.util.AppUtil;
import com.quanebex.ad.util.LogUtil;

public class AdLoader {

    private static final String TAG = "METAX-AdLoader";

    public static AdLoader mInstance;

    /**
     * The lock is taken only while mInstance is still null, and the second check stops two racing
     * threads from each creating an instance.
     */
    public static AdLoader getInstance() {
        if (mInstance == null) {
            synchronized (AdLoader.class) {
                if (mInstance == null) {
                    mInstance = new AdLoader();
                }
            }
        }
        return mInstance;
    }

    /**
     * AppUtil.init runs first so the context and version are in place before the user agent,
     * database and cache steps use them.
     */
    public void init(Context context) {
        LogUtil.i(TAG, "init: ");
        AppUtil.init(context, "3.0.2");
        AdManager.getInstance().initUa(context);
        AdManager.getInstance().initAdDatabase();
        AdCacheManager.getInstance().resetReadyStateAds();
        AdCacheManager.getInstance().clearInvalidAds();
    }

    public String getVersion() {
        return AppUtil.getSdkVersion();
    }
    public void requestAds(long timeout, AdRequest adRequest, AdLoaderCallback callback) {
        // Without a prior init, the request ends after a log line and the callback is never
        // called.
        if (AppUtil.getContext() == null) {
            LogUtil.i(TAG, "SDK should be execute init first");
            return;
        }
        AdManager.getInstance().requestAds(timeout, adRequest, callback);
    }
}
