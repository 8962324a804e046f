// Stand-in for AdMob's com.google.android.gms.ads.LoadAdError (play-services-ads, see AdView): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    /** One of AdRequest's ERROR_CODE_ values. */
    public int getCode() {
        return code;
    }
}
