/*
 * Traces one tag: start registers it and logs a request event, and each later event is checked
 * against every registered rule with the previous event, off the caller's thread.
 */
package com.syritia.debugbridge.performance

import kotlinx.coroutines.launch

open class TagTracer(
    val tagId: String
) : BaseTracer(getTagTracerId(tagId)) {

    public override fun start() {
        super.start()

        PerformanceTracing.tagTracers[id] = this

        event(TagEvent.TagRequested())
    }

    fun event(event: TagEvent) {
        // This is read before logging, because the parent replaces it.
        val prevEvent = lastEvent

        super.event(event)

        prevEvent?.let { event0 ->
            PerformanceTracing.coroutineScope.launch {
                PerformanceTracing.tagRules.forEach { rule ->
                    rule.assert(event, event0)?.let { error ->
                        PerformanceTracing.error(error)
                    }
                }
            }
        }
    }
}
