/*
 * Both getInstance_ overloads construct a fresh controller, and init_ runs inside each
 * constructor, so the context field is set before any caller can reach setup. Instances are never
 * shared, so each list's controller keeps its own recycler and header id.
 */
package com.evdevia.bamboomobileui.util;

import android.content.Context;

/**
 * Builds a new controller for each caller and sets its context.
 */
public final class ParallaxHeaderController_
    extends ParallaxHeaderController
{

    private Context context_;
    private Object rootFragment_;

    private ParallaxHeaderController_(Context context) {
        context_ = context;
        init_();
    }

    private ParallaxHeaderController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ParallaxHeaderController_ getInstance_(Context context) {
        return new ParallaxHeaderController_(context);
    }

    public static ParallaxHeaderController_ getInstance_(Context context, Object rootFragment) {
        return new ParallaxHeaderController_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

}
