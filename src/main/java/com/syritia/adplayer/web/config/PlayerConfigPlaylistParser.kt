/*
 * Turns a playlist JSON object into a PlayerConfigPlaylist. The source comes from the top level
 * and the three flags from an optional nested settings object. Any failure is printed and yields
 * null.
 */
package com.syritia.adplayer.web.config

import org.json.JSONObject

object PlayerConfigPlaylistParser {
    const val OBJ_SETTINGS = "settings"

    const val STRING_SRC = "src"

    const val BOOL_INFINITE = "infinite"
    const val BOOL_LOCATE_BELOW = "locateBelow"
    const val BOOL_SHOW_ENTITY_TITLES = "showEntryTitles"

    fun process(obj: JSONObject?): PlayerConfigPlaylist? {
        var config: PlayerConfigPlaylist? = null
        if (obj != null) {
            try {
                // A missing or non-object settings value becomes null here instead of throwing, so
                // every flag then falls back to false.
                val settings = obj.runCatching { getJSONObject(OBJ_SETTINGS) }.getOrNull()
                // getString throws when src is absent, and the catch then leaves config null, so a
                // playlist without a source is rejected.
                config = PlayerConfigPlaylist(
                    obj.getString(STRING_SRC),
                    settings?.optBoolean(BOOL_SHOW_ENTITY_TITLES, false) ?: false,
                    settings?.optBoolean(BOOL_INFINITE, false) ?: false,
                    settings?.optBoolean(BOOL_LOCATE_BELOW, false) ?: false
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return config
    }
}
