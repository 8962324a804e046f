package com.syritia.adplayer

import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess

/**
 * Handles the result of tag initialization and notifies registered callbacks.
 * 
 * This class processes both success and failure cases of tag initialization.
 * 
 * @property initRequest The tag initialization request being processed
 * @see AdPlayer.TagInitRequest
 * @see AdPlayer.TagInitRequestStatus
 */
internal class AdPlayerTagInitResultHandler(private val initRequest: AdPlayer.TagInitRequest) : (PlayerResult<PlayerTag, AdPlayerError>) -> Unit {
    override fun invoke(result: PlayerResult<PlayerTag, AdPlayerError>) {
        // onFailure is chained on what onSuccess returns. Both handlers share one request, so
        // either path reports to that request's callbacks.
        result.onSuccess(AdPlayerTagReadyHandler(initRequest)).onFailure(AdPlayerTagInitErrorHandler(initRequest))
    }
}
