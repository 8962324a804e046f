package com.syritia.adplayer.player.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import com.syritia.adplayer.web.HtmlProvider

/**
 * The WebView that runs a tag's player page, with the page's two bridges: window.playerBridge
 * (the web player's events, [PlayerJsBridge]) and window.[NATIVE_BRIDGE] (ads played natively,
 * [NativeJsBridge]).
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class PlayerWebView(context: Context, tagId: String) : WebView(context) {
    val playerJsBridge = PlayerJsBridge(this, tagId)
    val nativeJsBridge = NativeJsBridge(this, tagId)
    val webClient = AdServerWebClient()

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        setBackgroundColor(Color.TRANSPARENT)
        webViewClient = webClient
        webChromeClient = PlayerChromeClient()
        addJavascriptInterface(playerJsBridge, PlayerJsBridge.NAME)
        addJavascriptInterface(nativeJsBridge, NATIVE_BRIDGE)
    }

    fun load(page: HtmlProvider) {
        loadDataWithBaseURL(page.baseUrl, page.html, "text/html", "UTF-8", null)
    }

    companion object {
        const val NATIVE_BRIDGE = "nativeBridge"
    }
}
