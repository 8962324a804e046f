package com.syritia.adplayer.tags

/**
 * # Listener interface for monitoring changes to the player's playing state.
 *
 * Implement this interface to respond to changes in the player's state,
 * such as when it starts or stops playing a video.
 */
interface AdPlayerPlayingStateListener {
    /**
     * Called whenever the player's playing state changes.
     *
     * @param newState The new state of the ad player, represented by an instance of [AdPlayerPlayingState],
     * indicating whether the player is now playing or not.
     * @see AdPlayerPlayingState
     */
    fun onStateChanged(newState: AdPlayerPlayingState)
}
