/*
 * Turns an optional JSON object into a PlayerConfigCustomLogo, filling each absent field with 0 or
 * an empty string. Null input, or any error while reading, gives null.
 */
package com.syritia.adplayer.web.config

import org.json.JSONObject

object PlayerConfigCustomLogoParser
{
    private const val INT_WIDTH = "width";
    private const val INT_HEIGHT = "height";
    private const val STRING_TEXT = "text";
    private const val STRING_LINK = "link";
    // The JSON key is all lowercase "clickthrough", unlike the camel-case clickThrough field it
    // fills.
    private const val STRING_CLICK_THROUGH = "clickthrough";
    fun process(obj: JSONObject?): PlayerConfigCustomLogo?
    {
        val out: PlayerConfigCustomLogo?;
        if (obj == null)
        {
            out = null;
        }
        else
        {
            out = try
            {
                // Absent or non-numeric width and height read as 0, so {"text":"Ad"} gives a 0 by
                // 0 logo with text "Ad".
                val width = obj.optInt(INT_WIDTH, 0);
                val height = obj.optInt(INT_HEIGHT, 0);
                val text = obj.optString(STRING_TEXT, "");
                val link = obj.optString(STRING_LINK, "");
                val clickThrough = obj.optString(STRING_CLICK_THROUGH, "");
                PlayerConfigCustomLogo(width, height, text, link, clickThrough);
            }
            catch (e: Throwable)
            {
                // Any failure is printed and turns into null rather than a partial logo.
                e.printStackTrace();
                null;
            }
        }
        return out;
    }
}
