/*
 * Wraps PvpLiveEntryModel so that getLiveEntry and checkIfLive run as background tasks, and hands
 * out one shared instance. getInstance_ builds that instance on the first call only, and later
 * calls get the same object whatever context they pass. Each override queues a task that calls the
 * superclass method with the caller's entry id and callback.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated singleton bound to the application context. Its request methods run on
 * BackgroundExecutor, so they return at once and callbacks arrive off the calling thread.
 */
public final class PvpLiveEntryModel_
    extends PvpLiveEntryModel
{

    private static PvpLiveEntryModel_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpLiveEntryModel_(Context context) {
        context_ = context;
    }

    private PvpLiveEntryModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PvpLiveEntryModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while init_ runs and put back
            // afterwards, so the caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the static instance does not hold on to the
            // activity or fragment that asked for it.
            instance_ = new PvpLiveEntryModel_(context.getApplicationContext());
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
        // The superclass init() runs last, so it can already use the preferences, helper, context
        // and REST service set above.
        init();
    }

    @Override
    public void getLiveEntry(final String entryId, final PvpLiveEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpLiveEntryModel_.super.getLiveEntry(entryId, callback);
                } catch (Throwable e) {
                    // A throw from the superclass method goes to the default uncaught exception
                    // handler, and this path does not call liveEntryRequestFail on the callback.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkIfLive(final String entryId, final PvpLiveEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpLiveEntryModel_.super.checkIfLive(entryId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
