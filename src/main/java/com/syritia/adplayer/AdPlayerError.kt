package com.syritia.adplayer

/**
 * Why a tag could not be handed out: passed to AdPlayerTagInitCallback.onError and returned by the
 * suspend getTagWhenReady.
 */
sealed class AdPlayerError(val message: String) {
    /** Something inside the SDK failed, e.g. the tag download. */
    class Internal(message: String) : AdPlayerError(message)

    /** The caller passed something unusable, e.g. a null tag id. */
    class InvalidInput(message: String) : AdPlayerError(message)

    /** The tag was never declared through initializePublisher. */
    class Uninitialized(message: String) : AdPlayerError(message)

    override fun toString(): String = "${this::class.simpleName}(message='$message')"
}
