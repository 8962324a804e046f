/*
 * Provides the single process-wide PvpUpdater and fills its helper and context fields before its
 * first use.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpUpdater_
    extends PvpUpdater
{

    private static PvpUpdater_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpUpdater_(Context context) {
        context_ = context;
    }

    private PvpUpdater_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The first call creates and initialises the instance from the application context, and later
     * calls return that instance whatever context they pass. The view notifier is cleared during
     * init and restored afterwards.
     */
    public static PvpUpdater_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpUpdater_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
    }

}
