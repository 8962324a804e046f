package ai.vfr.monetizationsdk.videocontroller;

import a.a.a.h.AdPlayerView;

import ai.vfr.monetizationsdk.vastconf.VastConfJson;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view the app places for the SDK's ads. init lays out the ad player's view in it by the
 * config's dimensions and position (dp); the player keeps that view hidden while it has no ad.
 */
public class SdkMonView extends FrameLayout {
    private AdPlayerView playerView;

    public SdkMonView(Context context) {
        super(context);
    }

    public SdkMonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(VastConfJson conf) {
        if (playerView == null) {
            playerView = new AdPlayerView(getContext());
            playerView.setVisibility(GONE);
            addView(playerView);
        }
        float dp = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (conf.dimensions != null && conf.dimensions.width > 0 && conf.dimensions.height > 0) {
            params.width = (int) (conf.dimensions.width * dp);
            params.height = (int) (conf.dimensions.height * dp);
        }
        if (conf.position != null) {
            params.setMargins((int) (conf.position.x * dp), (int) (conf.position.y * dp), 0, 0);
        }
        playerView.setLayoutParams(params);
    }

    public AdPlayerView getCurrentPlayerView() {
        return playerView;
    }
}
