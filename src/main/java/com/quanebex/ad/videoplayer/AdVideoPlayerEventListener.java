/*
 * Receives one player event as a single int code.
 */
package com.quanebex.ad.videoplayer;

public interface AdVideoPlayerEventListener {
    void onAdVideoPlayerEvent(int code);
}
