/*
 * A closed set of ad events, each carrying a context id and a wire name separate from its class
 * name. The base toString prints that name, while several subclasses override it with their class
 * name and fields instead.
 */
package com.syritia.adplayermp.player.web

sealed class JsNativeOutgoing(val contextId: String, val name: String) {
    override fun toString(): String {
        // Skipped("c1") prints AdSkipped(contextId='c1') because the wire name is used here.
        return "$name(contextId='$contextId')"
    }
    /**
     * Named AdRemainingTimeChange, not AdProgress; both times are in seconds.
     */
    class AdProgress(contextId: String, val remainingTimeSec: Float, val currentTimeSec: Float): JsNativeOutgoing(contextId, "AdRemainingTimeChange") {
        override fun toString(): String {
            return "AdProgress(remainingTimeSec=$remainingTimeSec, currentTimeSec=$currentTimeSec)"
        }
    }
    class SkippableStateChanged(contextId: String, val isSkippable: Boolean): JsNativeOutgoing(contextId,
        "SKIPPABLE_STATE_CHANGED"
    ) {
        override fun toString(): String {
            return "SkippableStateChanged(isSkippable=$isSkippable)"
        }
    }
    class Skipped(contextId: String): JsNativeOutgoing(contextId, "AdSkipped")
    /**
     * A null contextId is stored as the four-letter text "null", so contextId itself is never
     * null.
     */
    class Error(contextId: String?, val message: String?): JsNativeOutgoing(contextId ?: "null", NAME) {
        override fun toString(): String {
            return "Error(message=$message)"
        }
        companion object {
            /**
             * Constant, so JsNativeOutgoing.Error.NAME reads the wire name without creating an
             * instance.
             */
            const val NAME = "AdError"
        }
    }
    class PlayClicked(contextId: String): JsNativeOutgoing(contextId, "PlayClicked")
    class PauseClicked(contextId: String): JsNativeOutgoing(contextId, "PauseClicked")
    class AdMuted(contextId: String): JsNativeOutgoing(contextId, "AdMuted")
    class AdUnmuted(contextId: String): JsNativeOutgoing(contextId, "AdUnmuted")
    class FullscreenRequested(contextId: String): JsNativeOutgoing(contextId, "FullscreenRequested")
    class SeekRequested(contextId: String): JsNativeOutgoing(contextId, "SeekRequested")
    /**
     * Takes any wire name; payload defaults to the text of an empty JSON object.
     */
    class Generic(contextId: String, name: String, val payload: String = "{}"): JsNativeOutgoing(contextId, name) {
        override fun toString(): String {
            return "Generic(name=$name, payload='$payload')"
        }
    }
}
