/*
 * Declares what a player exposes: event and state streams to observe, layout, visibility and
 * fullscreen control, playback and ad commands, and calls to detach or release it.
 */
package com.syritia.adplayer.player

import com.syritia.adplayer.player.native_.NativeAdsPresenter
import com.syritia.adplayer.tags.AdPlayerEvent
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface PlayerWrapper {

    // Player State Events
    val playerEvents: SharedFlow<AdPlayerEvent>
    /**
     * StateFlow drops a value equal to its current one, and PlayerState equality compares only the
     * class, so a move between two states of the same class emits nothing to collectors.
     */
    val state: StateFlow<PlayerState>

    // Set Layout
    fun layout(left: Int, top: Int, right: Int, bottom: Int)
    fun setLabel(label: String)

    // Player Controls
    fun pause()
    fun resume()
    fun skipAd()
    fun nextContent()
    fun prevContent()
    fun setContentByIndex(position: Int)
    fun setContentVolume(volume: Float)
    fun setAdMuted(muted: Boolean)

    fun setTransitionName(transitionName: String)
    fun setVisible()
    fun setInvisible()

    fun getPlaylistHeight(parentWidth: Int): Int

    // Taking player out of normal parent hierarchy
    fun detachFromParent(): Boolean
    fun setNativeAdsPresenter(nativeAdsPresenter: NativeAdsPresenter)
    fun pauseWaterfall()

    fun addXSec()
    fun reduceXSec()
    fun requestWebPlayerResize(newWidth: Int, newHeight: Int)
    fun requestWebPlayerResize()
    val nativeAdsPresenter: NativeAdsPresenter?
    val webViewCreatedTimeMilli: Long
    fun getCreatedRealTimeMilli(): Long
    fun hasParent(): Boolean
    fun setFullscreen(mode: Boolean)
    fun isFullscreen(): Boolean
    fun releasePlayer()
}
