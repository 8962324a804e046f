package com.evdevia.pvpclient.utils;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpLocalizationHelper_
    extends PvpLocalizationHelper
{

    private static PvpLocalizationHelper_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpLocalizationHelper_(Context context) {
        context_ = context;
    }

    private PvpLocalizationHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PvpLocalizationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpLocalizationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
    }

}
