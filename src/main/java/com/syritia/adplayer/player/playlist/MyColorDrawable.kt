package com.syritia.adplayer.player.playlist

import android.graphics.drawable.ColorDrawable

/**
 * The tile of a playlist item whose thumbnail is not loaded: one colour, sized like a 16:9
 * thumbnail so the list keeps its shape.
 */
internal class MyColorDrawable(color: Int) : ColorDrawable(color) {
    override fun getIntrinsicWidth(): Int = 160

    override fun getIntrinsicHeight(): Int = 90
}
