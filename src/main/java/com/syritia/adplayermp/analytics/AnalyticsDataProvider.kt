/*
 * Declares how analytics payloads are assembled as string-keyed maps, and holds the shared key and
 * event names used in them. An implementation, obtainable through the DiProvidable mechanism,
 * exposes fixed groups of fields for exceptions, versions and location, and builds config,
 * session, severity and time fields on request. Dimensions holds field keys and Metrics holds
 * event names. Because these are const strings, callers compile in the string values, so those
 * values rather than the Kotlin names are what appear in the maps.
 */
package com.syritia.adplayermp.analytics

import com.syritia.adplayermp.di.DiProvidable

interface AnalyticsDataProvider : DiProvidable {
    /**
     * These four groups have non-null values, unlike the maps from getConfigData and
     * getSessionData below.
     */
    val basicExceptionData: Map<String, Any>
    val exceptionData: Map<String, Any>
    val versionsData: Map<String, Any>
    val locationData: Map<String, Any>
    /**
     * addLocation decides whether location fields join the config map.
     */
    fun getConfigData(addLocation: Boolean): Map<String, Any?>
    /**
     * Builds session fields for the given UTC epoch time, with location fields added only when
     * addLocation is true.
     */
    fun getSessionData(
        timeEpochUtc: Long,
        addLocation: Boolean
    ): Map<String, Any?>

    /**
     * Turns an integer event type into string severity fields.
     */
    fun getSeverity(eventType: Int): Map<String, String>
    /**
     * Turns one UTC epoch time into a map of time fields; Dimensions defines the keys time,
     * timeUtc and timeEpochUtc for this kind of data.
     */
    fun getTimeFields(timeEpochUtc: Long): Map<String, Any>

    /**
     * Each key's value matches its constant name, with one exception at retentionTimeConfig.
     */
    object Dimensions {
        // Dimension keys
        const val installationId = "installationId"
        const val publisherId = "publisherId"
        const val appName = "appName"
        const val orientation = "orientation"
        const val locale = "locale"
        const val appUserId = "appUserId"
        const val appDebug = "appDebug"
        const val appVersionCode = "appVersionCode"
        const val appVersionName = "appVersionName"
        const val bundleId = "bundleId"
        const val platform = "platform"
        const val osVersion = "osVersion"
        const val osApiLevel = "osApiLevel"
        const val deviceManufacturer = "deviceManufacturer"
        const val deviceModel = "deviceModel"
        const val sdkVersionCode = "sdkVersionCode"
        const val sdkVersionName = "sdkVersionName"
        const val sdkVersionCompatibility = "sdkVersionCompatibility"
        const val sdkVersionPurpose = "sdkVersionPurpose"
        const val sdkVersionFullName = "sdkVersionFullName"
        const val sdkDebug = "sdkDebug"
        const val sdkSessionId = "sdkSessionId"
        const val playerApiVersion = "playerApiVersion"
        const val actualRetentionTime = "actualRetentionTime"
        // The constant is named retentionTimeConfig, but the key string is
        // retentionTimeConfigMilli.
        const val retentionTimeConfig = "retentionTimeConfigMilli"
        const val lastConfigTime = "lastConfigTime"
        const val placementsDisplayedCount = "placementsDisplayedCount"
        const val tagsDownloadedCount = "tagsDownloadedCount"
        const val impressionsCount = "impressionsCount"
        const val availableRam = "availableRam"
        const val batteryLevel = "batteryLevel"
        const val batterySaving = "batterySaving"
        const val connectionType = "connectionType"
        const val hasPlayer = "hasPlayer"
        const val applicationState = "applicationState"
        const val carrier = "carrier"
        const val description = "description"
        const val errorsCount = "errorsCount"
        const val exceptionsCount = "exceptionsCount"
        const val userInteractionsCount = "userInteractionsCount"
        const val tryNumber = "tryNumber"
        const val firstAttachCount = "firstAttachCount";
        // Unit suffixes vary between keys: this one and durationMilli end in Milli, ageMillis ends
        // in Millis, and totalPlaybackTimeSec counts seconds.
        const val avgTimeToAttachMilli = "avgTimeToAttachMilli"
        const val inventoryCount = "inventoryCount"
        const val movedToFullscreenCount = "movedToFullscreenCount"
        const val movedToFloatingCount = "movedToFloatingCount"
        const val tagAvailable = "tagAvailable"
        const val latitude = "latitude"
        const val longitude = "longitude"
        const val accuracyMeters = "accuracyMeters"
        const val totalPlaybackTimeSec = "totalPlaybackTimeSec"
        const val initDurationMilli = "initDurationMilli"
        const val timeToFirstPlayMilli = "timeToFirstPlayMilli"
        const val tagNotReadyCount = "tagNotReadyCount"
        const val placementDisplayedNoTagCount = "placementDisplayedNoTagCount"
        const val durationMilli = "durationMilli"
        const val name = "name"
        const val chunkNumber = "chunkNumber"
        const val tagId = "tagId"
        const val oldState = "oldState"
        const val state = "state"
        const val placementId = "placementId"
        const val ageMillis = "ageMillis"
        const val count = "count"
        const val severity = "severity"
        const val message = "message"
        const val time = "time"
        const val timeUtc = "timeUtc"
        const val timeEpochUtc = "timeEpochUtc"
        const val placementType = "placementType"
        const val eventType = "eventType"
        const val displayData = "displayData"
        const val event = "event"
        const val clientCountry = "clientCountry"
        const val playbackState = "playbackState"
    }

