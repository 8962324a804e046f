package com.evdevia.pvpclient.services;

import android.content.Context;

import com.evdevia.pvpclient.models.SharedPreferences_;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the device's advertising id from Google Play services (off the calling thread), stores it
 * in the userAdvertisingId preference and tells the listener, if any. Without Play services
 * nothing is stored or told.
 */
public class PvpAdServiceHelper {

    private final Context context;
    private final AdIdListener listener;

    public PvpAdServiceHelper(Context context, AdIdListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void getAdId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String id = info.getId() != null ? info.getId() : "";
                    new SharedPreferences_(context).userAdvertisingId().put(id);
                    if (listener != null) listener.onAdIdReceived(id, info.isLimitAdTrackingEnabled());
                } catch (Exception e) {
                }
            }
        }, "PvpAdId").start();
    }
}
