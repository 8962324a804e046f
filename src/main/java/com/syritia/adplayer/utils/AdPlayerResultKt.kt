/*
 * Extension helpers that read an AdPlayerResult by checking for the Failure box and casting the
 * stored value back to S or F.
 */
package com.syritia.adplayer.utils

internal inline fun <S : Any, F : Any> AdPlayerResult<S, F>.onSuccess(action: (value: S) -> Unit): AdPlayerResult<S, F> {
    if (isSuccess) {
        @Suppress("UNCHECKED_CAST")
        action(value as S)
    }
    return this
}

internal inline fun <S : Any, F : Any> AdPlayerResult<S, F>.onFailure(action: (error: F) -> Unit): AdPlayerResult<S, F> {
    // The action runs only when errorOrNull finds an error; the receiver is returned either way,
    // so calls can chain.
    return errorOrNull()?.let { action(it) }.let { this }
}

@Suppress("UNCHECKED_CAST")
internal fun <S : Any, F : Any> AdPlayerResult<S, F>.errorOrNull(): F? =
    when (value) {
        is AdPlayerResult.Failure<*> -> value.error as F
        else -> null
    }


@Suppress("UNCHECKED_CAST")
internal fun <S : Any, F : Any> AdPlayerResult<S, F>.successValueOrNull(): S? =
    if (!isSuccess) null else value as S
