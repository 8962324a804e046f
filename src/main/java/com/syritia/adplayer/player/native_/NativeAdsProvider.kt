/*
 * Exposes a flow of incoming native ad events for consumers to collect.
 */
package com.syritia.adplayer.player.native_

import com.syritia.adplayermp.player.web.JsNativeIncoming

import kotlinx.coroutines.flow.Flow

interface NativeAdsProvider {
    val nativeAdEvents: Flow<JsNativeIncoming>
}
