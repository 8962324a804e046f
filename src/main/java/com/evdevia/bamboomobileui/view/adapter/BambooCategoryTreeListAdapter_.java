/*
 * Subclass that fills the adapter's helpers from context-bound factory instances and then builds
 * the menu; because both constructors are private, instances come only from getInstance_.
 */
package com.evdevia.bamboomobileui.view.adapter;

import android.content.Context;

import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

public final class BambooCategoryTreeListAdapter_
    extends BambooCategoryTreeListAdapter
{

    private Context context_;
    private Object rootFragment_;

    private BambooCategoryTreeListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private BambooCategoryTreeListAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BambooCategoryTreeListAdapter_ getInstance_(Context context) {
        return new BambooCategoryTreeListAdapter_(context);
    }

    public static BambooCategoryTreeListAdapter_ getInstance_(Context context, Object rootFragment) {
        return new BambooCategoryTreeListAdapter_(context, rootFragment);
    }

    /**
     * Every helper is set before initAdapter runs, because that method reads pvpHelper; without it
     * the call would fail inside its try block and leave no rows.
     */
    private void init_() {
        prefs = new SharedPreferences_(context_);
        uiUtils = BambooUiUtils_.getInstance_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context_);
        tokenModel = PvpTokenModel_.getInstance_(context_);
        context = context_;
        initAdapter();
    }

    /**
     * Replaces the context, fetches every helper again for it and rebuilds the shared static menu
     * lists.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
