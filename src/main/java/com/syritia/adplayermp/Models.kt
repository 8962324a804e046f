package com.syritia.adplayermp

/**
 * Wraps the string unchanged, with no trimming or validation.
 */
val String.placementId
    get() = PlacementId(this)
val String.tagId
    get() = TagId(this)
val String.publisherId
    get() = PublisherId(this)
