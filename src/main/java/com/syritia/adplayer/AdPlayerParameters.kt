package com.syritia.adplayer

import com.syritia.adplayer.web.Ref1
import com.syritia.adplayermp.PublisherId
import com.syritia.adplayermp.TagId

/**
 * What a tag's player is requested with: its ids, its background colour as #RRGGBB and the
 * request's ref1 parameters.
 */
data class AdPlayerParameters(
    val publisherId: PublisherId,
    val tagId: TagId,
    val backgroundColor: String,
    val ref: Ref1,
)
