/*
 * Answers questions about Kotlin classes through their Java class objects.
 */
package com.syritia.adplayermp.platform

import kotlin.reflect.KClass

fun isInterface(any: KClass<*>): Boolean {
    return any.java.isInterface
}

fun isAssignableFrom(any: KClass<*>, from: KClass<*>): Boolean {
    // The receiver order is flipped: this is true when any is the same as or a subtype of from.
    return from.java.isAssignableFrom(any.java)
}
