/*
 * Static helpers that issue GET requests through RequestUtil, all passing the one
 * OkHttpClient.Builder created when the class loads.
 */
package com.quanebex.ad.http;

import java.util.Map;

import okhttp3.OkHttpClient;

public class OkhttpUtil {
    public final static OkHttpClient.Builder builder;

    static {
        builder = new OkHttpClient.Builder();
    }


    //okhttp get请求
    public static void requestByGet(String ua,String uri, final CallBackUtil callBack) {
        // Passes null for both the parameter map and the header map.
        requestByGet(ua,uri, null, null, callBack);
    }

    //okhttp get请求
    public static void requestByGet(String ua, String uri, Map<String, String> paramsMap, Map<String, String> headers, final CallBackUtil callBack) {

        new RequestUtil(builder, "GET", ua,uri, paramsMap, headers, callBack).execute();

    }


}
