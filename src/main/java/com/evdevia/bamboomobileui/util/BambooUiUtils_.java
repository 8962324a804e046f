/*
 * Builds the process-wide instance on first use: the object is bound to the application context,
 * and init_ fills the injected fields from the other singleton beans. While the instance and its
 * beans are built, no view-changed notifier is installed, so nothing created here registers with a
 * screen's notifier. The caller's notifier is restored afterwards.
 */
package com.evdevia.bamboomobileui.util;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooUiUtils_
    extends BambooUiUtils
{

    private static BambooUiUtils_ instance_;
    private Context context_;
    private Object rootFragment_;

    private BambooUiUtils_(Context context) {
        context_ = context;
    }

    private BambooUiUtils_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * One shared instance, bound to the application context; the argument is used only on the first
     * call.
     */
    public static BambooUiUtils_ getInstance_(Context context) {
        // There is no synchronisation, so this is meant for one thread (the main thread). Two
        // threads on the first call could each build an instance.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BambooUiUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both helper beans receive the application context kept in context_.
        pvpHelper = PvpHelper_.getInstance_(context_);
        pvpColors = PvpColors_.getInstance_(context_);
        context = context_;
    }

}
