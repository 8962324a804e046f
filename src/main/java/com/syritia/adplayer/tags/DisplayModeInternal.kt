/*
 * Lists four display modes: not displayed, fullscreen, in-read, floating.
 */
package com.syritia.adplayer.tags

internal enum class DisplayModeInternal {
    NOT_DISPLAYED,
    FULLSCREEN,
    INREAD,
    FLOATING
}
