/*
 * Turns a NetworkError from the echo-config request into a false result for the suspended caller,
 * after logging it, so no exception reaches the coroutine.
 */
package com.syritia.adplayer.config

import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.platform.log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class EchoConfigFailureCallback(
    private val continuation: Continuation<Boolean>
) : (NetworkError) -> Unit {
    override fun invoke(error: NetworkError) {
        log(SdkConfigProviderImpl.TAG, "doEchoConfig: failed: $error")
        continuation.resume(false)
    }
}
