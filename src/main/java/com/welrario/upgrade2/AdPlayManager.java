/*
 * Plays a run of video ads in one AdView: playAd loads a config, then a VAST document from the URL
 * in that config, parses it into a list of ads and plays them one after another. AdView reports
 * playback milestones back through OnPlayStateChangeListener, and each becomes tracking calls for
 * the current ad and progress callbacks on AdPlayListener. The list is used from the front: a
 * finished ad is removed and the new head is played, so adCount minus the remaining size gives the
 * position. Both loads run on their own single-thread executors.
 */
package com.welrario.upgrade2;

import androidx.annotation.NonNull;

import com.calrerex.ad.api.GetConfigParam;
import com.calrerex.ad.api.bean.AdBean;
import com.calrerex.ad.api.bean.AdBean.MediaFile;
import com.calrerex.ad.api.bean.AdBean.TrackingEvent;
import com.calrerex.ad.api.bean.ConfigBean;
import com.calrerex.ad.common.GlobalData;
import com.calrerex.ad.data.ConfigLoadRunnable;
import com.calrerex.ad.data.VastLoadRunnable;
import com.calrerex.ad.data.VastXmlParser;
import com.calrerex.ad.listener.AdPlayListener;
import com.calrerex.ad.listener.DataResultListener;
import com.calrerex.ad.util.LogUtil;
import com.calrerex.ad.util.Tracker;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdPlayManager implements AdView.OnPlayStateChangeListener {
    public AdView adView;
    public AdPlayListener listener;
    /**
     * Ads still to finish; the head is the one playing, and the list shrinks by one for each ad
     * that ends.
     */
    public List<AdBean> ads;
    public AdBean currentAd;
    /**
     * Number of parsed ads, fixed for the run and compared with ads.size() to report positions.
     */
    public int adCount;

    public void playAd(@NonNull AdView adView, AdPlayListener listener) {
        if (adView == null) {
            LogUtil.e("adView cannot be null");
            return;
        }
        this.adView = adView;
        this.listener = listener;
        // Registered before loading so the view's callbacks reach this manager; AdView.release
        // clears it again.
        adView.setPlayStateChangeListener(this);

        if (this.listener != null) {
            listener.onLoading();
        }

        // The width and height are read now, so they are 0 if the view has not been laid out yet.
        GetConfigParam param = new GetConfigParam(AdManager.getInstance().getAdConfig());
        param.setW(this.adView.getWidth());
        param.setH(this.adView.getHeight());
        ConfigLoadRunnable task = new ConfigLoadRunnable(adView.getContext(), param, new DataResultListener<ConfigBean>() {
            @Override
            public void onResult(ConfigBean data) {
                GlobalData.userAgent = data.getDeviceUa();
                VastLoadRunnable task = new VastLoadRunnable(new DataResultListener<String>() {
                    @Override
                    public void onResult(String data) {
                        // Each result replaces the previous list; an empty one ends the run with
                        // onAllComplete and never touches the view.
                        ads = new VastXmlParser().parse(data);
                        adCount = ads.size();
                        if (adCount == 0) {
                            if (listener != null) {
                                listener.onAllComplete();
                            }
                            return;
                        }
                        playCurrentAd();
                    }

                    @Override
                    public void onError(int code, @NonNull String msg) {
                        AdPlayManager.this.onError(code, msg);
                    }
                }, data.getVastUrl());
                // Each request gets a new single-thread executor, shut down once its task is done;
                // results arrive on that worker thread, not the main thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                //向线程池中添加任务
                executorService.execute(task);
                executorService.shutdown();
            }

            @Override
            public void onError(int code, @NonNull String msg) {
                // Config and VAST failures both go to the same onError, which forwards them but
                // does not release the view.
                AdPlayManager.this.onError(code, msg);
            }
        });

        // Starts the chain: the VAST load and the first play are both started from this task's
        // callback.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        //向线程池中添加任务
        executorService.execute(task);
        executorService.shutdown();
    }

    /**
     * 从{@link #ads}中获取第一个元素，然后将该元素作为当前播放广告设置为{@link #currentAd}
     * 然后取该广告的媒体列表中 码率最低的一个作为播放地址
     */
    public final void playCurrentAd() {
        if (ads.isEmpty()) {
            return;
        }
        currentAd = ads.get(0);
        // The first media file is the baseline and any file with a strictly lower bitrate replaces
        // it, so ties keep the earlier file: bitrates 800, 300, 300 pick the second. An ad with no
        // media files makes get(0) throw.
        MediaFile media = currentAd.getMediaFiles().get(0);
        for (MediaFile file : currentAd.getMediaFiles()) {
            if (file.getBitrate() < media.getBitrate()) //取码率最低
                media = file;
        }
        adView.playMediaFile(media);
    }

    @Override
    public void onStart() {
        if (currentAd == null) {
            LogUtil.d("cur media is null, skip track");
        } else {
            // Impressions fire once per ad, because AdView calls onStart only for the first ready
            // state of each file.
            for (String impression : currentAd.getImpressions()) {
                Tracker.track(impression);
            }
        }
        trackEvent("start");

        if (listener != null) {
            // The position is 1-based and counts the ad that is playing: with adCount 3 and 2 ads
            // left, it reports 3 - 2 + 1 = 2.
            listener.onStart(adCount - ads.size() + 1, adCount);
        }
    }

    /**
     * Fires every tracking URL whose event name matches exactly, so duplicate entries all fire and
     * an unmatched event fires nothing.
     */
    public final void trackEvent(String event) {
        if (currentAd == null) {
            LogUtil.d("cur media is null, skip track");
            return;
        }
        for (TrackingEvent e : currentAd.getTrackingEvents()) {
            if (event.equals(e.getEvent())) {
                Tracker.track(e.getUrl());
            }
        }
    }

    @Override
    public void onEnd() {
        trackEvent("complete");
        // Removal has to come before the empty check and the count: after ad 1 of 3 ends, the size
        // drops to 2 and onComplete reports 3 - 2 = 1.
        ads.remove(currentAd); //移除当前播放完成的广告
        if (ads.isEmpty()) {
            if (listener != null) {
                listener.onAllComplete();
            }
            // endPlay releases the view and drops the listener, so nothing else reaches the caller
            // after onAllComplete.
            endPlay();
        } else {
            if (listener != null) {
                listener.onComplete(adCount - ads.size(), adCount);
            }
            // Plays the new head in the same AdView, which builds a fresh player for it.
            playCurrentAd();
        }
    }

    /**
     * Only the view, the current ad and the listener are cleared; ads and adCount stay until the
     * next playAd replaces them.
     */
    public void endPlay() {
        if (adView != null)
            adView.release();
        adView = null;
        if (currentAd != null)
            currentAd = null;
        if (listener != null)
            listener = null;
    }

    @Override
    public void onError(int code, String msg) {
        // An error neither advances nor ends the run; whether to call endPlay is left to the
        // caller.
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    @Override
    public void onFirstQuartile() {
        // The quartile callbacks only forward to trackEvent; AdView makes sure each one fires at
        // most once per file.
        trackEvent("firstQuartile");
    }

    @Override
    public void onMidPoint() {
        trackEvent("midpoint");
    }

    @Override
    public void onThirdQuartile() {
        trackEvent("thirdQuartile");
    }
}
