package com.syritia.adplayermp.network

import kotlin.reflect.KClass

/**
 * Why a request through [NetworkProvider] failed.
 */
sealed class NetworkError {
    /** The server answered with a status outside 2xx. */
    data class Network(val code: Int, val message: String?) : NetworkError()
    data class SerializationError(val throwable: Throwable) : NetworkError()
    data class UnsupportedResponseType(val type: KClass<*>) : NetworkError()
    data class InvalidUrl(val url: String) : NetworkError()
    data class Timeout(val connectTimeoutMilli: Long, val readTimeoutMilli: Long) : NetworkError()
    data class Protocol(val message: String?) : NetworkError()
    data class Generic(val throwable: Throwable) : NetworkError()
}
