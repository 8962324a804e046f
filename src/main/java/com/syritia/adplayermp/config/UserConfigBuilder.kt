/*
 * Gathers optional user settings in mutable properties and turns them into a UserConfig, or into
 * nothing if neither was set.
 */
package com.syritia.adplayermp.config

class UserConfigBuilder {
    var applicationUserIdentifier: String? = null
    var enableFullscreen: Boolean? = null

    internal fun build(): UserConfig? {
        // Null when both fields are unset, so callers can tell that no user config was given.
        return if (applicationUserIdentifier == null && enableFullscreen == null) {
            null
        } else {
            UserConfig(
                applicationUserIdentifier = applicationUserIdentifier,
                enableFullscreen = enableFullscreen,
            )
        }
    }
}
