/*
 * Exposes methods that JavaScript in a PlayerWebView can call, and passes those calls on to Kotlin
 * code or answers them directly. Commands such as init, start and volume are checked for null
 * arguments and then emitted into a shared flow, which consumers read through events. Getters
 * answer at once from nativeVideoPlayer, which other code must assign; until then they return zero
 * or false. Going the other way, dispatchEventToJs builds a JSON payload and a dispatch script,
 * queues the script on the web view and also reports the event to the debug bridge. Bad input is
 * reported back to JavaScript as an Error event with a null contextId, and in that case nothing is
 * emitted.
 */
package com.syritia.adplayer.player.web

import android.webkit.JavascriptInterface
import com.syritia.adplayer.player.native_.NativeAdsPresenter
import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONException
import org.json.JSONObject

/**
 * tagId is used only to label the events passed to the debug bridge.
 */
internal class NativeJsBridge(private val webView: PlayerWebView, private val tagId: String) {

    private val TAG = NativeJsBridge::class.simpleName.toString()

    /**
     * Commands are pushed with tryEmit, which never suspends the JavaScript-interface thread;
     * whether an emit can fail for lack of space depends on how MutableSharedFlowConfigured sizes
     * its buffer.
     */
    private val _events: MutableSharedFlow<JsNativeIncoming> = MutableSharedFlowConfigured()
    val events: Flow<JsNativeIncoming> = _events

    /**
     * The getters below read from this presenter and fall back to 0, 0.0 or false while it is
     * null.
     */
    var nativeVideoPlayer: NativeAdsPresenter? = null

    /**
     * The delegate is taken from the injector while the shared lock is held, when the bridge is
     * constructed.
     */
    private val debugBridge: DebugBridge by lock.lock.withLock {
        di.inject(DebugBridge::class)
    }

