/*
 * Wraps PvpEntryModel in one lazily built shared instance. getInstance_ creates and wires it on
 * first use, and init_ fills the injected fields before the model's own init. Each request
 * override captures its arguments, hands a task to BackgroundExecutor that calls the inherited
 * method, and returns at once. Any Throwable from that method goes to the default uncaught
 * exception handler, so results come back only through the callback.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.services.PvpRestService_;

import java.util.HashMap;
import org.json.JSONObject;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated singleton bound to the application context. Its request methods run on
 * BackgroundExecutor, so they return at once and callbacks arrive off the calling thread.
 */
public final class PvpEntryModel_
    extends PvpEntryModel
{

    /**
     * Once set, it lasts for the life of the process; getInstance_ is the only code that writes
     * it.
     */
    private static PvpEntryModel_ instance_;
    /**
     * Holds the application context from getInstance_, so the singleton keeps no activity alive.
     */
    private Context context_;
    private Object rootFragment_;

    private PvpEntryModel_(Context context) {
        context_ = context;
    }

    /**
     * This constructor also stores a root fragment; getInstance_ calls the context-only one.
     */
    private PvpEntryModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PvpEntryModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active OnViewChangedNotifier is swapped for null while the bean is built and
            // restored afterwards, so the caller's notifier is unchanged when this returns.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is taken whatever context is passed in, so an activity or a
            // service may call this.
            instance_ = new PvpEntryModel_(context.getApplicationContext());
            // init_ runs after instance_ is assigned, so anything built during init_ that asks for
            // this model gets the same instance, not a second one.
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
        // init() runs last, after every injected field has been set.
        init();
    }

    @Override
    public void getEntriesByCategory(final String categoryId, final int page, final PvpEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // PvpEntryModel_.super names the PvpEntryModel version. A plain call would
                    // re-enter this override and queue tasks without end.
                    PvpEntryModel_.super.getEntriesByCategory(categoryId, page, callback);
                } catch (Throwable e) {
                    // The Throwable is not rethrown on the executor and no callback is told of it.
                    // It goes, together with the executor thread, to the process's default
                    // uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getEntriesByCategory(final String categoryId, final int page, final HashMap<String, String> filter, final PvpEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpEntryModel_.super.getEntriesByCategory(categoryId, page, filter, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getEntries(final int page, final PvpEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The page arrives as a primitive, so the task sees the value it had at the
                    // call.
                    PvpEntryModel_.super.getEntries(page, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getEntries(final int page, final String freeText, final PvpEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The search text is an immutable String, so the task sees it as it was when
                    // the call was made.
                    PvpEntryModel_.super.getEntries(page, freeText, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getEntries(final String endpoint, final int page, final HashMap<String, String> filter, final PvpEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // endpoint chooses the path that is asked. As in the other filter overload,
                    // the map stays shared with the caller until the task runs.
                    PvpEntryModel_.super.getEntries(endpoint, page, filter, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getEntry(final String entryId, final PvpEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Like every override here, this returns before the lookup starts, so the
                    // caller cannot take a result from it directly.
                    PvpEntryModel_.super.getEntry(entryId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getEntriesWithMeta(final int page, final JSONObject filter, final JSONObject sort, final PvpEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The filter and sort JSONObjects are captured as live objects too. The
                    // callback interface has entryRequestSuccessWithMeta for a list together with
                    // its meta.
                    PvpEntryModel_.super.getEntriesWithMeta(page, filter, sort, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void createLiveEntry(final PvpLiveEntry liveEntry, final PvpLiveEntryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // This takes a PvpLiveEntryModelCallback, not the entry callback; the live
                    // entry object is passed as it is.
                    PvpEntryModel_.super.createLiveEntry(liveEntry, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void verifyPurchaseForEntry(final PvpEntry entry, final PvpEntryPurchaseCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // For the purchase callback, success means the entry is purchased.
                    PvpEntryModel_.super.verifyPurchaseForEntry(entry, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void verifyPurchaseLiveForEntry(final PvpLiveEntry entry, final PvpEntryPurchaseCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The live variant of the purchase check, with the same callback type.
                    PvpEntryModel_.super.verifyPurchaseLiveForEntry(entry, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void verifyPurchaseForEntryId(final String entryId, final PvpEntryPurchaseCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Here only the id is given, so the entry object does not have to be loaded
                    // first.
                    PvpEntryModel_.super.verifyPurchaseForEntryId(entryId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPackage(final PvpEntry entry, final PvpEntryPackageCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The package callback reports either one package, or the entry's list of
                    // packages with a null first argument.
                    PvpEntryModel_.super.getPackage(entry, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPackage(final String sPackageIds, final PvpEntryPackageCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The ids come as one string; the task passes it on unchanged.
                    PvpEntryModel_.super.getPackage(sPackageIds, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getCuePointsForEntry(final String entryId, final PvpCuePointCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Cue points are looked up by entry id through their own callback type.
                    PvpEntryModel_.super.getCuePointsForEntry(entryId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
