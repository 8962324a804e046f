/*
 * Turns a JSON object into a PlayerConfigFloating by reading each key with a fallback, so missing
 * or uncoercible entries yield defaults rather than errors. The size fallback comes from
 * SdkConfig, and the position string goes through PositionParser. Any throwable ends in a null
 * result.
 */
package com.syritia.adplayer.web.config

import com.syritia.adplayermp.config.SdkConfig

import org.json.JSONObject

object PlayerConfigFloatingParser {
    private const val BOOL_RESIZE = "resize"
    private const val BOOL_CLOSE_BTN = "closeButton"
    private const val BOOL_FLOAT_ON_BOTTOM = "floatOnBottom"
    private const val FLOAT_SIZE = "size"
    private const val STRING_POSITION = "position"
    private const val BOTTOM_MARGIN = "bottom"
    private const val LEFT_MARGIN = "left"
    private const val TOP_MARGIN = "top"
    private const val RIGHT_MARGIN = "right"

    /**
     * Returns null both when obj is null and when parsing throws, so callers cannot tell the two
     * cases apart.
     */
    fun process(obj: JSONObject?, config: SdkConfig): PlayerConfigFloating? {
        return try {
            obj?.let {
                val resize = it.optBoolean(BOOL_RESIZE, false)
                val closeBtn = it.optBoolean(BOOL_CLOSE_BTN, false)
                val floatBottom = it.optBoolean(BOOL_FLOAT_ON_BOTTOM, false)
                // A missing or non-numeric size takes config.defaultFloatingSize; the value is
                // read as a Double and narrowed to Float.
                val size = it.optDouble(FLOAT_SIZE, config.defaultFloatingSize.toDouble()).toFloat()
                val stringPosition = it.optString(STRING_POSITION, "")
                // An absent position reaches the parser as an empty string, with BOTTOM_RIGHT
                // passed as its fallback.
                val position = PositionParser.parsePosition(stringPosition, Position.BOTTOM_RIGHT)
                val marginBottom = it.optInt(BOTTOM_MARGIN, 0)
                val marginTop = it.optInt(TOP_MARGIN, 0)
                val marginRight = it.optInt(RIGHT_MARGIN, 0)
                val marginLeft = it.optInt(LEFT_MARGIN, 0)

                PlayerConfigFloating(
                    resize = resize,
                    closeBtn = closeBtn,
                    floatBottom = floatBottom,
                    size = size,
                    marginTop = marginTop,
                    marginBottom = marginBottom,
                    marginLeft = marginLeft,
                    marginRight = marginRight,
                    position = position
                )
            }
        } catch (ex: Throwable) {
            // The stack trace is printed and null is returned instead of passing the error on.
            ex.printStackTrace()
            null
        }
    }
}
