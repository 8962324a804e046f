/*
 * Flattens analytics events, player tags and display data into key-value maps and short strings
 * for the analytics logger. AnalyticsEvent.toMap fills one mutable map from several sources in a
 * fixed order: event type and name, continuous-event duration, the tag snapshot, event-specific
 * fields, then the provider's basic exception data. Because putAll overwrites, a later source wins
 * whenever two sources use the same key. The private description helpers turn states, player
 * events and JS bridge messages into the short strings those maps hold.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.MockAnalyticsEvent
import com.syritia.adplayer.tags.AdPlayerEvent
import com.syritia.adplayer.tags.AdPlayerPlayingState
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.adplayermp.utils.DisplayData

/**
 * Reads each observable field's current value at call time, so the report is a snapshot of the tag
 * at that moment. Placement id and type are both null while no placement is attached.
 */
internal fun PlayerTag.toReportData(): TagReportData {
    return TagReportData(
        this.tagId.value,
        this.publisherId,
        this.attachedToPlacement.value?.placementId,
        this.attachedToPlacement.value?.type,
        hasPlayer,
        this.playingState.value.getAnalyticsDescription()
    )
}

// A skipped state is reported as "-skipped" only; "-skippable" is reported only when not skipped
private fun AdPlayerPlayingState.getAnalyticsDescription(): String {
    // Built from type, ad flag and skip flags. For example, Playing with isAd true, wasSkipped
    // false and isSkippable true gives "playing-ad-skippable", and NotPlaying with isAd false and
    // neither flag set gives "notPlaying-content". The when is a returned expression with no else
    // branch, so a new state subtype needs its own branch here.
    return when (this) {
        is AdPlayerPlayingState.Closed -> "closed"
        is AdPlayerPlayingState.Initial -> "initial"
        is AdPlayerPlayingState.NotPlaying -> "notPlaying-" + (if (this.isAd) "ad" else "content") + (if (this.wasSkipped) "-skipped" else if (this.isSkippable) "-skippable" else "")
        is AdPlayerPlayingState.Playing -> "playing-" + (if (this.isAd) "ad" else "content") + (if (this.wasSkipped) "-skipped" else if (this.isSkippable) "-skippable" else "")
    }
}

internal fun AnalyticsEvent.toMap(analyticsDataProvider: AnalyticsDataProvider): Map<String, Any> {
    return mutableMapOf<String, Any>().apply {
        // The ordinal follows the declaration order of the type's constants, so reordering them
        // changes the number that is reported.
        put("eventType", this@toMap.type.ordinal)
        put("event", this@toMap.getEventName())
        // Only Continuous End and Failed add a duration at this step. Other events may still put
        // "durationMilli" at the getEventData step, which runs later and would overwrite a value
        // set here.
        when (this@toMap) {
            is AnalyticsEvent.Continuous.End -> { put("durationMilli", this@toMap.durationMilli) }
            is AnalyticsEvent.Continuous.Failed -> { put("durationMilli", this@toMap.durationMilli) }
            else -> {}
        }
        // When the event carries no tag data, no tag keys are added.
        tagReportData?.let {
            putAll(it.toMap())
        }
        // Event fields go after the tag snapshot, so any key they share with the tag data takes
        // the event's value.
        putAll(this@toMap.getEventData())
        // Added last, so these keys override every earlier entry that has the same name.
        putAll(analyticsDataProvider.basicExceptionData)
    }
}

/**
 * Maps each event subtype to one fixed name string. It has no else branch, so adding an event
 * subtype requires a name here.
 */
