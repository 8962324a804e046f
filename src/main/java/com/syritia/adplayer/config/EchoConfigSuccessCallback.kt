/*
 * Passes the echo-config JSON to onNewConfig, then resumes the waiting coroutine with true, so
 * onNewConfig runs before the caller continues.
 */
package com.syritia.adplayer.config

import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class EchoConfigSuccessCallback(
    private val impl: SdkConfigProviderImpl,
    private val continuation: Continuation<Boolean>
) : (JSONObject) -> Unit {
    override fun invoke(response: JSONObject) {
        impl.onNewConfig(response)
        continuation.resume(true)
    }
}
