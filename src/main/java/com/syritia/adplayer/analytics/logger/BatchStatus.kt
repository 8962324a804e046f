package com.syritia.adplayer.analytics.logger

/**
 * Int codes for a batch's state; each must keep a distinct value.
 */
internal object BatchStatus {
    /**
     * The batch can accept more entries
     */
    const val OPEN = 0

    /**
     * The batch is closed to adding entries
     */
    const val CLOSED = 1

    /**
     * The batch has started sending
     */
    const val SENDING = 2
}
