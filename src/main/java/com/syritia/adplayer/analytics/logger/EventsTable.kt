/*
 * Table and column names for stored events, with a batch id column that groups them.
 */
package com.syritia.adplayer.analytics.logger

internal object EventsTable {
    const val NAME = "event"

    const val COLUMN_DATA = "data"
    const val COLUMN_TIME = "time"
    const val COLUMN_BATCH_ID = "batch_id"
    const val COLUMN_TYPE = "type"
}
