// Stand-in for AdMob's com.google.android.gms.ads.AdView (play-services-ads): no registry serves a version with
// LoadAdError (19.0.1 lacks it; 25.x needs play-services-ads-api, which is not served). It shows no ads: every
// load ends in "no fill", told to the listener on the main thread, as AdMob's own answers arrive.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
            }
        });
    }
}
