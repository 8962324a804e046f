/*
 * Obtains an ad-request nonce from the PAL library and forwards playback and ad interaction events
 * to the nonce manager that produced it. The nonce loader is static and built once per process
 * with storage consent allowed. Each generateNonceForAdRequest call builds a request from the ad
 * tag URL, the screen size and PAL settings read through pvpHelper. On success it keeps the
 * returned manager for the event methods, which do nothing until a request has succeeded.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.google.ads.interactivemedia.pal.ConsentSettings;
import com.google.ads.interactivemedia.pal.NonceLoader;
import com.google.ads.interactivemedia.pal.NonceManager;
import com.google.ads.interactivemedia.pal.NonceRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.kaltura.client.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PvpPalHelper {

    /**
     * Shared by all instances; only the first successful constructor call creates it, so
     * consentSettings stays null on later instances.
     */
    static NonceLoader nonceLoader;

    private ConsentSettings consentSettings;
    private NonceManager mNonceManager;
    private final String TAG = "PVP_PALHELPER";

    private Context mContext;

    /**
     * Not set by the constructor; it must be assigned before generateNonceForAdRequest, which
     * reads the screen size and PAL settings from it.
     */
    PvpHelper pvpHelper;

    PvpPalHelper(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        try {
            if (nonceLoader == null) {
                consentSettings = ConsentSettings.builder().allowStorage(true).build();
                nonceLoader = new NonceLoader(mContext, consentSettings);
            }
        }catch (Exception e){
            // A failure here is only logged, leaving nonceLoader null, so the next instance tries
            // again.
            LogUtils.logError(TAG, e.getMessage());
        }
    }

    public void generateNonceForAdRequest(String adTagUrl, final NoncePreparedListener listener) {
        Set<Integer> supportedApiFrameworks = new HashSet<>();
        supportedApiFrameworks.add(2);
        supportedApiFrameworks.add(7);
        supportedApiFrameworks.add(9);
        // A fresh random UUID per request serves as the session id, so each nonce gets its own
        // session.
        String appId = UUID.randomUUID().toString();
        int videoPlayerHeight = pvpHelper.getScreenDimensions("height");
        int videoPlayerWidth = pvpHelper.getScreenDimensions("width");
        // These casts need the PAL config values to be strings; any other type throws
        // ClassCastException to the caller.
        String ppid = (String)pvpHelper.getPalSdkConfig().get("ppid");
        String omidVersion = (String) pvpHelper.getPalSdkConfig().get("omidVersion");
        String omidPartnerName = (String)pvpHelper.getPalSdkConfig().get("omidPartnerName");
        String omidPartnerVersion = (String)pvpHelper.getPalSdkConfig().get("omidPartnerVersion");
        // Create an ima nonce.
        NonceRequest request =
                NonceRequest.builder()
                        .descriptionURL(adTagUrl)
                        .playerType("EXOPLAYER")
                        .omidVersion(omidVersion)
                        .omidPartnerVersion(omidPartnerVersion)
                        .omidPartnerName(omidPartnerName)
                        .playerVersion("1.0.0")
                        .ppid(ppid)
                        .supportedApiFrameworks(supportedApiFrameworks)
                        .videoPlayerHeight(videoPlayerHeight)
                        .videoPlayerWidth(videoPlayerWidth)
                        .sessionId(appId)
                        .willAdAutoPlay(true)
                        .willAdPlayMuted(true)
                        .build();

        // Load the nonce.
        Task<NonceManager> task = nonceLoader.loadNonceManager(request);
        task.addOnSuccessListener(new OnSuccessListener<NonceManager>() {
            @Override
            public void onSuccess(NonceManager nonceManager) {
                String nonce;
                // Exceptions from getNonce or the listener are swallowed here, so the listener may
                // receive neither onSuccess nor onFailed.
                try {
                    // Each success replaces the stored manager, so events go to the manager of the
                    // latest nonce.
                    mNonceManager = nonceManager;
                    nonce = mNonceManager.getNonce();
                    Log.i("PALSample", "Generated nonce: " + nonce);
                    listener.onSuccess(nonce);
                }catch (Exception e){

                }
            }

        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // The listener is told of the failure before it is logged.
                listener.onFailed(exception);
                Log.e("PALSample", "Nonce generation failed: " + exception.getMessage());
            }
        });
    }

    public void onAdClicked() {
        if(mNonceManager != null){
            mNonceManager.sendAdClick();
        }
    }

    public void onPlaybackStart() {
        if(mNonceManager != null){
            mNonceManager.sendPlaybackStart();
        }
    }

    public void onPlaybackEnd() {
        if(mNonceManager != null){
            mNonceManager.sendPlaybackEnd();
        }
    }
    public void onAdsTouched(MotionEvent event){
        if(mNonceManager != null){
            mNonceManager.sendAdTouch(event);
        }
    }

    public interface NoncePreparedListener{
        void onSuccess(String nonce);
        void onFailed(Exception e);
    }
}
