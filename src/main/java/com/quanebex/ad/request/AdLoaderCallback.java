package com.quanebex.ad.request;

public interface AdLoaderCallback {
    /**
     * state 1: an ad is ready under readyKey; 0: none.
     */
    void onRequestResult(long requestCode, int state, String readyKey);
}
