package com.syritia.adplayer.analytics

import android.content.Context
import com.syritia.adplayermp.platform.Severity
import com.syritia.adplayermp.platform.developerMessage

/**
 * Stands in for capturing errors with Sentry, which the SDK does not bundle: the error events
 * go to the log.
 */
internal class SentryAnalyticsProvider : AnalyticsProvider {
    override fun init(context: Context) {
    }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        if (event is AnalyticsEvent.Error) developerMessage("AdPlayer", event.toString(), Severity.ERROR)
    }

    override suspend fun onSessionEnded() {
    }
}
