/*
 * Creates one PvpTokenModel on the application context and wires its preferences, helper, user
 * model, localization helper, context and REST service. It calls init last. Each network or logout
 * method is overridden to run the base version as a BackgroundExecutor task. Callers therefore
 * return at once, and PvpTokenModelCallback methods fire on a background thread. Calls between
 * base methods also go through these overrides, so they queue further tasks instead of running
 * inline.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpRestService_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpTokenModel_
    extends PvpTokenModel
{

    private Context context_;
    private Object rootFragment_;

    private static PvpTokenModel_ instance_;

    private PvpTokenModel_(Context context) {
        context_ = context;
    }

    private PvpTokenModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Built only on the first call; later calls return it whatever context they pass. The
     * view-change notifier is swapped out during construction and restored afterwards.
     */
    public static PvpTokenModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpTokenModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        userModel = PvpUserModel_.getInstance_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(context_);
        // Sets the base model's context, which the ANDROID_ID lookups, localized strings and
        // broadcasts in PvpTokenModel read.
        context = context_;
        restService = new PvpRestService_(context_);
        init();
    }

    @Override
    public void getToken(final PvpLogin loginUser, final PvpTokenModelCallback callback) {
        // Any Throwable from the base call goes to the default uncaught-exception handler. Every
        // override below follows the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.getToken(loginUser, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The base version calls getToken, which is overridden above, so the token request becomes a
     * second task.
     */
    @Override
    public void loginUserByUDID(final PvpTokenModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.loginUserByUDID(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The base version also reaches the overridden getToken, so the new login is queued as a
     * further task.
     */
    @Override
    public void convertUserByUDIDToPVPUser(final PvpUser user, final PvpTokenModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.convertUserByUDIDToPVPUser(user, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The base version forwards to logout(null), which is overridden below and queues another
     * task.
     */
    @Override
    public void logout() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.logout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void logout(final PvpTokenModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.logout(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * PvpTokenModel.logout calls this override. So the server token deletion is queued as its own
     * task instead of completing before logout goes on to cleanUser.
     */
    @Override
    public void logSessionStatus(final PvpSessionLogCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.logSessionStatus(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
