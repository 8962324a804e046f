package com.syritia.adplayer

/**
 * A value the host gives for one macro ([key]) of the tag's ad requests.
 */
data class AdPlayerMacro(val key: String, val value: String)
