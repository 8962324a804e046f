/*
 * Applies the parent's time-difference check only to attachments of placement type "FULLSCREEN";
 * for every other event it returns null, meaning no error.
 */
package com.syritia.debugbridge.performance

class FullscreenDisplayRule(timeDifference: Long) : TimeDiffSequenceRule(
    "fullscreen display",
    TagEvent.AttachedToPlacement::class,
    timeDifference
) {
    override fun assert(event: TracedEvent, previousEvent: TracedEvent): String? {
        return when {
            event is TagEvent.AttachedToPlacement && event.placementType == "FULLSCREEN" ->
                super.assert(event, previousEvent)
            else -> null
        }
    }
}
