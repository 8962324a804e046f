package com.syritia.adplayer.tags

import kotlin.random.Random

/**
 * Since equals is always false, a StateFlow re-emits every assignment of this state.
 */
data class PlayerGuiState(
    val showSkip: Boolean, val showSound: Boolean, val showPlay: Boolean, val showFullscreen: Boolean
) {
    override fun hashCode(): Int = Random.nextInt()

    // Instances never compare equal, not even to themselves.
    override fun equals(other: Any?): Boolean = false
}
