/*
 * Immutable pair of an ad URL and a timeout, handed to the presenter factory when a presenter is
 * built.
 */
package com.syritia.adplayer.player.native_

data class NativeAdData(
    val url: String,
    val timeout: Long
)
