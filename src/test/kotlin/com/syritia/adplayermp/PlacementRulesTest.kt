package com.syritia.adplayermp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which placement plays: the most exposed one, picked again when the pick drops or goes away. */
@RunWith(RobolectricTestRunner::class)
class PlacementRulesTest {
    @Test
    fun theMostExposedPlacementIsPickedAgainWhenThePickDropsOrGoes() {
        with(CommonPlacementsManager) {
            onPlacementCreated("a")
            onPlacementCreated("b")
            onExposureUpdated("a", 60)
            onExposureUpdated("b", 40)
            assertEquals("a", pickedPlacement.value)
            onExposureUpdated("a", 10)
            assertEquals("b", pickedPlacement.value)
            onPlacementDestroyed("b")
            assertEquals("a", pickedPlacement.value)
        }
    }
}
