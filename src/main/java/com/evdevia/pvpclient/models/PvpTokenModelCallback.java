/*
 * Reports token request results; needReset is passed true on a 401.
 */
package com.evdevia.pvpclient.models;

public interface PvpTokenModelCallback {
    public void tokenRequestSuccess();
    public void tokenRequestFail(String message, boolean... needReset);
}
