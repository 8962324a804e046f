/*
 * Mutable playback statistics: the current player state, played counts, nullable last-start times
 * and summed millisecond durations for content videos and ads, and skipped ads.
 */
package com.syritia.adplayer.analytics.statistics

import com.syritia.adplayer.tags.AdPlayerPlayingState

internal data class PlaybackData (
    var currentState: AdPlayerPlayingState,
    var contentVideosPlayed: Int = 0,
    var lastContentStartTime: Long? = null,
    var contentVideosDurationMilli: Long = 0L,
    var adsPlayed: Int = 0,
    var lastAdStartTime: Long? = null,
    var adsDurationMilli: Long = 0L,
    var adsSkipped: Int = 0
)
