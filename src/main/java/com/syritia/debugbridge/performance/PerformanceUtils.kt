/*
 * Formats a millisecond duration in the largest unit that fits, truncated; for example, 90000
 * becomes "1 min (90000 ms)".
 */
package com.syritia.debugbridge.performance

import java.util.concurrent.TimeUnit

internal fun formatDurationMilli(duration: Long): String = when {
    duration < TimeUnit.SECONDS.toMillis(1) -> "$duration ms"
    duration < TimeUnit.MINUTES.toMillis(1) -> "${TimeUnit.MILLISECONDS.toSeconds(duration)} s ($duration ms)"
    duration < TimeUnit.HOURS.toMillis(1) -> "${TimeUnit.MILLISECONDS.toMinutes(duration)} min ($duration ms)"
    else -> "${TimeUnit.MILLISECONDS.toHours(duration)} h ($duration ms)"
}
