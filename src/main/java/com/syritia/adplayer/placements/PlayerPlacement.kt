package com.syritia.adplayer.placements

/**
 * A place in the host's UI that can show a tag's player; every implementation is a View.
 */
interface PlayerPlacement {
    val placementId: String
    val type: PlacementType

    /**
     * How long the placement has been displayed, in milliseconds.
     */
    val displayDuration: Long
}
