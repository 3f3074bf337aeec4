/*
 * Stand-in for media3's Player, which no registry here serves (see ExoPlayer): its states and
 * the listener the player tells them to.
 */
package androidx.media3.common;

public interface Player {
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(PlaybackException error) {
        }
    }
}
