/*
 * Holds typed references to the controls in simple_player_controls under a LinearLayout root: the
 * fullscreen button, the mute, unmute, play and pause images, the seek bar and the UI container.
 * inflate creates the layout and passes its root to bind. bind looks up every child by id and
 * throws if any is absent, so a holder never has a null field.
 */
package com.syritia.adplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritia.adplayer.R;

/**
 * Instances come only from bind through the private constructor, and every field is final once
 * built.
 */
public final class SimplePlayerControlsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageButton adFullscreen;

    public final ImageView adMuteAv;

    public final ImageView adPauseAv;

    public final ImageView adPlayAv;

    public final SeekBar adSeekbarAv;

    public final FrameLayout adUiContainerAv;

    public final ImageView adUnmuteAv;

    private SimplePlayerControlsBinding(LinearLayout rootView, ImageButton adFullscreen,
                                        ImageView adMuteAv, ImageView adPauseAv, ImageView adPlayAv,
                                        SeekBar adSeekbarAv, FrameLayout adUiContainerAv,
                                        ImageView adUnmuteAv) {
        this.rootView = rootView;
        this.adFullscreen = adFullscreen;
        this.adMuteAv = adMuteAv;
        this.adPauseAv = adPauseAv;
        this.adPlayAv = adPlayAv;
        this.adSeekbarAv = adSeekbarAv;
        this.adUiContainerAv = adUiContainerAv;
        this.adUnmuteAv = adUnmuteAv;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static SimplePlayerControlsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With a null parent and attachToParent false, the root comes back detached and without
     * parent-derived layout params. When attachToParent is true, the root is added to parent after
     * inflation.
     */
    public static SimplePlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                      boolean attachToParent) {
        View root = inflater.inflate(R.layout.simple_player_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Runs seven lookups in a fixed order inside the labeled block. Each step assigns id before
     * searching, so when a lookup returns null the break leaves id naming exactly that view. If
     * several views are absent, the first one in this order is reported.
     */
    public static SimplePlayerControlsBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.ad_fullscreen;
            // ViewBindings.findChildViewById searches the children of rootView, not rootView
            // itself, and returns null when none carries the id.
            ImageButton adFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (adFullscreen == null) {
                break missingId;
            }

            id = R.id.ad_mute_av;
            ImageView adMuteAv = ViewBindings.findChildViewById(rootView, id);
            if (adMuteAv == null) {
                break missingId;
            }

            id = R.id.ad_pause_av;
            ImageView adPauseAv = ViewBindings.findChildViewById(rootView, id);
            if (adPauseAv == null) {
                break missingId;
            }

            id = R.id.ad_play_av;
            ImageView adPlayAv = ViewBindings.findChildViewById(rootView, id);
            if (adPlayAv == null) {
                break missingId;
            }

            id = R.id.ad_seekbar_av;
            SeekBar adSeekbarAv = ViewBindings.findChildViewById(rootView, id);
            if (adSeekbarAv == null) {
                break missingId;
            }

            id = R.id.ad_ui_container_av;
            FrameLayout adUiContainerAv = ViewBindings.findChildViewById(rootView, id);
            if (adUiContainerAv == null) {
                break missingId;
            }

            id = R.id.ad_unmute_av;
            ImageView adUnmuteAv = ViewBindings.findChildViewById(rootView, id);
            if (adUnmuteAv == null) {
                break missingId;
            }

            // Reached only after all seven lookups succeed. The cast requires the root to be a
            // LinearLayout.
            return new SimplePlayerControlsBinding((LinearLayout) rootView, adFullscreen, adMuteAv,
                    adPauseAv, adPlayAv, adSeekbarAv, adUiContainerAv, adUnmuteAv);
        }
        // getResourceName turns the integer id into its package:type/entry name. For example, a
        // missing seek bar gives a name ending in id/ad_seekbar_av.
        String missingResourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
