/*
 * An Android service whose start and destruction each enqueue a single named WorkManager job that
 * runs LoggerAnalyticsReportingWorker. The companion builds the request and can initialize
 * WorkManager by hand. If enqueuing throws IllegalStateException, the service initializes
 * WorkManager once and retries. A second failure, or any other error, is reported to the realtime
 * reporter, and other errors are also sent as an Error event when Analytics is available.
 */
package com.syritia.adplayer.analytics.logger

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

class LoggerAnalyticsReportingService : Service() {
    private val TAG = LoggerAnalyticsReportingService::class.simpleName.toString()
    private val realtimeAnalyticsReporter: RealtimeReporter by (lock.lock as Lock).withLock {
        di.inject(RealtimeReporter::class, RealtimeReporterType.ANALYTICS.diKey)
    }

    companion object {
        /**
         * Returns the builder rather than a built request, so callers can adjust it before build.
         * The work waits for a connected network, starts with no delay and, when retried, backs
         * off exponentially from 30 seconds.
         */
        fun createWorkRequest(): OneTimeWorkRequest.Builder {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            return OneTimeWorkRequestBuilder<LoggerAnalyticsReportingWorker>()
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30000L,
                    TimeUnit.MILLISECONDS
                )
                .addTag("AdPlayerLoggerAnalyticsWorker")
                .setConstraints(constraints)
                .setInitialDelay(0L, TimeUnit.MILLISECONDS)
        }

        fun initWorkManager(context: Context) {
            try {
                // WorkManager.initialize throws if WorkManager is already initialized. That error
                // is only logged here, so the retry that follows still runs.
                WorkManager.initialize(context, Configuration.Builder().build())
            } catch (t: Throwable) {
                loge(LoggerAnalyticsReportingService::class.simpleName ?: "LoggerAnalyticsReportingService", "initWorkManager: ${t.message}", t)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        log(TAG, "onStartCommand() called with: intent = $intent, flags = $flags, startId = $startId")
        sendClosedBatches()
        // START_STICKY lets the system recreate the service after it is killed, which calls this
        // again with a null intent and enqueues the work once more.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        log(TAG, "onDestroy() called")
        // Enqueues on destruction as well, so batches closed while the service ran are still
        // scheduled.
        sendClosedBatches()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        log(TAG, "onTaskRemoved() called with: rootIntent = $rootIntent")
        // stopSelf leads to onDestroy, which enqueues the work again.
        stopSelf()
    }

    private fun sendClosedBatches(tryInitialize: Boolean = true) {
        log(TAG, "sendClosedBatches() called with: tryInitialize = $tryInitialize")
        try {
            // REPLACE cancels any pending or running work with this name before enqueuing the new
            // request, so repeated calls leave one job.
            WorkManager.getInstance(this).enqueueUniqueWork(
                "AdPlayerLoggerAnalyticsWork",
                ExistingWorkPolicy.REPLACE,
                createWorkRequest().build()
            )
        } catch (e: IllegalStateException) {
            loge(TAG, "sendClosedBatches: ${e.message}", e)
            // getInstance throws IllegalStateException when WorkManager has not been initialized.
            // tryInitialize is false on the retry, which limits recursion to one extra attempt.
            if (tryInitialize) {
                initWorkManager(this@LoggerAnalyticsReportingService)
                sendClosedBatches(false)
            } else {
                realtimeAnalyticsReporter.onWorkReportingFailed()
            }
        } catch (t: Throwable) {
            loge(TAG, "sendClosedBatches: ${t.message}", t)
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
                    name = "FailedToScheduleLogger",
                    message = t.message,
                )
            )
        }
    }
}
