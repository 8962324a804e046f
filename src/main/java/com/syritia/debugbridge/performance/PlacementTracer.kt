/*
 * Traces one placement: starting it registers it in the shared placement map and records a
 * creation event, and later starts are ignored.
 */
package com.syritia.debugbridge.performance

open class PlacementTracer(
    val placementId: String
): BaseTracer(getPlacementTracerId(placementId)) {
    private var started = false
    public override fun start() {
        super.start()
        if (started) return
        started = true

        PerformanceTracing.placementTracers[id] = this

        event(PlacementEvent.Created())
    }

    fun event(event: PlacementEvent) {
        super.event(event)
    }
}