    @JavascriptInterface
    fun initAd(contextId: String?, type: String?, data: String?) {
        log(TAG, "initAd() called with: contextId = $contextId, type = $type, data = $data")
        // Arguments are checked in the order contextId, type, data, and only the first null one is
        // reported.
        when {
            contextId == null -> {
                log(TAG, "initAd: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "initAd: null contextId"))
                return
            }
            type == null -> {
                log(TAG, "initAd: null type")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "initAd: null type"))
                return
            }
            data == null -> {
                log(TAG, "initAd: null data")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "initAd: null data"))
                return
            }
        }

        try {
            // data must be a JSON object with a string tagUrl; loadTimeout is optional, so
            // {"tagUrl":"x"} gives a loadTimeout of 10000, while a missing tagUrl or malformed
            // JSON throws and ends up in the catch below.
            val payload = JSONObject(data)
            val tagUrl = payload.getString(JSON_TAG)
            val loadTimeout = payload.optLong(JSON_TIMEOUT, 10_000)

            _events.tryEmit(JsNativeIncoming.InitAd(contextId, type, tagUrl, loadTimeout))

        } catch (e: JSONException) {
            // Parse failures are reported without the caller's contextId, so JavaScript cannot
            // tell which ad they belong to.
            e.printStackTrace()
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    null, "failed to parse payload data: ${e.message}"
                )
            )
        }
    }

    /**
     * startAd, pauseAd, resumeAd and stopAd only check contextId and emit a command that carries
     * it; they never touch nativeVideoPlayer.
     */
    @JavascriptInterface
    fun startAd(contextId: String?) {
        log(TAG, "startAd() called with: contextId = $contextId")
        when {
            contextId == null -> {
                log(TAG, "startAd: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "startAd: null contextId"))
                return
            }
        }

        _events.tryEmit(JsNativeIncoming.StartAd(contextId))
    }

    @JavascriptInterface
    fun pauseAd(contextId: String?) {
        log(TAG, "pauseAd() called with: contextId = $contextId")
        when {
            contextId == null -> {
                log(TAG, "pauseAd: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "pauseAd: null contextId"))
                return
            }
        }

        _events.tryEmit(JsNativeIncoming.PauseAd(contextId))
    }

    @JavascriptInterface
    fun resumeAd(contextId: String?) {
        log(TAG, "resumeAd() called with: contextId = $contextId")
        when {
            contextId == null -> {
                log(TAG, "resumeAd: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "resumeAd: null contextId"))
                return
            }
        }

        _events.tryEmit(JsNativeIncoming.ResumeAd(contextId))
    }

    @JavascriptInterface
    fun stopAd(contextId: String?) {
        log(TAG, "stopAd() called with: contextId = $contextId")
        when {
            contextId == null -> {
                log(TAG, "stopAd: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "stopAd: null contextId"))
                return
            }
        }

        _events.tryEmit(JsNativeIncoming.StopAd(contextId))
    }

    @JavascriptInterface
    fun setAdVolume(contextId: String?, data: String?) {
        when {
            contextId == null -> {
                log(TAG, "setAdVolume: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "setAdVolume: null contextId"))
                return
            }
            data == null -> {
                log(TAG, "setAdVolume: null data")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "setAdVolume: null data"))
                return
            }
        }

        try {
            val payload = JSONObject(data)
            // getDouble also accepts integer JSON values, so {"volume":1} gives 1.0f; no range is
            // enforced here.
            val volume = payload.getDouble(JSON_VOLUME).toFloat()
            _events.tryEmit(JsNativeIncoming.SetAdVolume(contextId, volume))
        } catch (e: JSONException) {
            e.printStackTrace()
            dispatchEventToJs(
                JsNativeOutgoing.Error(
                    null, "failed to parse volume data: ${e.message}"
                )
            )
        }
    }

    @JavascriptInterface
    fun getAdVolume(contextId: String?): Double {
        when {
            contextId == null -> {
                log(TAG, "getAdVolume: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "getAdVolume: null contextId"))
                return 0.0
            }
        }

        // contextId only guards the call; the value always comes from the single
        // nativeVideoPlayer, whatever ad is named.
        return nativeVideoPlayer?.adVolume ?: 0.0
    }

    @JavascriptInterface
    fun getAdSkippableState(contextId: String?): Boolean {
        log(TAG, "getAdSkippableState() called with: contextId = $contextId")
        when {
            contextId == null -> {
                log(TAG, "getAdSkippableState: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "getAdSkippableState: null contextId"))
                return false
            }
        }

        return nativeVideoPlayer?.skippableState ?: false
    }

    @JavascriptInterface
    fun getAdWidth(contextId: String?): Int {
        log(TAG, "getAdWidth() called with: contextId = $contextId")
        when {
            contextId == null -> {
                log(TAG, "getAdWidth: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "getAdWidth: null contextId"))
                return 0
            }
        }

        return nativeVideoPlayer?.adWidth ?: 0
    }

    @JavascriptInterface
    fun getAdHeight(contextId: String?): Int {
        log(TAG, "getAdHeight() called with: contextId = $contextId")
        when {
            contextId == null -> {
                log(TAG, "getAdHeight: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "getAdHeight: null contextId"))
                return 0
            }
        }

        return nativeVideoPlayer?.adHeight ?: 0
    }

    @JavascriptInterface
    fun getAdRemainingTime(contextId: String?): Float {
        when {
            contextId == null -> {
                log(TAG, "getAdRemainingTime: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "getAdRemainingTime: null contextId"))
                return 0.0f
            }
        }

        // The remaining time is returned without any unit conversion, unlike getDuration.
        return nativeVideoPlayer?.adRemainingTime ?: 0.0f
    }

    /**
     * Float division keeps fractions, so a duration of 1500 is returned as 1.5.
     */
    @JavascriptInterface
    fun getDuration(contextId: String?): Float {
        log(TAG, "getDuration() called with: contextId = $contextId")
        when {
            contextId == null -> {
                log(TAG, "getDuration: null context ID")
                dispatchEventToJs(JsNativeOutgoing.Error(null, "getDuration: null contextId"))
                return 0.0f
            }
        }

        // duration is in milliseconds, JS expects seconds
        return nativeVideoPlayer?.let { it.duration / 1000.0f } ?: 0.0f
    }

    /**
     * Called both by the bridge's own validation paths and by other code pushing player events to
     * JavaScript.
     */
    fun dispatchEventToJs(event: JsNativeOutgoing) {
        // AdProgress numbers and the skippable flag are written as bare JSON values. An Error
        // message goes through quote, so a null message becomes the text "null". A Generic payload
        // is sent as given, and any other event type sends {}.
        val payload = when (event) {
            is JsNativeOutgoing.AdProgress -> {
                "{\"adRemainingTime\":${event.remainingTimeSec}, \"currentTime\":${event.currentTimeSec}}"
            }
            is JsNativeOutgoing.Error -> {
                "{\"error\":${JSONObject.quote(event.message.toString())}}"
            }
            is JsNativeOutgoing.SkippableStateChanged -> {
                "{\"state\":${event.isSkippable}}"
            }
            is JsNativeOutgoing.Generic -> {
                event.payload
            }
            else -> {
                "{}"
            }
        }

        // All three arguments are JSON-quoted string literals, so JavaScript receives the payload
        // as a string, not an object; for example, Error("oops") produces the payload
        // {"error":"oops"}, which is quoted again as "{\"error\":\"oops\"}".
        val eventScript = String.format(
            "javascript:window.eventDispatcher.dispatch(%s, %s, %s);",
            jsStringLiteral(event.contextId), jsStringLiteral(event.name), jsStringLiteral(payload)
        )
        log(TAG, "dispatchEventToJs: $eventScript")

        // WebView methods must run on the UI thread, and this method can be reached from
        // JavaScript-interface threads, so loadUrl is posted rather than called directly.
        webView.run {
            post {
                loadUrl(eventScript)
            }
        }

        // The debug bridge is told at once, possibly before the posted script has run.
        debugBridge.onWebViewEvent(tagId, event)
    }

    /**
     * toString is applied first, so a null contextId becomes the literal string "null" rather than
     * JavaScript null.
     */
    private fun jsStringLiteral(value: Any?): String = JSONObject.quote(value.toString())

    /**
     * Keys read from the JSON payloads that JavaScript passes to initAd and setAdVolume.
     */
    companion object {
        private const val JSON_TAG = "tagUrl"
        private const val JSON_TIMEOUT = "loadTimeout"
        private const val JSON_VOLUME = "volume"
    }
}
