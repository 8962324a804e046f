package com.syritia.adplayer.network

/**
 * Turns a response body into a [T].
 */
interface Serializer<T> {
    fun serialize(input: String): T
}
