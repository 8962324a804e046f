package com.syritia.adplayer.analytics.crashreporitng

import android.content.Context
import com.syritia.adplayer.config.StoredSdkConfigProvider
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.utils.SessionId

/**
 * One recorded exception. [hash] identifies it: repeats of the same exception share one record.
 */
data class ExceptionInfo(
    val timeEpochUtc: Long,
    val url: String,
    val message: String,
    val stackTrace: String,
    val hash: String,
    val sessionId: SessionId,
    val sdkVersionCode: Int,
    val data: Map<String, Any>,
)

/**
 * A record with its [count] of occurrences, [unsentCount] of them not yet sent.
 */
data class ExceptionInfoAccumulated(val exceptionInfo: ExceptionInfo, val count: Int, val unsentCount: Int)

interface CrashesStorage {
    suspend fun saveException(e: ExceptionInfo)
    suspend fun getOldestUnsentException(): ExceptionInfo?
    suspend fun clearAllSentExceptionsPriorTo(sdkVersionCode: Int)
    suspend fun getExceptionsCount(sdkVersionCode: Int): Int
    suspend fun getUnsentExceptions(): List<ExceptionInfoAccumulated>
    suspend fun onExceptionSent(hash: String)
    suspend fun onExceptionFailedToSend(hash: String)
    suspend fun getUnsentExceptionsCount(): Int
    suspend fun wasExceptionInSession(sessionId: SessionId): Boolean
}

interface CrashesStorageFactory {
    fun get(context: Context, storageFactory: PersistentStorageFactory, configProvider: StoredSdkConfigProvider): CrashesStorage
}

/**
 * One store per process, so the crash handler and the reporter share its lock.
 */
object CrashesStorageFactoryObject : CrashesStorageFactory {
    private var storage: CrashesStorage? = null

    @Synchronized
    override fun get(context: Context, storageFactory: PersistentStorageFactory, configProvider: StoredSdkConfigProvider): CrashesStorage =
        storage ?: CrashesStorageSql(context, storageFactory, configProvider).also { storage = it }
}
