package com.syritia.adplayer.tags

/**
 * # Play/Pause State
 *
 * Represents the playing state of the player.
 *
 * @param isPlaying Indicates whether the player is currently playing.
 * @param volume The current volume level.
 * @param isAd Indicates whether the current playing state is part of an advertisement.
 * @param displayMode The display mode of the player, such as FULLSCREEN, INREAD, etc.
 * @param wasSkipped Indicates whether an advertisement was skipped.
 * @param isSkippable If an advertisement is in progress, returns whether it can be skipped
 */
sealed class AdPlayerPlayingState constructor(
    val isPlaying: Boolean,
    internal val volume: Float,
    val isAd: Boolean,
    internal var wasSkipped: Boolean,
    internal val isSkippable: Boolean,
    val displayMode: AdPlayerDisplayMode
) {
    /**
     * Initializes a new instance by copying the current state with the specified volume.
     *
     * @param volume The new volume level.
     * @return A new instance of [AdPlayerPlayingState] with all properties copied from the original, except for the volume.
     */
    internal fun copyWithVolume(volume: Float): AdPlayerPlayingState = when (this) {
        is Initial -> this
        is Playing -> Playing(
            volume,
            isAd,
            wasSkipped,
            isSkippable,
            displayMode
        )

        is NotPlaying -> NotPlaying(
            volume,
            isAd,
            wasSkipped,
            isSkippable,
            displayMode
        )

        is Closed -> this
    }

    /**
     * Copies the current state with the specified skippable flag; [Initial] and [Closed] are returned unchanged.
     */
    internal fun copyWithSkippable(isSkippable: Boolean): AdPlayerPlayingState = when (this) {
        is Initial -> this
        is Playing -> Playing(
            volume,
            isAd,
            wasSkipped,
            isSkippable,
            displayMode
        )

        is NotPlaying -> NotPlaying(
            volume,
            isAd,
            wasSkipped,
            isSkippable,
            displayMode
        )

        is Closed -> this
    }

    /**
     * Shows only the class, isPlaying and isAd. Two states that differ in volume, skip flags or
     * display mode print the same.
     */
    override fun toString(): String {
        return "${this::class.simpleName}(isPlaying=$isPlaying, isAd=$isAd)"
    }

    /**
     * Compares all six fields and the exact runtime class. Initial and Closed hold identical field
     * values, so only the class keeps them unequal, while two separate Closed instances are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class check means a Playing never equals a NotPlaying, even though isPlaying already
        // differs.
        if (javaClass != other?.javaClass) return false

        other as AdPlayerPlayingState

        if (isPlaying != other.isPlaying) return false
        // Both volumes are non-null Float, so this is a plain float comparison.
        if (volume != other.volume) return false
        if (isAd != other.isAd) return false
        if (displayMode != other.displayMode) return false
        if (wasSkipped != other.wasSkipped) return false
        if (isSkippable != other.isSkippable) return false

        return true
    }

    /**
     * Uses the same six fields as equals, in the same order, with the usual 31 multiplier. A field
     * added to equals must be added here too, or equal states may hash differently.
     */
    override fun hashCode(): Int {
        var result = isPlaying.hashCode()
        result = 31 * result + volume.hashCode()
        result = 31 * result + isAd.hashCode()
        result = 31 * result + displayMode.hashCode()
        result = 31 * result + wasSkipped.hashCode()
        result = 31 * result + isSkippable.hashCode()
        return result
    }

    /** Used internally as initial state */
    class Initial : AdPlayerPlayingState(false, volume = 0f, isAd = false, wasSkipped = false, displayMode = AdPlayerDisplayMode.NOT_DISPLAYED, isSkippable = false)

    /**
     * Player is playing
     */
    class Playing(volume: Float, isAd: Boolean, wasSkipped: Boolean = false, isSkippable: Boolean, displayMode: AdPlayerDisplayMode) : AdPlayerPlayingState(true, volume = volume, isAd = isAd, wasSkipped = wasSkipped, isSkippable = isSkippable, displayMode = displayMode)

    /**
     * Player is not playing
     */
    class NotPlaying(volume: Float, isAd: Boolean, wasSkipped: Boolean = false, isSkippable: Boolean, displayMode: AdPlayerDisplayMode) : AdPlayerPlayingState(false, volume = volume, isAd = isAd, wasSkipped = wasSkipped, isSkippable = isSkippable, displayMode = displayMode)

    /**
     * Holds the same field values as Initial, and copyWithVolume and copyWithSkippable return it
     * unchanged.
     */
    class Closed : AdPlayerPlayingState(false, volume = 0f, isAd = false, wasSkipped = false, displayMode = AdPlayerDisplayMode.NOT_DISPLAYED, isSkippable = false)
}
