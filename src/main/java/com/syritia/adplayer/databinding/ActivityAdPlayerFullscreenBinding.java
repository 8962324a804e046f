/*
 * Wraps the inflated fullscreen layout, whose root FrameLayout doubles as the ad container. The
 * inflate overloads create the layout and pass its root to bind, which builds the holder with no
 * child lookups.
 */
package com.syritia.adplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.syritia.adplayer.R;

public final class ActivityAdPlayerFullscreenBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout adplayerFullscreenContainer;

    private ActivityAdPlayerFullscreenBinding(FrameLayout rootView, FrameLayout adplayerFullscreenContainer) {
        this.rootView = rootView;
        this.adplayerFullscreenContainer = adplayerFullscreenContainer;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityAdPlayerFullscreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityAdPlayerFullscreenBinding inflate(LayoutInflater inflater,
                                                            ViewGroup parent,
                                                            boolean attachToParent) {
        // Giving the inflater the parent while attachToRoot stays false lets the root pick up
        // layout params from parent, and the add is left to the flag check below.
        View root = inflater.inflate(R.layout.activity_ad_player_fullscreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAdPlayerFullscreenBinding bind(View rootView) {
        if (rootView == null) throw new NullPointerException("rootView");
        FrameLayout self = (FrameLayout) rootView;
        // Root and container are the same FrameLayout, so getRoot() and
        // adplayerFullscreenContainer return one object. A root of another type fails the cast
        // with ClassCastException.
        return new ActivityAdPlayerFullscreenBinding(self, self);
    }
}
