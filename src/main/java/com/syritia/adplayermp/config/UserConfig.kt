package com.syritia.adplayermp.config

data class UserConfig(
    val applicationUserIdentifier: String?,
    val enableFullscreen: Boolean?,
) {

    // Overrides fullscreen only when the user set it; otherwise the config's own value stays
    internal fun applyTo(sdkConfig: SdkConfig) = sdkConfig.run {
        // copy keeps every other SdkConfig field as it was; applicationUserIdentifier is not
        // applied here.
        copy(
            enableFullscreen = this@UserConfig.enableFullscreen ?: this.enableFullscreen
        )
    }
}
