/*
 * Milliseconds since boot from a clock that never goes backwards. Only differences between two
 * readings are meaningful.
 */
package com.syritia.adplayer.analytics.statistics

import android.os.SystemClock

internal fun getTime() = SystemClock.elapsedRealtime()
