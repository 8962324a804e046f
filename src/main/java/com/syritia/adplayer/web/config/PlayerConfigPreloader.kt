/*
 * Preloader settings holder: link, type and click-through URL, all defaulting to empty.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigPreloader(
    val link: String = "",
    val type: String = "",
    val clickThrough: String = ""
)
