/*
 * Defines tag lifecycle events, each timestamped with elapsed realtime when constructed and shown
 * by its name. Only the placement attachment event keeps a field, its placement type, which rules
 * such as the fullscreen check read.
 */
package com.syritia.debugbridge.performance

import android.os.SystemClock

sealed class TagEvent(
    name: String
): TracedEvent(name, SystemClock.elapsedRealtime()) {

    override fun toString(): String = name

    class TagRequested : TagEvent("tag requested")
    class Inventory : TagEvent("inventory")
    class Impression : TagEvent("impression")
    class ContentStarted : TagEvent("content started")
    class WebviewCreated : TagEvent("webview created")
    class AttachedToPlacement(placementId: String, val placementType: String) : TagEvent("attached to placement $placementId of type $placementType")
    class PlayerCreated : TagEvent("player created")
    class FullscreenRequested : TagEvent("fullscreen requested")
    class ConfigRequested : TagEvent("config requested")
    class ConfigReceived : TagEvent("config received")

}
