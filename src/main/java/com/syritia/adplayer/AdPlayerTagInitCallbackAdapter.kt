package com.syritia.adplayer

import com.syritia.adplayer.tags.AdPlayerTag
import com.syritia.adplayer.tags.AdPlayerTagInitCallback
import com.syritia.adplayer.tags.TagInitCallbackBuilder

/**
 * Adapter that forwards [AdPlayerTagInitCallback] calls to the handlers
 * set on a [TagInitCallbackBuilder].
 *
 * @param callbackBuilder The builder holding the handlers to invoke.
 * @see TagInitCallbackBuilder
 */
internal class AdPlayerTagInitCallbackAdapter(private val callbackBuilder: TagInitCallbackBuilder) : AdPlayerTagInitCallback {

    /**
     * The builder is read when each call arrives, so later handler changes apply. An unset handler
     * makes the call a no-op.
     */
    override fun onTagReady(tag: AdPlayerTag) {
        callbackBuilder.onTagReadyCallback?.invoke(tag)
    }

    override fun onError(error: AdPlayerError, tagId: String?) {
        callbackBuilder.onErrorCallback?.invoke(error, tagId)
    }
}
