/*
 * Builds the encryption helper once per process and fills its fields itself. getInstance_ sets the
 * preferences, the shared PvpHelper_ and a REST service before returning. tokenizeUrl and
 * deliverTokenizedUrl are overridden so the base request runs off the caller's thread and its
 * result comes back through deliverTokenizedUrl. The callback can therefore never run before
 * tokenizeUrl returns.
 */
package com.evdevia.pvpclient.utils;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * tokenizeUrl runs on BackgroundExecutor; its result reaches the callback on the UI thread.
 */
public final class PvpEncryptionHelper_
    extends PvpEncryptionHelper
{

    private static PvpEncryptionHelper_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpEncryptionHelper_(Context context) {
        context_ = context;
    }

    private PvpEncryptionHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static PvpEncryptionHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpEncryptionHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * pvpHelper comes from its own singleton, so purchasesSharedSecret reads the same config that
     * PvpHelper_ loaded.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        restService = new PvpRestService_(context_);
    }

    @Override
    public void tokenizeUrl(final String url, final TokenizeUrlCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The base method's own call to deliverTokenizedUrl dispatches to the override
                    // below, so the result is handed to the UI thread from here.
                    PvpEncryptionHelper_.super.tokenizeUrl(url, callback);
                } catch (Throwable e) {
                    // Errors go to the default uncaught handler instead of being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void deliverTokenizedUrl(final TokenizeUrlCallback callback, final String tokenizedUrl) {
        // Posted with no delay, so the callback runs as soon as the UI thread takes it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PvpEncryptionHelper_.super.deliverTokenizedUrl(callback, tokenizedUrl);
            }
        }, 0L);
    }

}
