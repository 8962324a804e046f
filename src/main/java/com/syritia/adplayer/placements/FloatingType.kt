package com.syritia.adplayer.placements

/**
 * FloatingPlacementView defaults to REGULAR, and FloatingSplitPlacementView always passes SPLIT.
 */
internal enum class FloatingType {
    /**
     * Indicates that this [AdPlayerPlacementView] will not create a split view
     */
    REGULAR,

    /**
     * Indicates that this [AdPlayerPlacementView] is a part of a split view,
     * and will internally create a second view for the playlist of content it is showing
     */
    SPLIT
}
