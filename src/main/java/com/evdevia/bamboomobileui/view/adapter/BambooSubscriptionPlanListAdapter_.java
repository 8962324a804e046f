/*
 * Subclass that assigns the plan adapter's helpers and context from context-bound factory
 * instances; because both constructors are private, instances come only from getInstance_, and
 * items starts empty until the caller fills it.
 */
package com.evdevia.bamboomobileui.view.adapter;

import android.content.Context;

import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

public final class BambooSubscriptionPlanListAdapter_
    extends BambooSubscriptionPlanListAdapter
{

    private Context context_;
    private Object rootFragment_;

    private BambooSubscriptionPlanListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private BambooSubscriptionPlanListAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BambooSubscriptionPlanListAdapter_ getInstance_(Context context) {
        return new BambooSubscriptionPlanListAdapter_(context);
    }

    public static BambooSubscriptionPlanListAdapter_ getInstance_(Context context, Object rootFragment) {
        return new BambooSubscriptionPlanListAdapter_(context, rootFragment);
    }

    /**
     * Only the fields are assigned here; the adapter runs no setup of its own, so focus and items
     * start untouched.
     */
    private void init_() {
        prefs = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        pvpColors = PvpColors_.getInstance_(context_);
        uiUtils = BambooUiUtils_.getInstance_(context_);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and fetches every helper again for it; items, focusedId and the
     * listener are kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
