/*
 * Turns a list of AdBeans into a flat queue of clips, one per url, and plays them in order. A new
 * MediaPlayer is made for each clip. prepareAsync builds the queue and loads the first clip, and
 * start may come before or after preparation ends; if start came first, the prepared listener
 * begins playback. When a clip completes, the next one loads until the queue ends. While a clip
 * plays, a main-thread runnable reports progress and quartile events every 500 ms.
 */
package com.quanebex.ad.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quanebex.ad.vastcore.AdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the ads of its AdBeans one after another and tells its callback what happens: prepared,
 * shown, changed to the next ad, finished or failed, and each VAST event with its code
 * (TrackEvent.getTrackType). Its MediaPlayer prepares before the view is shown, and draws on the
 * view's surface once there is one.
 */
public class AdVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * What the callback is told about the clip now being shown.
     */
    public static class ResInfo {
        public String clickUrl;
        /* ms; below 0 the ad can't be skipped */
        public int skipOffset;
    }

    /**
     * One clip: the url at position index of its AdBean, with the values at that same index of the
     * bean's other per-clip lists.
     */
    private static class Item {
        String adId;
        int index;
        int sequence;
        String url;
        String clickUrl;
        int skipOffset;
        int durationMs;
    }

    private static final long PROGRESS_PERIOD_MS = 500;

    private final List<Item> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdVideoViewCallback callback;
    private MediaPlayer player;
    /**
     * Is -1 until the first load; the getters and vastEvent check it before reading items.
     */
    private int current = -1;
    /**
     * True from load until the prepared listener, fail or stopShow runs; while it is set, the
     * player's position, duration and playing state are not queried.
     */
    private boolean preparing;
    /**
     * Records that start was asked for, so the prepared listener of each later clip starts play by
     * itself; next clears it after the last clip.
     */
    private boolean started;
    /**
     * Makes onContentShowSuccess fire once per prepareAsync, not once per clip.
     */
    private boolean shown;
    private boolean mute;
    /**
     * Counts the quartile events this clip has sent, from 0 to 3; load resets it.
     */
    private int quartilesFired;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Once the player is not playing, the loop stops posting itself until play posts it
            // again.
            if (current < 0 || !isPlaying()) {
                return;
            }
            int position = getCurrentPosition();
            vastEvent("9", "");
            // Falls back to the clip's declared duration when the player reports 0 or less.
            int duration = getDuration() > 0 ? getDuration() : items.get(current).durationMs;
            // With a duration of 20000 ms the thresholds are 5000, 10000 and 15000. At position
            // 10400 with none fired yet, one pass sends codes 4 and 5.
            while (quartilesFired < 3 && duration > 0 && position >= duration * (quartilesFired + 1) / 4) {
                quartilesFired++;
                vastEvent(String.valueOf(3 + quartilesFired), "");
            }
            handler.postDelayed(this, PROGRESS_PERIOD_MS);
        }
    };

    public AdVideoView(Context context) {
        super(context);
        init();
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /**
     * Shared by the error listener and a setup that throws in load. It sends code 1 with error
     * text 405 while preparing is still set, then reports failure 7.
     */
    private void fail() {
        handler.removeCallbacks(progress);
        vastEvent("1", "405");
        preparing = false;
        if (callback != null) {
            callback.onContentShowFailed(7);
        }
    }

    public void setAdVideoViewCallback(AdVideoViewCallback callback) {
        this.callback = callback;
    }

    /**
     * A null value counts as not muted. The flag is also applied again on each prepare, because
     * load makes a new player.
     */
    public void setMute(Boolean mute) {
        this.mute = mute != null && mute;
        applyMute();
    }

    private void applyMute() {
        if (player != null) {
            float volume = mute ? 0f : 1f;
            // If the player's state refuses setVolume, the stored flag still holds and is applied
            // at the next prepare.
            try {
                player.setVolume(volume, volume);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public boolean isPrepareing() {
        return preparing;
    }

    /**
     * A bean with urls [a, b] and skipOffset [5000] gives two items: a with 5000 and b with -1.
     * Beans without urls add nothing.
     */
    public void prepareAsync(List<AdBean> adBeans) {
        items.clear();
        if (adBeans != null) {
            for (AdBean bean : adBeans) {
                List<String> urls = bean.getUrl();
                if (urls == null) {
                    continue;
                }
                for (int i = 0; i < urls.size(); i++) {
                    Item item = new Item();
                    item.adId = bean.getId();
                    item.index = i;
                    item.sequence = at(bean.getSequence(), i, 0);
                    item.url = urls.get(i);
                    // Takes the click url at the same index, or null when the list is missing or
                    // too short.
                    item.clickUrl = bean.getClickurl() != null && i < bean.getClickurl().size() ? bean.getClickurl().get(i) : null;
                    item.skipOffset = at(bean.getSkipOffset(), i, -1);
                    // The listed value is scaled by 1000, so 15 becomes 15000.
                    item.durationMs = at(bean.getDuration(), i, 0) * 1000;
                    items.add(item);
                }
            }
        }
        started = false;
        shown = false;
        // With an empty queue, failure 6 is reported and nothing loads.
        if (items.isEmpty()) {
            if (callback != null) {
                callback.onContentShowFailed(6);
            }
            return;
        }
        load(0);
    }

    /**
     * Returns list[index], or fallback when the list is null, too short, or holds null there.
     */
    private static int at(List<Integer> list, int index, int fallback) {
        return list != null && index < list.size() && list.get(index) != null ? list.get(index) : fallback;
    }

    /**
     * Releases the previous player before making the new one, so only one player exists at a time.
     */
    private void load(int index) {
        current = index;
        quartilesFired = 0;
        preparing = true;
        release();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(prepared -> {
            preparing = false;
            applyMute();
            if (callback != null) {
                callback.onContentPrepared();
            }
            // the callback may have started it already
            if (started && !isPlaying()) {
                play();
            }
        });
        mp.setOnCompletionListener(completed -> {
            handler.removeCallbacks(progress);
            vastEvent("7", "");
            next();
        });
        mp.setOnErrorListener((failed, what, extra) -> {
            fail();
            return true;
        });
        try {
            mp.setDataSource(items.get(index).url);
            // The display is attached only to a valid surface; otherwise surfaceCreated attaches
            // it later.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                mp.setDisplay(getHolder());
            }
            mp.prepareAsync();
        } catch (Exception e) {
            fail();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        // Returns false while preparing, so the MediaPlayer is never asked before it is prepared.
        return player != null && !preparing && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player != null && !preparing ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null && !preparing ? player.getDuration() : 0;
    }

    /**
     * Plays at once only when the clip is prepared; otherwise the prepared listener plays it,
     * because started is now set.
     */
    public void start() {
        started = true;
        if (!preparing && current >= 0) {
            play();
        }
    }

    /**
     * The first call reports the sum of the declared durations, so 15 s and 30 s give 45000. Every
     * call sends codes 2 and 3, then clears any pending progress post so only one loop runs.
     */
    private void play() {
        player.start();
        if (!shown) {
            shown = true;
            int total = 0;
            for (Item item : items) {
                total += item.durationMs;
            }
            if (callback != null) {
                callback.onContentShowSuccess(resInfo(items.get(current)), total);
            }
        }
        vastEvent("2", "");
        vastEvent("3", "");
        handler.removeCallbacks(progress);
        handler.postDelayed(progress, PROGRESS_PERIOD_MS);
    }

    /**
     * Loads the next clip, then reports the change with a pause of 0. After the last clip it
     * clears started and reports the finish.
     */
    private void next() {
        if (current + 1 < items.size()) {
            load(current + 1);
            if (callback != null) {
                callback.onContentShowChange(resInfo(items.get(current)), 0);
            }
        } else {
            started = false;
            if (callback != null) {
                callback.onContentShowFinish();
            }
        }
    }

    private static ResInfo resInfo(Item item) {
        ResInfo info = new ResInfo();
        info.clickUrl = item.clickUrl;
        info.skipOffset = item.skipOffset;
        return info;
    }

    /**
     * Nothing is sent before the first load; the position is 0 while preparing.
     */
    private void vastEvent(String code, String errcode) {
        if (callback != null && current >= 0) {
            Item item = items.get(current);
            callback.onVastEvent(item.adId, item.index, code, getCurrentPosition(), item.sequence, errcode);
        }
    }

    /**
     * Keeps items and current, so the getters below still describe the last clip.
     */
    public void stopShow() {
        handler.removeCallbacks(progress);
        started = false;
        preparing = false;
        release();
    }

    /**
     * Each getter gives its empty value (null, -1 or 0) until a clip has been loaded.
     */
    public String getCurrentAdId() {
        return current >= 0 ? items.get(current).adId : null;
    }

    public int getCurrentAdIndex() {
        return current >= 0 ? items.get(current).index : -1;
    }

    public int getCurrentAdSequence() {
        return current >= 0 ? items.get(current).sequence : 0;
    }

    public String getCurrentAdClickUrl() {
        return current >= 0 ? items.get(current).clickUrl : null;
    }
}
