/*
 * Stand-in for media3's PlayerView, which no registry here serves: a surface the bound player
 * (the ExoPlayer stand-in) draws on.
 */
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public class PlayerView extends FrameLayout {
    private final SurfaceView surfaceView;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignored here; media3's PlayerView resizes to the mode.
     */
    public void setResizeMode(int resizeMode) {
    }

    public void setPlayer(Player player) {
        if (player instanceof ExoPlayer) ((ExoPlayer) player).setVideoSurfaceHolder(surfaceView.getHolder());
    }
}
