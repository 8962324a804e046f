/*
 * Index-based counterpart of PlatformJson over an org.json array, with typed getters that fall
 * back to a default and wrapped nested values.
 */
package com.syritia.adplayermp.platform

import org.json.JSONArray

class PlatformJsonArray {
    private val jsonArray: JSONArray

    constructor(jsonArray: JSONArray) {
        this.jsonArray = jsonArray
    }

    constructor(str: String) : this(JSONArray(str))

    fun getLong(index: Int, default: Long): Long {
        // Only the upper bound is checked here; a negative index fails inside getLong and still
        // gives default through runCatching.
        return if (index < jsonArray.length()) runCatching { jsonArray.getLong(index) }.getOrNull()
            ?: default
        else default
    }

    fun getInt(index: Int, default: Int): Int {
        return if (index < jsonArray.length()) runCatching { jsonArray.getInt(index) }.getOrNull()
            ?: default
        else default
    }

    fun getBoolean(index: Int, default: Boolean): Boolean {
        return if (index < jsonArray.length()) runCatching { jsonArray.getBoolean(index) }
            .getOrNull() ?: default
        else default
    }

    fun getString(index: Int, default: String): String {
        return if (index < jsonArray.length()) runCatching { jsonArray.getString(index) }
            .getOrNull() ?: default
        else default
    }

    fun getDouble(index: Int, default: Double): Double {
        return if (index < jsonArray.length()) runCatching { jsonArray.getDouble(index) }
            .getOrNull() ?: default
        else default
    }

    fun getJson(index: Int): PlatformJson {
        // Throws JSONException when the index is out of range or the element is not an object.
        return PlatformJson(jsonArray.getJSONObject(index))
    }

    fun getJsonArray(index: Int): PlatformJsonArray {
        return PlatformJsonArray(jsonArray.getJSONArray(index))
    }

    fun size(): Int {
        return jsonArray.length()
    }

    fun getJsonOrNull(index: Int): PlatformJson? {
        // Null for an index past the end or an element of the wrong type.
        return if (index < jsonArray.length()) {
            runCatching { getJson(index) }.getOrNull()
        } else null
    }

    fun getJsonArrayOrNull(index: Int): PlatformJsonArray? {
        return if (index < jsonArray.length()) {
            runCatching { getJsonArray(index) }.getOrNull()
        } else null
    }

    override fun toString(): String {
        // Gives org.json's compact serialization, unlike PlatformJson, which builds its own text.
        return jsonArray.toString()
    }
}
