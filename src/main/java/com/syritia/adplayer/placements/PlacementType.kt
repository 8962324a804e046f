package com.syritia.adplayer.placements

import com.syritia.adplayer.tags.AdPlayerDisplayMode

/**
 * The kinds of placement: the host's own placement views (in-read), the floating ones the SDK
 * adds over a floating scope, and the fullscreen one.
 */
sealed class PlacementType(val name: String, val displayMode: AdPlayerDisplayMode) {
    object InRead : PlacementType("INREAD", AdPlayerDisplayMode.INREAD)

    object Fullscreen : PlacementType("FULLSCREEN", AdPlayerDisplayMode.FULLSCREEN)

    class Floating internal constructor(internal val floatingType: FloatingType) :
        PlacementType("FLOATING_" + floatingType.name, AdPlayerDisplayMode.FLOATING)

    override fun toString(): String = name
}
