/*
 * Runs a repeating timer that probes one beacon URL with the stored token and reports each outcome
 * as a broadcast. start reads the URL from the helper once and replaces any earlier timer, and
 * stop cancels it.
 */
package com.evdevia.pvpclient.utils;

import android.content.Context;
import android.content.Intent;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.SharedPreferences_;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * While playback runs, calls the player beacon (config player.beaconUrl, when player.beaconEnabled)
 * once a minute with the user's token, and broadcasts PvpConstants.BROADCAST_BEACON_SUCCESS or,
 * when the server does not answer 2xx, BROADCAST_BEACON_FAILURE (the play page then stops).
 */
public class PvpBeaconHelper {

    /**
     * Period between beacons; the first one goes out at once, because the delay passed to schedule
     * is 0.
     */
    static final long BEACON_INTERVAL_MS = 60000;

    Context context;
    PvpHelper pvpHelper;
    SharedPreferences_ sharedPreferences;

    private Timer timer;

    public synchronized void start() {
        // Clearing the old timer first means a second start never leaves two timers sending.
        stop();
        final String beaconUrl = pvpHelper.playerBeaconUrl();
        // With no beacon URL, nothing is scheduled and no broadcasts are sent.
        if (beaconUrl == null) return;
        // A daemon timer thread, so it does not keep the process alive.
        timer = new Timer("PvpBeacon", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendBeacon(beaconUrl);
            }
        }, 0, BEACON_INTERVAL_MS);
    }

    public synchronized void stop() {
        if (timer != null) {
            // Cancel stops future runs; a run already in progress still finishes and broadcasts.
            timer.cancel();
            timer = null;
        }
    }

    private void sendBeacon(String beaconUrl) {
        boolean success;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(beaconUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            String token = sharedPreferences.token().get();
            if (token != null && !token.isEmpty()) connection.setRequestProperty("X-Token", token);
            int code = connection.getResponseCode();
            // Only 2xx succeeds; for example, 204 sends BROADCAST_BEACON_SUCCESS and 401 sends
            // BROADCAST_BEACON_FAILURE.
            success = code >= 200 && code < 300;
        } catch (Exception e) {
            // Timeouts, unreachable hosts and malformed URLs also end as failure.
            success = false;
        } finally {
            if (connection != null) connection.disconnect();
        }
        context.sendBroadcast(new Intent(success ? PvpConstants.BROADCAST_BEACON_SUCCESS : PvpConstants.BROADCAST_BEACON_FAILURE));
    }
}
