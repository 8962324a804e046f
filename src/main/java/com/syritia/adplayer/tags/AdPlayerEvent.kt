package com.syritia.adplayer.tags

/**
 * Every subclass fixes its own type, and all constructors are internal, so events are created only
 * inside this module. byUser is internal too, so code outside the module cannot read it; it
 * defaults to false for subclasses that do not pass it.
 */
sealed class AdPlayerEvent constructor(
    val type: AdPlayerEventType,
    internal val byUser: Boolean = false
) {
    /**
     * Prints the subclass name under this class name, for example
     * "AdPlayerEvent.AdImpression(type=AD_IMPRESSION, byUser=false)". Subclasses that take byUser
     * override this and leave byUser out.
     */
    override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type, byUser=$byUser)"

    // --- Player Events ---

    /**
     * Represents a request to toggle the full screen mode of the player.
     *
     * @property byUser Indicates whether the full-screen toggle was initiated by the user manually.
     */
    class FullScreenToggleRequested internal constructor(byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.FULL_SCREEN_TOGGLE_REQUESTED, byUser) {
        /**
         * Leaves byUser out, giving
         * "AdPlayerEvent.FullScreenToggleRequested(type=FULL_SCREEN_TOGGLE_REQUESTED)".
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type)"
    }

    /**
     * Represents a player moved from not full screen to full screen.
     */
    class MovedToFullscreen internal constructor() : AdPlayerEvent(AdPlayerEventType.MOVED_TO_FULLSCREEN)

    /**
     * Represents a player moved from full screen to not full screen.
     */
    class MovedFromFullscreen internal constructor() : AdPlayerEvent(AdPlayerEventType.MOVED_FROM_FULLSCREEN)

    // --- Inventory Events ---

    /**
     * Represents an inventory event.
     */
    class Inventory internal constructor() : AdPlayerEvent(AdPlayerEventType.INVENTORY)

    // --- Ad Events ---

    /**
     * Represents an event that indicates that an ad source has been successfully loaded.
     */
    class AdSourceLoaded internal constructor() : AdPlayerEvent(AdPlayerEventType.AD_SOURCE_LOADED)

    /**
     * Represents an event that indicates that an ad impression has been recorded.
     */
    class AdImpression internal constructor() : AdPlayerEvent(AdPlayerEventType.AD_IMPRESSION)

    /**
     * Represents an event indicating that the first quartile of an ad video has been reached.
     */
    class AdVideoFirstQuartile internal constructor() : AdPlayerEvent(AdPlayerEventType.AD_VIDEO_FIRST_QUARTILE)

    /**
     * Represents an event indicating that the midpoint of an ad video has been reached.
     */
    class AdVideoMidpoint internal constructor() : AdPlayerEvent(AdPlayerEventType.AD_VIDEO_MIDPOINT)

    /**
     * Represents an event indicating that the third quartile of an ad video has been reached.
     */
    class AdVideoThirdQuartile internal constructor() : AdPlayerEvent(AdPlayerEventType.AD_VIDEO_THIRD_QUARTILE)

    /**
     * Represents an event indicating that the ad video has been completely played.
     */
    class AdVideoComplete internal constructor() : AdPlayerEvent(AdPlayerEventType.AD_VIDEO_COMPLETE)

    /**
     * An ad click-through event
     *
     * @param byUser Indicates whether the click-through was initiated by the user manually.
     */
    class AdClickThrough internal constructor(byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.AD_CLICK_THROUGH, byUser) {
        /**
         * Leaves byUser out of the printed form, as the other byUser-carrying events do.
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type)"
    }

    /**
     * An ad skipped event
     *
     * @param byUser Indicates whether the skip was initiated by the user manually.
     */
    class AdSkipped internal constructor(byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.AD_SKIPPED, byUser) {
        /**
         * Leaves byUser out of the printed form.
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type)"
    }

    /**
     * Has no payload and takes no byUser, so byUser is always false here. The new skippable value
     * is not part of this event.
     */
    class AdSkippableStateChange internal constructor() : AdPlayerEvent(AdPlayerEventType.AD_SKIPPABLE_STATE_CHANGE)

    /**
     * An ad closed event
     *
     * @param byUser Indicates whether the close was initiated by the user manually.
     */
    class Closed internal constructor(byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.CLOSED, byUser) {
        /**
         * Leaves byUser out of the printed form.
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type)"
    }

    /**
     * An ad paused event
     *
     * @param byUser Indicates whether the pause was initiated by the user manually.
     */
    class AdPaused internal constructor(byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.AD_PAUSED, byUser) {
        /**
         * Leaves byUser out of the printed form.
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type)"
    }

    /**
     * An ad playing event
     *
     * @param byUser Indicates whether the play was initiated by the user manually.
     */
    class AdPlaying internal constructor(byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.AD_PLAYING, byUser) {
        /**
         * Leaves byUser out of the printed form.
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type)"
    }

    /**
     * A content paused event
     *
     * @param byUser Indicates whether the pause was initiated by the user manually.
     */
    class ContentPaused internal constructor(byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.CONTENT_PAUSED, byUser) {
        /**
         * Leaves byUser out of the printed form.
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type)"
    }

    /**
     * A content playing event
     *
     * @param byUser Indicates whether the play was initiated by the user manually.
     */
    class ContentPlaying internal constructor(byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.CONTENT_PLAYING, byUser) {
        /**
         * Leaves byUser out of the printed form.
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type)"
    }

    /**
     * An ad volume change event.
     *
     * @param volume The new volume.
     * @param byUser Indicates whether the volume change is produced manually by the user.
     */
    class AdVolumeChange internal constructor(val volume: Float, byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.AD_VOLUME_CHANGE, byUser) {
        /**
         * Prints the volume but not byUser, for example
         * "AdPlayerEvent.AdVolumeChange(type=AD_VOLUME_CHANGE, volume=0.5)".
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type, volume=$volume)"
    }

    /**
     * A content volume change event.
     *
     * @param volume The new volume.
     * @param byUser Indicates whether the volume change is produced manually by the user.
     */
    class ContentVolumeChange internal constructor(val volume: Float, byUser: Boolean) : AdPlayerEvent(AdPlayerEventType.CONTENT_VOLUME_CHANGE, byUser) {
        /**
         * Prints the volume but not byUser, as AdVolumeChange does.
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type, volume=$volume)"
    }

    /**
     * Represents a content video start event.
     */
    class ContentVideoStart internal constructor() : AdPlayerEvent(AdPlayerEventType.CONTENT_VIDEO_START)

    /**
     * Represents an event indicating that the first quartile of a content video has been reached.
     */
    class ContentVideoFirstQuartile internal constructor() : AdPlayerEvent(AdPlayerEventType.CONTENT_VIDEO_FIRST_QUARTILE)

    /**
     * Represents an event indicating that the midpoint of a content video has been reached.
     */
    class ContentVideoMidpoint internal constructor() : AdPlayerEvent(AdPlayerEventType.CONTENT_VIDEO_MIDPOINT)

    /**
     * Represents an event indicating that the third quartile of a content video has been reached.
     */
    class ContentVideoThirdQuartile internal constructor() : AdPlayerEvent(AdPlayerEventType.CONTENT_VIDEO_THIRD_QUARTILE)

    /**
     * Represents an event indicating that the content video has been completely played.
     */
    class ContentVideoComplete internal constructor() : AdPlayerEvent(AdPlayerEventType.CONTENT_VIDEO_COMPLETE)

    /**
     * Represents an ad error event with its associated error message.
     *
     * @property message The error message describing the issue.
     */
    class AdError internal constructor(val message: String) : AdPlayerEvent(AdPlayerEventType.AD_ERROR) {
        /**
         * The message is printed as given, so an empty message shows as "message=".
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type, message=$message)"
    }

    /**
     * Represents the number of ad errors exceeding the limit.
     */
    class AdErrorLimit internal constructor() : AdPlayerEvent(AdPlayerEventType.AD_ERROR_LIMIT)

    /**
     * Represents a generic error event within an ad player.
     *
     * This class encapsulates an error message and marks it with the [AdPlayerEventType.ERROR] type.
     *
     * @property message The error message detailing the specific issue encountered.
     */
    class Error internal constructor(val message: String) : AdPlayerEvent(AdPlayerEventType.ERROR) {
        /**
         * Same printed form as AdError, tagged with type ERROR.
         */
        override fun toString(): String = "${AdPlayerEvent::class.simpleName}.${this::class.simpleName}(type=$type, message=$message)"
    }
}
