/*
 * Builds the map keys under which tag and placement tracers register.
 */
package com.syritia.debugbridge.performance

fun getTagTracerId(tagId: String) = "tagLifecycle:$tagId"

fun getPlacementTracerId(tagId: String) = "placementLifecycle:$tagId"
