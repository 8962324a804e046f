/*
 * Provides the session manager registered in the DI container. initSessionManager binds its
 * construction to the SessionManager key, and the instance pulls its collaborators from the same
 * container under the shared DI lock. startSession reports the installation and session ids to the
 * debug bridge and starts loading the advertising id on a background coroutine. It then sends a
 * session-start analytics event right away, so gaid may still be null when that event goes out.
 * The session id comes from SessionDataObject, while the installation id is read from persistent
 * storage on first use.
 */
package com.syritia.adplayer.utils

import android.content.Context
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.InstallationId
import com.syritia.adplayermp.PublisherId
import com.syritia.adplayermp.utils.SessionManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SessionManagerImpl : SessionManager {

    private val TAG = SessionManager::class.simpleName.toString()

    // dependencies are looked up in the DI container under its lock and resolved lazily
    private val contextProvider: ContextProvider by lock.lock.withLock { di.inject(ContextProvider::class) }
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock { di.inject(CoroutineContextProvider::class) }
    /**
     * Created at construction, so the coroutine context provider is read as soon as the instance
     * is built.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)
    private val persistentStorageFactory: PersistentStorageFactory by lock.lock.withLock { di.inject(PersistentStorageFactory::class) }
    private val debugBridge: DebugBridge by lock.lock.withLock { di.inject(DebugBridge::class) }
    private val analytics: Analytics by lock.lock.withLock { di.inject(Analytics::class) }

    override var gaid: String? = null
        private set

    override var defaultPublisherId: PublisherId? = null

    override val sessionId = SessionDataObject.sessionId
    /**
     * Lazy, so storage is first touched when startSession reads it.
     */
    override val installationId: InstallationId by lazy { SessionDataObject.getInstallationId(contextProvider.context, persistentStorageFactory) }

    override fun startSession() {
        // send current installation id to debug tooling
        debugBridge.setInstallationId(installationId.value)

        // send current session id to debug tooling
        debugBridge.setSessionId(SessionDataObject.sessionId.value)

        coroutineScope.launch {
            loadGaid(contextProvider.context)
        }

        analytics.onAnalyticsEventSync(AnalyticsEvent.SessionStart(SessionDataObject.sessionId))
    }

    /**
     * Any failure of the lookup yields null, and with ad tracking limited the id is discarded.
     * Example: a null adInfo makes the check below false, so the else branch stores adInfo?.id,
     * which is null.
     */
    private fun loadGaid(context: Context) {

        val adInfo: AdvertisingIdClient.Info? = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
            null
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
            null
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }

        if (adInfo == null) {
            gaid = null
        }

        if (adInfo?.isLimitAdTrackingEnabled == true) {
            gaid = null
        } else {
            gaid = adInfo?.id
        }

        log(TAG, "loadGaid: $gaid")
    }

}

fun initSessionManager() {
    lock.lock.withLock {
        // Done under the same lock that SessionManagerImpl's dependency lookups take.
        di.registerSingleton(SessionManager::class, null) { SessionManagerImpl() }
    }
}
