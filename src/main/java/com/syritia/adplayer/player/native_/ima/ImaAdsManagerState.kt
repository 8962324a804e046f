/*
 * Lists the lifecycle states of the IMA ads manager. Only Stopped carries data, recording whether
 * the ad was skipped.
 */
package com.syritia.adplayer.player.native_.ima

internal sealed class ImaAdsManagerState {
    /**
     * Prints only the class name, so Stopped's wasSkipped flag is not shown.
     */
    override fun toString(): String {
        return this::class.simpleName.toString()
    }

    object Loading : ImaAdsManagerState()

    object Playing : ImaAdsManagerState()

    object Paused : ImaAdsManagerState()

    class Stopped(val wasSkipped: Boolean = false) : ImaAdsManagerState()
}
