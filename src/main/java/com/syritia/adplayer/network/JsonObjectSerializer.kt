/*
 * Parses a string into an org.json JSONObject, which throws JSONException when the text is not
 * valid JSON.
 */
package com.syritia.adplayer.network

import org.json.JSONObject

internal class JsonObjectSerializer : Serializer<JSONObject> {
    override fun serialize(input: String): JSONObject {
        return JSONObject(input)
    }
}
