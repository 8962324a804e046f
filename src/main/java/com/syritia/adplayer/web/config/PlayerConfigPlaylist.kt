/*
 * Playlist settings holder: source URL plus three flags defaulting to off.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigPlaylist(
    val url: String? = null,
    val showEntryTitles: Boolean = false,
    val infinite: Boolean = false,
    val locateBelow: Boolean = false
)
