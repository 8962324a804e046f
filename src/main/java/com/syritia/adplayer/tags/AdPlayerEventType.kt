package com.syritia.adplayer.tags

/**
 * Each AdPlayerEvent subclass passes exactly one of these values, so a `when` over the type can
 * stand in for a type check. AD_ERROR and ERROR go with a message, and the two volume types go
 * with a volume. Ordinals follow declaration order, so reordering constants changes ordinal() and
 * compareTo results.
 */
enum class AdPlayerEventType {
    /** Triggers when a player full screen toggle is requested */
    FULL_SCREEN_TOGGLE_REQUESTED,
    /**
     * Triggers when the player changes from not fullscreen to fullscreen.
     */
    MOVED_TO_FULLSCREEN,
    /**
     * Triggers when the player changes from fullscreen to not fullscreen.
     */
    MOVED_FROM_FULLSCREEN,
    /**
     * Triggers when inventory data is available
     */
    INVENTORY,
    /**
     * Triggers when ad source loads successful
     */
    AD_SOURCE_LOADED,
    /**
     * Triggers when ad impression is recorded
     */
    AD_IMPRESSION,
    /**
     * Triggers when the first quartile of the ad has been displayed
     */
    AD_VIDEO_FIRST_QUARTILE,
    /**
     * Triggers when the midpoint of the ad has been displayed
     */
    AD_VIDEO_MIDPOINT,
    /**
     * Triggers when the third quartile of the ad has been displayed
     */
    AD_VIDEO_THIRD_QUARTILE,
    /**
     * Triggers when the ad video has been viewed in full
     */
    AD_VIDEO_COMPLETE,
    /**
     * Triggers when the ad is clicked through
     */
    AD_CLICK_THROUGH,
    /**
     * Triggers when the ad is skipped
     */
    AD_SKIPPED,
    /**
     * The skippable state of the ad has changed.
     */
    AD_SKIPPABLE_STATE_CHANGE,
    /**
     * Triggers when the close action is executed
     */
    CLOSED,
    /**
     * Triggers when an ad is paused
     */
    AD_PAUSED,
    /**
     * Triggers when an ad is playing
     */
    AD_PLAYING,
    /**
     * Triggers when a content is paused
     */
    CONTENT_PAUSED,
    /**
     * Triggers when a content is playing
     */
    CONTENT_PLAYING,
    /**
     * The volume of the ad has changed
     */
    AD_VOLUME_CHANGE,
    /**
     * The volume of the content has changed
     */
    CONTENT_VOLUME_CHANGE,
    /**
     * Triggers when content starts playing
     */
    CONTENT_VIDEO_START,
    /**
     * Triggers when the first quartile of the content has been displayed
     */
    CONTENT_VIDEO_FIRST_QUARTILE,
    /**
     * Triggers when the midpoint of the content has been displayed
     */
    CONTENT_VIDEO_MIDPOINT,
    /**
     * Triggers when the third quartile of the content has been displayed
     */
    CONTENT_VIDEO_THIRD_QUARTILE,
    /**
     * Triggers when the content video has been viewed in full
     */
    CONTENT_VIDEO_COMPLETE,
    /**
     * An ad error occurred. Error message available in message property
     */
    AD_ERROR,
    /**
     * Too many ad errors.
     */
    AD_ERROR_LIMIT,
    /**
     * An error occurred. Error message available in message property
     */
    ERROR
}
