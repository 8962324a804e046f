package com.syritia.adplayermp.di

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The lock that guards every registration in and lookup from [di]. It is reentrant, so a factory
 * run by a lookup may look up its own dependencies.
 */
object lock {
    val lock: Lock = ReentrantLock()

    inline fun <T> withLock(action: () -> T): T = lock.withLock(action)
}
