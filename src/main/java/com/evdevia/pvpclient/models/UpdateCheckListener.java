package com.evdevia.pvpclient.models;

/**
 * Notified when the update flow has started.
 */
public interface UpdateCheckListener {

    /**
     * Called when the update flow starts. No details are passed.
     */
    void onUpdateFlowStarted();
}
