/*
 * Fetches a WebView resource synchronously: the constructor opens the instrumented connection,
 * applies the method and request headers and uses the response body as the data, so construction
 * blocks on the network and throws IOException on failure. getResponseHeaders copies whatever
 * headers the superclass holds and adds CORS credential and origin entries, choosing the origin
 * from the request's Origin header.
 */
package com.syritia.adplayer.player.web

import android.webkit.WebResourceResponse
import com.syritia.adplayermp.platform.log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class CustomWebResourcesResponse @Throws(IOException::class) constructor(
    private val url: String,
    private val method: String?,
    private val headers: Map<String, String>
) : WebResourceResponse(AsyncWebViewResponse.getMimeType(url), "UTF-8", null) {

    private val TAG = CustomWebResourcesResponse::class.java.simpleName

    init {
        FirebasePerfUrlConnection.instrument(URL(url).openConnection()).apply { this as HttpURLConnection
            // A null method leaves the connection's default, GET.
            method?.let { requestMethod = it }
            headers.forEach { (key, value) -> setRequestProperty(key, value) }
            // Reading inputStream sends the request and throws for an HTTP error status, so such
            // responses make construction fail.
            setData(BufferedInputStream(this.inputStream))
        }

    }

    override fun getResponseHeaders(): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        super.getResponseHeaders()?.let { map.putAll(it) }

        log(TAG, "getResponseHeaders($map) called")

        // Uses the same origin rule as AsyncWebViewResponse: an absent origin gets the fixed one,
        // one containing "aniview" is echoed.
        val origin = headers["Origin"]
        val accessControlAllowOrigin = if (origin == null) {
            "https://aniview.com"
        } else if (origin.contains("aniview")) {
            origin
        } else {
            // Don't set permissive header for another domains
            null
        }

        // Set after copying, so these values replace any entries of the same name.
        map["Access-Control-Allow-Credentials"] = "true"
        if (null != accessControlAllowOrigin) {
            map["Access-Control-Allow-Origin"] = accessControlAllowOrigin
        }

        log(TAG, "getResponseHeaders: returning $map")
        return map
    }
}
