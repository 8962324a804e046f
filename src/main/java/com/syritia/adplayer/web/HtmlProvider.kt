package com.syritia.adplayer.web

/**
 * A tag's player page: its HTML as the WebView loads it and the URL it came from, which is the
 * page's base for relative links.
 */
class HtmlProvider(val baseUrl: String, val html: String) {
    override fun toString(): String = "HtmlProvider(baseUrl='$baseUrl', ${html.length} chars)"
}
