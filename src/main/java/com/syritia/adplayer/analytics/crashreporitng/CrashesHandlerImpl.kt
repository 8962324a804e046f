package com.syritia.adplayer.analytics.crashreporitng

import android.content.Context
import android.util.Log
import com.syritia.adplayer.config.StoredSdkConfigProvider
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.utils.SessionDataProvider
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayermp.platform.log
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking

/**
 * The installed crash handler, null until [initCrashesHandler] runs.
 */
var crashesHandler: CrashesHandler? = null

/**
 * Installs the crash handler: it records the SDK's uncaught exceptions (those with a
 * com.syritia frame) and whatever [CrashesHandler.report] is given, then hands uncaught
 * exceptions on to the handler that was installed before.
 */
fun initCrashesHandler(
    context: Context,
    storageFactory: PersistentStorageFactory,
    crashesStorageFactory: CrashesStorageFactory,
    configProvider: StoredSdkConfigProvider,
    sessionDataProvider: SessionDataProvider,
    sdkVersionCode: Int,
) {
    if (crashesHandler != null) return
    val handler = CrashesHandlerImpl(
        context.applicationContext,
        storageFactory,
        crashesStorageFactory.get(context.applicationContext, storageFactory, configProvider),
        configProvider,
        sessionDataProvider,
        sdkVersionCode,
        Thread.getDefaultUncaughtExceptionHandler()
    )
    crashesHandler = handler
    Thread.setDefaultUncaughtExceptionHandler(handler)
}

internal class CrashesHandlerImpl(
    private val context: Context,
    private val storageFactory: PersistentStorageFactory,
    private val storage: CrashesStorage,
    private val configProvider: StoredSdkConfigProvider,
    private val sessionDataProvider: SessionDataProvider,
    private val sdkVersionCode: Int,
    private val previousHandler: Thread.UncaughtExceptionHandler?,
) : CrashesHandler, Thread.UncaughtExceptionHandler {
    private val TAG = CrashesHandler::class.simpleName.toString()

    override fun report(throwable: Throwable) {
        save(throwable, Thread.currentThread())
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (throwable.isFromSdk()) save(throwable, thread)
        previousHandler?.uncaughtException(thread, throwable)
    }

    private fun save(throwable: Throwable, thread: Thread) {
        try {
            val stackTrace = Log.getStackTraceString(throwable)
            val info = ExceptionInfo(
                timeEpochUtc = TimeUtils.getCurrentTimeUtc(),
                url = configProvider.getStoredConfig(storageFactory, context).crashReportUrl,
                message = throwable.toString(),
                stackTrace = stackTrace,
                hash = throwable.hash(),
                sessionId = sessionDataProvider.sessionId,
                sdkVersionCode = sdkVersionCode,
                data = mapOf(
                    "thread" to thread.name,
                    "installationId" to sessionDataProvider.getInstallationId(context, storageFactory).value,
                ),
            )
            // the process may be about to end: the record is written before this returns
            runBlocking { storage.saveException(info) }
        } catch (e: Throwable) {
            log(TAG, "failed to save exception: ${e.message}")
        }
    }

    private fun Throwable.causes(): Sequence<Throwable> = generateSequence(this) { it.cause?.takeIf { cause -> cause !== it } }

    private fun Throwable.isFromSdk(): Boolean =
        causes().any { t -> t.stackTrace.any { it.className.startsWith("com.syritia.") } }

    /**
     * The same exception thrown at the same places gives the same hash, whatever its message.
     */
    private fun Throwable.hash(): String {
        val text = causes().joinToString("\n") { t -> t.javaClass.name + t.stackTrace.joinToString("") { "\n$it" } }
        return MessageDigest.getInstance("SHA-1").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
