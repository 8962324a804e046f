/*
 * Models the events the web player reports to native code as a closed set of types, so a `when`
 * over them can be checked for completeness. Most subclasses carry no data. The data classes hold
 * nullable payloads such as volume levels, error messages or filter JSON. ContentPlaying parses
 * its raw string when it is built. The plain subclasses keep identity equality, so match them with
 * `is` rather than comparing instances.
 */
package com.syritia.adplayermp.player.web

import com.syritia.adplayermp.platform.loge

sealed class JsPlayerIncoming {
    /**
     * Yields only the subclass name, e.g. "Play25"; data subclasses generate their own toString,
     * so Unmute(0.5f) prints "Unmute(volume=0.5)" instead.
     */
    override fun toString(): String = this::class.simpleName.toString()

    class Inventory : JsPlayerIncoming()
    class Load : JsPlayerIncoming()
    class Play : JsPlayerIncoming()
    class Play25 : JsPlayerIncoming()
    class Play50 : JsPlayerIncoming()
    class Play75 : JsPlayerIncoming()
    class Play100 : JsPlayerIncoming()
    class FullScreenRequest : JsPlayerIncoming()
    class ClickThrough : JsPlayerIncoming()
    class Skip : JsPlayerIncoming()
    class SkipAvailable : JsPlayerIncoming()
    class Close : JsPlayerIncoming()
    class AdPlaying : JsPlayerIncoming()
    class AdPaused : JsPlayerIncoming()
    class ContentPlaying(contentStr: String?) : JsPlayerIncoming() {
        // Null when no string is passed or when parsing throws; catching Throwable logs any
        // failure and keeps it from escaping, so building this event never fails on bad content.
        val content = contentStr?.let {
            try {
                parseJsContentStr(it)
            } catch (e: Throwable) {
                loge("ContentPlaying", "failed to parse content: ${e.message}", e)
                null
            }
        }
    }
    class ContentPaused : JsPlayerIncoming()
    class Mute : JsPlayerIncoming()
    data class Unmute(val volume: Float?) : JsPlayerIncoming()
    data class Error(val message: String?) : JsPlayerIncoming()
    data class AdError(val message: String?) : JsPlayerIncoming()
    class ContentStarted : JsPlayerIncoming()
    class ContentPlay25 : JsPlayerIncoming()
    class ContentPlay50 : JsPlayerIncoming()
    class ContentPlay75 : JsPlayerIncoming()
    class ContentPlay100 : JsPlayerIncoming()
    class ContentPlayClicked : JsPlayerIncoming()
    class ContentPauseClicked : JsPlayerIncoming()
    class PlayerClicked : JsPlayerIncoming()
    data class NetFilter(val netFilterJson: String?) : JsPlayerIncoming()
    data class DebugItem(val name: String?, val value: String?) : JsPlayerIncoming()
    class DebugItemsEnded : JsPlayerIncoming()
    class AdFetchingCompleted() : JsPlayerIncoming()
    class PlayerDisplayCompleted() : JsPlayerIncoming()
    data class AdVolumeChanged(val level: Double?) : JsPlayerIncoming()
    data class ContentVolumeChanged(val level: Double?) : JsPlayerIncoming()
    class ContentNextClicked : JsPlayerIncoming()
    class ContentPrevClicked : JsPlayerIncoming()
}
