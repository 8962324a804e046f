package com.syritia.adplayer

import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

/**
 * Provider for [Analytics] instance from the dependency injection container.
 */
internal object AdPlayerAnalyticsProvider : () -> Analytics? {

    /**
     * Any failure during the lookup, not just a missing binding, is turned into null, so analytics
     * stays optional for callers.
     */
    override fun invoke(): Analytics? {
        // Access to the DI container is guarded by its shared lock
        return (lock.lock as Lock).withLock {
            try {
                di.getOrNull(Analytics::class, null)
            } catch (e: Throwable) {
                null
            }
        } as Analytics?
    }
}
