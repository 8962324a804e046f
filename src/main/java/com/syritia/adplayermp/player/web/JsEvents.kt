/*
 * Builds content from a JSON string's "id"; malformed JSON or a missing id throws JSONException.
 */
package com.syritia.adplayermp.player.web

import org.json.JSONObject

internal fun parseJsContentStr(str: String): JsPlayerContent {
    val json = JSONObject(str)
    val id = json.getString("id")
    return JsPlayerContent(JsPlayerContentId(id))
}
