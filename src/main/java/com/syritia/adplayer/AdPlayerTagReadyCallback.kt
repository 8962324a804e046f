package com.syritia.adplayer

import com.syritia.adplayer.tags.AdPlayerTag
import com.syritia.adplayer.tags.AdPlayerTagInitCallback
import com.syritia.adplayer.utils.AdPlayerResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.ensureActive

/**
 * Callback implementation for tag initialization completion.
 *
 * This class resumes a waiting continuation with the result of the
 * tag initialization. It handles both success and error cases.
 *
 * @param continuation Continuation to resume with tag initialization result.
 * @see AdPlayerTagInitCallback
 */
internal class AdPlayerTagReadyCallback(private val continuation: Continuation<AdPlayerResult<AdPlayerTag, AdPlayerError>>) : AdPlayerTagInitCallback {

    /**
     * ensureActive throws CancellationException here when the context's Job is cancelled, and the
     * continuation is then never resumed.
     */
    override fun onTagReady(tag: AdPlayerTag) {
        continuation.context.ensureActive()
        // Only one of these two methods may resume, and only once. A second resume is rejected by
        // the coroutine runtime.
        continuation.resume(AdPlayerResult.success(tag))
    }

    override fun onError(error: AdPlayerError, tagId: String?) {
        continuation.context.ensureActive()
        continuation.resume(AdPlayerResult.failure(error))
    }
}
