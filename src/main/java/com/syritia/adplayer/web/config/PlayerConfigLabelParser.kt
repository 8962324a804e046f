/*
 * Wraps a JSON object's "text" value, or an empty string if it is absent, in a PlayerConfigLabel;
 * a null input or any throwable yields null.
 */
package com.syritia.adplayer.web.config

import org.json.JSONObject

object PlayerConfigLabelParser {
    private const val STRING_TEXT = "text"

    fun process(obj: JSONObject?): PlayerConfigLabel? {
        return try {
            obj?.let {
                val text = it.optString(STRING_TEXT, "")

                PlayerConfigLabel(
                    text = text
                )
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            null
        }
    }
}
