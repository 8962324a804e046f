/*
 * Extension properties that give an IMA AdEvent a display name and the wrapper event it is
 * forwarded as; JvmName fixes the class name Java callers see for these top-level members.
 */
@file:JvmName("ImaAdsManagerWrapperKt")

package com.syritia.adplayer.player.native_.ima

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType

/**
 * Known types get fixed labels, e.g. RESUMED becomes "AdPlaying"; any other type falls back to its
 * enum name.
 */
internal val AdEvent.name
    get(): String {
        return when (type) {
            AdEventType.LOADED -> "AdLoaded"
            AdEventType.CLICKED -> "AdClickThru"
            AdEventType.FIRST_QUARTILE -> "AdVideoFirstQuartile"
            AdEventType.MIDPOINT -> "AdVideoMidpoint"
            AdEventType.THIRD_QUARTILE -> "AdVideoThirdQuartile"
            AdEventType.COMPLETED -> "AdVideoComplete"
            AdEventType.STARTED -> "AdVideoStart"
            AdEventType.TAPPED -> "AdInteraction"
            AdEventType.LOG -> "AdLog"
            AdEventType.PAUSED -> "AdPaused"
            AdEventType.RESUMED -> "AdPlaying"
            AdEventType.SKIPPED -> "AdSkipped"
            AdEventType.SKIPPABLE_STATE_CHANGED -> "SKIPPABLE_STATE_CHANGED"
            AdEventType.ALL_ADS_COMPLETED -> "AdStopped"
            AdEventType.AD_PROGRESS -> "AdRemainingTimeChange"
            else -> this.type.name
        }
    }

/**
 * Only SKIPPED and SKIPPABLE_STATE_CHANGED get their own event types; skippability is read from
 * the ad when the event is mapped.
 */
internal val AdEvent.managerEvent: ImaAdsManagerEvent
    get() {
        return when (type) {
            AdEventType.SKIPPED -> ImaAdsManagerEvent.Skipped(this)
            AdEventType.SKIPPABLE_STATE_CHANGED -> ImaAdsManagerEvent.SkippableChanged(this, ad.isSkippable)
            else -> ImaAdsManagerEvent.Generic(this)
        }
    }
