/*
 * Defines placement lifecycle events, each stamped with the elapsed realtime when constructed and
 * printed by its name, which may include the tag id.
 */
package com.syritia.debugbridge.performance

import android.os.SystemClock

sealed class PlacementEvent(
    name: String
): TracedEvent(name, SystemClock.elapsedRealtime()) {

    override fun toString(): String = name

    /**
     * A new instance is made for each event, so each one carries its own time.
     */
    class Created : PlacementEvent("placement created")
    class Attached : PlacementEvent("placement attached")
    class OutOfView : PlacementEvent("placement out of view")
    class InView : PlacementEvent("placement in view")
    class Detached : PlacementEvent("placement detached")
    class TagAvailable(tagId: String) : PlacementEvent("tag $tagId available for placement")
    class TagAttached(tagId: String) : PlacementEvent("tag $tagId attached to placement")
}
