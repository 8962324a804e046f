package com.syritia.adplayer.config

import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.platform.PlatformJson
import org.json.JSONObject

/**
 * Reads the SDK config the server sends: every field under its own name, and the value below
 * wherever a field is missing or of another type. The defaults send nothing anywhere: the URLs
 * come only from the server.
 */
internal object SdkConfigParser {

    val DEFAULT: SdkConfig = parse(JSONObject())

    fun parse(string: String?): SdkConfig? =
        string?.let { runCatching { parse(JSONObject(it)) }.getOrNull() }

    fun parse(jsonObject: JSONObject): SdkConfig {
        val json = PlatformJson(jsonObject)
        fun ints(key: String, default: List<Int>): List<Int> =
            json.getJsonArrayOrNull(key)?.let { array -> (0 until array.size()).map { array.getInt(it, 0) } } ?: default

        return SdkConfig(
            serverTimeUTC = json.getString("serverTimeUTC", ""),
            networkConnectionTimeoutMilli = json.getLong("networkConnectionTimeoutMilli", 10_000L),
            networkReadTimeoutMilli = json.getLong("networkReadTimeoutMilli", 10_000L),
            playerScriptDownloadRetryBaseMilli = json.getLong("playerScriptDownloadRetryBaseMilli", 1_000L),
            playerScriptDownloadRetries = json.getInt("playerScriptDownloadRetries", 3),
            configDownloadRetryBaseMilli = json.getLong("configDownloadRetryBaseMilli", 1_000L),
            configDownloadRetries = json.getInt("configDownloadRetries", 3),
            useSentry = json.getBoolean("useSentry", false),
            playerViewRetentionTimeMilli = json.getLong("playerViewRetentionTimeMilli", 60_000L),
            maxNumOfPlacementsPerTag = json.getInt("maxNumOfPlacementsPerTag", 5),
            enablePlaylist = json.getBoolean("enablePlaylist", true),
            cacheTagScripts = json.getBoolean("cacheTagScripts", true),
            playPauseViewabilityPercent = json.getInt("playPauseViewabilityPercent", 50),
            playerProgressSamplingIntervalMilli = json.getLong("playerProgressSamplingIntervalMilli", 1_000L),
            uiUpdatesThrottleMilli = json.getLong("uiUpdatesThrottleMilli", 100L),
            reportLocation = json.getBoolean("reportLocation", false),
            locationExpirationTimeMilli = json.getLong("locationExpirationTimeMilli", 3_600_000L),
            analyticsReportEvents = ints("analyticsReportEvents", listOf(0, 1, 2, 3, 4)),
            analyticsUrl = json.getString("analyticsUrl", ""),
            analyticsRetries = json.getInt("analyticsRetries", 3),
            analyticsSchedule = json.getBoolean("analyticsSchedule", true),
            analyticsMaxBatchSize = json.getInt("analyticsMaxBatchSize", 100),
            analyticsBatchFormat = json.getString("analyticsBatchFormat", "json"),
            analyticsSendRealtimeAfterSec = json.getInt("analyticsSendRealtimeAfterSec", 600),
            scheduleRequireCharger = json.getBoolean("scheduleRequireCharger", false),
            scheduleAllowMetered = json.getBoolean("scheduleAllowMetered", true),
            adServerTrackingUrl = json.getString("adServerTrackingUrl", ""),
            adServerTrackingRetries = json.getInt("adServerTrackingRetries", 3),
            defaultFloatingSize = json.getDouble("defaultFloatingSize", 0.4).toFloat(),
            floatingCloseButtonSize = json.getInt("floatingCloseButtonSize", 24),
            floatingCloseButtonMarginFromPlayer = json.getInt("floatingCloseButtonMarginFromPlayer", 4),
            floatingCloseButtonMarginFromSide = json.getInt("floatingCloseButtonMarginFromSide", 4),
            floatingCloseButtonExtraArea = json.getInt("floatingCloseButtonExtraArea", 8),
            placementsExpandAnimationTimeMilli = json.getLong("placementsExpandAnimationTimeMilli", 300L),
            sendCrashReports = json.getBoolean("sendCrashReports", true),
            crashReportRetries = json.getInt("crashReportRetries", 3),
            crashReportUrl = json.getString("crashReportUrl", ""),
            crashReportEvents = ints("crashReportEvents", emptyList()),
            crashReportSendRealtimeAfterSec = json.getInt("crashReportSendRealtimeAfterSec", 600),
            sendSessionForCrash = json.getBoolean("sendSessionForCrash", true),
            sendAnrReportsAd = json.getBoolean("sendAnrReportsAd", false),
            sendAnrReportsAwd = json.getBoolean("sendAnrReportsAwd", false),
            anrSamplingRateMilli = json.getLong("anrSamplingRateMilli", 1_000L),
            sendTrackingEvents = json.getBoolean("sendTrackingEvents", false),
            maxExceptionsToStore = json.getInt("maxExceptionsToStore", 50),
            maxLogsToStore = json.getInt("maxLogsToStore", 1_000),
            useFullscreenFragment = json.getBoolean("useFullscreenFragment", false),
            enableTransitionAnimation = json.getBoolean("enableTransitionAnimation", true),
            transitionAnimationDurationMilli = json.getLong("transitionAnimationDurationMilli", 300L),
            overrideViewabilityPercentWhenStickToTopOrBottom = json.getBoolean("overrideViewabilityPercentWhenStickToTopOrBottom", false),
            playlistDataDownloadUrl = json.getString("playlistDataDownloadUrl", ""),
            playlistDownloadRetries = json.getInt("playlistDownloadRetries", 3),
            enableFullscreen = json.getBoolean("enableFullscreen", true),
            enableFloating = json.getBoolean("enableFloating", true),
            allowFloatingAboveDefault = json.getBoolean("allowFloatingAboveDefault", false),
            enableSplit = json.getBoolean("enableSplit", true),
        )
    }
}
