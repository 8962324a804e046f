/*
 * Turns an optional JSON object into a PlayerConfigCloseStyle, filling defaults for absent fields.
 * Null input, or any error while reading, gives null instead of a style.
 */
package com.syritia.adplayer.web.config

import org.json.JSONObject

object PlayerConfigCloseStyleParser
{
    private const val BOOL_OUTSIDE = "outside";
    private const val INT_OVERLAY_MARGIN = "overlayMargin";
    private const val STRING_POSITION = "position";
    private const val LEFT_MARGIN = "left";
    private const val RIGHT_MARGIN = "right";
    fun process(obj: JSONObject?): PlayerConfigCloseStyle?
    {
        val out: PlayerConfigCloseStyle?;
        // No JSON object means no close style.
        if (obj == null)
        {
            out = null;
        }
        else
        {
            out = try
            {
                // Absent or non-boolean "outside" reads as false, and absent integer fields read
                // as 0.
                val outside = obj.optBoolean(BOOL_OUTSIDE, false);
                val overlayMargin = obj.optInt(INT_OVERLAY_MARGIN, 0);
                // A missing "position" is passed as an empty string, with TOP_RIGHT given as the
                // fallback.
                val position = PositionParser.parsePosition(obj.optString(STRING_POSITION, ""), Position.TOP_RIGHT);
                val leftMargin = obj.optInt(LEFT_MARGIN, 0);
                val rightMargin = obj.optInt(RIGHT_MARGIN, 0);
                PlayerConfigCloseStyle(outside, overlayMargin, position, leftMargin, rightMargin);
            }
            catch (e: Throwable)
            {
                // Any failure, including one from PositionParser, is printed and turns into null.
                e.printStackTrace();
                null;
            }
        }
        return out;
    }
}
