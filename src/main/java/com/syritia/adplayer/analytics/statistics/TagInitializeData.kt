/*
 * Holds one tag load outcome: whether it succeeded, the milliseconds since the request, and the
 * try number.
 */
package com.syritia.adplayer.analytics.statistics

internal data class TagInitializeData(
    val initializeSuccess: Boolean,
    val durationMilli: Long,
    val attempts : Int,
)
