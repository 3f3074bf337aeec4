/*
 * Stand-in for media3's AspectRatioFrameLayout constants (see PlayerView).
 */
package androidx.media3.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FILL = 3;
}
