package com.syritia.adplayer.performance

import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.debugbridge.performance.PerformanceTracing
import com.syritia.debugbridge.performance.TagTracer

/**
 * The SDK's side of the debug bridge's [PerformanceTracing]: it traces each tag by its id.
 */
class PerformanceRecorder {
    companion object {
        fun init() = lock.withLock {
            di.registerSingleton(PerformanceRecorder::class, null) { PerformanceRecorder() }
        }
    }

    fun info(event: String) = PerformanceTracing.info(event)

    fun traceTag(tagId: TagId): TagTracer = PerformanceTracing.traceTag(tagId.value)
}
