/*
 * Connects the player page in the WebView to the SDK in both directions. Calls from the page
 * arrive in onEvent, are parsed into JsPlayerIncoming values and are emitted on events. Outgoing
 * calls go through send, which posts a javascript: URL to the WebView and also reports the call to
 * the debug bridge. parse is a pure function in the companion object, so it can turn a name and
 * payload into an event without a WebView.
 */
package com.syritia.adplayer.player.web

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.adplayermp.player.web.JsPlayerOutgoing
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

/**
 * The player page's bridge to its web player. The page reports the player's events by calling
 * window.[NAME].onEvent(name, data): name is one of the [JsPlayerIncoming] class names, data a
 * JSON object or null (ContentPlaying {"id"}, Unmute {"volume"}, Error and AdError {"message"},
 * AdVolumeChanged and ContentVolumeChanged {"level"}, DebugItem {"name", "value"}, NetFilter the
 * filter itself). The SDK drives the player by calling window.[PLAYER].<[JsPlayerOutgoing.apiCall]>.
 */
internal class PlayerJsBridge(private val webView: WebView, private val tagId: String) {
    private val TAG = PlayerJsBridge::class.simpleName.toString()

    /**
     * tryEmit on this flow does not suspend, so onEvent can emit from the page's calls. When more
     * than 64 events are waiting, the oldest is dropped. An event emitted while nothing collects
     * events is lost.
     */
    private val _events = MutableSharedFlowConfigured<JsPlayerIncoming>()
    val events: Flow<JsPlayerIncoming> = _events

    private val debugBridge: DebugBridge by di.inject(DebugBridge::class)

    /**
     * Called by the WebView on its own JavaScript thread rather than the main thread, which is why
     * emitting uses tryEmit.
     */
    @JavascriptInterface
    fun onEvent(name: String?, data: String?) {
        // An unknown or null name gives null: the call is still logged, but nothing is emitted.
        val event = parse(name, data)
        log(TAG, "onEvent($name, $data): $event")
        event?.let { _events.tryEmit(it) }
    }

    fun send(call: JsPlayerOutgoing) {
        // With an apiCall such as pause(), the script is "javascript:window.adPlayer.pause();".
        val script = "javascript:window.$PLAYER.${call.apiCall};"
        log(TAG, "send: $script")
        // WebView methods belong to the UI thread
        webView.post { webView.loadUrl(script) }
        // The debug bridge hears of the call at once, before the posted script has run in the
        // page.
        debugBridge.onPlayerApiCall(tagId, call.apiCall)
        debugBridge.onWebViewEvent(tagId, call)
    }

    companion object {
        /**
         * Must match the page's global name; PlayerWebView registers this bridge under it.
         */
        const val NAME = "playerBridge"
        const val PLAYER = "adPlayer"

        /**
         * Null for a name no event has; a payload that is not JSON reads as empty.
         */
        fun parse(name: String?, data: String?): JsPlayerIncoming? {
            // A null payload or one that is not JSON becomes an empty object, so every field read
            // from it is null. ContentPlaying and NetFilter take the raw data string instead.
            val json = data?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()
            // The has checks make an absent key give null rather than the NaN of optDouble or the
            // "" of optString. A present but non-numeric value such as {"level":"x"} still gives
            // NaN.
            fun number(key: String): Double? = if (json.has(key)) json.optDouble(key) else null
            fun text(key: String): String? = if (json.has(key)) json.optString(key) else null
            // Names must match exactly, case included.
            return when (name) {
                "Inventory" -> JsPlayerIncoming.Inventory()
                "Load" -> JsPlayerIncoming.Load()
                "Play" -> JsPlayerIncoming.Play()
                "Play25" -> JsPlayerIncoming.Play25()
                "Play50" -> JsPlayerIncoming.Play50()
                "Play75" -> JsPlayerIncoming.Play75()
                "Play100" -> JsPlayerIncoming.Play100()
                "FullScreenRequest" -> JsPlayerIncoming.FullScreenRequest()
                "ClickThrough" -> JsPlayerIncoming.ClickThrough()
                "Skip" -> JsPlayerIncoming.Skip()
                "SkipAvailable" -> JsPlayerIncoming.SkipAvailable()
                "Close" -> JsPlayerIncoming.Close()
                "AdPlaying" -> JsPlayerIncoming.AdPlaying()
                "AdPaused" -> JsPlayerIncoming.AdPaused()
                "ContentPlaying" -> JsPlayerIncoming.ContentPlaying(data)
                "ContentPaused" -> JsPlayerIncoming.ContentPaused()
                "Mute" -> JsPlayerIncoming.Mute()
                "Unmute" -> JsPlayerIncoming.Unmute(number("volume")?.toFloat())
                "Error" -> JsPlayerIncoming.Error(text("message"))
                "AdError" -> JsPlayerIncoming.AdError(text("message"))
                "ContentStarted" -> JsPlayerIncoming.ContentStarted()
                "ContentPlay25" -> JsPlayerIncoming.ContentPlay25()
                "ContentPlay50" -> JsPlayerIncoming.ContentPlay50()
                "ContentPlay75" -> JsPlayerIncoming.ContentPlay75()
                "ContentPlay100" -> JsPlayerIncoming.ContentPlay100()
                "ContentPlayClicked" -> JsPlayerIncoming.ContentPlayClicked()
                "ContentPauseClicked" -> JsPlayerIncoming.ContentPauseClicked()
                "PlayerClicked" -> JsPlayerIncoming.PlayerClicked()
                "NetFilter" -> JsPlayerIncoming.NetFilter(data)
                "DebugItem" -> JsPlayerIncoming.DebugItem(text("name"), text("value"))
                "DebugItemsEnded" -> JsPlayerIncoming.DebugItemsEnded()
                "AdFetchingCompleted" -> JsPlayerIncoming.AdFetchingCompleted()
                "PlayerDisplayCompleted" -> JsPlayerIncoming.PlayerDisplayCompleted()
                "AdVolumeChanged" -> JsPlayerIncoming.AdVolumeChanged(number("level"))
                "ContentVolumeChanged" -> JsPlayerIncoming.ContentVolumeChanged(number("level"))
                "ContentNextClicked" -> JsPlayerIncoming.ContentNextClicked()
                "ContentPrevClicked" -> JsPlayerIncoming.ContentPrevClicked()
                else -> null
            }
        }
    }
}
