/*
 * Contract for an object that shows one native ad. It reports its size, timing and volume, and
 * emits outgoing web events on adEvents. Its playback is exposed as a StateFlow. Callers drive it
 * with prepare, show, start, pause, resume, skip, stop and release, and attach or detach it
 * through a view container.
 */
package com.syritia.adplayer.player.native_

import android.view.ViewGroup

import com.syritia.adplayermp.player.web.JsNativeOutgoing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface NativeAdsPresenter {

    val adWidth: Int
    val adHeight: Int
    val duration: Int
    val adEvents: Flow<JsNativeOutgoing>
    val skippableState:Boolean
    val contextId: String

    val adVolume: Double

    val remainingTime: Long
    val adRemainingTime: Float

    /**
     * A StateFlow always holds a current value, so a new collector sees the latest PlaybackState
     * at once.
     */
    val playbackState: StateFlow<PlaybackState>

    fun prepare()
    fun hide()
    fun show()
    fun start()

    fun setVolume(amount: Int)

    fun stop()
    fun release()

    fun pause()
    fun resume()

    fun skip()

    fun addToContainer(container: ViewGroup)
    fun removeFromContainer(container: ViewGroup, completion: (() -> Unit)? = null)
}
