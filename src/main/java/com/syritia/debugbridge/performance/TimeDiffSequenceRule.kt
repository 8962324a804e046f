/*
 * Flags a slow event. When an event of the configured class follows its predecessor by
 * timeDifference or more, a message results; otherwise the result is null.
 */
package com.syritia.debugbridge.performance

import kotlin.reflect.KClass

open class TimeDiffSequenceRule(
        override val name: String,
        val event: KClass<out TracedEvent>,
        private val timeDifference: Long
) : SequenceRule {

    override fun assert(event: TracedEvent, previousEvent: TracedEvent): String? {
        // The boundary fails: with timeDifference 500, a gap of exactly 500 returns the message.
        return if (event::class == this.event &&
                event.time - previousEvent.time >= timeDifference
        ) {

            "Expected ${event::class.simpleName} to take " +
                    "${formatDurationMilli(timeDifference)} to complete but it took " +
                    "${formatDurationMilli(event.time - previousEvent.time)}"
        } else null
    }
}
