/*
 * Sticky-mode layout holder: four integer insets, a float size and a position string.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigSticky(
    val top: Int = 0,
    val left: Int = 0,
    val right: Int = 0,
    val bottom: Int = 0,
    val size: Float = 0f,
    val position: String = ""
)
