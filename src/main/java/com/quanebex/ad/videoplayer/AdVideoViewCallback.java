/*
 * Receives an AdVideoView's lifecycle: prepared, first shown with the total declared duration in
 * ms, next clip, finished, failed with a code, and each VAST event.
 */
package com.quanebex.ad.videoplayer;

/**
 * What an AdVideoView tells its player.
 */
public interface AdVideoViewCallback {
    void onContentShowFinish();

    void onContentShowSuccess(AdVideoView.ResInfo resInfo, int totalDurationMs);

    void onContentShowFailed(int errorCode);

    void onContentShowChange(AdVideoView.ResInfo resInfo, long pauseMillis);

    void onContentPrepared();

    void onVastEvent(String adId, int adIndex, String eventCode, int positionMs, int sequence, String errcode);
}
