/*
 * Stand-in for media3's ExoPlayer, which no registry here serves; a renderer is not rebuilt. It
 * plays the first media item through the platform's MediaPlayer and reports buffering, ready,
 * ended and errors to its listeners, with the MediaPlayer's duration and position.
 */
package androidx.media3.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayer implements Player {
    private final List<Listener> listeners = new ArrayList<>();
    private final List<MediaItem> items = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;

    public static final class Builder {
        public Builder(Context context) {
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }

    /**
     * The mode is ignored here; media3's player applies it to the video output.
     */
    public void setVideoScalingMode(int mode) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void addMediaItem(MediaItem item) {
        items.add(item);
    }

    /**
     * A holder given before prepare() is dropped here, as no MediaPlayer exists yet; media3's
     * player keeps it and uses it later.
     */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    public void prepare() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) mp.start();
            state(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> state(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error(new PlaybackException("media error " + what + "/" + extra, null, PlaybackException.ERROR_CODE_UNSPECIFIED));
            return true;
        });
        try {
            // Only the first item plays here, unlike media3, which plays the whole playlist in
            // order.
            mediaPlayer.setDataSource(items.get(0).uri);
            state(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            error(new PlaybackException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
        }
    }

    public void play() {
        playWhenReady = true;
        if (prepared) mediaPlayer.start();
    }

    public void pause() {
        playWhenReady = false;
        if (isPlaying()) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        listeners.clear();
        prepared = false;
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
    }

    private void state(int state) {
        for (Listener listener : new ArrayList<>(listeners)) listener.onPlaybackStateChanged(state);
    }

    private void error(PlaybackException error) {
        for (Listener listener : new ArrayList<>(listeners)) listener.onPlayerError(error);
    }
}
