/*
 * Within each retry attempt it downloads the tag config through NetworkProvider, parses it, then
 * reads the player page with its own HttpURLConnection on the IO context. Both requests share one
 * path of encoded ids and query, built once per fetch. The last attempt's result goes to the
 * callback. Collaborators come from di lazily, so they must be registered before the first fetch.
 */
package com.syritia.adplayer.web

import android.content.pm.PackageManager
import android.net.Uri
import com.syritia.adplayer.AdPlayerMacro
import com.syritia.adplayer.AdPlayerParameters
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.web.config.DevHtmlTransformer
import com.syritia.adplayer.web.config.EmptyHtmlTransformer
import com.syritia.adplayer.web.config.PlayerConfigParser
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.RetryStrategy
import com.syritia.adplayermp.utils.retryOperation
import com.syritia.debugbridge.performance.TagEvent
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Downloads what a tag is made of from the ad server: its player config (JSON, read by
 * PlayerConfigParser) and its player page (HTML). The server is the host app's manifest meta-data
 * [SERVER_URL_KEY]; the config is {server}/tag/{publisherId}/{tagId} and the page
 * {server}/player/{publisherId}/{tagId}, both with the query bg (the background colour "#RRGGBB"),
 * ref1 (the device's parameters, Ref1's string), api (the player API version) and one key=value
 * per macro. Both are tried again as the SDK config's player script retries say.
 */
internal class PlayerDataProvider {
    companion object {
        private const val TAG = "PlayerDataProvider"
        const val SERVER_URL_KEY = "com.syritia.adplayer.tagServerUrl"

        /**
         * The provider is built on its first lookup, not at registration.
         */
        fun init() = lock.withLock {
            di.registerSingleton(PlayerDataProvider::class, null) { PlayerDataProvider() }
        }
    }

    private val networkProvider: NetworkProvider by di.inject(NetworkProvider::class)
    private val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    private val contextProvider: ContextProvider by di.inject(ContextProvider::class)
    private val deviceInformationResolver: DeviceInformationResolver by di.inject(DeviceInformationResolver::class)
    private val coroutineContextProvider: CoroutineContextProvider by di.inject(CoroutineContextProvider::class)
    private val performanceRecorder: PerformanceRecorder by di.inject(PerformanceRecorder::class)

    suspend fun fetch(
        parameters: AdPlayerParameters,
        macros: List<AdPlayerMacro>?,
        noCache: Boolean,
        callback: (PlayerResult<TagData, Any>) -> Unit,
    ) {
        // A missing meta-data entry fails at once, with no attempts and no tracer events.
        val server = serverUrl()
            ?: return callback(PlayerResult.failure("no ad server: the manifest has no $SERVER_URL_KEY"))
        // Ids are percent-encoded so that a slash in one cannot add a path segment.
        val path = "/" + Uri.encode(parameters.publisherId.value) + "/" + Uri.encode(parameters.tagId.value) +
            "?" + query(parameters, macros)
        // Read once here for the retry settings; download reads the config again on every attempt
        // for parsing and timeouts.
        val config = sdkConfigProvider.config.value
        val tracer = performanceRecorder.traceTag(parameters.tagId)
        // Each attempt overwrites this, so the callback gets the last attempt's result. With
        // playerScriptDownloadRetries 2 and a base of 500 ms, failing attempts are spaced by waits
        // of 500 and 1000 ms, and the third failure is delivered.
        var result: PlayerResult<TagData, Any> = PlayerResult.failure("not downloaded")
        retryOperation(
            config.playerScriptDownloadRetries, 0L, config.playerScriptDownloadRetryBaseMilli,
            RetryStrategy.EXPONENTIAL, true
        ) {
            // ConfigRequested is recorded once per attempt; ConfigReceived is recorded at most
            // once, and only after a success.
            tracer.event(TagEvent.ConfigRequested())
            result = download(server, path, noCache)
            result is PlayerResult.Success
        }
        if (result is PlayerResult.Success) tracer.event(TagEvent.ConfigReceived())
        callback(result)
    }

    private suspend fun download(server: String, path: String, noCache: Boolean): PlayerResult<TagData, Any> {
        val json = when (val answer = networkProvider.get<JSONObject>("$server/tag$path")) {
            is PlayerResult.Success -> answer.value
            is PlayerResult.Failure -> return PlayerResult.failure(answer.error)
        }
        val playerConfig = when (val parsed = PlayerConfigParser.process(json, sdkConfigProvider.config.value)) {
            is PlayerResult.Success -> parsed.value
            is PlayerResult.Failure -> return PlayerResult.failure(parsed.error)
        }
        // This URL, query included, becomes the page's base URL in HtmlProvider.
        val pageUrl = "$server/player$path"
        val html = try {
            // readPage blocks, so it runs on the IO context. Its IOException for a bad status or a
            // timeout, and a malformed URL's exception, all become this attempt's failure.
            withContext(coroutineContextProvider.io) { readPage(pageUrl, noCache) }
        } catch (e: Exception) {
            log(TAG, "download: $pageUrl failed: $e")
            return PlayerResult.failure(e)
        }
        val transformer = if (deviceInformationResolver.sdkDebug) DevHtmlTransformer() else EmptyHtmlTransformer()
        return PlayerResult.success(TagData(playerConfig, HtmlProvider(pageUrl, transformer.transformHtml(html))))
    }

    private fun readPage(url: String, noCache: Boolean): String {
        val config = sdkConfigProvider.config.value
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = config.networkConnectionTimeoutMilli.toInt()
        connection.readTimeout = config.networkReadTimeoutMilli.toInt()
        // noCache affects only the page request; the config request has no such switch.
        connection.useCaches = !noCache
        try {
            // Reading responseCode sends the request. A status outside 200..299 throws, so no
            // error page is ever returned as HTML.
            if (connection.responseCode !in 200..299) throw java.io.IOException("HTTP ${connection.responseCode}")
            return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }

    private fun query(parameters: AdPlayerParameters, macros: List<AdPlayerMacro>?): String {
        val ref1 = parameters.ref.createString(
            mapOf(
                "bundleId" to (deviceInformationResolver.bundleId ?: ""),
                "sdkVersion" to deviceInformationResolver.sdkVersionName,
                "os" to deviceInformationResolver.sdkPlatform,
            )
        )
        // Uri.Builder percent-encodes each key and value. Macros follow bg, ref1 and api in list
        // order, so a macro that reuses one of those keys adds a second parameter instead of
        // replacing it.
        val builder = Uri.Builder()
            .appendQueryParameter("bg", parameters.backgroundColor)
            .appendQueryParameter(Ref1.CONFIG_VAR, ref1)
            .appendQueryParameter("api", deviceInformationResolver.playerApiVersion)
        macros?.forEach { builder.appendQueryParameter(it.key, it.value) }
        return builder.build().encodedQuery ?: ""
    }

    private fun serverUrl(): String? {
        val context = contextProvider.context
        // Trailing slashes are trimmed so that server + "/tag/..." holds no double slash; an app
        // with no meta-data gives null.
        return context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(SERVER_URL_KEY)?.trimEnd('/')
    }
}
