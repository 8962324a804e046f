/*
 * Stores values in SharedPreferences. Reads always go straight to the preferences, so inside a
 * batch a get does not see values put earlier in the same batch until the batch is applied.
 */
package com.syritia.adplayer.storage

import android.content.SharedPreferences
import com.syritia.adplayermp.storage.PersistentStorage

/**
 * [PersistentStorage] over SharedPreferences. Doubles are kept as their raw long bits. Puts go to
 * [editor] inside a batch and are applied one by one otherwise.
 */
internal class SharedPreferencesStorage(
    private val preferences: SharedPreferences,
    private val editor: SharedPreferences.Editor? = null,
) : PersistentStorage {

    private inline fun put(action: SharedPreferences.Editor.() -> Unit) {
        // editor is non-null only in the instance that batch() creates. Otherwise each put opens
        // its own editor and calls apply.
        if (editor != null) editor.action() else preferences.edit().apply(action).apply()
    }

    override fun getStringOrNull(key: String): String? = preferences.getString(key, null)
    override fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default
    override fun putString(key: String, value: String) = put { putString(key, value) }
    /**
     * The contains check is needed because getLong cannot tell a missing key from a stored value.
     * Values must be written with putDouble: for example, 1.0 is stored as 4607182418800017408 and
     * read back through fromBits.
     */
    override fun getDouble(key: String, default: Double): Double =
        if (preferences.contains(key)) Double.fromBits(preferences.getLong(key, 0L)) else default
    override fun putDouble(key: String, value: Double) = put { putLong(key, value.toRawBits()) }
    override fun getFloat(key: String, default: Float): Float = preferences.getFloat(key, default)
    override fun putFloat(key: String, value: Float) = put { putFloat(key, value) }
    override fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)
    override fun putLong(key: String, value: Long) = put { putLong(key, value) }
    override fun containsAll(vararg keys: String): Boolean = keys.all { preferences.contains(it) }

    /**
     * The block runs against a second storage that shares the preferences but writes into one
     * editor, and the puts are applied together at the end. If the block throws, apply is never
     * reached and all its puts are dropped.
     */
    override fun batch(block: PersistentStorage.() -> Unit) {
        val batchEditor = preferences.edit()
        SharedPreferencesStorage(preferences, batchEditor).block()
        batchEditor.apply()
    }
}
