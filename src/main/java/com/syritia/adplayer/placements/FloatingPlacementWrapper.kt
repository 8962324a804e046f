package com.syritia.adplayer.placements

import android.content.Context
import android.widget.RelativeLayout

/**
 * Container layout for a floating placement, tagged with an optional label.
 */
internal class FloatingPlacementWrapper(context: Context) : RelativeLayout(context) {
    /**
     * Null until the creator sets it; this class never reads it.
     */
    var placementLabel: String? = null
}
