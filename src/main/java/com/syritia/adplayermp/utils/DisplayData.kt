package com.syritia.adplayermp.utils

/**
 * The screen's size in pixels, its density ([scale]) and its diagonal in inches.
 */
class DisplayData(height: Int, width: Int, val scale: Float, screenSizeInches: Float) {
    val heightPx: Int = height
    val widthPx: Int = width
    val screenSizeInch: Float = screenSizeInches

    /**
     * [dp] in pixels at this density, truncated.
     */
    fun getScaled(dp: Int): Int = (dp * scale).toInt()
}
