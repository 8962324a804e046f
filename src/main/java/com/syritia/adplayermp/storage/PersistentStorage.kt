/*
 * Declares string-keyed get and put pairs for String, Double, Float and Long values that SDK code
 * looks up through di. Each get except getStringOrNull takes a default argument of the same type.
 */
package com.syritia.adplayermp.storage

import com.syritia.adplayermp.di.DiProvidable

/**
 * Key-value storage that outlives the process.
 */
interface PersistentStorage : DiProvidable {
    fun getStringOrNull(key: String): String?
    fun getString(key: String, default: String): String
    fun putString(key: String, value: String)
    fun getDouble(key: String, default: Double): Double
    fun putDouble(key: String, value: Double)
    fun getFloat(key: String, default: Float): Float
    fun putFloat(key: String, value: Float)
    fun getLong(key: String, default: Long): Long
    fun putLong(key: String, value: Long)
    fun containsAll(vararg keys: String): Boolean

    /**
     * The puts made in [block] are written together.
     */
    fun batch(block: PersistentStorage.() -> Unit)
}
