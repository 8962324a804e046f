package com.evdevia.pvpclient.utils;

import android.content.Context;

import com.evdevia.pvpclient.models.SharedPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpLocationHelper_
    extends PvpLocationHelper
{

    private static PvpLocationHelper_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpLocationHelper_(Context context) {
        context_ = context;
    }

    private PvpLocationHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PvpLocationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpLocationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Both fields are assigned before init(), which reads them.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        context = context_;
        init();
    }

}
