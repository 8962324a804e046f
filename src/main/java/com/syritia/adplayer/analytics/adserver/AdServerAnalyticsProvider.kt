/*
 * Sends a tracking request to the ad server for each analytics event that has a metric code. The
 * `metric` extension maps ten event types to codes and returns null for all other events.
 * onAnalyticsEvent builds a GET URL from the current SDK config, then launches the request with
 * retries on an IO-dispatched scope. As a result, the caller returns before any network work
 * happens. init and onSessionEnded do nothing.
 */
package com.syritia.adplayer.analytics.adserver

import android.content.Context
import android.net.Uri
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.RetryStrategy
import com.syritia.adplayermp.utils.retryOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Events not listed here map to null, and onAnalyticsEvent returns early without reporting them.
 */
internal val AnalyticsEvent.metric: String?
    get() = when (this) {
        is AnalyticsEvent.PlacementCreated -> "AV_M22"
        is AnalyticsEvent.PlacementAttached -> "AV_M23"
        is AnalyticsEvent.PlacementDetached -> "AV_M24"
        is AnalyticsEvent.PlacementDisplayed -> "AV_M25"
        is AnalyticsEvent.PlayerCreated -> "AV_M26"
        is AnalyticsEvent.PlayerAttachedToPlacement -> "AV_M27"
        is AnalyticsEvent.TagRequested -> "AV_M28"
        is AnalyticsEvent.TagReceived -> "AV_M29"
        is AnalyticsEvent.TagRequestFailed -> "AV_M30"
        is AnalyticsEvent.PlayerReleased -> "AV_M31"
        else -> null
    }

/**
 * Reports the events that have a [metric] to the ad server: a GET of the config's
 * adServerTrackingUrl with the metric and the event's tag data as query parameters, retried
 * adServerTrackingRetries times.
 */
internal class AdServerAnalyticsProvider : AnalyticsProvider {
    private val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    private val networkProvider: NetworkProvider by di.inject(NetworkProvider::class)
    /**
     * The context provider is looked up once, under the DI lock, at construction. Every request
     * launched by onAnalyticsEvent runs on its io context.
     */
    private val coroutineScope = CoroutineScope(lock.withLock { di.get(CoroutineContextProvider::class) }.io)

    override fun init(context: Context) {
    }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        val metric = event.metric ?: return
        // The config is read once per event, so the URL and the retry count come from the same
        // snapshot. A config change after launch does not affect a request already in flight.
        val config = sdkConfigProvider.config.value
        // The result is the tracking URL plus metric=<code>, followed by one query parameter per
        // tagReportData entry, each value converted with toString(). For PlacementDisplayed with
        // no tag data, only metric=AV_M25 is appended.
        val url = Uri.parse(config.adServerTrackingUrl).buildUpon().appendQueryParameter("metric", metric).apply {
            event.tagReportData?.toMap()?.forEach { (key, value) -> appendQueryParameter(key, value.toString()) }
        }.build().toString()
        coroutineScope.launch {
            // The block returns true only for PlayerResult.Success, and false for any other
            // result. retryOperation gets its retry count from config.adServerTrackingRetries and
            // uses RETRY_BASE_MILLI with the exponential strategy.
            retryOperation(config.adServerTrackingRetries, 0L, RETRY_BASE_MILLI, RetryStrategy.EXPONENTIAL, true) {
                networkProvider.get<Unit>(url) is PlayerResult.Success
            }
        }
    }

    override suspend fun onSessionEnded() {
    }

    private companion object {
        /**
         * Milliseconds passed to retryOperation together with RetryStrategy.EXPONENTIAL.
         */
        const val RETRY_BASE_MILLI = 1_000L
    }
}
