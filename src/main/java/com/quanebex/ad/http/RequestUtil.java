/*
 * Builds one OkHttp request from its parts and runs it asynchronously. Every outcome reaches the
 * callback through a post to the main thread, even a url that can't be parsed, so callers always
 * get their answer on one thread.
 */
package com.quanebex.ad.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request: the url with its parameters, the user agent and headers; the answer text goes to
 * the callback on the main thread.
 */
public class RequestUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkHttpClient.Builder builder;
    private final String method;
    private final String ua;
    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    /**
     * The raw type lets any callback be passed in, but the response path always hands it a String.
     */
    private final CallBackUtil callBack;

    public RequestUtil(OkHttpClient.Builder builder, String method, String ua, String url,
                       Map<String, String> params, Map<String, String> headers, CallBackUtil callBack) {
        this.builder = builder;
        this.method = method;
        this.ua = ua;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callBack = callBack;
    }

    @SuppressWarnings("unchecked")
    public void execute() {
        // parse answers null rather than throwing on a malformed url, so that case is caught here.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            MAIN.post(() -> callBack.onFailure(new IOException("bad url " + url)));
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter encodes each pair and appends it after any query the url
                // already has.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build()).method(method, null);
        if (ua != null && !ua.isEmpty()) {
            request.header("User-Agent", ua);
        }
        if (headers != null) {
            // header replaces an earlier value of the same name, so a User-Agent in headers wins
            // over ua.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        OkHttpClientManager.getInstance().buildOkHttpClient(builder).newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callBack.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to the end here, on OkHttp's thread, before the post, because
                // it can be read only once; a missing body becomes "".
                String body = response.body() == null ? "" : response.body().string();
                // Every status reaches onResponse, 404 and 500 included; only transport errors go
                // to onFailure.
                int code = response.code();
                MAIN.post(() -> callBack.onResponse(code, body));
            }
        });
    }
}
