/*
 * Exposes an Android version check and registers ApiLevelCheckerImpl as its singleton factory
 * while holding the shared lock.
 */
package com.syritia.adplayer.utils

import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

interface ApiLevelChecker : DiProvidable {
    val isNougatOrHigher: Boolean

    companion object {
        fun init() = lock.withLock {
            di.registerSingleton(ApiLevelChecker::class, null) { ApiLevelCheckerImpl() }
        }
    }
}
