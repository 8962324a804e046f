/*
 * Each getInstance_ call makes a new adapter rather than sharing one. Its constructor runs init_,
 * which fills the helpers and context from the given Context and then calls initAdapter, so the
 * rows are ready by the time the adapter is returned.
 */
package com.evdevia.bamboomobileui.view.adapter;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

/**
 * Builds the settings rows adapter and fills its dependencies from the given context.
 */
public final class BambooSettingsListAdapter_
    extends BambooSettingsListAdapter
{

    private Context context_;
    private Object rootFragment_;

    private BambooSettingsListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private BambooSettingsListAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BambooSettingsListAdapter_ getInstance_(Context context) {
        return new BambooSettingsListAdapter_(context);
    }

    public static BambooSettingsListAdapter_ getInstance_(Context context, Object rootFragment) {
        return new BambooSettingsListAdapter_(context, rootFragment);
    }

    private void init_() {
        localizationHelper = PvpLocalizationHelper_.getInstance_(context_);
        tokenModel = PvpTokenModel_.getInstance_(context_);
        context = context_;
        // Must stay last, because initAdapter reads localizationHelper, tokenModel and context,
        // and all three are assigned just above.
        initAdapter();
    }

}
