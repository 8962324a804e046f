package com.syritia.adplayer.analytics

import androidx.lifecycle.Lifecycle
import com.syritia.adplayer.analytics.logger.TagReportData
import com.syritia.adplayer.analytics.logger.toReportData
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.tags.AdPlayerEvent
import com.syritia.adplayer.tags.AdPlayerPlayingState
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayer.utils.toIos8601WithTimezone
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.adplayermp.utils.SessionId

/**
 * Sealed class representing all possible analytics events in the ad player tracking system.
 *
 * This comprehensive event system covers the entire lifecycle of ad player interactions,
 * from initial tag requests through player creation, display, and analytics reporting.
 * Each event type captures specific metrics and contextual information for detailed analysis.
 */
internal sealed class AnalyticsEvent(type: AnalyticsEventType, tag: PlayerTag?, tagReportDataIn: TagReportData?) {

    /** The type category of this analytics event */
    val type: AnalyticsEventType

    /** Timestamp when the event was created (epoch milliseconds) */
    val timeEpoch: Long

    /** UTC timestamp for timezone-independent analytics */
    private val timeEpochUtc: Long

    /** Detailed metadata about the tag and placement associated with this event */
    val tagReportData: TagReportData?

    init {
        this.type = type
        // Both clocks are read once, here, so the timestamps mark when the event object was built,
        // not when it is later dispatched or logged.
        timeEpoch = TimeUtils.getCurrentTime()
        // This is a second, separate clock read. It can differ slightly from timeEpoch, not only
        // by time zone.
        timeEpochUtc = TimeUtils.getCurrentTimeUtc()

        // Data derived from the tag takes precedence over the data passed in
        val data = if (tag != null) {
            // If the tag yields no report data, the caller's tagReportDataIn is used instead, so a
            // tag never clears data that was passed in explicitly. When both are null,
            // tagReportData stays null.
            tag.toReportData() ?: tagReportDataIn
        } else {
            tagReportDataIn
        }

        tagReportData = data
    }

    override fun toString(): String {
        // Subclasses without their own override use this string, for example SessionStart and
        // PlacementDisplayedWithoutTag. It leaves out tagReportData and is the only string that
        // shows timeEpochUtc.
        return "${this::class.simpleName}(type=$type, timeEpoch=$timeEpoch, timeEpochUtc=$timeEpochUtc)"
    }

    // ============================================================================================
    // Session and Request Events
    // ============================================================================================

    /** Event triggered when a new analytics session begins */
    class SessionStart(val sessionId: SessionId) : AnalyticsEvent(type = AnalyticsEventType.SESSION_START, tag = null, tagReportDataIn = null)

    // ============================================================================================
    // Continuous Operations (Start/End/Failed lifecycle)
    // ============================================================================================