private fun AnalyticsEvent.getEventName() = when (this) {
    is AnalyticsEvent.ApiCall -> "apiCall"
    is AnalyticsEvent.TagReceived -> "tagConfigSuccess"
    is AnalyticsEvent.TagRequestFailed -> "tagConfigFailure"
    is AnalyticsEvent.TagRequested -> "tagInit"
    is AnalyticsEvent.Error -> "error"
    is AnalyticsEvent.Misuse -> "misuse"
    is AnalyticsEvent.NetworkConnectionStateChanged -> "networkConnection"
    is AnalyticsEvent.JsNativeEvent -> "jsNativeEvent"
    is AnalyticsEvent.JsPlayerEvent -> "jsPlayerEvent"
    is AnalyticsEvent.LifecycleEvent -> "lifecycleEvent"
    is AnalyticsEvent.NativePlayerEvent -> "nativePlayerEvent"
    is AnalyticsEvent.OrientationChange -> "orientationChange"
    is AnalyticsEvent.PlacementAttached -> "placementAttached"
    is AnalyticsEvent.PlacementCreated -> "placementCreated"
    is AnalyticsEvent.PlacementDetached -> "placementDetached"
    is AnalyticsEvent.PlayerEvent -> "playbackEvent"
    is AnalyticsEvent.PlayerAttachedToPlacement -> "playerAttachedToPlacement"
    is AnalyticsEvent.PlayerCreated -> "playerCreated"
    is AnalyticsEvent.PlayerDetachedFromPlacement -> "playerDetachedFromPlacement"
    is AnalyticsEvent.PlayerReleased -> "playerReleased"
    is AnalyticsEvent.PlayerSelectedToPlay -> "playerSelectedToPlay"
    is AnalyticsEvent.PlayerStateChanged -> "playerStateChanged"
    is AnalyticsEvent.UserInteraction -> "userInteraction"
    is AnalyticsEvent.PlacementDisplayed -> "placementDisplayed"
    is AnalyticsEvent.PlacementHidden -> "placementHidden"
    is AnalyticsEvent.SessionStart -> "sessionStart"
    is AnalyticsEvent.InitCompleted -> "initCompleted"
    is AnalyticsEvent.PlayerFirstAttachedToPlacement -> "PlayerFirstAttachedToPlacement"
    is AnalyticsEvent.PlayerDetached -> "playerDetached"
    is AnalyticsEvent.MovedToFloating -> "movedToFloating"
    is AnalyticsEvent.MovedToFullscreen -> "movedToFullscreen"
    is AnalyticsEvent.PlayerFirstPlay -> "playerFirstPlay"
    is AnalyticsEvent.PlacementDisplayedWithoutTag -> "placementDisplayedWithoutTag"
    is MockAnalyticsEvent -> "mockEvent"
}

/**
 * Returns an empty map for the event types grouped in the final branch. They are listed by name
 * rather than through else, so the when still forces a decision for every new subtype.
 */
