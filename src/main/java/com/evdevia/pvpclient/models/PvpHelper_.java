package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpHelper_
    extends PvpHelper
{

    private static PvpHelper_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpHelper_(Context context) {
        context_ = context;
    }

    private PvpHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * One shared instance bound to the application context. It is stored before init_ runs, so
     * beans that inject the helper back (PvpLocalizationHelper_) receive this same instance.
     */
    public static PvpHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * All fields are assigned before init(), which reads the preferences.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        context = context_;
        restService = new PvpRestService_(context_);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context_);
        init();
    }

}
