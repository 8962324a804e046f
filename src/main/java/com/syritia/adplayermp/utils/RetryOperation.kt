package com.syritia.adplayermp.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Handed to each attempt of [retryOperation]; an attempt that failed says so here.
 */
interface RetryOperation {
    fun operationFailed(scope: CoroutineScope)
}

enum class RetryStrategy {
    /** baseDelay, 2 × baseDelay, 4 × baseDelay, … */
    EXPONENTIAL;

    fun delayMilli(baseDelayMilli: Long, retry: Int): Long = baseDelayMilli shl retry.coerceAtMost(20)
}

/**
 * Runs [operation] once after [initialDelayMilli] and again up to [retries] times while it fails,
 * waiting as [strategy] says between attempts. An attempt fails when it calls
 * [RetryOperation.operationFailed], or, with [failOnFalse], when it returns false.
 */
suspend fun retryOperation(
    retries: Int,
    initialDelayMilli: Long,
    baseDelayMilli: Long,
    strategy: RetryStrategy,
    failOnFalse: Boolean,
    operation: suspend CoroutineScope.(RetryOperation) -> Boolean,
) = coroutineScope {
    delay(initialDelayMilli)
    var retry = 0
    while (true) {
        var failed = false
        val attempt = object : RetryOperation {
            override fun operationFailed(scope: CoroutineScope) {
                failed = true
            }
        }
        val result = operation(attempt)
        if (!failed && (result || !failOnFalse)) return@coroutineScope
        if (retry >= retries) return@coroutineScope
        delay(strategy.delayMilli(baseDelayMilli, retry))
        retry++
    }
}
