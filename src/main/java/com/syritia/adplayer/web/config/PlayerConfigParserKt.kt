/*
 * Adds a JSONArray search that returns the first element whose runtime class is exactly T and that
 * satisfies the predicate, or null if none matches or anything throws.
 */
package com.syritia.adplayer.web.config

import org.json.JSONArray

inline fun <reified T: Any> JSONArray.firstOrNull(crossinline predicate: (T) -> Boolean): T? {
    return try {
        for (idx in 0 until this.length()) {
            val item = this.get(idx)
            // Only items whose class is exactly T are considered
            if ((item::class == T::class) && predicate.invoke(item as T)) {
                return item as T
            }
        }
        null
    } catch (ex: Throwable) {
        null
    }
}
