/*
 * Connects the SDK's DebugBridge interface to the shared AdPlayerDebugBridge object. SDK events
 * are written into the bridge's values or into per-tag event streams, and the bridge's settings
 * are read back through the overriding getters. The init block installs a crash listener that logs
 * and rethrows, sets a version string, and installs a config-refresh listener that resolves
 * providers from the DI container. Each getter reads the bridge on every access, so a setting
 * changed on the debug side shows up at the next read.
 */
package com.syritia.adplayer.debug

import com.syritia.adplayer.utils.add
import com.syritia.adplayer.utils.removeValue
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.adplayermp.player.web.JsPlayerOutgoing
import com.syritia.debugbridge.AdPlayerDebugBridge
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlin.random.Random

internal class DebugBridgeImpl : DebugBridge {

    private val TAG = DebugBridge::class.simpleName.toString()

    private var bridge: AdPlayerDebugBridge = AdPlayerDebugBridge

    init {
        // Rethrows the exception from one of two throw sites, picked at random
        bridge.crashListener = { e ->
            log(TAG, "Debug exception thrown: ${e.message}", e)
            if (Random.nextInt(0, 2) > 0) randomException1(e) else randomException2(e)
        }

        bridge.fullVersion = "1.5.0-legacy-publish"

        bridge.refreshConfigListener = {
            log(TAG, "Refresh config")
            val provider = (lock.lock as Lock).withLock {
                di.get(SdkConfigProvider::class) as SdkConfigProvider
            }
            val analyticsProvider = (lock.lock as Lock).withLock {
                di.get(AnalyticsDataProvider::class) as AnalyticsDataProvider
            }
            provider.refreshConfig(analyticsProvider)
        }
    }

    private fun randomException1(e: Exception) {
        throw Exception(e)
    }

    private fun randomException2(e: Exception) {
        throw Exception(e)
    }

    override val overrideConfigUrlGet: String?
        get() = bridge.overrideConfigUrlGet
    override val overrideConfigUrlPost: String?
        get() = bridge.overrideConfigUrlPost
    override val noTagCaching: Boolean
        get() = bridge.noTagCaching
    override val forceDefaultConfig: Boolean
        get() = bridge.forceDefaultConfig
    override val echoConfig: PlatformJson?
        get() = bridge.echoConfig?.let { PlatformJson(it) }

    override fun onPlayingTag(tagId: String?) {
        bridge.playingTag.value = tagId
    }

    override fun onPlayedByUser(tagId: String?) {
        bridge.playedByUser.value = tagId
    }

    override fun onPausedByUserAdded(tagId: String) {
        bridge.pausedByUser.add(tagId)
    }

    override fun onPausedByUserRemoved(tagId: String) {
        bridge.pausedByUser.removeValue(tagId)
    }

    override fun onTagDownloaded(tagId: String) {
        bridge.onTagAdded(tagId)
    }

    override fun onWebViewEvent(tagId: String, playerEvent: JsPlayerOutgoing) {
        // Only the stream mapped to this tag id receives the event. A tag with no entry drops it,
        // and the result of tryEmit is ignored. The emitted text is a direction prefix followed by
        // the event's toString, for example player:outgoing: and then the event.
        bridge.events.value[tagId]?.tryEmit("player:outgoing:$playerEvent")
    }

    override fun onWebViewEvent(tagId: String, playerEvent: JsPlayerIncoming) {
        bridge.events.value[tagId]?.tryEmit("player:incoming:$playerEvent")
    }

    override fun onWebViewEvent(tagId: String, playerEvent: JsNativeIncoming) {
        bridge.events.value[tagId]?.tryEmit("native:incoming:$playerEvent")
    }

    override fun onWebViewEvent(tagId: String, playerEvent: JsNativeOutgoing) {
        bridge.events.value[tagId]?.tryEmit("native:outgoing:$playerEvent")
    }

    override fun onPlayerApiCall(tagId: String, api: String) {
        bridge.events.value[tagId]?.tryEmit("playerApi:$api")
    }

    override fun onNewConfig(config: String?) {
        // A null config is published as the literal text undefined rather than as null.
        bridge.config.value = config ?: "undefined"
    }

    override fun setInstallationId(id: String) {
        bridge.installationId.value = id
    }

    override fun setSessionId(id: String) {
        bridge.sessionId.value = id
    }
}
