package com.syritia.adplayer

import android.content.Context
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
        // Angles in degrees are mapped to the nearest quadrant; ORIENTATION_UNKNOWN maps to "unknown".
        val orientationString = when {
            orientation == ORIENTATION_UNKNOWN -> "unknown"
            orientation in 45 until 135 || orientation in 225 until 315 -> "landscape"
            else -> "portrait"
        }
        // Sent on every callback, even when the string matches the previous one. Nothing is sent
        // while analytics is null.
        AdPlayer.analytics?.onAnalyticsEvent(AnalyticsEvent.OrientationChange(orientationString))
    }
}
