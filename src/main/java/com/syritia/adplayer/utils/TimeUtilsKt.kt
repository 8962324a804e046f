@file:JvmName("TimeUtilsKt")

package com.syritia.adplayer.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Returns an ISO8601 representation of this Epoche milliseconds timestamp.
 * @param timeZone The time zone of the returned representation
 * @return The string representation
 */
@Synchronized
fun Long.toIos8601WithoutTimezone(timeZone: TimeZone): String
    = toIos8601(this, timeZone, TimeUtils.ISO_8601_WITHOUT_TIMEZONE_FORMAT)

/**
 * Returns an ISO8601 representation with including timezone of this Epoche milliseconds timestamp.
 * @param timeZone The time zone of the returned representation, default is the current.
 * @return The string representation
 */
@Synchronized
fun Long.toIos8601WithTimezone(timeZone: TimeZone = TimeUtils.getCurrentTimeZone()): String
    = toIos8601(this, timeZone, TimeUtils.ISO_8601_WITH_TIMEZONE_FORMAT)

/**
 * All three functions lock the same file-level monitor. Each call still creates its own formatter.
 */
@Synchronized
private fun toIos8601(time: Long, timeZone: TimeZone, format: String): String {
    val calendar = Calendar.getInstance(timeZone)
    calendar.timeInMillis = time
    // Locale.US keeps the digits and separators ASCII whatever the device locale is.
    val dateFormat = SimpleDateFormat(format, Locale.US)
    // The zone must be set on the formatter too, because the Date taken from the calendar carries
    // no zone. For example, 0L in GMT gives "1970-01-01T00:00:00.000+0000".
    dateFormat.timeZone = timeZone
    return dateFormat.format(calendar.time)
}
