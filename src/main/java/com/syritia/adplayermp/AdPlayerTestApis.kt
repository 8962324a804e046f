/*
 * Sets up the SDK's dependency container and network layer, then performs one HTTP GET and hands
 * back the response body as text. initialize runs the DependencyInjection and NetworkProvider init
 * calls. makeNetworkGetRequest then reads the NetworkProvider out of di while holding lock.lock,
 * builds the request and runs it on a connection wrapped by Firebase Performance. The outcome
 * becomes a PlayerResult that is unwrapped to the body or null at the end.
 */
package com.syritia.adplayermp

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.syritia.adplayermp.di.DependencyInjection
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.network.isSuccess
import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.PlatformImage
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.successValueOrNull
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.URL

import kotlin.concurrent.withLock
import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

class AdPlayerTestApis {
    /**
     * Dependency injection is initialised before the network provider, and makeNetworkGetRequest
     * later reads that provider from di.
     */
    fun initialize() {
        log("AdPlayerTestApis", "initialize")
        DependencyInjection.init()
        NetworkProvider.init()
    }

    /**
     * The result is passed through successValueOrNull, so a caller receives either the body string
     * or null and never the NetworkError built below.
     */
    suspend fun makeNetworkGetRequest(url: String): String? {
        log("AdPlayerTestApis", "makeNetworkGetRequest")

        // The lock is held only for the lookup in di; the cast to NetworkProvider happens after it
        // is released.
        val networkProvider = lock.lock.withLock {
            di.get(NetworkProvider::class)
        } as NetworkProvider

        log("NetworkProvider", "get() called with: url = $url")
        val method = NetworkProvider.METHOD_GET.value
        val request = NetworkProvider.GetRequestBuilder().build(url)

        // All connection work runs inside this block on the calling coroutine's thread, and the
        // try and each catch below resume the continuation with a PlayerResult.
        val result: PlayerResult<String, NetworkError> = suspendCancellableCoroutine { continuation ->
            try {
                val connection = FirebasePerfUrlConnection.instrument(
                    URL(request.url).openConnection()
                ) as HttpURLConnection
                connection.requestMethod = method
                // The User-Agent comes from the JVM property http.agent rather than from the
                // request builder.
                connection.setRequestProperty("User-Agent", System.getProperty("http.agent"))
                // Accept and Content-type are only sent when the built request carries a value for
                // them.
                request.accept?.let { connection.setRequestProperty("Accept", it.value) }
                request.contentType?.let { connection.setRequestProperty("Content-type", it.value) }
                // When the built request has a body, it is written as UTF-8 through the
                // connection's output stream.
                request.body?.let { body ->
                    OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                        writer.write(body)
                        writer.flush()
                        writer.close()
                        connection.outputStream.close()
                    }
                }

                // Both timeouts come from the current SDK config value; the same two values are
                // reported if a SocketTimeoutException is caught.
                connection.connectTimeout =
                    networkProvider.sdkConfigProvider.config.value.networkConnectionTimeoutMilli.toInt()
                connection.readTimeout =
                    networkProvider.sdkConfigProvider.config.value.networkReadTimeoutMilli.toInt()
                // Reading responseCode here makes HttpURLConnection send the request and wait for
                // the status line, so network failures can surface at this point.
                log(
                    "NetworkProvider",
                    "HTTP($method): ${connection.url}, code = ${connection.responseCode}, message = ${connection.responseMessage}"
                )
                log("NetworkProvider", "download of type ${String::class} for ${request.url}")

                // For a non-success response, the status code and message are wrapped in
                // NetworkError.Network. The message read is guarded so that a failure while
                // reading it leaves the message null.
                if (!connection.isSuccess()) {
                    val message = try {
                        connection.responseMessage
                    } catch (e: Throwable) {
                        null
                    }
                    // The error body is read and discarded, and runCatching keeps a failure during
                    // that read from replacing the Network error.
                    runCatching { connection.errorStream?.use { it.readBytes() } }
                    continuation.resume(
                        PlayerResult.failure(NetworkError.Network(connection.responseCode, message))
                    )
                } else if (String::class == Unit::class) {
                    continuation.resume(PlayerResult.success(Unit as String))
                } else if (String::class == Bitmap::class) {
                    try {
                        continuation.resume(
                            PlayerResult.success(BitmapFactory.decodeStream(connection.inputStream) as String)
                        )
                    } catch (e: Throwable) {
                        continuation.resume(PlayerResult.failure(NetworkError.SerializationError(e)))
                    }
                } else if (String::class == PlatformImage::class) {
                    try {
                        continuation.resume(
                            PlayerResult.success(PlatformImage(connection.inputStream.readBytes()) as String)
                        )
                    } catch (e: Throwable) {
                        continuation.resume(PlayerResult.failure(NetworkError.SerializationError(e)))
                    }
                } else {
                    // The whole body is read as-is, so line terminators are kept.
                    BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                        val response = StringBuffer(reader.readText())
                        reader.close()
                        log("NetworkProvider", "Response : $response")

                        if (String::class == JSONObject::class) {
                            try {
                                continuation.resume(
                                    PlayerResult.success(
                                        networkProvider.jsonObjectSerializer.serialize(response.toString()) as String
                                    )
                                )
                            } catch (e: Throwable) {
                                continuation.resume(PlayerResult.failure(NetworkError.SerializationError(e)))
                            }
                        } else if (String::class == PlatformJson::class) {
                            try {
                                continuation.resume(
                                    PlayerResult.success(PlatformJson(response.toString()) as String)
                                )
                            } catch (e: Throwable) {
                                continuation.resume(PlayerResult.failure(NetworkError.SerializationError(e)))
                            }
                        } else {
                            continuation.resume(
                                PlayerResult.failure(NetworkError.UnsupportedResponseType(String::class))
                            )
                        }
                    }
                }

                // The connection is released once a result has been resumed, before the
                // cancellation handler is registered.
                connection.disconnect()
                continuation.invokeOnCancellation { connection.disconnect() }
            } catch (e: MalformedURLException) {
                log("NetworkProvider", "MalformedURLException = $e")
                continuation.resume(PlayerResult.failure(NetworkError.InvalidUrl(request.url)))
            } catch (e: SocketTimeoutException) {
                log("NetworkProvider", "SocketTimeoutException = $e")
                continuation.resume(
                    PlayerResult.failure(
                        NetworkError.Timeout(
                            networkProvider.sdkConfigProvider.config.value.networkConnectionTimeoutMilli,
                            networkProvider.sdkConfigProvider.config.value.networkReadTimeoutMilli
                        )
                    )
                )
            } catch (e: ProtocolException) {
                log("NetworkProvider", "ProtocolException = $e")
                continuation.resume(PlayerResult.failure(NetworkError.Protocol(e.message)))
            } catch (e: Throwable) {
                log("NetworkProvider", "Exception = $e")
                continuation.resume(PlayerResult.failure(NetworkError.Generic(e)))
            }
        }

        return result.successValueOrNull()
    }
}
