/*
 * get and post build a Request and call request with the reified type, which decides how the body
 * is decoded. request opens an instrumented connection, applies the current config's timeouts and
 * the request's headers and body, checks the status, then decodes. Each exception becomes a
 * NetworkError in a PlayerResult, and the connection is disconnected on every path.
 */
package com.syritia.adplayermp.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.syritia.adplayer.network.JsonObjectSerializer
import com.syritia.adplayer.network.Serializer
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.PlatformImage
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.PlayerResult
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.URL
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * The SDK's HTTP client: GET and POST over HttpURLConnection, with the timeouts of the current
 * config, answering the body as one of the types [request] knows.
 */
class NetworkProvider : DiProvidable {
    companion object {
        private const val TAG = "NetworkProvider"
        val METHOD_GET = Method("GET")
        val METHOD_POST = Method("POST")

        fun init() = lock.withLock {
            di.registerSingleton(NetworkProvider::class, null) { NetworkProvider() }
        }
    }

    class Method(val value: String)

    class MimeType(val value: String) {
        companion object {
            val JSON = MimeType("application/json")
        }
    }

    class Request(val url: String, val accept: MimeType?, val contentType: MimeType?, val body: String?)

    /**
     * get uses this builder unconfigured, so a GET sends no Accept header and no body.
     */
    class GetRequestBuilder {
        var accept: MimeType? = null

        fun build(url: String) = Request(url, accept, null, null)
    }

    class PostRequestBuilder {
        var body: String? = null
        /**
         * POST defaults to sending and accepting JSON; with a null body, nothing is written.
         */
        var accept: MimeType? = MimeType.JSON
        var contentType: MimeType? = MimeType.JSON

        fun build(url: String) = Request(url, accept, contentType, body)
    }

    val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    val jsonObjectSerializer: Serializer<JSONObject> = JsonObjectSerializer()

    suspend inline fun <reified T : Any> get(url: String): PlayerResult<T, NetworkError> =
        request(METHOD_GET, GetRequestBuilder().build(url), T::class)

    suspend inline fun <reified T : Any> post(
        url: String,
        builder: PostRequestBuilder.() -> Unit
    ): PlayerResult<T, NetworkError> = request(METHOD_POST, PostRequestBuilder().apply(builder).build(url), T::class)

    /**
     * [type] is one of Unit (the body is not read), Bitmap, PlatformImage, JSONObject and
     * PlatformJson; any other type fails with [NetworkError.UnsupportedResponseType].
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T : Any> request(method: Method, request: Request, type: KClass<T>): PlayerResult<T, NetworkError> {
        // Kept in locals so that a Timeout error reports the values this request used.
        val connectTimeout = sdkConfigProvider.config.value.networkConnectionTimeoutMilli
        val readTimeout = sdkConfigProvider.config.value.networkReadTimeoutMilli
        var connection: HttpURLConnection? = null
        return try {
            // URL throws MalformedURLException for an unparseable string, which becomes
            // InvalidUrl; instrument wraps the connection for Firebase Performance monitoring.
            connection = FirebasePerfUrlConnection.instrument(URL(request.url).openConnection()) as HttpURLConnection
            connection.requestMethod = method.value
            connection.connectTimeout = connectTimeout.toInt()
            connection.readTimeout = readTimeout.toInt()
            // The header is left unset when the JVM has no http.agent property.
            System.getProperty("http.agent")?.let { connection.setRequestProperty("User-Agent", it) }
            request.accept?.let { connection.setRequestProperty("Accept", it.value) }
            request.contentType?.let { connection.setRequestProperty("Content-type", it.value) }
            request.body?.let { body ->
                connection.doOutput = true
                OutputStreamWriter(connection.outputStream, "UTF-8").use { it.write(body) }
            }
            // Reading responseCode sends the request and waits for the status, so connect and read
            // failures surface here and fall through to the outer catches.
            log(TAG, "HTTP(${method.value}): ${request.url}, code = ${connection.responseCode}")

            if (!connection.isSuccess()) {
                // If reading the message fails, it is left null instead of turning the answer into
                // Generic.
                val message = runCatching { connection.responseMessage }.getOrNull()
                return PlayerResult.failure(NetworkError.Network(connection.responseCode, message))
            }
            // This catch takes any Throwable first, so an I/O error or timeout while reading the
            // body becomes SerializationError.
            try {
                // Types match by class identity, so a subclass of a listed type falls to the
                // unsupported branch, and that rejection comes only after a 2xx answer.
                when (type) {
                    // For Unit the body is never read; the status alone decides success.
                    Unit::class -> PlayerResult.success(Unit as T)
                    Bitmap::class -> PlayerResult.success(BitmapFactory.decodeStream(connection.inputStream) as T)
                    PlatformImage::class -> PlayerResult.success(PlatformImage(connection.inputStream.readBytes()) as T)
                    JSONObject::class -> PlayerResult.success(jsonObjectSerializer.serialize(connection.readBody()) as T)
                    PlatformJson::class -> PlayerResult.success(PlatformJson(connection.readBody()) as T)
                    else -> PlayerResult.failure(NetworkError.UnsupportedResponseType(type))
                }
            } catch (e: Throwable) {
                PlayerResult.failure(NetworkError.SerializationError(e))
            }
        } catch (e: MalformedURLException) {
            PlayerResult.failure(NetworkError.InvalidUrl(request.url))
        } catch (e: SocketTimeoutException) {
            // the exception does not tell connecting from reading, so both limits are reported
            PlayerResult.failure(NetworkError.Timeout(connectTimeout, readTimeout))
        } catch (e: ProtocolException) {
            // For example, setRequestMethod rejects a verb that HttpURLConnection does not know.
            PlayerResult.failure(NetworkError.Protocol(e.message))
        } catch (e: Throwable) {
            log(TAG, "request failed: $e")
            // Anything else, such as a refused connection or an unknown host, is logged and
            // wrapped in Generic.
            PlayerResult.failure(NetworkError.Generic(e))
        } finally {
            // connection is still null when the URL could not be built.
            connection?.disconnect()
        }
    }

    /**
     * Reads the whole body as UTF-8, bufferedReader's default, and closes the stream.
     */
    private fun HttpURLConnection.readBody(): String = inputStream.bufferedReader().use { it.readText() }
}

/**
 * Any other code counts as failure, including -1 for an answer that is not valid HTTP.
 */
fun HttpURLConnection.isSuccess(): Boolean = responseCode in 200..299
