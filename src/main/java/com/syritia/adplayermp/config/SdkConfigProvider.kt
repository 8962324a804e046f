package com.syritia.adplayermp.config

import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.di.DiProvidable
import kotlinx.coroutines.flow.StateFlow

interface SdkConfigProvider : DiProvidable {
    companion object {
        const val CACHE_KEY = "sdk_config"
    }

    /**
     * Always holds a config: the stored one, or the defaults, until the server's arrives.
     */
    val config: StateFlow<SdkConfig>

    val applicationUserIdentifier: String?

    fun onUserConfig(userConfig: UserConfig)

    fun refreshConfig(analyticsDataProvider: AnalyticsDataProvider)
}
