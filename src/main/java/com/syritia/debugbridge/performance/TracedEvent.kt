package com.syritia.debugbridge.performance

/**
 * One step a tracer records: what happened ([name]) and when ([time], on the elapsed-realtime
 * clock).
 */
abstract class TracedEvent(val name: String, val time: Long)
