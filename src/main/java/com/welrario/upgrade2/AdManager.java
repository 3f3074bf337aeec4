/*
 * Holds the one ad configuration for the app and, in init, checks it and copies its debug flag and
 * app id, plus the package name and app label, into static fields of GlobalData.
 * AdPlayManager.playAd reads the config back through getAdConfig, so init must run first.
 */
package com.welrario.upgrade2;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.calrerex.ad.common.AdConfig;
import com.calrerex.ad.common.GlobalData;
import com.calrerex.ad.util.PreferenceUtil;

public class AdManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public AdConfig adConfig;

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void init(Application context, AdConfig config) {
        // A null config or empty app id throws before any field is touched, so a failed call
        // leaves earlier state as it was.
        if (config == null || TextUtils.isEmpty(config.getAppId())) {
            throw new RuntimeException("config or appId is null");
        }
        adConfig = config;

        PreferenceUtil.init(context);

        GlobalData.isDebug = config.getIsDebug();
        GlobalData.appId = config.getAppId();
        GlobalData.appBundle = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            // If the lookup fails the exception is only printed; appName keeps its previous value
            // while the fields above are already set.
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            GlobalData.appName = packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
