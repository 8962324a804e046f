package com.syritia.adplayer

import com.syritia.adplayer.tags.AdPlayerTag
import com.syritia.adplayer.tags.AdPlayerTagInitCallback
import com.syritia.adplayer.utils.AdPlayerResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive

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
     * A waiter whose Job is cancelled is not resumed; the caller's other callbacks still run.
     */
    override fun onTagReady(tag: AdPlayerTag) {
        if (!continuation.context.isActive) return
        // Only one of these two methods may resume, and only once. A second resume is rejected by
        // the coroutine runtime.
        continuation.resume(AdPlayerResult.success(tag))
    }

    override fun onError(error: AdPlayerError, tagId: String?) {
        if (!continuation.context.isActive) return
        continuation.resume(AdPlayerResult.failure(error))
    }
}
