/*
 * Stand-in for media3's UnstableApi marker (see ExoPlayer).
 */
package androidx.media3.common.util;

public @interface UnstableApi {
}
