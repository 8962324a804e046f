package com.syritia.adplayermp.utils

@JvmInline
value class Latitude(val value: Double)

@JvmInline
value class Longitude(val value: Double)

fun Double.getAsLatitude() = Latitude(this)

fun Double.getAsLongitude() = Longitude(this)

/**
 * A location as the SDK stores and reports it; [ageMilli] is its age when it was read.
 */
data class SdkLocation(
    val latitude: Latitude,
    val longitude: Longitude,
    val accuracyMeters: Float,
    val provider: String,
    val ageMilli: Long,
)
