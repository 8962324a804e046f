package com.syritia.adplayermp.utils

/**
 * The outcome of an operation: a [Success] holding its value or a [Failure] holding its error.
 */
sealed class PlayerResult<out S, out F> {
    data class Success<out S>(val value: S) : PlayerResult<S, Nothing>()
    data class Failure<out F>(val error: F) : PlayerResult<Nothing, F>()

    companion object {
        fun <S, F> success(value: S): PlayerResult<S, F> = Success(value)
        fun <S, F> failure(error: F): PlayerResult<S, F> = Failure(error)
    }
}

/**
 * Runs [action] for a success and returns this result, so onFailure can follow.
 */
inline fun <S, F> PlayerResult<S, F>.onSuccess(action: (value: S) -> Unit): PlayerResult<S, F> {
    if (this is PlayerResult.Success) action(value)
    return this
}

inline fun <S, F> PlayerResult<S, F>.onFailure(action: (error: F) -> Unit): PlayerResult<S, F> {
    if (this is PlayerResult.Failure) action(error)
    return this
}

fun <S, F> PlayerResult<S, F>.successValueOrNull(): S? = (this as? PlayerResult.Success)?.value
