/*
 * Registers DeviceInformationResolverImpl under the shared lock as the singleton for
 * DeviceInformationResolver, supplying a lambda that constructs it.
 */
package com.syritia.adplayer.utils

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.DeviceInformationResolver

import java.util.concurrent.locks.Lock

import kotlin.concurrent.withLock

internal fun initDeviceInformationResolver() {
    (lock.lock as Lock).withLock {
        di.registerSingleton(DeviceInformationResolver::class, null) { DeviceInformationResolverImpl() }
    }
}
