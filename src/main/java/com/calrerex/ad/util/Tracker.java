/*
 * One shared client and a single worker thread serve every call, so urls are fired one at a time,
 * in the order track was called.
 */
package com.calrerex.ad.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fires an ad's impression and tracking urls, off the main thread; the answer is not read.
 */
public class Tracker {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void track(final String url) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response so its connection is released; a non-2xx
                // code is only logged, not retried.
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
                    LogUtil.d("track " + url + ": " + response.code());
                } catch (Exception e) {
                    LogUtil.e("track " + url + ": " + e.getMessage());
                }
            }
        });
    }
}
