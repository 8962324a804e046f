/*
 * A read-only view of a native player: duration and position as Int values, plus observable
 * playback state.
 */
package com.syritia.adplayer.player.web

import kotlinx.coroutines.flow.StateFlow

internal interface NativeVideoPlayer {
    val duration: Int
    val currentPosition: Int
    val state: StateFlow<NativePlayerState>
}
