// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (play-services-ads, see AdView): a request with no
// targeting, and the error code the stand-in ad view answers with.
package com.google.android.gms.ads;

public class AdRequest {

    /** The ad server had no ad for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
