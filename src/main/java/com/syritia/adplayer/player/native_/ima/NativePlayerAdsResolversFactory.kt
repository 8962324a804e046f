/*
 * Factory contract that builds an ad resolver for an ad type, a view container, a native video
 * player and a context id; init registers the implementation as a singleton in di.
 */
package com.syritia.adplayer.player.native_.ima

import android.view.ViewGroup
import com.syritia.adplayer.player.native_.NativeAdType
import com.syritia.adplayer.player.web.NativeVideoPlayer
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.di.DiProvidable
import kotlin.concurrent.withLock

internal interface NativePlayerAdsResolversFactory : DiProvidable {
    fun create(
        type: NativeAdType,
        videoViewContainer: ViewGroup,
        nativeVideoPlayer: NativeVideoPlayer,
        contextId: String,
    ): NativePlayerAdsResolver

    companion object {

        fun init() {
            // Registration holds the same lock the wrapper uses when injecting from di.
            lock.lock.withLock {
                di.registerSingleton(NativePlayerAdsResolversFactory::class, null) { NativePlayerAdsResolversFactoryImpl() }
            }
        }
    }
}
