/*
 * Reads CMS content metadata from an optional JSON object; returns null when the object is null,
 * lacks cmsId, or reading fails.
 */
package com.syritia.adplayer.web.config

import org.json.JSONObject

object PlayerConfigContentParser
{
    private const val CMS_ID_KEY = "cmsId";
    private const val CMS_TYPE_KEY = "cmsType";

    fun process(obj: JSONObject?): PlayerConfigContent?
    {
        var out: PlayerConfigContent?;
        if (obj == null)
        {
            out = null;
        }
        else
        {
            out = try
            {
                // cmsId is required: an object holding only cmsType still yields null.
                if (obj.has(CMS_ID_KEY))
                {
                    val cmsId = obj.getString(CMS_ID_KEY);
                    // A missing cmsType becomes an empty string, not null.
                    val cmsType = obj.optString(CMS_TYPE_KEY);
                    PlayerConfigContent(cmsId, cmsType);
                }
                else
                {
                    null;
                }
            }
            catch (e: Throwable)
            {
                e.printStackTrace();
                null;
            }
        }
        return out;
    }
}
