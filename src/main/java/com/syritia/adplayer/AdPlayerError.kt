package com.syritia.adplayer

/**
 * Why a tag could not be given to the host.
 */
sealed class AdPlayerError(val message: String) {
    /** The SDK failed on its side. */
    class Internal(message: String) : AdPlayerError(message)

    /** The host passed something the SDK cannot use. */
    class InvalidInput(message: String) : AdPlayerError(message)

    /** The host asked for something it did not set up first. */
    class Uninitialized(message: String) : AdPlayerError(message)

    override fun toString(): String = "${this::class.simpleName}($message)"
}
