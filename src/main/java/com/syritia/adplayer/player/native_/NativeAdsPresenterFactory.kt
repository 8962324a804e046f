/*
 * Registers a singleton presenter factory in the shared DI container. It also declares the method
 * that builds a presenter from a context id, ad data and player tag.
 */
package com.syritia.adplayer.player.native_

import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

import kotlin.concurrent.withLock

interface NativeAdsPresenterFactory : DiProvidable {

    companion object {

        fun init() {
            // Registration runs while holding the shared lock, so concurrent init calls never
            // touch the container at the same time.
            lock.lock.withLock {
                di.registerSingleton(NativeAdsPresenterFactory::class, null) {
                    NativeAdsPresenterFactoryImpl()
                }
            }
        }
    }

    fun create(
        contextId: String,
        adData: NativeAdData,
        playerTag: PlayerTag,
    ): NativeAdsPresenter
}
