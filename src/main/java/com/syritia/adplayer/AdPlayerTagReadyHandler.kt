package com.syritia.adplayer

import com.syritia.adplayer.tags.AdPlayerTag
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.platform.log

/**
 * Handler for successfully ready [tag].
 * Notifies all registered callbacks about a successful tag initialization.
 * 
 * @param initRequest The tag initialization request whose callbacks are notified.
 */
internal class AdPlayerTagReadyHandler(private val initRequest: AdPlayer.TagInitRequest) : (PlayerTag) -> Unit {
    override fun invoke(tag: PlayerTag) {
        log(AdPlayer.TAG, "initializePublisher: received tag ${tag.who} from tags manager")
        // The cast throws ClassCastException for any other PlayerTag, before any callback runs.
        // Callbacks run in the order returned, and an empty list notifies nobody.
        AdPlayer.processTagInitResult(initRequest, AdPlayer.TagInitRequestStatus.Success(tag as AdPlayerTag))
            .forEach {
                it.onTagReady(tag)
            }
    }
}
