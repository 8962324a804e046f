/*
 * Receives whether logSessionStatus finished without an exception.
 */
package com.evdevia.pvpclient.models;

public interface PvpSessionLogCallback {
    public void OnSessionLogged(Boolean success);
}
