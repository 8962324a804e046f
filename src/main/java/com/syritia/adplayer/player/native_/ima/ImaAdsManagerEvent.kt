/*
 * Wraps IMA ad events and ad error events into typed events that carry a display name. Progress
 * and SkippableChanged add the parsed values that go with the event.
 */
package com.syritia.adplayer.player.native_.ima

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent

internal sealed class ImaAdsManagerEvent(val name: String) {
    /**
     * Equality and hash use only the subclass. Two Progress events with different seconds are
     * therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && this::class == other::class
    }

    override fun hashCode(): Int {
        return this::class.hashCode()
    }

    override fun toString(): String {
        return "${this::class.simpleName}(name='$name')"
    }

    class SkippableChanged(val event: AdEvent, val isSkippable: Boolean) :
        ImaAdsManagerEvent(event.name)

    class Progress(val event: AdEvent, val remainingSec: Float, val currentSec: Float) :
        ImaAdsManagerEvent(event.name)

    class Generic(val event: AdEvent) : ImaAdsManagerEvent(event.name)
    class Skipped(val event: AdEvent) : ImaAdsManagerEvent(event.name)
    /**
     * Impression and Error use fixed names, while the other subclasses take the IMA event's name.
     */
    class Impression(val event: AdEvent) : ImaAdsManagerEvent("AdImpression")
    class Error(val error: AdErrorEvent) : ImaAdsManagerEvent("AdError")
}
