package com.syritia.adplayer

import com.syritia.adplayer.web.Ref1
import com.syritia.adplayermp.PublisherId
import com.syritia.adplayermp.TagId

/**
 * What a tag request is made of: the ids, the background colour as "#RRGGBB" and the ref1 query
 * parameters.
 */
internal data class AdPlayerParameters(
    val publisherId: PublisherId,
    val tagId: TagId,
    val backgroundColor: String,
    val ref: Ref1,
)
