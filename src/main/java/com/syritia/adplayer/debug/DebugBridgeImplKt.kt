/*
 * Registers DebugBridgeImpl as the DebugBridge singleton in the DI container, holding the shared
 * DI lock while registering.
 */
@file:JvmName("DebugBridgeImplKt")

package com.syritia.adplayer.debug

import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

fun initDebugBridge() {
    (lock.lock as Lock).withLock {
        di.registerSingleton(DebugBridge::class, null) { DebugBridgeImpl() }
    }
}
