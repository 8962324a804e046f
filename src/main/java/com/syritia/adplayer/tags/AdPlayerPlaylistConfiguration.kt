package com.syritia.adplayer.tags

/**
 * Both colors are mutable. backgroundColor has no default, so callers must pass it, even as null.
 */
class AdPlayerPlaylistConfiguration(
    /** Background color for playlist */
    var backgroundColor: Int?,
    /** Highlight color for playlist, null by default */
    var highlightColor: Int? = null,
) {
    override fun toString(): String {
        return "AdPlayerPlaylistConfiguration(backgroundColor=$backgroundColor, highlightColor=$highlightColor)"
    }
}
