/*
 * Subclass of PvpUserModel that builds one shared instance and runs each of its twelve user,
 * voucher, purchase, account and ping requests as a background task. getInstance_ creates the
 * instance on first use, and init_ fills the shared preferences, helper, purchase model, context
 * and REST service before the superclass init() runs. Each override captures its arguments, queues
 * a task and returns. The task then calls the superclass method of the same name with those
 * arguments on the executor thread.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpRestService_;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated singleton bound to the application context. Its request methods run on
 * BackgroundExecutor, so they return at once and callbacks arrive off the calling thread.
 */
public final class PvpUserModel_
    extends PvpUserModel
{

    private static PvpUserModel_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpUserModel_(Context context) {
        context_ = context;
    }

    private PvpUserModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PvpUserModel_ getInstance_(Context context) {
        // On the first call this creates the instance and runs init_. Every later call returns the
        // instance at once and does not use its context argument.
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and restored
            // afterwards, so the caller's notifier is unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpUserModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        // userPurchaseModel is that model's own shared instance, so both models work with the same
        // object.
        userPurchaseModel = PvpUserPurchaseModel_.getInstance_(context_);
        context = context_;
        restService = new PvpRestService_(context_);
        // init() comes after every field above is set, so it can rely on them.
        init();
    }

    @Override
    public void getUser(final String userId, final PvpUserModelCallback callback) {
        // The method returns as soon as the task is queued. The superclass getUser then runs on
        // the executor thread with the same user id and callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.getUser(userId, callback);
                } catch (Throwable e) {
                    // A throw is passed to the default uncaught exception handler instead of
                    // reaching the caller, and every override below handles a throw the same way.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getIflixVoucher(final String userId, final PvpIflixModelCallback callback) {
        // Same pattern for the voucher request, which reports through a PvpIflixModelCallback
        // rather than the user callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.getIflixVoucher(userId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getCurrentUser(final PvpUserModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.getCurrentUser(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void registerUser(final PvpUser userInfo, final PvpUserModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.registerUser(userInfo, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void registerUser(final PvpUser userInfo, final JsonNode privateInfo, final PvpUserModelCallback callback) {
        // This second registration form passes privateInfo on with the user, as the JSON node the
        // caller built.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.registerUser(userInfo, privateInfo, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void recoverUserPassword(final String email, final PvpUserRecoverPasswordModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.recoverUserPassword(email, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateUser(final Map<String, Object> infoMap, final PvpUserModelCallback callback) {
        // The task reads the caller's map object when it runs, not a snapshot taken at the call,
        // so the map should not change after the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.updateUser(infoMap, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void finalizePurchase(final HashMap<String, String> purchaseData, final PvpUserPurchaseCallback purchaseCallback) {
        // purchaseData is handed over as the same HashMap and is read on the executor thread when
        // the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.finalizePurchase(purchaseData, purchaseCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteUserAccount(final PvpUserDeleteCallback deleteCallback) {
        // No user id is passed; the superclass gets only the delete callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.deleteUserAccount(deleteCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void restorePurchases(final ArrayList<String> transactionHistory, final PvpUserPurchaseRestoreCallback callback) {
        // The two restorePurchases overloads erase to ArrayList and List, so they can coexist. An
        // ArrayList<String> selects this one, and a List<HashMap> selects the one below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.restorePurchases(transactionHistory, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void restorePurchases(final List<HashMap> purchases, final PvpUserPurchaseRestoreCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.restorePurchases(purchases, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void ping(final PvpUserPingCallback callback) {
        // Like every request here, ping returns before the superclass ping runs and reports
        // through its callback later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.ping(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
