/*
 * Stores analytics events locally and starts their upload. A session start blocks while it creates
 * a batch built from the current SDK config and session data, then starts the reporting service.
 * Every other event is saved as an event row on a coroutine scope. Before that save, a continuous
 * End or Failed event gets a duration measured from its matching Start. Dependencies are resolved
 * from the shared container while holding the global lock, and onSessionEnded asks storage to
 * close its open batches.
 */
package com.syritia.adplayer.analytics.logger

import android.content.Context
import android.content.Intent
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class LoggerAnalyticsProvider : AnalyticsProvider {
    private val TAG = LoggerAnalyticsProvider::class.simpleName.toString()
    private val contextProvider: ContextProvider by (lock.lock as Lock).withLock {
        di.inject(ContextProvider::class)
    }
    private val coroutineContextProvider: CoroutineContextProvider by (lock.lock as Lock).withLock {
        di.inject(CoroutineContextProvider::class)
    }
    /**
     * Reading coroutineContextProvider here means that delegate is used while the object is being
     * constructed, not first when an event arrives.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.newSingleThreadCoroutineContext())
    private val database: LoggerAnalyticsStorage by (lock.lock as Lock).withLock {
        di.inject(LoggerAnalyticsStorage::class)
    }
    private val sdkConfigProvider: SdkConfigProvider by (lock.lock as Lock).withLock {
        di.inject(SdkConfigProvider::class)
    }
    private val analyticsDataProvider: AnalyticsDataProvider by (lock.lock as Lock).withLock {
        di.inject(AnalyticsDataProvider::class)
    }
    private val realtimeAnalyticsReporter: RealtimeReporter by (lock.lock as Lock).withLock {
        di.inject(RealtimeReporter::class, RealtimeReporterType.ANALYTICS.diKey)
    }

    /**
     * Keyed by event id. A Start with no matching End or Failed stays here for the life of the
     * provider, and a second Start with the same id replaces the first. The map has no
     * synchronization, so it relies on onAnalyticsEvent being called from one thread at a time.
     */
    private val continuousEventsStart = mutableMapOf<String, AnalyticsEvent.Continuous.Start>()

    override fun init(context: Context) {
        log(TAG, "init() called with: context = $context")
    }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        if (event is AnalyticsEvent.SessionStart) {
            // The same timestamp goes into both the session data and the batch time, so the two
            // always agree.
            val timestampNow = TimeUtils.getCurrentTimeUtc()
            // Blocks the caller until the batch row is stored, so the batch exists before the
            // reporting service is started below. The config value is read again for each field
            // rather than captured once.
            runBlocking {
                database.createBatch(
                    BatchData(
                        sessionId = event.sessionId,
                        url = sdkConfigProvider.config.value.analyticsUrl,
                        data = analyticsDataProvider.getSessionData(timestampNow, sdkConfigProvider.config.value.reportLocation),
                        timeUtc = timestampNow,
                        retries = sdkConfigProvider.config.value.analyticsRetries,
                        requireCharger = sdkConfigProvider.config.value.scheduleRequireCharger,
                        allowMeteredNetworks = sdkConfigProvider.config.value.scheduleAllowMetered,
                    )
                )
            }
            launchService(contextProvider.context)
        } else {
            if (event is AnalyticsEvent.Continuous.Start) {
                continuousEventsStart[event.id] = event
            } else if (event is AnalyticsEvent.Continuous.End) {
                continuousEventsStart[event.id]?.also {
                    // Mutates the event before it is saved. For example, a Start at 1000 and an
                    // End at 1750 give durationMilli 750. If no Start was recorded, durationMilli
                    // is left untouched.
                    event.durationMilli = event.timeEpoch - it.timeEpoch
                    continuousEventsStart.remove(event.id)
                }
            } else if (event is AnalyticsEvent.Continuous.Failed) {
                continuousEventsStart[event.id]?.also {
                    event.durationMilli = event.timeEpoch - it.timeEpoch
                    continuousEventsStart.remove(event.id)
                }
            }
            // Launched only after the duration is set, so the stored map includes it. The caller
            // does not wait for the insert.
            coroutineScope.launch {
                saveEvent(event)
            }
        }
    }

    override suspend fun onSessionEnded() {
        database.closeOpenBatches()
    }

    private fun launchService(context: Context) {
        try {
            // On newer Android versions startService can throw when the app is in the background.
            // That failure is caught below instead of crashing the event path.
            context.startService(Intent(context, LoggerAnalyticsReportingService::class.java))
        } catch (t: Throwable) {
            log(TAG, "init: failed to start service: ${t.message}")
            // The failure is always reported to the realtime reporter. It is also sent as an Error
            // event only if an Analytics instance can be found in the container.
            realtimeAnalyticsReporter.onWorkReportingFailed()
            // Analytics is optional here; any lookup failure counts as absent
            val analytics = (lock.lock as Lock).withLock {
                try {
                    di.getOrNull(Analytics::class, null)
                } catch (e: Throwable) {
                    null
                }
            } as Analytics?
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Error(
                    name = "FailedToLaunchAnalyticsService",
                    message = t.message
                )
            )
        }
    }

    /**
     * The stored time is when the row is written, not the event's own timeEpoch. The type is
     * stored as an enum ordinal, so reordering that enum changes how existing rows read.
     */
    private suspend fun saveEvent(event: AnalyticsEvent) {
        database.insertEvent(
            EventData(
                timeEpochUtc = TimeUtils.getCurrentTimeUtc(),
                type = event.type.ordinal,
                data = event.toMap(analyticsDataProvider)
            )
        )
    }
}
