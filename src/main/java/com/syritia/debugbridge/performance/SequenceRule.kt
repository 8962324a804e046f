/*
 * A rule compares consecutive events and returns an error message, or null.
 */
package com.syritia.debugbridge.performance

interface SequenceRule {
    val name: String
    fun assert(event: TracedEvent, previousEvent: TracedEvent): String?
}
