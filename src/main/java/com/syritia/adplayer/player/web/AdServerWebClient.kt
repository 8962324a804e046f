/*
 * Decides which WebView resource requests to fetch itself, fetches them over HttpURLConnection,
 * and sends user-driven http(s) navigations to external apps. shouldInterceptRequestSuspend first
 * checks the filter's enabled flag. It then runs requestMeetsConditions, which tests method,
 * scheme, MIME, domain and Origin. If all pass, it copies the request's method and headers onto a
 * connection and returns the response body with the server's headers plus CORS headers.
 * mNetworkFilter is the shared state: setNetworkFilter replaces it, and the domain and MIME checks
 * read it on every request.
 */
package com.syritia.adplayer.player.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syritia.adplayer.web.AVNetworkFilter
import com.syritia.adplayermp.platform.log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/*** AdServerWebClient:
 * - handles URLs requests before they are loaded into WebView
 */

private fun WebResourceRequest.describe(): String {
    // hashCode tags the request object, so separate log lines about the same request can be
    // matched up.
    return "WebResourceRequest[${hashCode()}](url=$url, method=$method, headers=$requestHeaders)"
}

class AdServerWebClient(private val onLoadListener: (() -> Unit)? = null) : WebViewClient() {
    private val TAG = AdServerWebClient::class.simpleName.toString()
    /**
     * Starts disabled, so nothing is intercepted until setNetworkFilter supplies an enabled
     * filter.
     */
    private var mNetworkFilter: AVNetworkFilter = AVNetworkFilter.DEFAULT_DISABLED

    companion object {
        private const val OPTIONS_BLACKLIST = "options"
        private const val POST_BLACKLIST = "post"
        /**
         * Compared by exact host equality in shouldHandleDomain, before any filter list is
         * consulted.
         */
        private const val ADPLAYER_DOMAIN_BLACKLIST = "videohost.example"
        /**
         * Every check uses contains, so "http" also matches "https".
         */
        private const val HTTP_SCHEME = "http"

        /**
         * Uses only the extension in the URL: ".../clip.mp4" gives "mp4", which maps to
         * "video/mp4". A missing or unknown extension ends in a null type, and shouldHandleMime
         * rejects null.
         */
        private fun getMimeType(url: String): String? {
            val type: String?
            val extension: String? = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                val mime: MimeTypeMap = MimeTypeMap.getSingleton()
                type = mime.getMimeTypeFromExtension(extension)
            } else {
                type = null
            }
            return type
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onLoadListener?.invoke()
    }

