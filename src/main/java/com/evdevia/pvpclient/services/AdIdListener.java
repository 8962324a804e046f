package com.evdevia.pvpclient.services;

/**
 * Told the device's advertising id once PvpAdServiceHelper has read it.
 */
public interface AdIdListener {
    void onAdIdReceived(String id, Boolean isLimitedTrackingEnabled);
}
