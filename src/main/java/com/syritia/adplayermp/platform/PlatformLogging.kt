/*
 * Routes developer messages at each Severity to platformLog. The general log helpers below have
 * empty bodies, so logLong splits long text into pieces that go nowhere.
 */
package com.syritia.adplayermp.platform

/**
 * Character count for each piece that logLong hands to log.
 */
private const val MAX_LOGCAT_MESSAGE_SIZE = 1000

fun developerMessage(tag: String, message: String, severity: Severity) {
    developerMessage(tag, message, severity, null)
}

/**
 * Every branch passes the same severity through unchanged.
 */
fun developerMessage(tag: String, message: String, severity: Severity, e: Throwable?) {
    when (severity) {
        Severity.DEBUG -> platformLog(tag, message, Severity.DEBUG, e)
        Severity.INFO -> platformLog(tag, message, Severity.INFO, e)
        Severity.WARNING -> platformLog(tag, message, Severity.WARNING, e)
        Severity.ERROR -> platformLog(tag, message, Severity.ERROR, e)
    }
}

// The following loggers do nothing.
fun log(tag: String, message: String) {
}

fun log(tag: String, message: String, e: Throwable) {
}

fun logi(tag: String, message: String) {
}

fun logi(tag: String, message: String, e: Throwable) {
}

fun logw(tag: String, message: String) {
}

fun logw(tag: String, message: String, e: Throwable) {
}

fun loge(tag: String, message: String) {
}

fun loge(tag: String, message: String, e: Throwable) {
}

fun logLong(tag: String, message: String) {
    // Messages shorter than 1000 characters go out in one call under the plain tag.
    if (message.length < MAX_LOGCAT_MESSAGE_SIZE) {
        log(tag, message)
        return
    }

    // For a 2500-character message this is 2, and the loop sends pieces 0–1000, 1000–2000 and
    // 2000–2500 tagged tag(0), tag(1) and tag(2).
    val numberOfChunks: Int = (message.length / MAX_LOGCAT_MESSAGE_SIZE)
    for (i in 0..numberOfChunks) {
        val max = MAX_LOGCAT_MESSAGE_SIZE * (i + 1)
        // The last piece ends at the message length instead of at max, so substring stays in
        // bounds.
        if (max >= message.length) {
            log(
                "$tag($i)", message.substring(
                    MAX_LOGCAT_MESSAGE_SIZE * i, message.length
                )
            )
        } else {
            log(
                "$tag($i)", message.substring(
                    MAX_LOGCAT_MESSAGE_SIZE * i, max
                )
            )
        }
    }
}
