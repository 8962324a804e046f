/*
 * Maps each native ad type to the string code that identifies it.
 */
package com.syritia.adplayer.player.native_

enum class NativeAdType(val typeString: String) {
    GOOGLE("GAM")
}
