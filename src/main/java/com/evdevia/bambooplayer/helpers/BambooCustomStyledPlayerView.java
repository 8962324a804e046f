/*
 * StyledPlayerView subclass with no behaviour of its own; its three constructors pass straight to
 * the superclass, so it can be built in code or inflated from XML.
 */
package com.evdevia.bambooplayer.helpers;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.StyledPlayerView;

public class BambooCustomStyledPlayerView extends StyledPlayerView {

    public BambooCustomStyledPlayerView(Context context) {
        super(context);
    }

    public BambooCustomStyledPlayerView(Context animationTarget, AttributeSet attributeSet) {
        super(animationTarget, attributeSet);
    }

    public BambooCustomStyledPlayerView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

}