    /** Base class for continuous operations that have distinct start, end, and failure states */
    sealed class Continuous(tag: PlayerTag?, tagReportData: TagReportData?) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = tagReportData) {

        /** Indicates the start of a continuous operation */
        sealed class Start(id: String, tag: PlayerTag?, tagReportDataIn: TagReportData?) : Continuous(tag = tag, tagReportData = tagReportDataIn) {

            /** The unique identifier for this continuous operation */
            val id = id
        }

        /** Indicates the successful completion of a continuous operation */
        sealed class End(id: String, tag: PlayerTag?, tagReportDataIn: TagReportData?) : Continuous(tag = tag, tagReportData = tagReportDataIn) {

            /** The unique identifier for this continuous operation */
            val id = id

            /** Duration of the operation in milliseconds (-1 if not measured) */
            var durationMilli: Long = -1L
        }

        /** Indicates the failure of a continuous operation */
        sealed class Failed(id: String, tag: PlayerTag?, tagReportDataIn: TagReportData?) : Continuous(tag = tag, tagReportData = tagReportDataIn) {

            /** The unique identifier for this continuous operation */
            val id = id

            /** Duration of the operation in milliseconds (-1 if not measured) */
            var durationMilli: Long = -1L
        }
    }

    // ============================================================================================
    // Tag Communication Events
    // ============================================================================================

    /** Event triggered when a tag is requested */
    class TagRequested(val tagId: String, publisherId: String, val tryNumber: Int) : Continuous.Start(id = tagId, tag = null, tagReportDataIn = TagReportData(tagId = tagId, publisherId = publisherId)) {

        override fun toString(): String {
            // The ids come from tagReportData, not the constructor arguments. Because tag is null,
            // that data is always the TagReportData built in the superclass call, so the safe
            // calls never print null here. The time is formatted with the time zone current when
            // toString runs, not when the event was created.
            return "TagRequested(tagId='${tagReportData?.tagId}', publisherId='${tagReportData?.publisherId}', tryNumber=$tryNumber, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a tag is received */
    class TagReceived(val tagId: String, publisherId: String, val tryNumber: Int) : Continuous.End(id = tagId, tag = null, tagReportDataIn = TagReportData(tagId = tagId, publisherId = publisherId)) {

        override fun toString(): String {
            // durationMilli is printed as -1 unless something assigned it after construction.
            return "TagReceived(tagId='${tagReportData?.tagId}', publisherId='${tagReportData?.publisherId}', tryNumber=$tryNumber, durationMilli=$durationMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a tag request fails */
    class TagRequestFailed(val tagId: String, publisherId: String, val message: String, val tryNumber: Int) : Continuous.Failed(id = tagId, tag = null, tagReportDataIn = TagReportData(tagId = tagId, publisherId = publisherId)) {

        override fun toString(): String {
            // Like TagRequested, the ids come from the TagReportData built in the superclass call,
            // and durationMilli shows -1 if it was never set.
            return "TagRequestFailed(tagId='${tagReportData?.tagId}', publisherId='${tagReportData?.publisherId}', message='$message', tryNumber=$tryNumber, durationMilli=$durationMilli, durationMilli=$durationMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    // ============================================================================================
    // General Purpose Events
    // ============================================================================================

    /** Generic API call event */
    open class ApiCall(
        val name: String,
        val params: Map<String, Any> = emptyMap(),
        tag: PlayerTag? = null,
        tagReportDataBuilder: (TagReportData.() -> Unit)? = null,
    ) : AnalyticsEvent(type = AnalyticsEventType.API, tag = tag, tagReportDataIn = buildData(tagReportDataBuilder)) {

        /**
         * ApiCall is open, so subclasses inherit this string unless they override it.
         * tagReportData is not included here, even when a tag or builder supplied one.
         */
        override fun toString(): String {
            return "ApiCall(name='$name', params=$params, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Error event for tracking various error conditions throughout the system */
    class Error(val name: String, val message: String? = null, val additionalData: Map<String, Any> = emptyMap(), tag: PlayerTag? = null, tagReportDataBuilder: (TagReportData.() -> Unit)? = null) :
        AnalyticsEvent(type = AnalyticsEventType.ERROR, tag = tag, tagReportDataIn = buildData(tagReportDataBuilder)) {

        override fun toString(): String {
            // A null message prints as the text null inside quotes.
            return "Error(name='$name', message='$message', additionalData=$additionalData, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Misuse event for tracking incorrect API usage or developer errors */
    class Misuse(val name: String, val reason: String, val additionalData: Map<String, Any> = emptyMap(), tag: PlayerTag? = null, tagReportDataBuilder: (TagReportData.() -> Unit)? = null) :
        AnalyticsEvent(type = AnalyticsEventType.MISUSE, tag = tag, tagReportDataIn = buildData(tagReportDataBuilder)) {

        override fun toString(): String {
            // Only name, type and time appear in this string.
            return "Misuse(name='$name', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    // ============================================================================================
    // Network and Connectivity Events
    // ============================================================================================

    /** Event triggered when network connectivity state changes */
    data class NetworkConnectionStateChanged(val isConnected: Boolean) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = null) {

        override fun toString(): String {
            // In a data class, equals and hashCode use only constructor properties. Two events
            // with the same isConnected compare equal even when their timestamps differ.
            return "NetworkConnectionStateChanged(isConnected='$isConnected', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    // ============================================================================================
    // Placement Lifecycle Events
    // ============================================================================================

    /** Event triggered when an ad placement is created */
    data class PlacementCreated(val placementId: String, val tagId: String?, val placementType: PlacementType) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = TagReportData(tagId = tagId, placementId = placementId, placementType = placementType)) {

        override fun toString(): String {
            // A null tagId is written as the literal text null. Otherwise both ids are shown
            // through their PlacementId and TagId wrappers' toString. As a data class, equality
            // here ignores the timestamps and tagReportData.
            return "PlacementCreated(placementId='${PlacementId(placementId)}', tagId='${tagId?.let { TagId(it).toString() } ?: "null"}', placementType='$placementType', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a placement is attached to a view hierarchy */
    class PlacementAttached(val placementId: String, tagId: String?, placementType: PlacementType) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = TagReportData(tagId = tagId, placementId = placementId, placementType = placementType)) {

        override fun toString(): String {
            // The tag text is whatever TagReportData.toString produces for the tagId, placementId
            // and placementType passed in.
            return "PlacementAttached(tag='$tagReportData', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a placement is detached from a view hierarchy */
    class PlacementDetached(val placementId: String, tagId: String?, placementType: PlacementType, val displayDurationMilli: Long) :
        AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = TagReportData(tagId = tagId, placementId = placementId, placementType = placementType)) {

        override fun toString(): String {
            // This label uses displayDurationMilli, while PlacementHidden uses
            // displayedDurationMilli. Keep both spellings when parsing logs.
            return "PlacementDetached(tag='$tagReportData', type=$type, displayDurationMilli=$displayDurationMilli, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a placement starts being displayed */
    class PlacementDisplayed(val placementId: String, tagId: String?, val placementType: PlacementType, val displayCount: Int, val tagAvailable: Boolean?) :
        AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = TagReportData(tagId = tagId, placementId = placementId, placementType = placementType)) {

        override fun toString(): String {
            // displayCount is printed after the time. tagAvailable is not part of the string.
            return "PlacementDisplayed(tag='$tagReportData', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())}, displayCount=$displayCount)"
        }
    }

    /** Event triggered when a placement is hidden from view */
    class PlacementHidden(val placementId: String, tagId: String?, placementType: PlacementType, val displayedDurationMilli: Long) : AnalyticsEvent(type = AnalyticsEventType.DEBUG,
        tag = null,
        tagReportDataIn = TagReportData(tagId = tagId,
            placementId = placementId,
            placementType = placementType)) {

        override fun toString(): String {
            // The tag text reflects only the constructor's tagId, placementId and placementType.
            return "PlacementHidden(tag='$tagReportData', displayedDurationMilli=$displayedDurationMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a player attaches to a placement */
    class PlayerAttachedToPlacement(placementId: String, tagId: String?, placementType: PlacementType, val placementDisplayedDurationMilli: Long) : AnalyticsEvent(type = AnalyticsEventType.DEBUG,
        tag = null,
        tagReportDataIn = TagReportData(tagId = tagId,
            placementId = placementId,
            placementType = placementType)) {

        override fun toString(): String {
            // placementDisplayedDurationMilli is stored as passed. Nothing here checks its sign or
            // range.
            return "PlayerAttachedToPlacement(tag='$tagReportData', placementDisplayedDurationMilli=$placementDisplayedDurationMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a player first attaches to a placement */
    class PlayerFirstAttachedToPlacement(placementId: String, tagId: String?, placementType: PlacementType, val placementDisplayedDurationMilli: Long) : AnalyticsEvent(type = AnalyticsEventType.DEBUG,
        tag = null,
        tagReportDataIn = TagReportData(tagId = tagId, placementId = placementId, placementType = placementType)) {

        override fun toString(): String {
            // This has the same fields as PlayerAttachedToPlacement. Only the label and event
            // class tell the first attach apart.
            return "PlayerFirstAttachedToPlacement(tag='$tagReportData', placementDisplayedDurationMilli=$placementDisplayedDurationMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a player detaches from a placement */
    class PlayerDetachedFromPlacement(placementId: String, tagId: String?, placementType: PlacementType, val attachedDurationMilli: Long) : AnalyticsEvent(type = AnalyticsEventType.DEBUG,
        tag = null,
        tagReportDataIn = TagReportData(tagId = tagId, placementId = placementId, placementType = placementType)) {

        override fun toString(): String {
            // attachedDurationMilli is stored as passed, with no validation.
            return "PlayerDetachedFromPlacement(tag='$tagReportData', attachedDurationMilli=$attachedDurationMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    // ============================================================================================
    // Player Lifecycle Events
    // ============================================================================================

    /** Event triggered when an ad player instance is created */
    class PlayerCreated(tag: PlayerTag, val tagExistsDurationMilli: Long) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // tagReportDataIn is null, so tagReportData comes only from tag.toReportData(). If
            // that returns null, the printed tag is null.
            return "PlayerCreated(tag='$tagReportData', tagExistsDurationMilli=$tagExistsDurationMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a player is detached from the view */
    class PlayerDetached(tag: PlayerTag, val totalPlayDurationMilli: Long) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // Like PlayerCreated, the tag data comes only from tag.toReportData() and may be null.
            return "PlayerDetached(tag='$tagReportData', totalPlayDurationMilli=$totalPlayDurationMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a player is released and cleaned up */
    class PlayerReleased(tag: PlayerTag, val retentionTimeConfigMilli: Long, val actualRetentionTimeMilli: Long) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // The log label is retentionTimeMilli, while the property is retentionTimeConfigMilli.
            // Log searches must use the label.
            return "PlayerReleased(tag='$tagReportData', retentionTimeMilli=$retentionTimeConfigMilli, actualRetentionTimeMilli=$actualRetentionTimeMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a player starts playing for the first time */
    class PlayerFirstPlay(tag: PlayerTag, val placementDisplayTimeMilli: Long) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // Tag data depends only on tag.toReportData(), with no fallback.
            return "PlayerFirstPlay(tag='$tagReportData', placementDisplayTimeMilli=$placementDisplayTimeMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered for various player-related events */
    class PlayerEvent(val event: AdPlayerEvent, tag: PlayerTag, val playerState: AdPlayerPlayingState) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // This event is logged under the label PlaybackEvent, not its class name PlayerEvent.
            // Log searches must use that label.
            return "PlaybackEvent(tag='$tagReportData', event='$event', playerState='$playerState', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when Android lifecycle events occur */
    class LifecycleEvent(val event: Lifecycle.Event) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = null) {

        /**
         * No tag is involved, so tagReportData is always null for lifecycle events.
         */
        override fun toString(): String {
            return "LifecycleEvent(event=$event, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when device orientation changes */
    data class OrientationChange(val orientation: String) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = null) {

        /**
         * As a data class, equality uses only orientation, so two changes to the same orientation
         * at different times compare equal.
         */
        override fun toString(): String {
            return "OrientationChange(orientation='$orientation', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when player state changes */
    class PlayerStateChanged(val tag: PlayerTag, val oldState: AdPlayerPlayingState, val newState: AdPlayerPlayingState) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // The tag is also kept as a public property here, so the PlayerTag object stays
            // reachable for as long as this event is held.
            return "PlayerStateChanged(tag='$tagReportData', oldState='$oldState', newState='$newState', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    // ============================================================================================
    // Communication Events
    // ============================================================================================

    /** Event triggered when a message from JavaScript player is received */
    class JsPlayerEvent(tag: PlayerTag, val event: JsPlayerIncoming) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // Tag data comes only from tag.toReportData(). The event text is whatever
            // JsPlayerIncoming.toString gives.
            return "JsPlayerEvent(tag='$tagReportData', event='$event', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a message from JavaScript native is received */
    class JsNativeEvent(tag: PlayerTag, val event: JsNativeIncoming) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // Tag data comes only from tag.toReportData(). The event text is whatever
            // JsNativeIncoming.toString gives.
            return "JsNativeEvent(tag='$tagReportData', event='$event', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a message from native player is sent */
    class NativePlayerEvent(tag: PlayerTag, val event: JsNativeOutgoing) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // The event is an outgoing JsNativeOutgoing message, even though the label says
            // NativePlayerEvent.
            return "NativePlayerEvent(tag='$tagReportData', event='$event', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    // ============================================================================================
    // UI and Interaction Events
    // ============================================================================================

    /** Event triggered when a player is selected to play */
    class PlayerSelectedToPlay(tag: PlayerTag?) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // The tag may be null. In that case no report data exists and the tag prints as null.
            return "PlayerSelectedToPlay(tag='$tagReportData', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered for custom user interactions */
    class UserInteraction(val name: String, tag: PlayerTag?) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // A null tag gives a null tagReportData, because no fallback data is supplied.
            return "UserInteraction(tag='$tagReportData', name='$name', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    // ============================================================================================
    // System and Configuration Events
    // ============================================================================================

    /** Event triggered when SDK initialization is complete */
    class InitCompleted(val durationMilli: Long) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = null) {

        override fun toString(): String {
            // durationMilli is fixed at construction here, unlike the mutable durationMilli on
            // Continuous.End.
            return "InitCompleted(durationMilli=$durationMilli, type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a player moves to fullscreen mode */
    class MovedToFullscreen(tag: PlayerTag?) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // A null tag prints as null, because tagReportDataIn is never supplied.
            return "MovedToFullscreen(tag='$tagReportData', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a player moves to floating mode */
    class MovedToFloating(tag: PlayerTag?) : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = tag, tagReportDataIn = null) {

        override fun toString(): String {
            // Same as MovedToFullscreen: a null tag leaves tagReportData null.
            return "MovedToFloating(tag='$tagReportData', type=$type, time=${timeEpoch.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone())})"
        }
    }

    /** Event triggered when a placement is displayed without an associated tag */
    class PlacementDisplayedWithoutTag : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = null)

    companion object {
        /**
         * This lives in the companion because it is called while building the superclass
         * constructor argument, before any subclass instance members can be used. A null builder
         * gives null. Otherwise a default TagReportData is built and the builder fills it, so
         * fields the builder leaves alone keep their defaults.
         */
        protected fun buildData(builder: (TagReportData.() -> Unit)?): TagReportData? {
            return builder?.let { TagReportData().apply(it) }
        }
    }
}
