package com.syritia.adplayer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayermp.platform.log

/**
 * Lifecycle observer for the AdPlayer that handles application lifecycle events.
 *
 * This observer tracks the application's lifecycle state changes and sends corresponding
 * analytics events.
 */
internal class AdPlayerLifecycleObserver : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        log(AdPlayer.TAG, "onStateChanged() called with: source = $source, event = $event")

        // Recorded for every event, including those before the first ON_RESUME.
        AdPlayer.lastLifecycleEvent = event
        
        // Send analytics event if not first run
        if (event != Lifecycle.Event.ON_CREATE && !AdPlayer.isFirstRun) {
            AdPlayer.analytics?.onAnalyticsEvent(AnalyticsEvent.LifecycleEvent(event))
        }

        // Handle first run completion
        when {
            event == Lifecycle.Event.ON_RESUME && AdPlayer.isFirstRun -> {
                AdPlayer.isFirstRun = false
            }
        }
    }
}
