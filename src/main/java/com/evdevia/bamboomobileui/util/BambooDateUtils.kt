/*
 * Date helpers built on SimpleDateFormat and Calendar: formatting, same-day checks, and the start
 * and end bounds of a day. Same-day tests compare yyyyMMdd strings in the default time zone. The
 * range helpers can switch to UTC.
 */
package com.evdevia.bamboomobileui.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class BambooDateUtils {

    companion object {
        fun formatDate(format: String, time: Date, isUtc: Boolean = false): String {
            // A new formatter is created on each call, so no SimpleDateFormat instance is shared
            // between callers; isUtc changes only the zone, not the pattern.
            val formatter = SimpleDateFormat(format, Locale.getDefault())
            if (isUtc)
                formatter.timeZone = TimeZone.getTimeZone("UTC")
            return formatter.format(time)
        }

        fun isToday(date: Date): Boolean {
            val today = Calendar.getInstance().time
            return isSameDate(date, today)
        }

        fun isSameDate(date1: Date, date2: Date): Boolean {
            // Both dates are formatted in the default zone. So 23:30 and 00:10 on the next local
            // day count as different dates, although they are under an hour apart.
            return formatDate("yyyyMMdd", date1) == formatDate("yyyyMMdd", date2)
        }

        /**
         * The arguments are epoch milliseconds, wrapped in Date and compared with the same
         * yyyyMMdd check.
         */
        fun isSameDate(date1: Long, date2: Long): Boolean {
            return isSameDate(Date(date1), Date(date2))
        }

        /**
         * `Calendar.set(year, month, date, hour, minute, second)`: the time becomes 00:00:00, and
         * milliseconds are set to 0.
         */
        fun getStartingDateRange(date:Date, utc:Boolean=false): Date{
            var cal = Calendar.getInstance()
            // With utc set, the fields read and written below are UTC ones, so the returned
            // instant is UTC midnight rather than local midnight.
            if(utc)
                cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            cal.time = date
            cal[cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DATE], 0, 0] = 0
            cal[Calendar.MILLISECOND] = 0
            return cal.time
        }

        /**
         * The time becomes 23:59:59 with milliseconds set to 999, so 14:37:12.345 becomes
         * 23:59:59.999.
         */
        fun getEndDateRange(date:Date, utc:Boolean=false): Date{
            var cal = Calendar.getInstance()
            if(utc)
                cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            cal.time = date
            cal[cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DATE], 23, 59] = 59
            cal[Calendar.MILLISECOND] = 999
            return cal.time
        }

    }
}
