package com.syritia.debugbridge.performance

open class PlacementTracer(
    val placementId: String
): BaseTracer(getPlacementTracerId(placementId)) {
    /**
     * Registers this tracer so later lookups by placement id return it.
     */
    public override fun start() {
        super.start()

        PerformanceTracing.placementTracers[id] = this

        event(PlacementEvent.Created())
    }

    fun event(event: PlacementEvent) {
        super.event(event)
    }
}
