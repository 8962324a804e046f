/*
 * Creates one PvpPlayerAnalyticsHelper on the application context and wires its preferences,
 * helper and analytics REST service. It then runs init, which reads them. logEvent is moved onto
 * BackgroundExecutor. The base methods call logEvent virtually, so setCurrentPlayingItem, the
 * duration methods and logChannelSwitchEvent also send from a background thread. Each send reads
 * the shared id fields when its task runs, not when the call was made.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpAnalyticsRestService_;

import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpPlayerAnalyticsHelper_
        extends PvpPlayerAnalyticsHelper {

    private Context context_;
    private Object rootFragment_;

    private static PvpPlayerAnalyticsHelper_ instance_;

    private PvpPlayerAnalyticsHelper_(Context context) {
        context_ = context;
    }

    private PvpPlayerAnalyticsHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PvpPlayerAnalyticsHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpPlayerAnalyticsHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        restService = new PvpAnalyticsRestService_(context_);
        init();
    }

    @Override
    public void logEvent(final String eventTypeValue, final Map<String, Object> data) {
        // A Throwable from the send goes to the default uncaught-exception handler instead of back
        // to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpPlayerAnalyticsHelper_.super.logEvent(eventTypeValue, data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
