package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerError

/**
 * Callback for tag initialization.
 *
 */
interface AdPlayerTagInitCallback {
    /**
     * If this is called everything is ready and tag is ready for use.
     *
     * @param tag ready initialized tag
     */
    fun onTagReady(tag: AdPlayerTag)

    /**
     * If this happen something went wrong and tag is _not_ ready for use.
     *
     * @param error type of error
     * @param tagId tag id for which error occurred
     */
    fun onError(error: AdPlayerError, tagId: String?)
}
