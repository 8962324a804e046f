/*
 * Supplies a single PvpNodeModel instance wired to the application context, with no request
 * methods of its own. The first getInstance_ call creates and initialises it, and every later call
 * returns it unchanged.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpNodeModel_
    extends PvpNodeModel
{

    private static PvpNodeModel_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpNodeModel_(Context context) {
        context_ = context;
    }

    private PvpNodeModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PvpNodeModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the static instance
            // keeps no activity or fragment alive.
            instance_ = new PvpNodeModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
        restService = new PvpRestService_(context_);
        init();
    }

}
