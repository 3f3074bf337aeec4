/*
 * Shows a single media file at a time through ExoPlayer and reports playback milestones to an
 * OnPlayStateChangeListener. playMediaFile builds a new player for each file and resets the
 * milestone flags. When the player first becomes ready, onStart is sent and timeUpdater starts
 * ticking once a second while playing, refreshing the countdown text and checking quartile
 * thresholds. The ENDED state forwards onEnd and player errors forward onError, window focus
 * pauses and resumes playback, and detaching or release frees the player and drops the listener.
 */
package com.welrario.upgrade2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.calrerex.ad.api.bean.AdBean;
import com.calrerex.ad.util.AdUtil;
import com.calrerex.ad.util.LogUtil;

@UnstableApi
public class AdView extends FrameLayout implements Player.Listener {
    public PlayerView playerView;
    public ExoPlayer player;
    public boolean showCountdown; // 是否显示剩余时间
    public TextView timeView;
    /**
     * These flags are reset for each file, so each quartile fires at most once per file.
     */
    public boolean firstQuartileReached;
    public boolean midPointReached;
    public boolean thirdQuartileReached;
    public boolean started;
    public OnPlayStateChangeListener playStateChangeListener;

    /**
     * Each tick refreshes the remaining time, reports at most one milestone, then reschedules
     * itself through updateTime, which reposts only while playing, so the loop stops on pause or
     * end.
     */
    public final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (player!= null) {
                // Remaining time is duration minus position: a 30000 ms file at 12000 ms shows
                // 18000 ms, formatted by AdUtil.
                timeView.setText(AdUtil.millisToTime(player.getDuration() - player.getCurrentPosition()));
            }

            checkPlayState();

            updateTime();
        }
    };

    public AdView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void checkPlayState() {
        if (playStateChangeListener == null) {
            LogUtil.d("play state change listener not set, skip");
            return;
        }

        // Thresholds are strict and use integer division: a 10000 ms file gives 2500, 5000 and
        // 7500. Each call returns after one milestone, so a seek past several reports them on
        // consecutive ticks, one second apart.
        long duration = player.getDuration();
        long postition = player.getCurrentPosition();
        if (postition > (duration / 4) && !firstQuartileReached) {
            playStateChangeListener.onFirstQuartile();
            firstQuartileReached = true;
            return;
        }

        if (postition > (duration / 2) && !midPointReached) {
            playStateChangeListener.onMidPoint();
            midPointReached = true;
            return;
        }

        if (postition > ((duration / 4) * 3) && !thirdQuartileReached) {
            playStateChangeListener.onThirdQuartile();
            thirdQuartileReached = true;
            return;
        }

    }

    public void init(Context context) {
        // Every constructor calls this, so playerView and timeView are set before any other method
        // runs.
        LayoutInflater.from(context).inflate(R.layout.view_ad, this);
        playerView = findViewById(R.id.player_view);
        // 视频内容的缩放模式
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        timeView = findViewById(R.id.tv_time);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the player and clears the listener, so a detached view stops
        // reporting playback.
        release();
    }

    public boolean isShowCountdown() {
        return showCountdown;
    }

    public void setShowCountdown(boolean showCountdown) {
        this.showCountdown = showCountdown;
        this.timeView.setVisibility(showCountdown ? VISIBLE : GONE);
    }

    /**
     * play media
     */
    public void playMediaFile(@NonNull AdBean.MediaFile mediaFile) {
        // The old player is released, then the flags are reset so the new file counts its
        // milestones from zero.
        if (player != null){
            player.release();
        }
        firstQuartileReached = false;
        midPointReached = false;
        thirdQuartileReached = false;
        started = false;

        player = new ExoPlayer.Builder(getContext()).build();
        // 视频内容的缩放模式
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        // This view is the player's listener; the ready, ended and error states come back through
        // the overrides below.
        player.addListener(this);

        // Build the media item.视频或播放内容
        MediaItem mediaItem = MediaItem.fromUri(mediaFile.getUrl());
        // Set the media item to be played.
        player.addMediaItem(mediaItem);

        // Bind the player to the view.
        playerView.setPlayer(player);
        // Prepare the player.
        player.prepare();
        // Start the playback.
        player.play();
    }

    public void release() {
        if (player != null) {
            player.release(); // 释放播放器资源
            player=null;
        }
        // Stops the tick loop and unbinds the view; with the listener cleared, later events go
        // nowhere until setPlayStateChangeListener is called again.
        playerView.removeCallbacks(timeUpdater);
        playerView.setPlayer(null);
        playStateChangeListener = null;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
        LogUtil.d("onPlaybackStateChanged: " + playbackState);
        // STATE_READY can come again after buffering; onStart and its impressions run only for
        // the first one of each file.
        if (playbackState == Player.STATE_READY) {
            if (playStateChangeListener != null && !started) {
                started = true;
                playStateChangeListener.onStart();
            }
            // Starts the tick, or restarts it when the player becomes ready again after buffering.
            updateTime();
        } else if (playbackState == Player.STATE_ENDED) {
            if (playStateChangeListener != null) {
                playStateChangeListener.onEnd();
                // onEnd may already have started the next file in this view; the pending tick is
                // removed here and restarts once that file becomes ready.
                playerView.removeCallbacks(timeUpdater);
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        LogUtil.d("onPlaybackStateChanged: " + error.getMessage());
        if (playStateChangeListener != null) {
            playStateChangeListener.onError(error.errorCode, error.getMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (player == null)
            return;

        // Regaining focus resumes playback and the tick; losing it pauses both, so the quartile
        // checks stop along with the video.
        if (hasWindowFocus) {
            player.play();
            updateTime();
        } else {
            player.pause();
            playerView.removeCallbacks(timeUpdater);
        }
    }

    public void setPlayStateChangeListener(OnPlayStateChangeListener playStateChangeListener) {
        this.playStateChangeListener = playStateChangeListener;
    }

    public void updateTime() {
        // A pending tick is always cleared first so at most one is queued; it is reposted only
        // while the player is playing.
        playerView.removeCallbacks(timeUpdater);
        if (player.isPlaying()) {
            playerView.postDelayed(timeUpdater, 1000);
        }
    }

    /**
     * Called from this view's player listener and tick: onStart and each quartile at most once per
     * file, onEnd on ENDED, and onError for each player error.
     */
    public interface OnPlayStateChangeListener {
        void onStart();

        void onFirstQuartile();

        void onMidPoint();

        void onThirdQuartile();

        void onEnd();

        void onError(int code, String message);
    }
}
