package com.syritia.adplayer

import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Observes application lifecycle events.
 * 
 * This function sets up lifecycle observation to track when the application
 * comes to foreground and background.
 * 
 * @see AdPlayerLifecycleObserver
 * @see ProcessLifecycleOwner
 */
internal fun observeAppLifecycle() {
    // addObserver replays events up to the current process state. Each call adds another observer,
    // which doubles the events.
    ProcessLifecycleOwner.get().lifecycle.addObserver(AdPlayerLifecycleObserver())
}
