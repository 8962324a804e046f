/*
 * Reads the device's last known location, saves it as an SdkLocation in PersistentStorage, and
 * rebuilds it from storage later. initLocationProvider registers LocationProviderImpl as the
 * LocationProvider singleton. That class checks the config flag and location permissions, then
 * picks the newest fix among the enabled providers. It converts that fix with asSdkLocation and
 * writes it through putSdkLocation under five fixed keys. getSdkLocation reads the same keys back,
 * so both functions must keep identical key names and value types.
 */
package com.syritia.adplayer.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock as diLock
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.adplayermp.utils.LocationProvider
import com.syritia.adplayermp.utils.SdkLocation
import com.syritia.adplayermp.utils.getAsLatitude
import com.syritia.adplayermp.utils.getAsLongitude
import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock

/**
 * These key names are shared by putSdkLocation and getSdkLocation; renaming one makes
 * getSdkLocation return null until a location is written again.
 */
private const val SDK_LOCATION_LATITUDE_KEY = "sdk_location_latitude"
private const val SDK_LOCATION_LONGITUDE_KEY = "sdk_location_longitude"
private const val SDK_LOCATION_ACCURACY_KEY = "sdk_location_accuracy"
private const val SDK_LOCATION_PROVIDER_KEY = "sdk_location_provider"
private const val SDK_LOCATION_AGE_KEY = "sdk_location_age"

internal fun initLocationProvider() {
    diLock.lock.withLock {
        di.registerSingleton(LocationProvider::class, null) { LocationProviderImpl() }
    }
}

internal val Location.shortDescription: String get() = "[$latitude,$longitude]"

internal val Location.longDescription: String
    get() = "[$latitude,$longitude] ($accuracy) - $provider - age milli: $ageMilli"

/**
 * Age is measured when read: the elapsed-realtime clock now minus the fix's timestamp, truncated
 * to milliseconds, so a 1,500,000,999 ns gap gives 1500.
 */
internal val Location.ageMilli: Long
    get() = TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() - this.elapsedRealtimeNanos)

/**
 * ageMilli is evaluated once here, so the stored age stays frozen at conversion time and is not
 * advanced when read back later; a null provider becomes "unknown".
 */
internal val Location.asSdkLocation: SdkLocation
    get() = SdkLocation(
        latitude = latitude.getAsLatitude(),
        longitude = longitude.getAsLongitude(),
        accuracyMeters = accuracy,
        provider = provider ?: "unknown",
        ageMilli = ageMilli
    )

fun PersistentStorage.putSdkLocation(sdkLocation: SdkLocation) {
    batch {
        putDouble(SDK_LOCATION_LATITUDE_KEY, sdkLocation.latitude.value)
        putDouble(SDK_LOCATION_LONGITUDE_KEY, sdkLocation.longitude.value)
        putFloat(SDK_LOCATION_ACCURACY_KEY, sdkLocation.accuracyMeters)
        putString(SDK_LOCATION_PROVIDER_KEY, sdkLocation.provider)
        putLong(SDK_LOCATION_AGE_KEY, sdkLocation.ageMilli)
    }
}

/**
 * Returns null unless containsAll reports all five keys, so a missing key yields no location
 * rather than one built from the fallback defaults below.
 */
fun PersistentStorage.getSdkLocation(): SdkLocation? {
    return if (containsAll(
            SDK_LOCATION_LATITUDE_KEY,
            SDK_LOCATION_LONGITUDE_KEY,
            SDK_LOCATION_ACCURACY_KEY,
            SDK_LOCATION_AGE_KEY,
            SDK_LOCATION_PROVIDER_KEY
        )
    ) {
        SdkLocation(
            latitude = getDouble(SDK_LOCATION_LATITUDE_KEY, 0.0).getAsLatitude(),
            longitude = getDouble(SDK_LOCATION_LONGITUDE_KEY, 0.0).getAsLongitude(),
            accuracyMeters = getFloat(SDK_LOCATION_ACCURACY_KEY, 0f),
            provider = getString(SDK_LOCATION_PROVIDER_KEY, "unknown"),
            ageMilli = getLong(SDK_LOCATION_AGE_KEY, 0L)
        )
    } else null
}

/**
 * Stores the most recent last known location of the device's providers, when the config allows
 * reporting it and the app holds a location permission.
 */
internal class LocationProviderImpl : LocationProvider {
    private val contextProvider: ContextProvider by diLock.withLock { di.inject(ContextProvider::class) }
    private val sdkConfigProvider: SdkConfigProvider by diLock.withLock { di.inject(SdkConfigProvider::class) }
    private val persistentStorage: PersistentStorage by diLock.withLock { di.inject(PersistentStorage::class) }

    override fun loadLastKnownLocation() {
        // When reporting is disabled nothing is read, and any location stored earlier stays in
        // place.
        if (!sdkConfigProvider.config.value.reportLocation) return
        val context = contextProvider.context
        // Either fine or coarse permission is enough; with neither, the method returns before
        // touching LocationManager.
        val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) return
        // Any exception from the system service, the provider queries or the storage write is
        // swallowed without logging.
        runCatching {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only enabled providers are queried, and those with no cached fix are dropped. The
            // fix with the largest elapsedRealtimeNanos, the most recent one, is kept. If no fix
            // exists, nothing is written.
            locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.elapsedRealtimeNanos }
                ?.let { persistentStorage.putSdkLocation(it.asSdkLocation) }
        }
    }
}
