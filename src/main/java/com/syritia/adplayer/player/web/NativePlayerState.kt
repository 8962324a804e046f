/*
 * Lists the playback phases of a native video player as singletons, plus an Error state that
 * carries a message; toString prints the simple class name.
 */
package com.syritia.adplayer.player.web

sealed class NativePlayerState {
    object Idle : NativePlayerState()
    object Preparing : NativePlayerState()
    object Prepared : NativePlayerState()
    object Playing : NativePlayerState()
    object Paused : NativePlayerState()
    object PlaybackCompleted : NativePlayerState()
    class Error(val message: String) : NativePlayerState() {
        override fun toString(): String = "Error(message='$message')"
    }

    override fun toString(): String = this::class.simpleName.toString()
}
