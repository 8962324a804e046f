/*
 * Sends a message to Android logcat at the level matching its Severity, using the overload that
 * takes a throwable only when one is given, so a stack trace is logged with it.
 */
package com.syritia.adplayermp.platform

import android.util.Log

fun platformLog(tag: String, message: String, severity: Severity, e: Throwable?) {
    when (severity) {
        Severity.DEBUG -> if (e != null) Log.d(tag, message, e) else Log.d(tag, message)
        Severity.INFO -> if (e != null) Log.i(tag, message, e) else Log.i(tag, message)
        Severity.WARNING -> if (e != null) Log.w(tag, message, e) else Log.w(tag, message)
        Severity.ERROR -> if (e != null) Log.e(tag, message, e) else Log.e(tag, message)
    }
}
