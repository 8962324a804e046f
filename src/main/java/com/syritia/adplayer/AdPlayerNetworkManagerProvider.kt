/*
 * Returns the NetworkManager registered in the DI container, looking it up again on every call
 * under the container's shared lock.
 */
package com.syritia.adplayer

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkManager
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

/**
 * Provider for [NetworkManager] instance from the dependency injection container.
 */
internal object AdPlayerNetworkManagerProvider: () -> NetworkManager {
    override fun invoke(): NetworkManager {
        // No exception from the lookup is caught here.
        return (lock.lock as Lock).withLock { di.get(NetworkManager::class) } as NetworkManager
    }
}
