/*
 * Logs a failed config fetch and resumes the waiting coroutine with false, letting the caller
 * decide on retry instead of catching an exception.
 */
package com.syritia.adplayer.config

import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.platform.log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FetchConfigFailureCallback(
    private val continuation: Continuation<Boolean>
) : (NetworkError) -> Unit {
    override fun invoke(error: NetworkError) {
        log(SdkConfigProviderImpl.TAG, "doFetchConfig: failed: $error")
        // A Continuation accepts only one resume; invoking this callback twice throws
        // IllegalStateException.
        continuation.resume(false)
    }
}
