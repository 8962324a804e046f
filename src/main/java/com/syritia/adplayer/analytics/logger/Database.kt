/*
 * Name and schema version of the logger's analytics database.
 */
package com.syritia.adplayer.analytics.logger

internal object Database {
    const val NAME = "ad_player_logger_analytics"
    const val VERSION = 3
}
