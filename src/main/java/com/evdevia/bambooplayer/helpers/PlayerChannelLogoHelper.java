package com.evdevia.bambooplayer.helpers;

import android.content.Context;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evdevia.bambooplayer.R;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;

/**
 * Shows the channel or app logo over the player when channel branding is enabled, and hides it
 * after a delay or at once.
 */
public class PlayerChannelLogoHelper {

    private View rootView;
    private Context context;
    private Handler handler;
    private View brandingView;
    private String logoUrl;

    private final int DISPLAY_DURATION = 5000;

    private PvpHelper pvpHelper;

    public PlayerChannelLogoHelper(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        brandingView = rootView.findViewById(R.id.player_branding_logo);
        handler = new Handler();
        pvpHelper = PvpHelper_.getInstance_(context);
    }

    /**
     * Sets the url of the channel logo and loads it into the branding view.
     * {@link #showLogo() showLogo} needs to be triggered after this to make the logo visible.
     *
     * @param logoUrl Url of the channel logo
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
        // The cast requires player_branding_logo to be an ImageView; any other view type throws
        // ClassCastException.
        Glide.with(context).load(logoUrl).into((ImageView) brandingView);
    }

    /**
     * Displays the channel logo on the player, or the app logo if no channel logo url is set,
     * when channel branding is enabled.
     * {@link #hideLogoDelayed() hideLogoDelayed} can be used afterwards to hide it again.
     */
    public void showLogo() {
        try {
            // With branding disabled, the view's current visibility is left as it is.
            if (!pvpHelper.showChannelBranding()) {
                return;
            }
            brandingView.setVisibility(View.VISIBLE);
            if (this.logoUrl != null) {
                Glide.with(context).load(logoUrl).into((ImageView) brandingView);
            } else {
                Glide.with(context).load(R.drawable.app_logo).into((ImageView) brandingView);
            }
            // Cancels a pending delayed hide, so the logo stays until hideLogoDelayed or hideLogo
            // is called.
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
        }

    }

    /**
     * Method to hide the logo after 5 seconds
     */
    public void hideLogoDelayed() {
        // Earlier pending hides are not removed here, so repeated calls queue several hides.
        handler.postDelayed(runnable, DISPLAY_DURATION);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hideLogo();
        }
    };

    /**
     * Method to immediately hide the logo
     */
    public void hideLogo() {
        // Animates the change; rootView must be a ViewGroup or the cast throws.
        TransitionManager.beginDelayedTransition((ViewGroup) rootView);
        brandingView.setVisibility(View.GONE);
    }
}
