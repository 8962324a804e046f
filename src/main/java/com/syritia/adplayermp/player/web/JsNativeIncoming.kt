/*
 * A closed set of ad commands, each tagged with the context id it applies to, so a when over them
 * can be exhaustive.
 */
package com.syritia.adplayermp.player.web

sealed class JsNativeIncoming(val contextId: String) {
    override fun toString(): String {
        // simpleName yields the subclass name, e.g. StartAd("c1") prints StartAd(contextId='c1').
        return this::class.simpleName + "(contextId='$contextId')"
    }

    class InitAd(contextId: String, val type: String, val vast: String, val timeout: Long): JsNativeIncoming(contextId) {
        override fun toString(): String {
            return "InitAd(contextId='$contextId', type='$type', vast='$vast', timeout=$timeout)"
        }
    }
    class StartAd(contextId: String): JsNativeIncoming(contextId)
    class PauseAd(contextId: String): JsNativeIncoming(contextId)
    class ResumeAd(contextId: String): JsNativeIncoming(contextId)
    class StopAd(contextId: String): JsNativeIncoming(contextId)
    class SetAdVolume(contextId: String, val volume: Float): JsNativeIncoming(contextId) {
        override fun toString(): String {
            // Prints only the volume, leaving out contextId.
            return "SetAdVolume(volume=$volume)"
        }
    }
}
