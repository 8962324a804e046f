/*
 * Creates a new CoroutineScope on each call from the default context of the DI container's
 * CoroutineContextProvider.
 */
package com.syritia.adplayer

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.CoroutineContextProvider
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope

/**
 * Provider for [CoroutineScope] instance.
 */
internal object AdPlayerCoroutineScopeProvider : () -> CoroutineScope {

    override fun invoke(): CoroutineScope {
        // Only the lookup holds the shared lock, and no exception from it is caught here; the
        // scope is built after release.
        return (lock.lock as Lock).withLock { di.get(CoroutineContextProvider::class) }.let { contextProvider ->
            CoroutineScope((contextProvider as CoroutineContextProvider).default)
        }
    }
}
