package com.calrerex.ad.listener;

/**
 * What playing the ads tells the page: loading, each ad's start and end, the end of all, errors.
 */
public interface AdPlayListener {
    void onLoading();

    void onStart(int current, int total);

    void onComplete(int current, int total);

    void onAllComplete();

    /**
     * The three onError forms carry a code, a message, or both.
     */
    void onError(int code);

    void onError(String msg);

    void onError(int code, String msg);
}
