/*
 * Singleton playback states that a presenter publishes; toString prints only the state's class
 * name, for example Playing.
 */
package com.syritia.adplayer.player.native_

sealed class PlaybackState {
    object Stopped : PlaybackState()
    object Ready : PlaybackState()
    object Playing : PlaybackState()
    object Paused : PlaybackState()
    object Loading : PlaybackState()

    override fun toString(): String = this::class.simpleName.toString()
}
