package com.syritia.adplayer.utils

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * An event flow whose tryEmit never fails: with no room left the oldest event is dropped.
 */
internal fun <T> MutableSharedFlowConfigured(): MutableSharedFlow<T> =
    MutableSharedFlow(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)

internal fun <T> MutableStateFlow<List<T>>.add(value: T) {
    this.value = this.value + value
}

internal fun <T> MutableStateFlow<List<T>>.removeValue(value: T) {
    this.value = this.value - value
}

internal fun <K, V> MutableStateFlow<Map<K, V>>.put(key: K, value: V) {
    this.value = this.value + (key to value)
}

/**
 * A snapshot, so the list can change while the copy is walked.
 */
internal fun <T> List<T>.copyOf(): List<T> = toList()

/**
 * This many dp in pixels.
 */
internal val Int.px: Int
    get() = getPx()
