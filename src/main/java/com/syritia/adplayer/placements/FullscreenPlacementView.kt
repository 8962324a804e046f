package com.syritia.adplayer.placements

import android.content.Context
import android.util.AttributeSet

/**
 * Placement view in which the fullscreen player is shown.
 */
internal class FullscreenPlacementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AdPlayerPlacementView(
    context,
    attrs,
    defStyleAttr,
    type = PlacementType.Fullscreen
) {

    init {
        // Set during construction; floating placements use 100 instead.
        setPriorityInternal(10099)
    }
}
