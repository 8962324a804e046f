package com.syritia.adplayer.analytics

import com.syritia.adplayer.analytics.logger.toArrayString
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayer.utils.getSdkLocation
import com.syritia.adplayer.utils.toIos8601WithTimezone
import com.syritia.adplayer.utils.toIos8601WithoutTimezone
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.analytics.AnalyticsDataProvider.Dimensions
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.adplayermp.utils.SessionManager

fun initAnalyticsDataProvider() = lock.withLock {
    di.registerSingleton(AnalyticsDataProvider::class, null) { AnalyticsDataProviderImpl() }
}

/**
 * The fields the SDK's reports carry, under the [Dimensions] names; unknown values are left out.
 */
internal class AnalyticsDataProviderImpl : AnalyticsDataProvider {
    private val device: DeviceInformationResolver by di.inject(DeviceInformationResolver::class)
    private val sessionManager: SessionManager by di.inject(SessionManager::class)
    private val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    private val persistentStorage: PersistentStorage by di.inject(PersistentStorage::class)

    private fun fields(vararg pairs: Pair<String, Any?>): Map<String, Any> =
        pairs.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

    override val basicExceptionData: Map<String, Any>
        get() = fields(
            Dimensions.installationId to sessionManager.installationId.value,
            Dimensions.sdkSessionId to sessionManager.sessionId.value,
            Dimensions.bundleId to device.bundleId,
            Dimensions.publisherId to sessionManager.defaultPublisherId?.value,
        )

    override val versionsData: Map<String, Any>
        get() = fields(
            Dimensions.sdkVersionCode to device.sdkVersionCode,
            Dimensions.sdkVersionName to device.sdkVersionName,
            Dimensions.sdkVersionCompatibility to device.sdkVersionCompatibility,
            Dimensions.sdkVersionPurpose to device.sdkVersionPurpose,
            Dimensions.sdkVersionFullName to device.sdkVersionFullName,
            Dimensions.sdkDebug to device.sdkDebug,
            Dimensions.playerApiVersion to device.playerApiVersion,
            Dimensions.appVersionCode to device.appVersionCode,
            Dimensions.appVersionName to device.appVersionName,
            Dimensions.appDebug to device.appDebug,
            Dimensions.platform to device.sdkPlatform,
            Dimensions.osVersion to device.osVersion,
            Dimensions.osApiLevel to device.osApiLevel,
        )

    override val exceptionData: Map<String, Any>
        get() = basicExceptionData + versionsData + fields(
            Dimensions.deviceManufacturer to device.manufacturer,
            Dimensions.deviceModel to device.model,
            Dimensions.availableRam to device.availableRam,
            Dimensions.batteryLevel to device.batteryLevel,
            Dimensions.connectionType to device.connectionType,
            Dimensions.orientation to device.orientation,
        )

    /**
     * The stored location, unless it was older than the config allows when it was read.
     */
    override val locationData: Map<String, Any>
        get() = persistentStorage.getSdkLocation()
            ?.takeIf { it.ageMilli <= sdkConfigProvider.config.value.locationExpirationTimeMilli }
            ?.let {
                fields(
                    Dimensions.latitude to it.latitude.value,
                    Dimensions.longitude to it.longitude.value,
                    Dimensions.accuracyMeters to it.accuracyMeters,
                    Dimensions.ageMillis to it.ageMilli,
                )
            } ?: emptyMap()

    override fun getConfigData(addLocation: Boolean): Map<String, Any?> =
        basicExceptionData + versionsData + fields(
            Dimensions.appName to device.appName,
            Dimensions.appUserId to sdkConfigProvider.applicationUserIdentifier,
            Dimensions.deviceManufacturer to device.manufacturer,
            Dimensions.deviceModel to device.model,
            Dimensions.locale to device.locale,
            Dimensions.clientCountry to device.country,
            Dimensions.carrier to device.carrier,
        ) + (if (addLocation) locationData else emptyMap())

    override fun getSessionData(timeEpochUtc: Long, addLocation: Boolean): Map<String, Any?> =
        getConfigData(addLocation) + getTimeFields(timeEpochUtc) + fields(
            Dimensions.connectionType to device.connectionType,
            Dimensions.batteryLevel to device.batteryLevel,
            Dimensions.batterySaving to device.isBatterySaving,
            Dimensions.availableRam to device.availableRam,
            Dimensions.orientation to device.orientation,
            Dimensions.displayData to device.getDisplayData().toArrayString(),
        )

    override fun getSeverity(eventType: Int): Map<String, String> = mapOf(
        Dimensions.severity to when (eventType) {
            AnalyticsEventType.ERROR.ordinal -> "error"
            AnalyticsEventType.MISUSE.ordinal -> "warning"
            else -> "info"
        }
    )

    override fun getTimeFields(timeEpochUtc: Long): Map<String, Any> = mapOf(
        Dimensions.time to timeEpochUtc.toIos8601WithTimezone(TimeUtils.getCurrentTimeZone()),
        Dimensions.timeUtc to timeEpochUtc.toIos8601WithoutTimezone(TimeUtils.timeZoneUtc),
        Dimensions.timeEpochUtc to timeEpochUtc,
    )
}
