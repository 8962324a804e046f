/*
 * Declares one read-only string id that every implementer must provide.
 */
package com.syritia.debugbridge.performance

interface Tracer {
    val id: String
}
