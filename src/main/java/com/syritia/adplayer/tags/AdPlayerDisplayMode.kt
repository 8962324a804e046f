package com.syritia.adplayer.tags

/**
 * Where the player is shown; combine with the playing state to tell if it plays.
 */
enum class AdPlayerDisplayMode {
    /** Player is not displaying anything */
    NOT_DISPLAYED,

    /** Player occupy part of UI screen */
    INREAD,

    /** Player takes the entire UI real estate */
    FULLSCREEN,

    /** Player is a floating or sliding bottom sheet */
    FLOATING
}
