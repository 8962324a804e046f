@file:JvmName("StringUtilsKt")

package com.syritia.adplayer.utils

/**
 * Strings shorter than size are returned whole. "abcdef".maxLength(3) gives "abc". A negative size
 * throws.
 */
fun String.maxLength(size: Int) = substring(0, length.coerceAtMost(size))

/// Return this value if it is not null, otherwise "unknown".
// :nodoc:
val String?.orUnknown: String
    get() {
        return this ?: "unknown"
    }
