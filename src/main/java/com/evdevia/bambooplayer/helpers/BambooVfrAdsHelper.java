package com.evdevia.bambooplayer.helpers;

import android.content.Context;
import android.view.View;

import ai.vfr.monetizationsdk.vastsdk.MonetizeSdkEvents;
import ai.vfr.monetizationsdk.vastsdk.VastManager;
import ai.vfr.monetizationsdk.videocontroller.SdkMonView;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;

/**
 * The VFR ads (the embedded VAST SDK) in the app: starts the SDK for the configured publisher and
 * channel (player.customAds.vfrPubName / vfrChannelName) on the gallery's SdkMonView, moves it to
 * another SdkMonView (the play page's on TV), and shows or hides it with the SDK's play cycle.
 */
public class BambooVfrAdsHelper {
    private final Context context;
    private SdkMonView sdkMonView;
    private VastManager vastManager;

    public BambooVfrAdsHelper(Context context, SdkMonView sdkMonView) {
        this.context = context;
        this.sdkMonView = sdkMonView;
        PvpHelper pvpHelper = PvpHelper_.getInstance_(context);
        vastManager = VastManager.getInstance(sdkMonView, context);
        // showView's play cycle comes before the SDK has its config: it starts once the SDK is
        // initialized, unless the view was hidden since
        vastManager.registerListener(new MonetizeSdkEvents() {
            @Override
            public void onSdkInitialized() {
                if (BambooVfrAdsHelper.this.sdkMonView.getVisibility() == View.VISIBLE) {
                    vastManager.initPlayCycle();
                }
            }
        });
        vastManager.init(pvpHelper.getVfrPublisherName(), pvpHelper.getVfrChannelName());
    }

    public void setSdkMonView(SdkMonView sdkMonView) {
        this.sdkMonView = sdkMonView;
        vastManager = VastManager.getInstance(sdkMonView, context);
    }

    public void showView() {
        sdkMonView.setVisibility(View.VISIBLE);
        vastManager.initPlayCycle();
    }

    public void hideView() {
        vastManager.pause();
        sdkMonView.setVisibility(View.GONE);
    }
}
