package a.a.a.h;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * The ad player's view inside SdkMonView: the video of the player (VastVideoPlayer) that setPlayer(player) puts on it,
 * without controls.
 */
public class AdPlayerView extends FrameLayout {
    private final StyledPlayerView video;

    public AdPlayerView(Context context) {
        super(context);
        video = new StyledPlayerView(context);
        video.setUseController(false);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the given player's video here; null takes it off. */
    public void setPlayer(Player player) {
        video.setPlayer(player);
    }
}
