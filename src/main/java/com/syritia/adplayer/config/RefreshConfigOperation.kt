package com.syritia.adplayer.config

import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.utils.RetryOperation
import kotlinx.coroutines.CoroutineScope

/**
 * Exactly one source is used per run, in priority order: debug override URL, then debug echo
 * config, then a normal fetch.
 */
internal suspend fun refreshConfigOperation(
    impl: SdkConfigProviderImpl,
    scope: CoroutineScope,
    analyticsDataProvider: AnalyticsDataProvider,
    operation: RetryOperation
) {
    val fixedOverrideConfigUrlForDebug = impl.debugBridge.overrideConfigUrlGet
    // Any false result from the chosen source is reported through operationFailed; success reports
    // nothing.
    if (fixedOverrideConfigUrlForDebug != null) {
        // special case: override the config by a file set through the debug bridge
        if (!impl.fetchJsonFile(fixedOverrideConfigUrlForDebug)) {
            operation.operationFailed(scope)
        }
    } else {
        val sdkEchoConfig = impl.debugBridge.echoConfig
        if (sdkEchoConfig != null) {
            // do not fetch the config but instead echo the debug bridge's one
            if (!impl.doEchoConfig(sdkEchoConfig))
                operation.operationFailed(scope)
        } else {
            if (!impl.doFetchConfig(analyticsDataProvider))
                operation.operationFailed(scope)
        }
    }
}
