/*
 * Base for tracers that log timed events under an id. Start must be called once before any event,
 * or the event is only logged as an error. Each event is logged with the time since the previous
 * event and since tracing began.
 */
package com.syritia.debugbridge.performance

import android.os.SystemClock
import android.util.Log

open class BaseTracer(override val id: String) : Tracer {
    protected var lastEvent: TracedEvent? = null

    private var wasStarted = false

    protected open fun start() {
        if (wasStarted) {
            Log.e(PerformanceTracing.TAG, "Tracer $id already started")
            return
        }

        wasStarted = true
    }

    protected fun event(event: TracedEvent) {
        if (!wasStarted) {
            Log.e(PerformanceTracing.TAG, "Tracer $id wasn't started! (event: $event)")
            return
        }

        val now = SystemClock.elapsedRealtime()
        // With no earlier event the gap is zero.
        val timeFromLastEvent = now - (lastEvent?.time ?: now)
        print("$event [${formatDurationMilli(timeFromLastEvent)} since last event] [${now - PerformanceTracing.startTime} ms from start]")

        lastEvent = event
    }

    private fun print(msg: String) {
        Log.d(PerformanceTracing.TAG, "$id: $msg")
    }
}
