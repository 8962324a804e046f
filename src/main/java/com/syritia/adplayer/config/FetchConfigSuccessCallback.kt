/*
 * Feeds a fetched config JSON to onNewConfig, then resumes the suspended caller with true once
 * onNewConfig has returned.
 */
package com.syritia.adplayer.config

import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FetchConfigSuccessCallback(
    private val impl: SdkConfigProviderImpl,
    private val continuation: Continuation<Boolean>
) : (JSONObject) -> Unit {
    override fun invoke(response: JSONObject) {
        impl.onNewConfig(response)
        continuation.resume(true)
    }
}
