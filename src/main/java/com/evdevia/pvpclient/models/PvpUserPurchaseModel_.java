/*
 * Turns PvpUserPurchaseModel into a single shared instance that is created lazily and runs every
 * public operation on a background thread. getInstance_ builds the instance from the application
 * context and wires its collaborators through init_ before returning it. Each override queues a
 * BackgroundExecutor task that calls the matching superclass method. The call therefore returns at
 * once, and callbacks fire later on the executor's thread, not the caller's. Any Throwable that
 * escapes a task goes to the default uncaught exception handler.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpEntryInfo;
import com.evdevia.pvpclient.services.PvpRestService_;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpUserPurchaseModel_
    extends PvpUserPurchaseModel
{


    /**
     * Context captured at construction, from which init_ builds the preferences, the helper and
     * the REST service.
     */
    private Context appContext;
    private Object rootFragment;
    /**
     * Stays null until the first getInstance_ call.
     */
    private static PvpUserPurchaseModel_ instance_;

    private PvpUserPurchaseModel_(Context context) {
        appContext = context;
    }

    private PvpUserPurchaseModel_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    /**
     * Creates the instance only on the first call; later calls return it and ignore their context.
     * The application context is kept instead of the one passed in, so a passed activity is not
     * retained by the singleton.
     */
    public static PvpUserPurchaseModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Installs a null notifier while the instance is built and restores the previous one
            // afterwards, so construction does not register with whatever notifier was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpUserPurchaseModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Assigns the inherited fields before calling init(), so init() runs with them already set.
     * The helper is a shared instance, while the preferences and the REST service are new objects.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(appContext);
        pvpHelper = PvpHelper_.getInstance_(appContext);
        context = appContext;
        restService = new PvpRestService_(appContext);
        init();
    }

    @Override
    public void getUserPurchasesTree(final String filter, final PvpUserPurchasesTreeCallback callback) {
        // The task has zero delay; the superclass body then runs synchronously on the executor's
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {

                try {

                    PvpUserPurchaseModel_.super.getUserPurchasesTree(filter, callback);
                } catch (Throwable e) {
                    // Forwards anything thrown, errors included, to the default uncaught exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getUserPurchase(final PvpUserPurchasesCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


                                       @Override
                                       public void execute() {



                                                   try {

                                                       PvpUserPurchaseModel_.super.getUserPurchase(callback);
                                                   } catch (Throwable e) {
                                                       Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                                   }


                                       }
        });
    }

    @Override
    public void verifyLoginPurchase(final PvpUserLoginPurchaseVerifyCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {

                    PvpUserPurchaseModel_.super.verifyLoginPurchase(callback);
                } catch (Throwable e) {
                    // The superclass catches only RestClientException, so its other failures
                    // arrive here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getContentPurchaseInfo(final String contentID,final PvpEntryInfo entryInfo, final PvpVerifyPackagePurchasedCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {

                    // The superclass body calls verifyEntryPurchaseStatus or
                    // verifyPackagePurchased, which dispatch to the overrides here, so the actual
                    // check is queued as another task.
                    PvpUserPurchaseModel_.super.getContentPurchaseInfo(contentID,entryInfo, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void verifyPackagePurchased(final String packageID, final PvpVerifyPackagePurchasedCallback callback, final Boolean... args) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {

                    // A comma-separated id makes the superclass call verifyPackagesPurchased,
                    // which reaches the override below and queues one more task.
                    PvpUserPurchaseModel_.super.verifyPackagePurchased(packageID, callback, args);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void verifyPackagesPurchased(final String packageID, final PvpVerifyPackagePurchasedCallback callback, final Boolean[] args) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {

                    PvpUserPurchaseModel_.super.verifyPackagesPurchased(packageID, callback, args);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void verifyEntryPurchaseStatus(final String contentID, final PvpVerifyPackagePurchasedCallback callback, final boolean... args) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {

                    PvpUserPurchaseModel_.super.verifyEntryPurchaseStatus(contentID, callback, args);
                } catch (Throwable e) {
                    // Only RestClientException is handled inside the superclass method, so any
                    // other failure ends up here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void verifyUserPurchasedItemsRequestwithResponse(final HashMap<String, ArrayList<String>> items, final String requestType, final PvpUserPurchaseModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {

                    PvpUserPurchaseModel_.super.verifyUserPurchasedItemsRequestwithResponse(items, requestType, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
