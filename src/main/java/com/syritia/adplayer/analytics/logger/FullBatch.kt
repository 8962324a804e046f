/*
 * Pairs a batch's metadata with the list of events it holds.
 */
package com.syritia.adplayer.analytics.logger

data class FullBatch(val batchData: BatchData, val events: List<EventData>)
