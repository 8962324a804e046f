/*
 * Provides one shared PvpNodeFeedModel instance with its base model fields filled in, and adds no
 * request methods of its own. getInstance_ creates it on the first call and returns that same
 * object afterwards, ignoring the context of later calls.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpNodeFeedModel_
    extends PvpNodeFeedModel
{

    private static PvpNodeFeedModel_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpNodeFeedModel_(Context context) {
        context_ = context;
    }

    private PvpNodeFeedModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PvpNodeFeedModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpNodeFeedModel_(context.getApplicationContext());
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
        // The superclass init() runs only after sharedPreferences, pvpHelper, context and
        // restService are set, so it can use them.
        init();
    }

}
