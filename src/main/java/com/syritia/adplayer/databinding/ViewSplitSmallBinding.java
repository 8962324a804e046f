/*
 * Binds view_split_small, which uses the same ids as view_split for the mute, pause and skip
 * buttons, the skip placeholder and the title, but has no text labels. That means five child
 * lookups here instead of eight. inflate creates the layout and hands the root to bind. bind
 * resolves the children in order and either builds the holder through the private constructor or
 * throws a NullPointerException naming the first absent view.
 */
package com.syritia.adplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritia.adplayer.R;

public final class ViewSplitSmallBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ImageButton splitViewButtonMute;

    public final ImageButton splitViewButtonPause;

    public final ImageButton splitViewButtonSkip;

    public final Space splitViewSkipPlaceholder;

    public final TextView splitViewTitle;

    /**
     * Refers to the same ConstraintLayout as rootView, so getRoot() and viewSplit return one
     * object.
     */
    public final ConstraintLayout viewSplit;

    private ViewSplitSmallBinding(ConstraintLayout rootView, ImageButton splitViewButtonMute,
                                  ImageButton splitViewButtonPause, ImageButton splitViewButtonSkip,
                                  Space splitViewSkipPlaceholder, TextView splitViewTitle,
                                  ConstraintLayout viewSplit) {
        this.rootView = rootView;
        this.splitViewButtonMute = splitViewButtonMute;
        this.splitViewButtonPause = splitViewButtonPause;
        this.splitViewButtonSkip = splitViewButtonSkip;
        this.splitViewSkipPlaceholder = splitViewSkipPlaceholder;
        this.splitViewTitle = splitViewTitle;
        this.viewSplit = viewSplit;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ViewSplitSmallBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A null parent leaves the root detached. Otherwise the parent supplies layout params, and the
     * root is added to it only when attachToParent is true.
     */
    public static ViewSplitSmallBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_split_small, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each step sets id before its lookup, so a break leaves id pointing at the first view in this
     * order that findChildViewById could not find below the root.
     */
    public static ViewSplitSmallBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.split_view_button_mute;
            ImageButton splitViewButtonMute = ViewBindings.findChildViewById(rootView, id);
            if (splitViewButtonMute == null) {
                break missingId;
            }

            id = R.id.split_view_button_pause;
            ImageButton splitViewButtonPause = ViewBindings.findChildViewById(rootView, id);
            if (splitViewButtonPause == null) {
                break missingId;
            }

            id = R.id.split_view_button_skip;
            ImageButton splitViewButtonSkip = ViewBindings.findChildViewById(rootView, id);
            if (splitViewButtonSkip == null) {
                break missingId;
            }

            id = R.id.split_view_skip_placeholder;
            Space splitViewSkipPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (splitViewSkipPlaceholder == null) {
                break missingId;
            }

            id = R.id.split_view_title;
            TextView splitViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (splitViewTitle == null) {
                break missingId;
            }

            // The root is cast rather than searched for. A non-ConstraintLayout root throws
            // ClassCastException here instead of reaching the missing-view message.
            ConstraintLayout viewSplit = (ConstraintLayout) rootView;

            return new ViewSplitSmallBinding((ConstraintLayout) rootView, splitViewButtonMute,
                    splitViewButtonPause, splitViewButtonSkip, splitViewSkipPlaceholder,
                    splitViewTitle, viewSplit);
        }
        // Converts the recorded id into its package:type/entry name. For example, a missing skip
        // button yields a name ending in id/split_view_button_skip.
        String missingResourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
