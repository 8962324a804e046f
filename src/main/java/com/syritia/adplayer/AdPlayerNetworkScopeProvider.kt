/*
 * Creates a new CoroutineScope on each call from the io context of the DI container's
 * CoroutineContextProvider, for network work.
 */
package com.syritia.adplayer

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.CoroutineContextProvider
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope

/**
 * Provides a [CoroutineScope] for network operations.
 */
internal object AdPlayerNetworkScopeProvider : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        // The lock covers only the container lookup; the scope is built after it is released.
        return (lock.lock as Lock).withLock { di.get(CoroutineContextProvider::class) }.let { provider ->
            CoroutineScope((provider as CoroutineContextProvider).io)
        }
    }
}
