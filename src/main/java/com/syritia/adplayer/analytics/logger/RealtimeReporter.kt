package com.syritia.adplayer.analytics.logger

import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

enum class RealtimeReporterType(val diKey: String) {
    CRASH("realtimeReporterCrash"),
    ANALYTICS("realtimeReporterAnalytics"),
}

/**
 * What a [RealtimeReporter] reports: the age of the oldest waiting entry and how to send them.
 */
internal interface RealtimeReporterDataWrapper {
    val type: RealtimeReporterType

    /** Seconds an entry may wait for the scheduled report before it is sent at once. */
    fun getConfigTime(sdkConfig: SdkConfig): Int

    /** Seconds since the oldest waiting entry, negative when none waits. */
    suspend fun getTimeSinceOldestEntrySec(): Int
    suspend fun doReport(reason: String): AdPlayerResult<Unit, Unit>
}

/**
 * Sends what waits longer than the config allows, checking every that many seconds, and sends at
 * once when the scheduled report could not be set up. One report runs at a time.
 */
class RealtimeReporter internal constructor(private val dataWrapper: RealtimeReporterDataWrapper) {
    private val TAG = "RealtimeReporter(${dataWrapper.type})"
    private val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    private val coroutineScope = CoroutineScope(lock.withLock { di.get(CoroutineContextProvider::class) }.io + SupervisorJob())
    private val reportMutex = Mutex()
    private var timer: Job? = null

    fun start() {
        if (timer?.isActive == true) return
        timer = coroutineScope.launch {
            // a new config restarts the timer with its delay
            sdkConfigProvider.config.collectLatest { config ->
                val configTime = dataWrapper.getConfigTime(config)
                while (isActive) {
                    delay(configTime.coerceAtLeast(1) * 1000L)
                    val waiting = dataWrapper.getTimeSinceOldestEntrySec()
                    if (waiting >= 0 && waiting >= configTime) report("timer")
                }
            }
        }
    }

    fun onWorkReportingFailed() {
        coroutineScope.launch { report("workFailed") }
    }

    private suspend fun report(reason: String) = reportMutex.withLock {
        log(TAG, "report: $reason")
        dataWrapper.doReport(reason)
    }
}

fun initRealtimeReporter(type: RealtimeReporterType) = lock.withLock {
    di.registerSingleton(RealtimeReporter::class, type.diKey) {
        RealtimeReporter(
            when (type) {
                RealtimeReporterType.CRASH -> CrashRealtimeReporterDataWrapper()
                RealtimeReporterType.ANALYTICS -> AnalyticsRealtimeReporterDataWrapper()
            }
        )
    }
}
