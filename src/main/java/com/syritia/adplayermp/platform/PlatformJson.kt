/*
 * Wraps org.json objects and arrays behind accessors that take a key and a fallback. The typed
 * getters return the fallback instead of throwing, while getJson and getJsonArray let
 * JSONException escape. Nested objects and arrays come back wrapped again, so callers can walk a
 * whole document without touching org.json types.
 */
package com.syritia.adplayermp.platform

import java.util.Arrays

import org.json.JSONObject

class PlatformJson {
    private val jsonObject: JSONObject

    constructor(jsonObject: JSONObject) {
        this.jsonObject = jsonObject
    }

    constructor(str: String) : this(JSONObject(str))

    fun getLong(key: String, default: Long): Long {
        // Returns default when the key is absent or when its value can't be read as a long, such
        // as "abc"; the JSONException is caught by runCatching.
        return if (jsonObject.has(key)) runCatching { jsonObject.getLong(key) }
            .getOrNull() ?: default
        else default
    }

    fun getInt(key: String, default: Int): Int {
        return if (jsonObject.has(key)) runCatching { jsonObject.getInt(key) }
            .getOrNull() ?: default
        else default
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return if (jsonObject.has(key)) runCatching { jsonObject.getBoolean(key) }
            .getOrNull() ?: default
        else default
    }

    fun getString(key: String, default: String): String {
        return if (jsonObject.has(key)) runCatching { jsonObject.getString(key) }
            .getOrNull() ?: default
        else default
    }

    fun getDouble(key: String, default: Double): Double {
        return if (jsonObject.has(key)) runCatching { jsonObject.getDouble(key) }.getOrNull()
            ?: default
        else default
    }

    fun getJsonArray(key: String): PlatformJsonArray {
        // Throws JSONException when the key is missing or its value is not an array.
        return PlatformJsonArray(jsonObject.getJSONArray(key))
    }

    fun getJsonArrayOrNull(key: String): PlatformJsonArray? {
        // Yields null both for a missing key and for a value of the wrong type, because the throw
        // from getJSONArray is swallowed.
        return runCatching {
            if (jsonObject.has(key)) PlatformJsonArray(jsonObject.getJSONArray(key))
            else null
        }.getOrNull()
    }

    fun getJson(key: String): PlatformJson {
        // Throws JSONException when the key is missing or its value is not an object.
        return PlatformJson(jsonObject.getJSONObject(key))
    }

    fun getJsonOrNull(key: String): PlatformJson? {
        return runCatching {
            if (jsonObject.has(key)) PlatformJson(jsonObject.getJSONObject(key))
            else null
        }.getOrNull()
    }

    fun getLongOrNull(key: String): Long? {
        return jsonObject.optLong(key)
    }

    fun getIntOrNull(key: String): Int? {
        return jsonObject.optInt(key)
    }

    fun getBooleanOrNull(key: String): Boolean? {
        return jsonObject.optBoolean(key)
    }

    fun getStringOrNull(key: String): String? {
        return jsonObject.optString(key)
    }

    fun getDoubleOrNull(key: String): Double? {
        return jsonObject.optDouble(key)
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("{")
        // Every entry is written with a trailing comma, e.g. {"a": 1,"b": "x", before the last
        // comma is trimmed.
        for (jsonInit in jsonObject.keys()) {
            builder.append("\"").append(jsonInit).append("\": ")
                .append(valueToString(jsonObject[jsonInit])).append(",")
        }
        // A length above 1 means at least one entry was written, so the last character is a comma;
        // an empty object stays "{}".
        if (builder.length > 1) {
            builder.deleteCharAt(builder.length - 1)
        }
        builder.append("}")
        return builder.toString()
    }

    private fun valueToString(value: Any?): String {
        // Strings get surrounding quotes, while nested JSONObject and JSONArray values use their
        // own toString.
        return when (value) {
            is String -> "\"$value\""
            is Array<*> -> Arrays.toString(value)
            else -> value.toString()
        }
    }
}
