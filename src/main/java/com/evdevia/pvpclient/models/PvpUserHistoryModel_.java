/*
 * Singleton subclass of PvpUserHistoryModel that injects sharedPreferences, pvpHelper, context and
 * restService, then calls init(). It moves getUserHistoryTree and postUserHistory onto
 * AndroidAnnotations' BackgroundExecutor, so both return at once and their callbacks arrive on a
 * background thread. UI work inside those callbacks therefore has to be posted to the main thread.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpUserHistoryModel_
    extends PvpUserHistoryModel
{

    private Context context_;
    private Object rootFragment_;
    private static PvpUserHistoryModel_ instance_;

    private PvpUserHistoryModel_(Context context) {
        context_ = context;
    }

    private PvpUserHistoryModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The instance is created once from the application context; later calls ignore their
     * argument.
     */
    public static PvpUserHistoryModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpUserHistoryModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // init() runs last, after every injected field has been set.
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
        restService = new PvpRestService_(context_);
        init();
    }

    @Override
    public void getUserHistoryTree(final String treePath, final PvpUserHistoryTreeCallback callback) {
        // The super call catches its own Exceptions, so only Errors, or exceptions thrown from the
        // failure callback, reach this handler; Android's default uncaught handler normally ends
        // the process.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpUserHistoryModel_.super.getUserHistoryTree(treePath, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void postUserHistory(final HashMap<String, Object> param) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpUserHistoryModel_.super.postUserHistory(param);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
