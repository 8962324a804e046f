/*
 * Holds a value plus a flag that setByUser sets; setInternal changes the value but never clears
 * that flag.
 */
package com.syritia.adplayer.utils

// :nodoc:
internal class UserFacingProperty<T>(initialValue: T) {
    var wasSetByUser = false
        private set

    var value: T = initialValue
        private set

    fun setByUser(value: T) {
        this.value = value
        wasSetByUser = true
    }

    fun setInternal(value: T) {
        this.value = value
    }
}
