/*
 * String extensions that wrap a raw string as PlacementId, TagId or PublisherId.
 */
package com.syritia.adplayermp

val String.placementId
    get() = PlacementId(this)
fun String.getTagId() = TagId(this)
fun String.getPublisherId() = PublisherId(this)
