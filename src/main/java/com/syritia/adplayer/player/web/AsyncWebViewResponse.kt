/*
 * Serves a WebView resource whose body is fetched on a background thread. The constructor fixes
 * the MIME type from the URL extension and installs a placeholder body stream; run(), executed
 * elsewhere, opens the instrumented connection, publishes status, reason and headers, then the
 * body stream. Two one-shot latches split the hand-off: the header getters wait on the first for
 * up to 100 s, and the placeholder's read, skip and close wait on the second for up to 10 s.
 * Values cross threads through atomic references, and each consumer falls back to a default (500,
 * a fixed reason, an empty map, end of stream) if its value never arrives.
 */
package com.syritia.adplayer.player.web

import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The getters only wait and never start the request, so run() must be executed, for example on an
 * executor, for them to return server values.
 */
class AsyncWebViewResponse(
    url: String,
    method: String?,
    headers: Map<String, String>
) : WebResourceResponse(getMimeType(url), "UTF-8", null), Runnable {

    private val tag = AsyncWebViewResponse::class.java.simpleName

    private var mDebug = false
    private val mUrl: String = url
    /**
     * A null method becomes GET.
     */
    private val mMethod: String = method ?: "GET"
    private val mHeaders: Map<String, String> = headers
    private val mCORSOrigin: String?

    private val mHeaderLock = CountDownLatch(1)
    /**
     * Written once by run() just before mHeaderLock opens; null until then.
     */
    private val mHeadersRef = AtomicReference<Map<String, String>?>()
    private val mCodeRef = AtomicReference<Int?>()
    private val mMessageRef = AtomicReference<String?>()

    private val mDataLock = CountDownLatch(1)
    private val mInputStreamRef = AtomicReference<InputStream?>()

    init {
        val origin = headers["Origin"]
        // An absent Origin gets the fixed allowed origin, one containing "aniview" is echoed; any
        // other origin gets no Access-Control-Allow-Origin header.
        mCORSOrigin = if (origin == null) {
            "https://aniview.com"
        } else if (origin.contains("aniview")) {
            origin
        } else {
            // Don't set permissive header for another domains
            null
        }

        // The placeholder is handed to the superclass as the body so the WebView can take the
        // response at once while the real stream is still being opened.
        setData(BlockedStream())
    }

    /**
     * First step. Makes async request with all headers
     */
    override fun run() {
        if (mDebug)
            log(
                tag,
                String.format("Processing: %s %s, with headers: \n%s", mMethod, mUrl, mHeaders.toString())
            )

        // Stays null if opening fails; later uses are null-safe, so the headers then hold only the
        // CORS entries and the status falls back to 500.
        var conn: HttpURLConnection? = null
        try {
            conn = (FirebasePerfUrlConnection.instrument(URL(mUrl).openConnection()) as HttpURLConnection).apply {
                requestMethod = mMethod
                for (iterator in mHeaders.entries) {
                    setRequestProperty(iterator.key, iterator.value)
                }
            }
        } catch (e: IOException) {
            log(tag, "run: ${e.message}")
            e.printStackTrace()
        }

        val headers = HashMap<String, String>()
        conn?.apply {
            try {
                // Reading the header fields makes the connection send the request; for a header
                // with several values getHeaderField keeps the last one.
                val keys = headerFields.keys
                for (key in keys) {
                    val value = getHeaderField(key)
                    headers[key] = value
                }

                mCodeRef.set(responseCode)
                mMessageRef.set(responseMessage)
            } catch (e: IOException) {
                log(tag, "run: ${e.message}")
                e.printStackTrace()
            }
        }

        // Set after the server's headers are copied, so these values replace any entries of the
        // same name.
        headers["Access-Control-Allow-Credentials"] = "true"
        if (null != mCORSOrigin) {
            headers["Access-Control-Allow-Origin"] = mCORSOrigin
        }

        mHeadersRef.set(headers)
        // Opened before the body is requested, so the status, reason and header getters return
        // without waiting for the body.
        mHeaderLock.countDown()

        var stream: InputStream? = null
        try {
            conn?.apply {
                // inputStream throws IOException for an HTTP error status, which sends control to
                // the catch below.
                stream = BufferedInputStream(inputStream)
            }
            mInputStreamRef.set(stream)
            // mDataLock is released once the stream, or on failure the error stream, is obtained.
            // Without either, read() reports end of stream.
            mDataLock.countDown()
        } catch (e: IOException) {
            log(tag, "run: ${e.message}")
            e.printStackTrace()
            val error = conn?.errorStream
            if (null != error) {
                mInputStreamRef.set(BufferedInputStream(error))
            } else {
                conn?.disconnect()
            }
            mDataLock.countDown()
        }
    }


    override fun getResponseHeaders(): Map<String, String> {
        try {
            // The result of await is ignored: after a timeout the method goes on and returns an
            // empty map.
            mHeaderLock.await(100L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            log(tag, "getResponseHeaders: ${e.message}")
            e.printStackTrace()
        }

        val partial = mHeadersRef.get()
        if (mDebug) log(tag, String.format("Response headers for: %s, with map: \n%s", mUrl, partial?.toString()))
        return partial ?: HashMap()
    }

    override fun getStatusCode(): Int {
        try {
            mHeaderLock.await(100L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            log(tag, "getStatusCode: ${e.message}")
            e.printStackTrace()
        }
        // 500 when the connection could not be made or its response code could not be read.
        return mCodeRef.get() ?: 500
    }

    override fun getReasonPhrase(): String {
        try {
            mHeaderLock.await(100L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            log(tag, "getReasonPhrase: ${e.message}")
            e.printStackTrace()
        }
        return mMessageRef.get() ?: "Internal server error"
    }


    fun setDebug(debug: Boolean) {
        mDebug = debug
    }

    /**
     * Each call waits up to TIMEOUT_SECONDS for run() to publish the stream, then forwards to it;
     * if the wait ends with nothing published, read reports end of stream and skip returns 0.
     */
    private inner class BlockedStream : InputStream() {
        override fun read(): Int {
            log(tag, "read() called")
            try {
                mDataLock.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                log(tag, "read: ${e.message}")
                e.printStackTrace()
            }
            val inputStream = mInputStreamRef.get()
            return if (null != inputStream) {
                inputStream.read()
            } else {
                if (mDebug)
                    loge(tag, String.format("End of stream for: %s", mUrl))
                -1
            }
        }

        override fun close() {
            log(tag, "close() called")
            try {
                mDataLock.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                log(tag, "close: ${e.message}")
                e.printStackTrace()
            }
            val inputStream = mInputStreamRef.get()
            // Closes the real stream when one was published, otherwise only this placeholder.
            inputStream?.close() ?: super.close()
        }

        override fun skip(n: Long): Long {
            log(tag, "skip() called with: n = $n")
            try {
                mDataLock.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                log(tag, "skip: ${e.message}")
                e.printStackTrace()
            }
            return mInputStreamRef.get()?.skip(n) ?: 0L
        }
    }

    companion object {
        private val TAG = AsyncWebViewResponse::class.java.simpleName
        private const val TIMEOUT_SECONDS = 10L

        /**
         * Null when the URL has no extension or the extension has no known type; for example a
         * path ending in page.html gives the extension html, which is then looked up in the
         * platform table.
         */
        internal fun getMimeType(url: String): String? {
            var type: String? = null
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (null != extension) {
                val mime = MimeTypeMap.getSingleton()
                type = mime.getMimeTypeFromExtension(extension)
            }
            log(TAG, "getMimeType() called with: url = $url. returning $type")
            return type
        }
    }
}
