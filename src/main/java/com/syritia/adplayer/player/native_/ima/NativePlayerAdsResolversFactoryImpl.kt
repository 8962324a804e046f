/*
 * Builds the resolver for the given ad type; since the when has no else branch, adding a
 * NativeAdType value breaks compilation until a branch is added here.
 */
package com.syritia.adplayer.player.native_.ima

import android.view.ViewGroup
import com.syritia.adplayer.player.native_.NativeAdType
import com.syritia.adplayer.player.web.NativeVideoPlayer

internal class NativePlayerAdsResolversFactoryImpl : NativePlayerAdsResolversFactory {

    override fun create(
        type: NativeAdType,
        videoViewContainer: ViewGroup,
        nativeVideoPlayer: NativeVideoPlayer,
        contextId: String,
    ): NativePlayerAdsResolver {
        return when (type) {
            NativeAdType.GOOGLE -> ImaAdsResolver(videoViewContainer, nativeVideoPlayer, contextId)
        }
    }
}
