/*
 * Callback pair that reports whether a password recovery request succeeded or failed.
 */
package com.evdevia.pvpclient.models;

public interface PvpUserRecoverPasswordModelCallback {
    void passwordRecoveryRequestSuccess();
    void passwordRecoveryRequestFail();
}
