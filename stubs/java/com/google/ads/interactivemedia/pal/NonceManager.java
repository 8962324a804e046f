// Stand-in for PAL's NonceManager (com.google.ads.interactivemedia.pal, not served; see ConsentSettings): holds a
// nonce. PAL reports the playback and ad events to Google's servers; the stand-in reports them nowhere.
package com.google.ads.interactivemedia.pal;

import android.view.MotionEvent;

public class NonceManager {

    private final String nonce;

    NonceManager(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public void sendAdClick() {
    }

    public void sendAdTouch(MotionEvent event) {
    }

    public void sendPlaybackStart() {
    }

    public void sendPlaybackEnd() {
    }
}
