package com.syritia.adplayer.network

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkManager

fun initNetworkManager() = lock.withLock {
    di.registerSingleton(NetworkManager::class, null) { NetworkManagerImpl() }
}
