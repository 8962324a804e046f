/*
 * Default factory that builds a new NativeAdsPresenterImpl on each create call, passing the
 * context id, ad data and player tag through unchanged.
 */
package com.syritia.adplayer.player.native_

import com.syritia.adplayer.tags.PlayerTag

internal class NativeAdsPresenterFactoryImpl : NativeAdsPresenterFactory {

    override fun create(
        contextId: String,
        adData: NativeAdData,
        playerTag: PlayerTag,
    ): NativeAdsPresenter =
        NativeAdsPresenterImpl(
            contextId = contextId,
            adData = adData,
            playerTag = playerTag,
        )
}
