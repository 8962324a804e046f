package com.syritia.adplayer

import kotlinx.coroutines.flow.collectLatest

/**
 * Observer for network connection state changes.
 * 
 * This function continuously collects and processes network connection
 * state changes from the NetworkManager.
 */
internal suspend fun observeNetworkConnection() {
    // collectLatest cancels an unfinished handler when a newer value arrives. This suspends until
    // the flow completes or the caller is cancelled.
    AdPlayer.networkManager.isConnected.collectLatest { isConnected ->
        handleNetworkChange(isConnected)
    }
}
