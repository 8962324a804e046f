package com.syritia.adplayer

import android.content.Context
import android.content.res.Configuration
import android.hardware.SensorManager
import android.view.OrientationEventListener
import com.syritia.adplayer.analytics.AnalyticsEvent

/** 
 * Listener for device orientation changes.
 * 
 * This listener tracks device orientation changes and sends an analytics
 * event with the orientation state on each change.
 * 
 * @param context The context for the listener
 * @see AnalyticsEvent.OrientationChange
 */
internal class AdPlayerOrientationListener(context: Context) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    override fun onOrientationChanged(orientation: Int) {
        // Values other than the two Configuration constants map to "unknown".
        val orientationString = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "unknown"
        }
        // Sent on every callback, even when the string matches the previous one. Nothing is sent
        // while analytics is null.
        AdPlayer.analytics?.onAnalyticsEvent(AnalyticsEvent.OrientationChange(orientationString))
    }
}
