package com.syritia.adplayer

/**
 * An ad macro of a tag: sent with the tag request as the query parameter key=value.
 */
class AdPlayerMacro(val key: String, val value: String) {
    override fun toString(): String = "AdPlayerMacro($key=$value)"
}
