/*
 * One logged event: its UTC epoch time, numeric type and key-value payload.
 */
package com.syritia.adplayer.analytics.logger

data class EventData(
    val timeEpochUtc: Long,
    val type: Int,
    val data: Map<String, Any?>
)
