package com.syritia.adplayermp.config

/**
 * Config that is coming from the server
 */
data class SdkConfig(
    /**
     * Server time in UTC
     */
    val serverTimeUTC: String,

    /**
     * Connection timeout for networking calls
     */
    val networkConnectionTimeoutMilli: Long,
    /**
     * Read timeout for networking calls
     */
    val networkReadTimeoutMilli: Long,


    /**
     * player.js script download retry base milliseconds
     */
    val playerScriptDownloadRetryBaseMilli: Long,
    /**
     * player.js script download retries
     */
    val playerScriptDownloadRetries: Int,

    /**
     * sdk_config.json download retry base milliseconds
     */
    val configDownloadRetryBaseMilli: Long,
    /**
     * sdk_config.json download retries
     */
    val configDownloadRetries: Int,

    /**
     * Whether to capture app crashes with Sentry or not
     */
    val useSentry: Boolean,
    /**
     * Viewability retention time
     */
    val playerViewRetentionTimeMilli: Long,

    /**
     * How many placements per tag call are supported
     */
    val maxNumOfPlacementsPerTag: Int,

    /**
     * Whether to enable playlist or not
     */
    val enablePlaylist: Boolean,

    /**
     * Whether to cache tag scripts or not
     */
    val cacheTagScripts: Boolean,


    /**
     * Determines at which percent of viewability player automatically switches to Play or Pause states
     */
    val playPauseViewabilityPercent: Int,

    /**
     * Interval in milliseconds for sampling player progress
     */
    val playerProgressSamplingIntervalMilli: Long,

    /**
     * Throttle in milliseconds for UI updates
     */
    val uiUpdatesThrottleMilli: Long,

    val reportLocation: Boolean,

    val locationExpirationTimeMilli: Long,

    /**
     * A list of what events to send to analytics server
     */
    val analyticsReportEvents: List<Int>,
    /**
     * An endpoint of the analytics server where to send analytics data
     */
    val analyticsUrl: String,
    val analyticsRetries: Int,
    /**
     * Whether analytics data reporting will be scheduled or not
     */
    val analyticsSchedule: Boolean,
    /**
     * How many analytics events to send within one http post call
     */
    val analyticsMaxBatchSize: Int,
    /**
     * Format in which analytics data will be sent, as string
     */
    val analyticsBatchFormat: String,

    /**
     * How many seconds after event from one player we can report realtime instead of scheduling
     */
    val analyticsSendRealtimeAfterSec: Int,

    val scheduleRequireCharger: Boolean,
    val scheduleAllowMetered: Boolean,

    /**
     * URL of the ad server tracking endpoint
     */
    val adServerTrackingUrl: String,

    val adServerTrackingRetries: Int,

    /**
     * Default size of floating player when floating is first time opened
     */
    val defaultFloatingSize: Float,

    /**
     * Default width and height of close button
     */
    val floatingCloseButtonSize: Int,

    /**
     * Margin of the close button from the player
     */
    val floatingCloseButtonMarginFromPlayer: Int,

    /**
     * Margin of the close button from the side
     */
    val floatingCloseButtonMarginFromSide: Int,

    /**
     * Extra horizontal and vertical touch area of the close button
     */
    val floatingCloseButtonExtraArea: Int,
    /**
     * How long in milliseconds is the placements expand animation
     */
    val placementsExpandAnimationTimeMilli: Long,
    /**
     * Whether to send crash reports or not
     */
    val sendCrashReports: Boolean,

    /**
     * How many times to resend crash report
     */
    val crashReportRetries: Int,

    /**
     * The endpoint of the crash report server
     */
    val crashReportUrl: String,

    /**
     * List of events to be sent to crash server
     */
    val crashReportEvents: List<Int>,

    /**
     * How many seconds after event from one player we can report realtime instead of scheduling
     */
    val crashReportSendRealtimeAfterSec: Int,

    /**
     * If true, crash report will contain session id as well
     */
    val sendSessionForCrash: Boolean,

    /**
     * Whether to send ANR reports (AD) or not
     */
    val sendAnrReportsAd: Boolean,
    /**
     * Whether to send ANR reports (AWD) or not
     */
    val sendAnrReportsAwd: Boolean,

    /**
     * ANR sampling rate in milliseconds
     */
    val anrSamplingRateMilli: Long,


    /**
     * Whether to send tracking events or not
     */
    val sendTrackingEvents: Boolean,

    /**
     * How many exceptions to keep in history
     */
    val maxExceptionsToStore: Int,

    /**
     * How many log items to keep in history
     */
    val maxLogsToStore: Int,

    val useFullscreenFragment: Boolean,

    val enableTransitionAnimation: Boolean,
    val transitionAnimationDurationMilli: Long,

    /**
     * Whether viewability percent is overridden at sticky top or bottom position
     */
    val overrideViewabilityPercentWhenStickToTopOrBottom: Boolean,

    val playlistDataDownloadUrl: String,
    val playlistDownloadRetries: Int,
    val enableFullscreen: Boolean,
    val enableFloating: Boolean,
    val allowFloatingAboveDefault: Boolean,
    val enableSplit: Boolean
)
