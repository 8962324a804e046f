/*
 * Supplies the analytics-specific parts of a realtime reporter: the send threshold read from the
 * SDK config, the age of the oldest stored batch, and the action that sends pending events. Its
 * dependencies come from the shared DI container, and each lookup is guarded by the DI lock. The
 * actual sending is handed entirely to LoggerAnalyticsReportingWorker.sendEvents, which receives
 * the storage, config, network and data providers.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

internal class AnalyticsRealtimeReporterDataWrapper : RealtimeReporterDataWrapper {
    override val type = RealtimeReporterType.ANALYTICS

    // Each dependency is resolved lazily from the DI container while holding the DI lock
    private val analyticsDatabase: LoggerAnalyticsStorage by (lock.lock as Lock).withLock {
        di.inject(LoggerAnalyticsStorage::class)
    }
    private val contextProvider: ContextProvider by (lock.lock as Lock).withLock {
        di.inject(ContextProvider::class)
    }
    private val networkProvider: NetworkProvider by (lock.lock as Lock).withLock {
        di.inject(NetworkProvider::class)
    }
    private val configProvider: SdkConfigProvider by (lock.lock as Lock).withLock {
        di.inject(SdkConfigProvider::class)
    }
    private val analyticsDataProvider: AnalyticsDataProvider by (lock.lock as Lock).withLock {
        di.inject(AnalyticsDataProvider::class)
    }

    /**
     * The realtime threshold, in seconds, comes straight from analyticsSendRealtimeAfterSec in the
     * given config.
     */
    override fun getConfigTime(sdkConfig: SdkConfig): Int {
        return sdkConfig.analyticsSendRealtimeAfterSec
    }

    override suspend fun getTimeSinceOldestEntrySec(): Int {
        // When storage holds no batch, -2 is returned instead of an age.
        val data = analyticsDatabase.getOldestBatch() ?: return -2

        val diff = TimeUtils.getCurrentTimeUtc() - data.timeUtc
        // The difference is treated as milliseconds and truncated to whole seconds, so 90500 ms
        // becomes 90.
        return TimeUnit.MILLISECONDS.toSeconds(diff).toInt()
    }

    /**
     * The reason is wrapped into a source tag such as "RealtimeReporter(timer)", and the worker's
     * result is returned unchanged.
     */
    override suspend fun doReport(reason: String): AdPlayerResult<Unit, Unit> = LoggerAnalyticsReportingWorker.sendEvents(
        "RealtimeReporter($reason)",
        contextProvider.context.applicationContext,
        configProvider,
        analyticsDatabase,
        networkProvider,
        analyticsDataProvider
    )
}
