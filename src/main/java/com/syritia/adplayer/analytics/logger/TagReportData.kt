/*
 * Holds optional tag, publisher, placement and playback details for a log report, and turns them
 * into a string-keyed map that holds only the fields that are set.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayer.placements.PlacementType

internal data class TagReportData(
    var tagId: String? = null,
    var publisherId: String? = null,
    var placementId: String? = null,
    var placementType: PlacementType? = null,
    var hasPlayer: Boolean? = null,
    var playbackState: String? = null
) {

    fun toMap(): Map<String, Any> {
        val response = mutableMapOf<String, Any>()
        val fieldsList = listOf(
            "tagId" to this.tagId,
            "publisherId" to this.publisherId,
            "placementId" to this.placementId,
            "hasPlayer" to this.hasPlayer,
            "playbackState" to this.playbackState,
        )
        fieldsList.forEach {
            val fieldValue = it.second
            // Null fields are left out, so the map never holds null values and its value type can
            // be the non-null Any.
            if (fieldValue != null) {
                response[it.first] = fieldValue
            }
        }
        // Placement type is kept out of the list and stored as its name string.
        this.placementType?.let { response["placementType"] = it.name }
        return response
    }
}
