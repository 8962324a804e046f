/*
 * Custom logo size, text, link and click-through URL, all defaulting empty.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigCustomLogo(
    val width: Int = 0, val height: Int = 0,
    val text: String = "", val link: String = "",
    val clickThrough: String = ""
);
