/*
 * Creates and caches one PvpPalHelper bound to the application context, then fills its pvpHelper
 * dependency from the shared PvpHelper_ instance. The first call to getInstance_ builds it, and
 * later calls return that same object whatever context they pass.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpPalHelper_
        extends PvpPalHelper {

    private Context context_;
    private Object rootFragment_;

    private static PvpPalHelper_ instance_;

    private PvpPalHelper_(Context context) {
        super(context);
        context_ = context;
    }

    private PvpPalHelper_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The current view-change notifier is swapped out while the instance is built, and the
     * previous one is put back after init_ runs.
     */
    public static PvpPalHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpPalHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        pvpHelper = PvpHelper_.getInstance_(context_);
    }

}
