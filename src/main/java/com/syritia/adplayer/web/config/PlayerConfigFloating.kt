/*
 * Immutable settings for a floating player: three flags, a size, four margins and a position,
 * defaulting to off, zero and bottom-right.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigFloating(
    val resize: Boolean = false,
    val closeBtn: Boolean = false,
    val floatBottom: Boolean = false,
    val size: Float = 0f,
    val marginTop: Int = 0,
    val marginBottom: Int = 0,
    val marginLeft: Int = 0,
    val marginRight: Int = 0,
    val position: Position = Position.BOTTOM_RIGHT
)
