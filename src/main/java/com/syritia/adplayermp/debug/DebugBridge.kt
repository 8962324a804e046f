/*
 * Defines a debug hook, provided through dependency injection, that exposes flags and overrides
 * for tag caching and config loading. It is also told about web-view messages, user play and
 * pause, identifiers, tag downloads, new configs and player API calls.
 */
package com.syritia.adplayermp.debug

import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.adplayermp.player.web.JsPlayerOutgoing

public interface DebugBridge : DiProvidable {

    val noTagCaching: Boolean

    val forceDefaultConfig: Boolean

    val echoConfig: PlatformJson?

    val overrideConfigUrlGet: String?

    val overrideConfigUrlPost: String?

    fun onWebViewEvent(tagId: String, playerEvent: JsPlayerOutgoing)

    /**
     * These overloads are chosen by the static type of the event at compile time, so each message
     * type reaches its own method without a runtime type check.
     */
    fun onWebViewEvent(tagId: String, playerEvent: JsPlayerIncoming)

    fun onWebViewEvent(tagId: String, playerEvent: JsNativeOutgoing)

    fun onWebViewEvent(tagId: String, playerEvent: JsNativeIncoming)

    fun setSessionId(id: String)
    fun setInstallationId(id: String)
    fun onPlayedByUser(tagId: String?)
    fun onPausedByUserAdded(tagId: String)
    fun onPausedByUserRemoved(tagId: String)

    fun onTagDownloaded(tagId: String)

    fun onPlayingTag(tagId: String?)

    fun onNewConfig(config: String?)

    fun onPlayerApiCall(tagId: String, api: String)
}
