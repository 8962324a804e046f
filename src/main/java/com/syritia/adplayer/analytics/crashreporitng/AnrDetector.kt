/*
 * Detects a stalled main thread and reports it as an ANR once the system itself flags the process.
 * The run method starts a runner that keeps re-posting itself on the main looper every
 * frequencyMilli, counting each run. It also starts a coroutine that polls ActivityManager. The
 * watcher thread sleeps one period, compares the run count with the single run it expects, and
 * accumulates misses. After enough misses it captures the main thread's stack into anrException.
 * The coroutine reports that capture, or a fresh one, through CrashesHandler when the process is
 * NOT_RESPONDING. After that, `reported` stops further captures and reports. Interruption ends
 * both loops, and any other failure is sent as an Error analytics event.
 */
package com.syritia.adplayer.analytics.crashreporitng

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.os.Handler
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.crashreporting.AnrException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Periodically posts [runner] to the main thread and checks if it runs. If posted [runner] didn't
 * run three times consecutively the main thread stacktrace is captured; it is reported once the
 * system shows an ANR for the process.
 */
@Suppress("DEPRECATION")
class AnrDetector(
    private val context: Context,
    private val frequencyMilli: Long
) : Thread() {
    /**
     * Written by the watcher thread and read by the monitoring coroutine. Null means no stall has
     * been captured, or the main thread has caught up.
     */
    private var anrException: AnrException? = null
    private var systemAnrDialogDetectingJob: Job? = null
    /**
     * Incremented by runner on the main thread, then read and reset to 0 by the watcher thread
     * every cycle.
     */
    private var runsCount: AtomicInteger = AtomicInteger(0)
    /**
     * Running total of missed runs across cycles. It is reset to 0 only when a cycle sees exactly
     * one run.
     */
    private var missedCount: AtomicInteger = AtomicInteger(0)
    /**
     * Once true, nothing in this class sets it back to false, so at most one ANR is reported per
     * detector.
     */
    private val reported = AtomicBoolean(false)

    companion object {
        private val TAG = "${AnrDetector::class.simpleName}(${hashCode()})"

        // Compared with missedCount, which counts missed cycles. It equals seconds only when
        // frequencyMilli is 1000.
        private const val COLLECT_STACKTRACE_AFTER_SECONDS = 3

        // Multiplier on the watcher's sleep. At 1, each sleep expects exactly one runner run.
        private const val INSPECT_EVERY_RUNS = 1
    }

    init {
        name = "AdPlayerAnrDetector"
    }

    private fun schedule() {
        // Because runner re-posts itself here, a blocked main thread stops the counting until it
        // resumes.
        uiHandler.postDelayed(runner, frequencyMilli)
    }

    private val runner = Runnable {
        runsCount.incrementAndGet()
        schedule()
    }

    private val uiHandler = Handler(context.mainLooper)

    override fun run() {
        log(TAG, "run() called")
        try {
            // Running runner directly on this thread counts one run and posts the first delayed
            // run. Depending on timing, the first cycle may therefore see one or two runs.
            runner.run()
            startMonitoringSystemAnrDialog()
            while (!isInterrupted) {
                try {
                    sleep(frequencyMilli * INSPECT_EVERY_RUNS)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag that the exception cleared, then leaves the
                    // loop.
                    currentThread().interrupt()
                    break
                }
                // Adding runsCount's difference from 1.
                val missedRunsDelta = 1 - runsCount.get()
                // Example: three cycles with no runs give deltas of 1, 1, 1, so missedCount
                // reaches 3 and a stack is captured. A following cycle with two catch-up runs
                // gives a delta of −1, so missedCount drops to 2 and the capture is kept.
                val missedRuns = if (missedRunsDelta == 0) {
                    missedCount.set(0)
                    // Drops a stale stack so the coroutine does not report a stall that has
                    // already ended.
                    anrException = null
                    0
                } else {
                    missedCount.addAndGet(missedRunsDelta)
                }
                // While the stall lasts, every cycle at or above the threshold replaces the
                // capture with a newer stack.
                if (missedRuns >= COLLECT_STACKTRACE_AFTER_SECONDS && !reported.get()) {
                    log(TAG, "run: capturing main thread stacktrace")
                    anrException = AnrException(uiHandler.looper.thread, anrTag = "AD")
                }
                runsCount.set(0)
            }
            log(TAG, "run: interrupted")
            // The coroutine is not tied to this thread, so it has to be cancelled explicitly.
            systemAnrDialogDetectingJob?.cancel()
        } catch (e: Throwable) {
            log(TAG,"run: exception: ${e.message}", e)
            systemAnrDialogDetectingJob?.cancel()
            // Analytics is looked up under the shared DI lock. A failed lookup yields null, and
            // then the error is only logged.
            val analytics = (lock.lock as Lock).withLock {
                try {
                    di.getOrNull(Analytics::class, null)
                } catch (ignored: Throwable) {
                    null
                }
            } as Analytics?
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Error("ErrorInAnrDetector", e.message)
            )
        }
    }

    private fun startMonitoringSystemAnrDialog() {
        @OptIn(DelicateCoroutinesApi::class)
        systemAnrDialogDetectingJob = GlobalScope.launch(Dispatchers.Default) {
            try {
                while (isActive) {
                    delay(frequencyMilli)
                    if (reported.get()) {
                        continue
                    }
                    // With a debugger attached, reported is set, so no stack is captured or
                    // reported for the rest of this detector's life.
                    if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                        log(TAG,"An ANR was detected but ignored because the debugger is connected.")
                        reported.set(true)
                        continue
                    }
                    val activityManager =
                        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: continue
                    // processesInErrorState returns null when no process is in an error state; the
                    // loop then waits for the next period.
                    val processes = activityManager.processesInErrorState ?: continue
                    for (process in processes) {
                        if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                            log(TAG, "An ANR was detected!")
                            // Prefers the stack captured while runs were being missed. If there is
                            // none, it captures the main thread now.
                            val anr = anrException ?: AnrException(context.mainLooper.thread, anrTag = "AD")
                            CrashesHandler.report(anr)
                            reported.set(true)
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that normal cancellation is not reported as an error.
                throw e
            } catch (e: Throwable) {
                log(TAG, "startMonitoringSystemAnrDialog: exception: ${e.message}", e)
                val analytics = (lock.lock as Lock).withLock {
                    try {
                        di.getOrNull(Analytics::class, null)
                    } catch (ignored: Throwable) {
                        null
                    }
                } as Analytics?
                analytics?.onAnalyticsEvent(
                    AnalyticsEvent.Error("FailedToStartMonitoringAnrs", e.message)
                )
            }
        }
    }
}
