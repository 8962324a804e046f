package com.syritia.adplayer

import com.syritia.adplayer.analytics.AnalyticsEvent

/**
 * Handler for the network connection state changes.
 * 
 * This function processes network connection state changes and
 * sends appropriate analytics events. It ignores the first
 * network change event.
 * 
 * @param isConnected Whether the device is connected to the network
 * @see AnalyticsEvent.NetworkConnectionStateChanged
 */
internal suspend fun handleNetworkChange(isConnected: Boolean) {
    // The first value only clears the flag and sends no event. Every later value, repeated or not,
    // is reported.
    if (AdPlayer.isFirstNetworkChange) {
        AdPlayer.isFirstNetworkChange = false
        return
    }
    AdPlayer.analytics?.onAnalyticsEvent(AnalyticsEvent.NetworkConnectionStateChanged(isConnected))
}
