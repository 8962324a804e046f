/*
 * Contract for a native ad resolver: commands to prepare, request and control ads, timing values,
 * a mutable label, and flows for state, outgoing events, skippability and progress that callers
 * collect.
 */
package com.syritia.adplayer.player.native_.ima

import com.syritia.adplayer.player.native_.NativeAdsResolverState
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal interface NativePlayerAdsResolver {

    val progressSec: StateFlow<Float>

    val currentTime: Long

    val duration: Long

    val remainingTime: Long

    fun prepare()

    fun requestAds(vast: String, timeout: Long)

    fun stop()

    fun pause()

    fun resume()

    fun skip()

    fun release()

    var label: String?

    val state: StateFlow<NativeAdsResolverState>

    val events: Flow<JsNativeOutgoing>

    val isSkippable: StateFlow<Boolean>
}
