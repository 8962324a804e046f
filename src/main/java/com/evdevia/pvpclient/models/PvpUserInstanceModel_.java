/*
 * Singleton subclass of PvpUserInstanceModel that injects its preferences, helper, context and
 * REST service before calling init(). It runs getUserInstanceModel on BackgroundExecutor, so the
 * call returns immediately and the callback runs off the main thread.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpUserInstanceModel_
    extends PvpUserInstanceModel
{

    private Context context_;
    private Object rootFragment_;
    private static PvpUserInstanceModel_ instance_;

    private PvpUserInstanceModel_(Context context) {
        context_ = context;
    }

    private PvpUserInstanceModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The first call builds the instance from the application context; the view notifier is
     * swapped out during init and restored afterwards.
     */
    public static PvpUserInstanceModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpUserInstanceModel_(context.getApplicationContext());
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

    @Override
    public void getUserInstanceModel(final PvpUserInstanceModel.PvpPvpUserInstanceModelCallback callback) {
        // The super method already handles Exceptions, so only Errors, or exceptions thrown by
        // userInstanceFail, reach the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpUserInstanceModel_.super.getUserInstanceModel(callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
