/*
 * Hands the downloaded JSON file to onNewConfig as the new config, then resumes the suspended
 * caller with true.
 */
package com.syritia.adplayer.config

import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FetchJsonFileSuccessCallback(
    private val impl: SdkConfigProviderImpl,
    private val continuation: Continuation<Boolean>
) : (JSONObject) -> Unit {
    override fun invoke(sdkConfig: JSONObject) {
        impl.onNewConfig(sdkConfig)
        continuation.resume(true)
    }
}
