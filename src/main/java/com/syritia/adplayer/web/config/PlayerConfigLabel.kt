package com.syritia.adplayer.web.config

/**
 * The tag config's adLabel: the text shown over the player.
 */
data class PlayerConfigLabel(val text: String)
