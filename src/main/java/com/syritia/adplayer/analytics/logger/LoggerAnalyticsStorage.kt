package com.syritia.adplayer.analytics.logger

import android.content.Context
import com.syritia.adplayer.config.StoredSdkConfigProvider
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

/**
 * The analytics log: batches (one per session) and their events. A batch is open while its
 * session runs, closed once the next one starts, and sending while a report is under way.
 */
interface LoggerAnalyticsStorage {
    suspend fun createBatch(data: BatchData)
    suspend fun closeOpenBatches()
    suspend fun batchSendingSuccess(time: Long)
    suspend fun batchSendingFailed(time: Long)
    suspend fun removeEvent(time: Long)
    suspend fun closeAllSendingBatches()
    suspend fun countBatchToSend(): Int
    suspend fun insertEvent(event: EventData, enqueueIfNoBatch: Boolean = true)
    suspend fun getFullBatchForSending(): FullBatch?
    suspend fun getOldestBatch(): BatchData?

    companion object {
        fun init(context: Context, storageFactory: PersistentStorageFactory, configProvider: StoredSdkConfigProvider) = lock.withLock {
            di.registerSingleton(LoggerAnalyticsStorage::class, null) {
                LoggerAnalyticsStorageSql(context, storageFactory, configProvider)
            }
        }
    }
}
