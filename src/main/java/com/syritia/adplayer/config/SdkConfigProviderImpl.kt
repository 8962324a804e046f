/*
 * Holds the current SDK config in a state flow that starts from the stored config and is replaced
 * as new configs arrive. refreshConfig starts at most one background job on the IO scope, which
 * retries a download step until it finishes or retries run out. Each successful GET, echo or POST
 * result goes through onNewConfig. onNewConfig persists the raw JSON, parses it, lays any user
 * config over it, publishes the result and reports it to the debug bridge. A user config passed to
 * onUserConfig is kept and reapplied over every later config.
 */
package com.syritia.adplayer.config

import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.config.UserConfig
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.get
import com.syritia.adplayermp.di.inject
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.RetryStrategy
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess
import com.syritia.adplayermp.utils.retryOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Provides sdk config and means for downloading and tracking
 * the stored config is used until a new config is received
 */
internal class SdkConfigProviderImpl : SdkConfigProvider {
    private val contextProvider by inject<ContextProvider>()
    private val networkProvider by inject<NetworkProvider>()

    private val persistentStorageFactory by inject<PersistentStorageFactory>()
    /**
     * Resolved eagerly when the object is built, so the injected factory and context must already
     * be available; onNewConfig writes each received config here under "sdk_config".
     */
    private val persistentStorage = persistentStorageFactory.getDefaultStorage(contextProvider.context)

    internal val debugBridge by inject<DebugBridge>()

    private val coroutineScope = CoroutineScope(get<CoroutineContextProvider>().io)

    /**
     * Seeded from stored data so collectors get a value before any download succeeds.
     */
    override val config: MutableStateFlow<SdkConfig> = MutableStateFlow(
        StoredSdkConfigProviderObject.getStoredConfig(
            persistentStorageFactory,
            contextProvider.context
        )
    )

    override val applicationUserIdentifier: String?
        get() = userConfig?.applicationUserIdentifier

    /**
     * Only refreshConfig assigns this; it is used to skip a refresh while an earlier one is still
     * running.
     */
    private var refreshJob: Job? = null
    private var userConfig: UserConfig? = null

    override fun refreshConfig(analyticsDataProvider: AnalyticsDataProvider) {
        log(TAG, "refreshConfig() called ${debugBridge.overrideConfigUrlPost}, ${debugBridge.overrideConfigUrlGet}")
        // Once the job completes or is cancelled, isActive is false and a new refresh may start.
        if (refreshJob?.isActive == true) {
            log(TAG, "refreshConfig: already in progress")
            return
        }

        // Publishes the default config, with user values laid over it, and skips the network
        // entirely.
        if (debugBridge.forceDefaultConfig) {
            log(TAG, "refreshConfig: forceDefaultConfig")
            config.value = userConfig?.applyTo(SdkConfigParser.DEFAULT) ?: SdkConfigParser.DEFAULT
            debugBridge.onNewConfig(config.value.toString())
            return
        }

        // report the current config to the debug bridge
        debugBridge.onNewConfig(config.value.toString())

        // launch refresh in the background
        refreshJob = coroutineScope.launch {
            // Retry count and base delay are read from the config current at launch, so a config
            // received during this job only affects later refreshes.
            retryOperation(
                config.value.configDownloadRetries,
                0L,
                config.value.configDownloadRetryBaseMilli,
                RetryStrategy.EXPONENTIAL,
                true
            ) { operation ->
                // the debug bridge's GET override or echo, else the POST (refreshConfigOperation)
                refreshConfigOperation(this@SdkConfigProviderImpl, this, analyticsDataProvider, operation)
                true
            }
        }
    }

    override fun onUserConfig(userConfig: UserConfig) {
        log(TAG, "onUserConfig() called with: userConfig = ${userConfig}")
        // Stored so that onNewConfig and the forced-default path can reapply these values to
        // configs that arrive later.
        this.userConfig = userConfig
        config.value = userConfig.applyTo(config.value)
    }

    /**
     * Fetches json file from the given url and applies it as the new config
     */
    internal suspend fun fetchJsonFile(url: String): Boolean = suspendCoroutine { continuation ->
        runBlocking {
            // runBlocking holds the calling thread until the request finishes; each branch resumes
            // the continuation once, and on success the config is already published when true is
            // returned.
            networkProvider.get<JSONObject>(url).onSuccess { json ->
                onNewConfig(json)
                continuation.resume(true)
            }.onFailure {
                // Unable to get json file
                continuation.resume(false)
            }
        }
    }

    /**
     * @return true if Sdk is able to echo json
     */
    internal suspend fun doEchoConfig(config: PlatformJson): Boolean = suspendCoroutine { continuation ->
        log(TAG, "doEchoConfig() called with: config = ${config}")
        runBlocking {
            // The given config is sent as the body, and the response is applied like a downloaded
            // config.
            networkProvider.post<JSONObject>("https://sdk-config.vendor.example/echo") {
                body = config.toString()
            }.onSuccess { json ->
                onNewConfig(json)
                continuation.resume(true)
            }.onFailure {
                continuation.resume(false)
            }
        }
    }

    /**
     * @return true if the config was successfully downloaded
     */
    internal suspend fun doFetchConfig(analyticsDataProvider: AnalyticsDataProvider): Boolean =
        suspendCoroutine { continuation ->
            try {
                runBlocking {
                    // A debug bridge POST override replaces the built-in endpoint.
                    val url = debugBridge.overrideConfigUrlPost ?: "https://sdk-config.vendor.example/config/sdk"
                    log(TAG, "doFetchConfig: fetching config from $url")
                    networkProvider.post<JSONObject>(url) {
                        body = JSONObject().apply {
                            // Each analytics pair becomes a JSON field; with org.json, put on a
                            // repeated key keeps the last value.
                            for ((key, value) in analyticsDataProvider.getConfigData(config.value.reportLocation)) {
                                put(key, value)
                            }
                        }.toString()
                    }.onSuccess { json ->
                        onNewConfig(json)
                        continuation.resume(true)
                    }.onFailure { networkError ->
                        // failed to download config
                        log(TAG, "doFetchConfig: failed: $networkError")
                        continuation.resume(false)
                    }
                }
            } catch (th: Throwable) {
                // Any throwable raised while building or sending the request resolves the call to
                // false instead of propagating to the retry loop.
                loge(TAG, "doFetchConfig: failed: $th")
                continuation.resume(false)
            }
        }

    internal fun onNewConfig(json: JSONObject) {
        // The raw response is persisted before parsing, so storage holds the server JSON rather
        // than the merged result.
        persistentStorage.putString("sdk_config", json.toString())

        var parsed = SdkConfigParser.parse(json)

        // Do not overwrite user config set values if present
        userConfig?.applyTo(parsed)?.let { parsed = it }

        config.value = parsed
        debugBridge.onNewConfig(config.value.toString())

        log(TAG, "onNewConfig() called with: it = $json, parsed = ${config.value}")
    }

    companion object {
        /**
         * Tag uses the interface name, so log lines show SdkConfigProvider rather than the
         * implementation class.
         */
        internal val TAG = SdkConfigProvider::class.simpleName.toString()
    }
}
