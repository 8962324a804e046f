package com.syritia.adplayermp

/**
 * This object holds constant values that are configured during the build process.
 */
object BuildConfig {
    const val SDK_VERSION = "1.5.0"
    const val API_VERSION = "2.3.2"
    const val SDK_VERSION_CODE = 17
    const val CONFIG_URL = "https://sdk-config.example/config/sdk"
    /**
     * This is SDK_VERSION, BUILD_COMPATIBILITY and BUILD_PURPOSE joined by hyphens, so keep all
     * four in step.
     */
    const val SDK_FULL_VERSION_NAME = "1.5.0-legacy-publish"
    const val LIBRARY_PACKAGE_NAME = "com.syritia.adplayer"
    const val BUILD_TYPE = "release"
    const val BUILD_COMPATIBILITY = "legacy"
    const val BUILD_PURPOSE = "publish"
    const val IS_DEBUG = false
}
