/*
 * Watchdog thread that detects a blocked main thread and reports an ANR only when the system marks
 * the process NOT_RESPONDING. Every 2000 ms it adds the interval to tick and, if tick was zero,
 * posts ticker to the main thread. ticker clears both tick and reported. If tick is still non-zero
 * after the sleep, the main thread has not run ticker, so the watchdog checks ActivityManager. It
 * reports at most once per stall through CrashesHandler.
 */
package com.syritia.adplayer.analytics.crashreporitng

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.os.Handler
import com.syritia.adplayermp.platform.log
import com.syritia.crashreporting.AnrException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Periodically posts [ticker] to the main thread and checks if [tick] gets reset. If it hasn't
 * been reset within [timeoutIntervalMillis] then we should have an ANR.
 */
@Suppress("DEPRECATION")
class AnrWatchDog(private val context: Context) : Thread() {
    private val TAG = "${AnrWatchDog::class.simpleName}"
    /**
     * Used both as the sleep length and as the amount added to tick each cycle.
     */
    private val timeoutIntervalMillis = 2000L
    /**
     * Milliseconds elapsed since the pending ticker was posted. 0 means the main thread has
     * handled the last post.
     */
    private val tick = AtomicLong(0)
    /**
     * Cleared by ticker, so each new stall can be reported once. It is set after a report or when
     * a debugger is attached.
     */
    private val reported = AtomicBoolean(false)
    private val uiHandler = Handler(context.mainLooper)

    init {
        name = "AdPlayerAnrWatchDog"
    }

    private val ticker = Runnable {
        tick.set(0)
        reported.set(false)
    }

    override fun run() {
        try {
            var interval = timeoutIntervalMillis
            while (!isInterrupted) {
                // A new ticker is posted only after the previous one has run, so a blocked main
                // thread does not pile up tickers. After two blocked cycles, tick is 4000 with one
                // ticker still pending.
                val needPost = tick.get() == 0L
                tick.addAndGet(interval)
                if (needPost) {
                    uiHandler.post(ticker)
                }
                try {
                    sleep(interval)
                } catch (e: InterruptedException) {
                    currentThread().interrupt()
                    break
                }

                // If the main thread has not handled ticker in time, it means that it's blocked.
                if (tick.get() != 0L && !reported.get()) {
                    if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                        log(TAG, "An ANR was detected but ignored because the debugger is connected.")
                        reported.set(true)
                        // Skips reporting. Because reported is now set, later cycles of the same
                        // stall are skipped as well.
                        continue
                    }
                    val activityManager =
                        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: continue
                    // Null means no process is in an error state; the next cycle checks again.
                    val processes = activityManager.processesInErrorState ?: continue
                    for (process in processes) {
                        if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                            log(TAG, "An ANR was detected!")
                            // Uses anrTag "AWD", whereas AnrDetector uses "AD".
                            CrashesHandler.report(AnrException(uiHandler.looper.thread, anrTag = "AWD"))
                            interval = timeoutIntervalMillis
                            reported.set(true)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure other than interruption is only logged, and the thread ends.
            log(TAG, "AnrWatchDog failed", e)
        }
    }
}
