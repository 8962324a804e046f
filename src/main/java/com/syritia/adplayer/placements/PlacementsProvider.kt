/*
 * Holds the placements as a StateFlow, so PlacementsManager and FloatingManager can react to every
 * add and remove and read the latest list at any time.
 */
package com.syritia.adplayer.placements

import com.syritia.adplayer.utils.add
import com.syritia.adplayer.utils.removeValue
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The placements in a window now, in the order they came.
 */
internal class PlacementsProvider {
    companion object {
        fun init() = lock.withLock {
            di.registerSingleton(PlacementsProvider::class, null) { PlacementsProvider() }
        }
    }

    /**
     * Starts empty, so readers get an empty list until the first placement is added.
     */
    private val _placements = MutableStateFlow<List<AdPlayerPlacementView>>(emptyList())
    val placements: StateFlow<List<AdPlayerPlacementView>> = _placements

    fun add(placement: AdPlayerPlacementView) = _placements.add(placement)

    fun remove(placement: AdPlayerPlacementView) = _placements.removeValue(placement)
}
