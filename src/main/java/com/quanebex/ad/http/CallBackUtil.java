package com.quanebex.ad.http;

/**
 * The answer of a request, told on the main thread.
 */
public abstract class CallBackUtil<T> {
    public abstract void onFailure(Exception e);

    public abstract void onResponse(int code, T response);

    /**
     * Fixes T to String for callers that want the body as text.
     */
    public static abstract class CallBackString extends CallBackUtil<String> {
    }
}
