/*
 * Wraps PvpChannelModel in one shared instance and moves the request methods it overrides onto
 * background threads. getInstance_ creates the instance once from the application context, and
 * init_ assigns its preference stores, helper, rest service and context before calling init(), so
 * those fields are set before any request. Each override submits a BackgroundExecutor task that
 * calls the parent method, so callbacks run on a background thread. Any Throwable escaping that
 * call goes to the default uncaught exception handler.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpChannelModel_
        extends PvpChannelModel {

    /**
     * Lazily created single instance; once set, it is returned for every later getInstance_ call
     * whatever context is passed.
     */
    private static PvpChannelModel_ instance_;

    private Context context_;

    private Object rootFragment_;

    private PvpChannelModel_(Context context) {
        context_ = context;
    }

    private PvpChannelModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The application context is stored, not the context the caller passed.
     */
    public static PvpChannelModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and initialised, and
            // the previous one is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpChannelModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * sharedPreferences and preferences get separate SharedPreferences_ objects on the same
     * context; init() runs last, after all these fields are assigned.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        preferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
        restService = new PvpRestService_(context_);
        init();
    }

    @Override
    public void getChannels(final PvpChannelModelCallback callback) {
        // Task("", 0L, "") submits the work with no delay. The parent getChannels(callback) calls
        // the five-argument getChannels, which this class also overrides, so the request itself
        // runs in a second background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannels(callback);
                } catch (Throwable e) {
                    // A Throwable that escapes the parent method is handed to the default uncaught
                    // handler on this worker thread rather than being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getChannels(final PvpChannelModelCallback callback, final boolean withEpg) {
        // As with the one-argument form, the parent forwards to the overridden five-argument
        // getChannels, so a second background task performs the request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannels(callback, withEpg);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getChannelsByEntryId(final String entryId, final PvpChannelModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The parent catches every Exception and reports channelRequestFail, so only
                    // Errors normally reach this catch.
                    PvpChannelModel_.super.getChannelsByEntryId(entryId,callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getChannels(final PvpChannelModelCallback callback, final boolean withEpg, final String sort, final String pager, final String... byNameFilter) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // byNameFilter is forwarded as the same array, so only its first element is
                    // used as the name filter.
                    PvpChannelModel_.super.getChannels(callback, withEpg, sort, pager, byNameFilter);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getChannelsEpg(final PvpChannelModelCallback callback,final String sort, final String pager,final long epgStart, final long epgEnd,final boolean... usePreloadFeature) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The flag array is forwarded unchanged, which keeps the cache-or-store choice
                    // that getChannelsEpg makes from its length.
                    PvpChannelModel_.super.getChannelsEpg(callback,sort, pager, epgStart, epgEnd,usePreloadFeature);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The parent delegates through the three-argument getChannel, which is not overridden, to the
     * four-argument one, which is, so the request runs in a nested background task.
     */
    @Override
    public void getChannel(final String channelId, final PvpChannelModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannel(channelId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getChannel(final String channelId, final PvpChannelModelCallback callback, final boolean withEpg, final boolean byEntryId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Here a non-REST exception from the parent, for example a reply without the
                    // expected data, ends in the uncaught handler because the parent catches only
                    // RestClientException.
                    PvpChannelModel_.super.getChannel(channelId, callback, withEpg, byEntryId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getScheduleForChannel(final PvpChannel channel, final PvpChannelModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The callback receives the newly parsed channel on the background thread.
                    PvpChannelModel_.super.getScheduleForChannel(channel, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getScheduleForChannel(final PvpChannel channel, final long startDateTimestamp, final long endDateTimestamp, final PvpChannelModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Timestamps pass through unchanged; the parent turns them into strings for
                    // the request.
                    PvpChannelModel_.super.getScheduleForChannel(channel, startDateTimestamp, endDateTimestamp, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
