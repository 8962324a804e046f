package com.syritia.adplayer.analytics

import android.content.Context

/**
 * One destination of the SDK's analytics events.
 */
internal interface AnalyticsProvider {
    fun init(context: Context)
    fun onAnalyticsEvent(event: AnalyticsEvent)
    suspend fun onSessionEnded()
}
