/*
 * Keeps an integer exposure for each registered placement id and publishes through pickedPlacement
 * the id whose exposure is highest. onPlacementCreated must run first, since updates for unknown
 * ids are only logged and ignored. Updates and removals both re-check the pick, and with no
 * placements left the pick becomes null.
 */
package com.syritia.adplayermp

import com.syritia.adplayermp.platform.log
import kotlinx.coroutines.flow.MutableStateFlow

internal object CommonPlacementsManager {
    val pickedPlacement = MutableStateFlow<String?>(null)

    private val exposures = mutableMapOf<String, Int>()

    init {
        log("CommonPlacementsManager", "CommonPlacementsManager created")
    }

    fun onExposureUpdated(placementId: String, exposure: Int) {
        exposures[placementId]?.let {
            exposures[placementId] = exposure
        } ?: run {
            log("CommonPlacementsManager", "onExposureUpdated: placementId not found")
            return
        }
        val maxExposure = exposures.values.maxOfOrNull { it }
        // Exposures {a=10, b=30}: updating a to 30 gives max 30, so a is picked even though b
        // ties.
        if (maxExposure != null && exposure == maxExposure) {
            pickedPlacement.value = placementId
        } else {
            repickIfStale()
        }
    }

    private fun repickIfStale() {
        val maxExposure = exposures.values.maxOfOrNull { it }
        val picked = pickedPlacement.value
        // A pick still at the maximum is kept on ties; otherwise the first entry in insertion
        // order holding the maximum wins.
        if (picked == null || picked !in exposures || exposures[picked] != maxExposure) {
            pickedPlacement.value = exposures.entries.firstOrNull { it.value == maxExposure }?.key
        }
    }
    fun onPlacementCreated(placementId: String) {
        exposures[placementId] = 0
    }
    fun onPlacementDestroyed(placementId: String) {
        exposures.remove(placementId)
        repickIfStale()
    }

}
