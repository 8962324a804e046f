/*
 * Binds the view_split layout: a ConstraintLayout root with mute, pause and skip image buttons,
 * each paired with a text label, plus a skip placeholder Space and a title. inflate creates the
 * layout and forwards the root to bind. bind resolves all eight children by id in a fixed order
 * and throws a NullPointerException naming the first absent one. The root is exposed twice,
 * through getRoot() and through viewSplit.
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

/**
 * ViewSplitBinding carries each button together with its TextView label. ViewSplitSmallBinding
 * uses the same ids but has no labels.
 */
public final class ViewSplitBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ImageButton splitViewButtonMute;

    public final TextView splitViewButtonMuteText;

    public final ImageButton splitViewButtonPause;

    public final TextView splitViewButtonPauseText;

    public final ImageButton splitViewButtonSkip;

    public final TextView splitViewButtonSkipText;

    /**
     * The placeholder is a Space, so it only takes up layout room and draws nothing.
     */
    public final Space splitViewSkipPlaceholder;

    public final TextView splitViewTitle;

    /**
     * Refers to the same ConstraintLayout as rootView, not to a separate child.
     */
    public final ConstraintLayout viewSplit;

    private ViewSplitBinding(ConstraintLayout rootView, ImageButton splitViewButtonMute,
                             TextView splitViewButtonMuteText, ImageButton splitViewButtonPause,
                             TextView splitViewButtonPauseText, ImageButton splitViewButtonSkip,
                             TextView splitViewButtonSkipText, Space splitViewSkipPlaceholder,
                             TextView splitViewTitle, ConstraintLayout viewSplit) {
        this.rootView = rootView;
        this.splitViewButtonMute = splitViewButtonMute;
        this.splitViewButtonMuteText = splitViewButtonMuteText;
        this.splitViewButtonPause = splitViewButtonPause;
        this.splitViewButtonPauseText = splitViewButtonPauseText;
        this.splitViewButtonSkip = splitViewButtonSkip;
        this.splitViewButtonSkipText = splitViewButtonSkipText;
        this.splitViewSkipPlaceholder = splitViewSkipPlaceholder;
        this.splitViewTitle = splitViewTitle;
        this.viewSplit = viewSplit;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ViewSplitBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout params during inflation. The root is added to parent only
     * when attachToParent is true.
     */
    public static ViewSplitBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                           boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_split, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Uses a labeled block instead of nested ifs: any failed lookup breaks straight to the error
     * path with id still set to the view it was searching for.
     */
    public static ViewSplitBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.split_view_button_mute;
            // The lookup order decides the error: if the mute button and the title are both
            // absent, the message names the mute button, because its check comes first.
            ImageButton splitViewButtonMute = ViewBindings.findChildViewById(rootView, id);
            if (splitViewButtonMute == null) {
                break missingId;
            }

            id = R.id.split_view_button_mute_text;
            TextView splitViewButtonMuteText = ViewBindings.findChildViewById(rootView, id);
            if (splitViewButtonMuteText == null) {
                break missingId;
            }

            id = R.id.split_view_button_pause;
            ImageButton splitViewButtonPause = ViewBindings.findChildViewById(rootView, id);
            if (splitViewButtonPause == null) {
                break missingId;
            }

            id = R.id.split_view_button_pause_text;
            TextView splitViewButtonPauseText = ViewBindings.findChildViewById(rootView, id);
            if (splitViewButtonPauseText == null) {
                break missingId;
            }

            id = R.id.split_view_button_skip;
            ImageButton splitViewButtonSkip = ViewBindings.findChildViewById(rootView, id);
            if (splitViewButtonSkip == null) {
                break missingId;
            }

            id = R.id.split_view_button_skip_text;
            TextView splitViewButtonSkipText = ViewBindings.findChildViewById(rootView, id);
            if (splitViewButtonSkipText == null) {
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

            // No lookup here: the root itself fills viewSplit. A root that is not a
            // ConstraintLayout therefore fails with ClassCastException rather than the
            // missing-view error.
            ConstraintLayout viewSplit = (ConstraintLayout) rootView;

            // Reached only when all eight children were found, so no field of the new binding is
            // null.
            return new ViewSplitBinding((ConstraintLayout) rootView, splitViewButtonMute,
                    splitViewButtonMuteText, splitViewButtonPause, splitViewButtonPauseText,
                    splitViewButtonSkip, splitViewButtonSkipText, splitViewSkipPlaceholder,
                    splitViewTitle, viewSplit);
        }
        // getResourceName gives the package:type/entry form of the id. A missing title, for
        // instance, yields a name ending in id/split_view_title, which is appended to the message.
        String missingResourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
