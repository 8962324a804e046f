/*
 * Steps through which a native ad is resolved: from a VAST payload, through loading, ready,
 * playing and paused states tied to a media URL, to a stopped state that records whether the ad
 * was skipped.
 */
package com.syritia.adplayer.player.native_

sealed class NativeAdsResolverState {
    data class Preparing(val vast: String) : NativeAdsResolverState() {
        /**
         * Each subclass that carries a payload overrides the data-class toString and defers to the
         * base class, so logs show only the class name, not the VAST text or the URL.
         */
        override fun toString(): String = super.toString()
    }
    data class Loading(val mediaUrl: String) : NativeAdsResolverState() {
        override fun toString(): String = super.toString()
    }
    data class Ready(val mediaUrl: String) : NativeAdsResolverState() {
        override fun toString(): String = super.toString()
    }
    data class Playing(val mediaUrl: String) : NativeAdsResolverState() {
        override fun toString(): String = super.toString()
    }
    data class Paused(val mediaUrl: String) : NativeAdsResolverState() {
        override fun toString(): String = super.toString()
    }
    /**
     * Without its own override, Stopped keeps the generated toString, so it prints its flag, for
     * example Stopped(wasSkipped=true).
     */
    data class Stopped(val wasSkipped: Boolean = false) : NativeAdsResolverState()

    override fun toString(): String = this::class.simpleName.toString()
}
