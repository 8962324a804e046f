package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerError
import com.syritia.adplayermp.PublisherId
import com.syritia.adplayermp.utils.PlayerResult
import kotlinx.coroutines.Job

/**
 * Class holding a download request and its associated completions
 *
 * @param request the download request
 * @param publisherId the publisher id of this [request]
 * @param completions - list of callback completions called when [request] completes with success or error
 */
internal data class TagDownloadRequest(
    var request: Job? = null,

    val publisherId: PublisherId,

    val completions: MutableSet<(PlayerResult<PlayerTag, AdPlayerError>) -> Unit>
)
