package com.syritia.adplayer.tags

/**
 * Listener for AdPlayer events
 *
 */
interface AdPlayerTagEventsListener {
    /**
     * Method called on every event. [event] will be instance of subclass of
     * [AdPlayerEvent] containing relevant event data or simple event object on some event
     *
     * @param event that triggered the call
     */
    fun onAdPlayerEvent(event: AdPlayerEvent)
}
