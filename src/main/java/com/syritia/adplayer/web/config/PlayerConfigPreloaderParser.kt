/*
 * Builds a PlayerConfigPreloader from JSON. Missing fields become empty strings, and the
 * click-through URL may come under either of two key spellings.
 */
package com.syritia.adplayer.web.config

import org.json.JSONObject

object PlayerConfigPreloaderParser {
    private const val STRING_LINK = "link"
    private const val STRING_TYPE = "type"
    private const val STRING_CLICK_THROUGH_1 = "clickthrough"
    private const val STRING_CLICK_THROUGH_2 = "clickThrough"

    fun process(obj: JSONObject?): PlayerConfigPreloader? {
        var config: PlayerConfigPreloader? = null
        if (obj != null) {
            try {
                // The lowercase spelling wins when it is non-empty; otherwise the camel-case value
                // is used. For example, {"clickthrough":"","clickThrough":"x"} gives "x", and with
                // neither key present the result is an empty string.
                val clickThrough1 = obj.optString(STRING_CLICK_THROUGH_1, "")
                val clickThrough2 = obj.optString(STRING_CLICK_THROUGH_2, "")

                config = PlayerConfigPreloader(
                    link = obj.optString(STRING_LINK, ""),
                    type = obj.optString(STRING_TYPE, ""),
                    clickThrough = clickThrough1.takeIf { it.isNotEmpty() }
                        ?: clickThrough2
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return config
    }
}
