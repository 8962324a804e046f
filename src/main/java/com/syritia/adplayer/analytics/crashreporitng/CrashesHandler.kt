package com.syritia.adplayer.analytics.crashreporitng

import com.syritia.adplayermp.platform.log

interface CrashesHandler {

    /** Records [throwable] for sending. */
    fun report(throwable: Throwable)

    companion object {
        /** Forwards [throwable] to the installed crash handler, if any. */
        fun report(throwable: Throwable) {
            // With no handler installed, the exception is logged rather than forwarded.
            crashesHandler?.report(throwable)
                ?: log("${CrashesHandler::class.simpleName}", "Reporting exception but no crash handler!")
        }
    }
}
