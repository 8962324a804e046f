/*
 * Configures the crash-type realtime reporter. The send threshold comes from
 * crashReportSendRealtimeAfterSec, the age is measured from the oldest unsent stored crash, and
 * reporting hands the crash storage, network provider and analytics data to
 * CrashReportingWorker.sendExceptions. Dependencies come from lazy delegates fetched under the DI
 * lock, but the crash storage is built eagerly at construction.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayer.analytics.crashreporitng.CrashReportingWorker
import com.syritia.adplayer.analytics.crashreporitng.CrashesStorageFactoryObject
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import kotlin.reflect.KClass

internal class CrashRealtimeReporterDataWrapper(): RealtimeReporterDataWrapper {
    override val type = RealtimeReporterType.CRASH
    override fun getConfigTime(sdkConfig: SdkConfig): Int {
        return sdkConfig.crashReportSendRealtimeAfterSec
    }
    override suspend fun getTimeSinceOldestEntrySec(): Int {
        val oldestCrash = crashStorage.getOldestUnsentException()
        return if (oldestCrash != null) {
            // The time is truncated to whole seconds, so a crash stored 10,999 ms ago yields 10.
            TimeUnit.MILLISECONDS.toSeconds(TimeUtils.getCurrentTimeUtc() - oldestCrash.timeEpochUtc).toInt()
        } else {
            -2
        }
    }

    override suspend fun doReport(reason: String): AdPlayerResult<Unit, Unit> {
        return CrashReportingWorker.sendExceptions(networkProvider, crashStorage, analyticsDataProvider)
    }

    private val contextProvider: ContextProvider by injectLocked(ContextProvider::class)
    /**
     * This runs during construction and reads contextProvider, so contextProvider's delegate must
     * be declared above it or it will not yet be initialized.
     */
    private val crashStorage = CrashesStorageFactoryObject.get(contextProvider.context,
        PersistentStorageFactoryObject, StoredSdkConfigProviderObject)
    private val networkProvider: NetworkProvider by injectLocked(NetworkProvider::class)
    private val analyticsDataProvider: AnalyticsDataProvider by injectLocked(AnalyticsDataProvider::class)

    // Resolves a dependency from the DI container while holding the DI lock.
    private fun <T : Any> injectLocked(clazz: KClass<T>): Lazy<T> {
        val diLock = lock.lock as Lock
        // The lock covers only the inject call; any later read of the returned Lazy happens
        // outside it.
        diLock.lock()
        try {
            return di.inject(clazz)
        } finally {
            diLock.unlock()
        }
    }
}
