package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerError

/**
 * Builder class for constructing AdPlayerTag init callback
 */
class TagInitCallbackBuilder {

    /**
     * Callback to be executed if loading is successful with initialized [AdPlayerTag]
     */
    internal var onTagReadyCallback: ((tag: AdPlayerTag) -> Unit)? = null

    /**
     * Callback to be executed if loading is unsuccessful (loading error occurs)
     */
    internal var onErrorCallback: ((AdPlayerError, String?) -> Unit)? = null

    /**
     * Sets the callback to be executed if loading is successful with initialized [AdPlayerTag]
     * @param onReady The callback that should be executed
     */
    fun onTagReady(onReady: (tag: AdPlayerTag) -> Unit): TagInitCallbackBuilder = apply {
        // A second call replaces the earlier callback rather than adding to it; returning the
        // builder lets calls chain.
        this.onTagReadyCallback = onReady
    }

    /**
     * Sets the callback to be executed if loading is unsuccessful
     * @param onError The callback that should be executed
     */
    fun onError(onError: (error: AdPlayerError, tagId: String?) -> Unit): TagInitCallbackBuilder = apply {
        // Replaces any earlier error callback; only the last one set is kept.
        this.onErrorCallback = onError
    }
}
