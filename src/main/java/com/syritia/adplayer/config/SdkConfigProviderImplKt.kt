/*
 * Registers SdkConfigProviderImpl as the SdkConfigProvider singleton in di, holding the shared
 * lock so calls taking that lock cannot interleave.
 */
package com.syritia.adplayer.config

import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

fun initSdkConfigProvider() {
    (lock.lock as Lock).withLock {
        di.registerSingleton(SdkConfigProvider::class, null) { SdkConfigProviderImpl() }
    }
}