    /**
     * suspendCoroutine runs the body at once on the calling thread, so the network I/O blocks that
     * thread. The paths end by resuming with either a response or null, and null means the WebView
     * loads the resource itself.
     */
    internal suspend fun shouldInterceptRequestSuspend(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? = suspendCoroutine { continuation ->
        if (mNetworkFilter.isEnabled) {
            // This outer catch covers failures in the condition checks and falls back to null.
            try {
                if (requestMeetsConditions(request)) {
                    log(TAG, "shouldInterceptRequest: handling")
                    // Declared outside the try so the catch can release a connection that was
                    // opened before the failure.
                    var openedConnection: HttpURLConnection? = null
                    try {
                        val urlString = request.url.toString()
                        val url = URL(urlString)
                        // The cast relies on an http(s) URL, which the scheme check in
                        // requestMeetsConditions requires.
                        val connection: HttpURLConnection = (FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection)
                        openedConnection = connection
                        // A null method becomes GET. OPTIONS and POST never get here, because
                        // requestMeetsConditions turns them away.
                        connection.requestMethod = request.method ?: "GET"
                        request.requestHeaders.forEach { (key, value) ->
                            connection.setRequestProperty(key, value)
                        }
                        // Reading inputStream sends the request, so the method and headers must be
                        // set before this. HTTP error statuses throw here and fall to the catch,
                        // which releases the connection and returns null.
                        val inputStream: InputStream = BufferedInputStream(connection.inputStream)
                        // connection.url reflects the final address once redirects have been
                        // followed, so the MIME type can differ from the requested URL's.
                        val mime = AsyncWebViewResponse.getMimeType(connection.url.toString())
                        // The charset is fixed at UTF-8 whatever the server sends. The stream is
                        // handed over unread, so the WebView consumes it later.
                        val webResource = WebResourceResponse(
                            mime, "UTF-8",
                            MyInputStream(tag = TAG, inputStream)
                        )
                        // CORS headers
                        val map = mutableMapOf<String,String>()
                        // getHeaderField keeps only the last value for a name, so repeated headers
                        // collapse into one entry.
                        val headers = connection.headerFields.mapValues { (k,v) -> connection.getHeaderField(k) }
                        map.putAll(headers)
                        // This reads the request headers. When the request has no Origin, the
                        // fixed origin is allowed.
                        val origin = request.requestHeaders["Origin"] ?: request.requestHeaders["origin"]
                        val originToAllow = "https://videohost.example"
                        // A missing Origin gets the fixed origin, an Origin containing "videohost"
                        // is echoed back, and any other gives null. requestMeetsConditions lets
                        // through only the first two cases, so intercepted responses always get an
                        // Allow-Origin header.
                        val originToAllow2 = if (origin==null) originToAllow else if (origin.contains("videohost")) origin else null
                        // Put after putAll, so these values replace any the server sent.
                        map.put("Access-Control-Allow-Credentials", "true")
                        originToAllow2?.let { map.put("Access-Control-Allow-Origin", it) }
                        webResource.setResponseHeaders(map)
                        continuation.resume(webResource)
                    } catch (e: Throwable) {
                        log(TAG, "shouldInterceptRequest: ${e::class.simpleName}: ${e.message}")
                        // Each cleanup step is wrapped in runCatching so a failure there cannot
                        // skip the resume below.
                        runCatching { openedConnection?.errorStream?.close() }
                        runCatching { openedConnection?.disconnect() }
                        continuation.resume(null)
                    }

                } else {
                    log(TAG, "shouldInterceptRequest: not handling")
                    continuation.resume(null)
                }
            } catch (e: Throwable) {
                log(TAG, "shouldInterceptRequest: ${e::class.simpleName}:${e.message}")
                e.printStackTrace()
                continuation.resume(null)
            }
        } else {
            log(TAG, "shouldInterceptRequest: not enabled")
            continuation.resume(null)
        }
    }

    /**
     * The whole filter is replaced. It takes effect for requests checked after this call.
     */
    fun setNetworkFilter(networkFilter: AVNetworkFilter) {
        log(TAG, "setNetworkFilter() called with: networkFilter = $networkFilter")
        mNetworkFilter = networkFilter
    }

    /**
     * Checks run in a fixed order: method, scheme, MIME, domain, Origin. The first failure logs a
     * reason and returns false. OPTIONS and POST are matched case-insensitively and rejected
     * without a log line.
     */
    private fun requestMeetsConditions(request: WebResourceRequest): Boolean {
        log(TAG, "requestMeetsConditions() called with: request = ${request.describe()}")
        val method = request.method
        if (!(OPTIONS_BLACKLIST.equals(method, true))
                    && !(POST_BLACKLIST.equals(method, true))
        ) {
            val url = request.url
            // A null scheme compares as not true, so the request is rejected.
            if (url.scheme?.contains(HTTP_SCHEME) == true) {
                val mime = getMimeType(url.toString())
                if (shouldHandleMime(mime)) {
                    if (shouldHandleDomain(url.host)) {
                        if (shouldHandleHeaders(request.requestHeaders)) {
                            return true
                        } else {
                            log(TAG, "requestMeetsConditions: shouldn't handle headers")
                        }
                    } else {
                        log(TAG, "requestMeetsConditions: shouldn't handle domain")
                    }
                } else {
                    log(TAG, "requestMeetsConditions: shouldn't handle mime")
                }
            } else {
                log(TAG, "requestMeetsConditions: wrong scheme")
            }
        }
        return false
    }

    /**
     * Only the exact keys "Origin" and "origin" are looked up. A missing Origin passes, and a
     * present one must contain "videohost" anywhere in it.
     */
    private fun shouldHandleHeaders(headers: Map<String, String>): Boolean {
        val origin = headers["Origin"] ?: headers["origin"]
        return origin==null || (origin?.contains("videohost")==true)
    }

    /**
     * The handle list takes precedence. When it is non-empty, the host must contain one of its
     * entries and the ignore list is never read. Example: handle ["ads"] accepts "cdn.ads.net".
     * With an empty handle list and ignore ["cdn"], that same host is rejected.
     */
    private fun shouldHandleDomain(host: String?): Boolean {
        host ?: return false
        if (host == ADPLAYER_DOMAIN_BLACKLIST) {
            return false
        }
        if (mNetworkFilter.domainsToHandle.isNotEmpty()) {
            for (domain in mNetworkFilter.domainsToHandle) {
                if (host.contains(domain)) {
                    return true
                }
            }
            return false
        } else {
            if (mNetworkFilter.domainsToIgnore.isNotEmpty()) {
                for (domain in mNetworkFilter.domainsToIgnore) {
                    if (host.contains(domain)) {
                        return false
                    }
                }
            }
            return true
        }
    }

    /**
     * Same precedence with substring matching: a handle list of ["video/"] accepts "video/mp4" and
     * rejects "text/html". With both lists empty, any non-null type passes.
     */
    private fun shouldHandleMime(mime: String?): Boolean {
        mime ?: return false
        if (mNetworkFilter.mimesToHandle.isNotEmpty()) {
            for (dontHandleMime in mNetworkFilter.mimesToHandle) {
                if (mime.contains(dontHandleMime)) {
                    return true
                }
            }
            return false
        } else {
            if (mNetworkFilter.mimesToIgnore.isNotEmpty()) {
                for (dontHandleMime in mNetworkFilter.mimesToIgnore) {
                    if (mime.contains(dontHandleMime)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Only main-frame navigations started by a user gesture leave the WebView. NEW_TASK is needed
     * because the view's context is used to start the activity. Returning true cancels the
     * WebView's own load. If no app can open the URL, it falls through to false and the WebView
     * loads it.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        log(TAG, "shouldOverrideUrlLoading() called with: request = ${request?.describe()}")
        request ?: return false
        if (request.isForMainFrame && request.hasGesture()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val url = request.url ?: return false
            val scheme = url.scheme
            if (!TextUtils.isEmpty(scheme) && (scheme?.contains(
                    HTTP_SCHEME
                ) == true || scheme?.contains(HTTP_SCHEME + "s") == true)
            ) {
                intent.data = url
                try {
                    view.context.startActivity(intent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        log(TAG, "shouldOverrideUrlLoading() called with: url = $url")
        if (TextUtils.isEmpty(url)) {
            return false
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            var data: Uri? = null
            try {
                data = Uri.parse(url)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            if (data == null) {
                return false
            }
            intent.data = data
            try {
                view.context.startActivity(intent)
                return true

            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Always returns null, so the WebView loads every resource itself. Interception happens only
     * through shouldInterceptRequestSuspend.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse? {
        return null
    }
}
