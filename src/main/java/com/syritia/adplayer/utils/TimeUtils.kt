package com.syritia.adplayer.utils

import java.util.Calendar
import java.util.TimeZone

object TimeUtils {
    /**
     * The Z is quoted, so it is printed as a literal character whatever zone is passed.
     */
    internal const val ISO_8601_WITHOUT_TIMEZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    /**
     * An unquoted Z prints the numeric offset, such as +0200.
     */
    internal const val ISO_8601_WITH_TIMEZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    /**
     * This GMT zone serves as the UTC zone for currentTimeUtc.
     */
    val timeZoneUtc: TimeZone = TimeZone.getTimeZone("GMT")

    /// Returns the current time in milliseconds, read from a calendar in UTC.
    fun getCurrentTimeUtc(): Long = Calendar.getInstance(timeZoneUtc).timeInMillis

    /// Returns the current time in milliseconds, read from a calendar in the current time zone.
    fun getCurrentTime(): Long = Calendar.getInstance(getCurrentTimeZone()).timeInMillis

    /// Returns the current time zone.
    fun getCurrentTimeZone(): TimeZone = TimeZone.getDefault()
}
