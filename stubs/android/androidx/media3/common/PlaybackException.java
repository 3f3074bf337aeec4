/*
 * Stand-in for media3's PlaybackException (see ExoPlayer).
 */
package androidx.media3.common;

/**
 * Unlike media3's class, no timestampMs is recorded here.
 */
public class PlaybackException extends Exception {
    public static final int ERROR_CODE_UNSPECIFIED = 1000;
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