private fun AnalyticsEvent.getEventData() = mutableMapOf<String, Any>().apply {
    when (this@getEventData) {
        is AnalyticsEvent.ApiCall -> {
            put("name", this@getEventData.name)
            // Params are merged after "name", so a param with that key replaces the call name.
            putAll(this@getEventData.params)
        }

        is AnalyticsEvent.TagRequestFailed -> {
            put("message", this@getEventData.message)
        }

        is AnalyticsEvent.TagRequested -> {
            put("tryNumber", this@getEventData.tryNumber)
        }

        is AnalyticsEvent.Error -> {
            put("name", this@getEventData.name)
            // Added only when the message is present, because the map's values are non-null Any.
            this@getEventData.message?.let { put("description", it) }
            if (this@getEventData.additionalData.isNotEmpty()) {
                putAll(this@getEventData.additionalData)
            }
        }

        is AnalyticsEvent.Misuse -> {
            put("name", this@getEventData.name)
            put("description", this@getEventData.reason)
            // Extra data comes last, so keys "name" or "description" in it replace the values put
            // just above.
            putAll(this@getEventData.additionalData)
        }

        is AnalyticsEvent.NetworkConnectionStateChanged -> {
            // The description here is a Boolean connection flag, not a string.
            put("description", this@getEventData.isConnected)
        }

        is AnalyticsEvent.JsNativeEvent -> {
            // The description is the message's Kotlin class simple name, not its contents.
            put("description", this@getEventData.event.getDescription())
        }

        is AnalyticsEvent.JsPlayerEvent -> {
            put("description", this@getEventData.event.getDescription())
        }

        is AnalyticsEvent.LifecycleEvent -> {
            put("description", this@getEventData.event.name)
        }

        is AnalyticsEvent.NativePlayerEvent -> {
            put("description", this@getEventData.event.getDescription())
        }

        is AnalyticsEvent.OrientationChange -> {
            put("description", this@getEventData.orientation)
        }

        is AnalyticsEvent.PlayerEvent -> {
            put("description", this@getEventData.event.getDescription())
            // Uses the state's toString rather than the compact form that the tag report uses.
            put("state", this@getEventData.playerState.getDescription())
        }
        is AnalyticsEvent.PlayerAttachedToPlacement -> {
            // Several different duration fields share the key "durationMilli", so a reader tells
            // them apart only by the "event" value.
            put("durationMilli", this@getEventData.placementDisplayedDurationMilli)
        }
        is AnalyticsEvent.PlayerFirstAttachedToPlacement -> {
            put("durationMilli", this@getEventData.placementDisplayedDurationMilli)
        }
        is AnalyticsEvent.PlayerCreated -> {
            put("durationMilli", this@getEventData.tagExistsDurationMilli)
        }
        is AnalyticsEvent.PlayerDetachedFromPlacement -> {
            put("durationMilli", this@getEventData.attachedDurationMilli)
        }
        is AnalyticsEvent.PlayerReleased -> {
            put("retentionTimeConfigMilli", this@getEventData.retentionTimeConfigMilli)
            put("actualRetentionTime", this@getEventData.actualRetentionTimeMilli)
        }
        is AnalyticsEvent.PlayerStateChanged -> {
            put("oldState", this@getEventData.oldState.getDescription())
            put("state", this@getEventData.newState.getDescription())
        }
        is AnalyticsEvent.UserInteraction -> {
            put("description", this@getEventData.name)
        }
        is AnalyticsEvent.PlacementHidden -> {
            put("durationMilli", this@getEventData.displayedDurationMilli)
            put("placementId", this@getEventData.placementId)
        }
        is AnalyticsEvent.PlacementDisplayed -> {
            put("count", this@getEventData.displayCount)
            put("placementId", this@getEventData.placementId)
            // Omitted when unknown, so consumers must treat a missing key separately from false.
            this@getEventData.tagAvailable?.let { put("tagAvailable", it) }
        }
        is AnalyticsEvent.InitCompleted -> {
            put("durationMilli", this@getEventData.durationMilli)
        }
        is AnalyticsEvent.PlacementDetached -> {
            put("durationMilli", this@getEventData.displayDurationMilli)
        }
        is AnalyticsEvent.PlayerDetached -> {
            put("durationMilli", this@getEventData.totalPlayDurationMilli)
        }
        is AnalyticsEvent.PlayerFirstPlay -> {
            put("durationMilli", this@getEventData.placementDisplayTimeMilli)
        }
        is AnalyticsEvent.MovedToFloating,
        is AnalyticsEvent.MovedToFullscreen,
        is AnalyticsEvent.PlayerSelectedToPlay,
        is AnalyticsEvent.TagReceived,
        is AnalyticsEvent.SessionStart,
        is AnalyticsEvent.PlacementCreated,
        is AnalyticsEvent.PlacementDisplayedWithoutTag,
        is AnalyticsEvent.PlacementAttached,
        is MockAnalyticsEvent,
        -> Unit
    }
}

/**
 * Emits height, width, scale and screen size in that order, comma-separated with no spaces. For
 * example, heightPx 1920, widthPx 1080, scale 2.5 and screenSizeInch 6.1 give
 * "[1920,1080,2.5,6.1]".
 */
fun DisplayData.toArrayString(): String {
    return "[" +
            "${this.heightPx}," +
            "${this.widthPx}," +
            "${this.scale}," +
            "${this.screenSizeInch}" +
            "]"
}

/**
 * simpleName is null for anonymous classes, which then report "unknown". The same fallback applies
 * to the two helpers below.
 */
private fun JsPlayerIncoming.getDescription() = this::class.simpleName ?: "unknown"

private fun JsNativeIncoming.getDescription() = this::class.simpleName ?: "unknown"

private fun JsNativeOutgoing.getDescription() = this::class.simpleName ?: "unknown"

/**
 * Reports only the event's type name and drops any other data the event holds.
 */
private fun AdPlayerEvent.getDescription() = this.type.name

/**
 * The output is whatever the state's toString produces, so changing that override changes the
 * logged values.
 */
private fun AdPlayerPlayingState.getDescription() = this.toString()
