/*
 * Central registry and log sink for performance tracing. Tracers are looked up by id, rules are
 * checked on one background thread, and errors are logged and passed to an optional observer.
 * Timestamps are measured from when this object is first initialised.
 */
package com.syritia.debugbridge.performance

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object PerformanceTracing {
    internal val TAG: String = PerformanceTracing::class.simpleName.toString()

    internal val coroutineScope = CoroutineScope(
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    )

    internal val startTime = SystemClock.elapsedRealtime()

    var errorsObserver: ((error: String) -> Unit)? = null

    internal val tagTracers = mutableMapOf<String, TagTracer>()
    internal val placementTracers = mutableMapOf<String, PlacementTracer>()
    internal val tagRules = mutableListOf<SequenceRule>()

    fun traceTag(tagId: String): TagTracer {
        // A new tracer is not stored here; it registers itself only when started, so repeated
        // calls before start return separate instances.
        return tagTracers[getTagTracerId(tagId)] ?: TagTracer(tagId)
    }

    fun tracePlacement(placementId: String): PlacementTracer {
        return placementTracers[getPlacementTracerId(placementId)] ?: PlacementTracer(placementId)
    }

    fun addTagRule(rule: SequenceRule) {
        tagRules.add(rule)
    }

    fun info(event: String) {
        Log.d(TAG, "[info]: $event [${SystemClock.elapsedRealtime() - startTime} ms from start]")
    }

    fun error(event: String) {
        Log.e(TAG, "[error]: $event [${SystemClock.elapsedRealtime() - startTime} ms from start]")
        errorsObserver?.invoke(event)
    }
}