    /**
     * Event names, several of which differ from their constant names, so search by the string
     * value when tracing an event.
     */
    object Metrics {
        // Events keys
        const val SessionStart = "sessionStart"
        const val SessionEnd = "sessionEnd"
        const val OrientationChange = "orientationChange"
        const val PlacementHidden = "placementHidden"
        const val PlayerAttachedToPlacement =
            "playerAttachedToPlacement"
        /**
         * The three tag events have the values tagInit, tagConfigSuccess and tagConfigFailure.
         */
        const val TagRequested = "tagInit"
        const val TagReceived = "tagConfigSuccess"
        const val TagRequestFailed = "tagConfigFailure"
        /**
         * This value starts with a capital letter, unlike the other event values.
         */
        const val PlayerFirstAttachedToPlacement =
            "PlayerFirstAttachedToPlacement"
        const val InitCompleted = "initCompleted"
        const val PlacementCreated = "placementCreated"
        const val PlacementAttached = "placementAttached"
        const val PlacementDetached = "placementDetached"
        const val PlayerCreated = "playerCreated"
        const val PlayerReleased = "playerReleased"
        const val PlayerDetached = "playerDetached"
        /**
         * The value is the shorter networkConnection.
         */
        const val NetworkConnectionStateChanged = "networkConnection"
        const val ApiCall = "apiCall"
        const val Misuse = "misuse"
        const val Error = "error"
        const val PlayerStateChanged = "playerStateChanged"
        const val PlacementDisplayed = "placementDisplayed"
        const val PlayerFirstPlay = "playerFirstPlay"
        const val PlayerDetachedFromPlacement =
            "playerDetachedFromPlacement"
        const val UserInteraction = "userInteraction"
        /**
         * The value is playbackEvent, which is separate from the jsPlayerEvent and
         * nativePlayerEvent values below.
         */
        const val PlayerEvent = "playbackEvent"
        const val MovedToFloating = "movedToFloating"
        const val MovedToFullscreen = "movedToFullscreen"
        const val PlacementDisplayedWithoutTag =
            "placementDisplayedWithoutTag"
        const val LifecycleEvent = "lifecycleEvent"
        const val JsNativeEvent = "jsNativeEvent"
        const val JsPlayerEvent = "jsPlayerEvent"
        const val NativePlayerEvent = "nativePlayerEvent"
        const val PlayerSelectedToPlay = "playerSelectedToPlay"
    }
}
