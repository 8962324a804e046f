/*
 * Mutable statistics for placements: attached and displayed counts, nullable start times, summed
 * millisecond durations, displays without a tag, and placement types.
 */
package com.syritia.adplayer.analytics.statistics

import com.syritia.adplayer.placements.PlacementType

internal data class PlacementData (
    var attachedCount: Int = 0,
    var displayedCount: Int = 0,
    var attachedTime: Long? = null,
    var displayedTime: Long? = null,
    var attachedDurationMilli: Long = 0L,
    var displayedDurationMilli: Long = 0L,
    var displayedWithoutTagCount: Int = 0,
    var placementTypes: MutableList<PlacementType> = mutableListOf()
)
