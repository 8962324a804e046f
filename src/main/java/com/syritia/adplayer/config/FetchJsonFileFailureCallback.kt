/*
 * Reports a failed JSON file download by logging the NetworkError and resuming the waiting
 * coroutine with false rather than throwing.
 */
package com.syritia.adplayer.config

import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.platform.log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FetchJsonFileFailureCallback(
    private val continuation: Continuation<Boolean>
) : (NetworkError) -> Unit {
    override fun invoke(error: NetworkError) {
        log(SdkConfigProviderImpl.TAG, "fetchJsonFile: failed: $error")
        continuation.resume(false)
    }
}
