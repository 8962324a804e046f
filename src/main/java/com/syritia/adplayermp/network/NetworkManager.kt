package com.syritia.adplayermp.network

import com.syritia.adplayermp.di.DiProvidable
import kotlinx.coroutines.flow.StateFlow

/**
 * The device's connectivity as the SDK follows it once started.
 */
interface NetworkManager : DiProvidable {
    val isConnected: StateFlow<Boolean>
    val isConnectionMetered: StateFlow<Boolean>

    fun start()
}
