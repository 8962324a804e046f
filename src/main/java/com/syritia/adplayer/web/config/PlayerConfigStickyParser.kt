package com.syritia.adplayer.web.config

import org.json.JSONObject

/**
 * Reads sticky-mode layout from JSON into a PlayerConfigSticky, defaulting every absent field to
 * zero or an empty string. A null input or any thrown error gives null.
 */
object PlayerConfigStickyParser {
    private const val INT_TOP = "top"
    private const val INT_LEFT = "left"
    private const val INT_RIGHT = "right"
    private const val INT_BOTTOM = "bottom"
    private const val FLOAT_SIZE = "size"
    private const val STRING_POSITION = "position"

    fun process(obj: JSONObject?): PlayerConfigSticky? {
        var config: PlayerConfigSticky? = null
        if (obj != null) {
            try {
                // size is read as a double and narrowed to Float, so 0.35 becomes 0.35f. The
                // insets go through optInt, which falls back to 0 when a value can't be read as a
                // number.
                config = PlayerConfigSticky(
                    top = obj.optInt(INT_TOP, 0),
                    left = obj.optInt(INT_LEFT, 0),
                    right = obj.optInt(INT_RIGHT, 0),
                    bottom = obj.optInt(INT_BOTTOM, 0),
                    size = obj.optDouble(FLOAT_SIZE, 0.0).toFloat(),
                    position = obj.optString(STRING_POSITION, "")
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return config
    }
}
