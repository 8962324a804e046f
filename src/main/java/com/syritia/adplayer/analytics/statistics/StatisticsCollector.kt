/*
 * Turns analytics events into in-memory counters and elapsed-time totals, kept per tag id, per
 * placement id and for the whole session. onAnalyticsEvent dispatches each event by type. A
 * request followed by a receive or a failure gives a tag's load time and attempt number. Player
 * state changes open and close ad and content timing windows through updatePlayerStateData.
 * Placement attach, detach, display and hide events add up counts and on-screen durations. Every
 * duration is a getTime stamp subtracted from a later one, and init must run before onSessionEnded
 * for a session length to be recorded.
 */
package com.syritia.adplayer.analytics.statistics

import android.content.Context
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayer.tags.AdPlayerEvent
import com.syritia.adplayer.tags.AdPlayerPlayingState
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.getTagId
import com.syritia.adplayermp.platform.log

/**
 * Collects session, tag, placement and playback statistics from analytics events.
 */
internal class StatisticsCollector : AnalyticsProvider {
    /**
     * Holds the time of the latest TagRequested for each tag, and a repeat request overwrites it.
     * A receive or failure with no stored request is ignored.
     */
    private val requestedTagsTimes = mutableMapOf<TagId, Long>()
    private val tagsData = mutableMapOf<TagId, TagInitializeData>()

    /**
     * An entry is created lazily on the first state change seen for a tag.
     */
    private val playbackData: MutableMap<TagId, PlaybackData> = mutableMapOf()
    private var inventoryCount: Int = 0
    private var impressionCount: Int = 0

    private val placementsData = mutableMapOf<String, PlacementData>()

    private var sessionStartTime : Long? = null
    private var sessionDuration : Long? = null

    override fun init(context: Context) {
        sessionStartTime = getTime()
    }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        when {
            (event is AnalyticsEvent.TagRequested) -> {
                requestedTagsTimes[event.tagId.getTagId()] = getTime()
            }
            (event is AnalyticsEvent.TagReceived) -> {
                // For example, a request at 1000 ms and a receive at 1350 ms give durationMilli
                // 350. The start entry is kept, so a later result for the same tag is measured
                // from the same request.
                requestedTagsTimes[event.tagId.getTagId()]?.let { startTime ->
                    tagsData[event.tagId.getTagId()] = TagInitializeData(true, getTime() - startTime, event.tryNumber)
                }
            }
            (event is AnalyticsEvent.TagRequestFailed) -> {
                requestedTagsTimes[event.tagId.getTagId()]?.let { startTime ->
                    tagsData[event.tagId.getTagId()] = TagInitializeData(false, getTime() - startTime, event.tryNumber)
                }
            }
            (event is AnalyticsEvent.PlayerStateChanged) -> {
                // getOrPut seeds a new entry with the incoming state, and updatePlayerStateData
                // then applies that same event.
                updatePlayerStateData(playbackData.getOrPut(event.tag.tagId) { PlaybackData(event.newState) }, event)
            }
            (event is AnalyticsEvent.PlacementCreated) -> {
                placementsData[event.placementId] = PlacementData()
            }
            (event is AnalyticsEvent.PlacementAttached) -> {
                placementsData[event.placementId]?.let { placementData ->
                    placementData.attachedCount++
                    placementData.attachedTime = getTime()
                } ?: log(TAG, "PlacementData not found for PlacementAttached event")
            }
            (event is AnalyticsEvent.PlacementDetached) -> {
                // A detach adds the open attached interval: attach at 200 ms and detach at 900 ms
                // add 700.
                placementsData[event.placementId]?.let { placementData ->
                    placementData.attachedTime?.let { attachedTime ->
                        placementData.attachedDurationMilli += getTime() - attachedTime
                    }
                    // Clearing the stamp means a second detach without a new attach adds nothing.
                    placementData.attachedTime = null
                    // Detaching also closes any open display window.
                    onPlacementHidden(placementData)
                } ?: log(TAG, "PlacementData not found for PlacementDetached event")
            }
            (event is AnalyticsEvent.PlacementDisplayed) -> {
                placementsData[event.placementId]?.let { placementData ->
                    placementData.displayedCount++
                    placementData.displayedTime = getTime()
                    placementData.placementTypes.add(event.placementType)
                } ?: log(TAG, "PlacementData not found for PlacementDisplayed event")
            }
            (event is AnalyticsEvent.PlacementHidden) -> {
                placementsData[event.placementId]?.let { placementData ->
                    onPlacementHidden(placementData)
                }
            }
            (event is AnalyticsEvent.PlayerEvent) -> {

                // Only these two player events are counted, and all others are ignored.
                when (event.event) {
                    is AdPlayerEvent.Inventory -> {
                        inventoryCount++
                    }
                    is AdPlayerEvent.AdImpression -> {
                        impressionCount++
                    }
                    else -> {}
                }
            }
        }
    }


    /**
     * Adds the time since displayedTime to the displayed total. If nothing is being displayed,
     * displayedTime is null and nothing is added.
     */
    private fun onPlacementHidden(placementData: PlacementData) {
        placementData.displayedTime?.let { displayedTime ->
            placementData.displayedDurationMilli += getTime() - displayedTime
        }
        placementData.displayedTime = null
    }

    /**
     * Each window has a start stamp that is non-null while the window is open. A Playing state
     * opens one window, and Closed or NotPlaying closes both.
     */
    private fun updatePlayerStateData(data: PlaybackData, event: AnalyticsEvent.PlayerStateChanged) {
        data.currentState = event.newState

        when {
            (event.newState is AdPlayerPlayingState.Closed || event.newState is AdPlayerPlayingState.NotPlaying) -> {
                data.lastAdStartTime?.let { adStartTime ->
                    data.adsDurationMilli += getTime() - adStartTime
                    // A skip is counted only when an ad window was open.
                    if (event.newState.wasSkipped) data.adsSkipped++
                }
                data.lastContentStartTime?.let { contentStartTime ->
                    data.contentVideosDurationMilli += getTime() - contentStartTime
                }
                data.lastAdStartTime = null
                data.lastContentStartTime = null
            }
            (event.newState is AdPlayerPlayingState.Playing) -> {
                if (event.newState.isAd) {
                    // The null check stops repeated Playing events from restarting the clock or
                    // counting twice. For example, Playing(ad) at 0, Playing(ad) at 500 and
                    // NotPlaying at 2000 give adsPlayed 1 and adsDurationMilli 2000.
                    if (data.lastAdStartTime == null) {
                        data.lastAdStartTime = getTime()
                        data.adsPlayed++
                    }
                } else {
                    if (data.lastContentStartTime == null) {
                        data.lastContentStartTime = getTime()
                        data.contentVideosPlayed++
                    }
                }
            }
            (event.newState is AdPlayerPlayingState.Initial) -> {
            }
            else -> {
            }
        }
    }

    /**
     * Records the time since init as the session length. If init never ran, it only logs.
     */
    override suspend fun onSessionEnded() {
        log(TAG, "onSessionEnded() called")

        sessionStartTime?.let {
            sessionDuration = getTime() - it
        } ?: log(TAG, "Session start time not found")
    }

    companion object {
        /**
         * simpleName is nullable, and toString turns it into a String.
         */
        private val TAG = StatisticsCollector::class.simpleName.toString()
    }
}
