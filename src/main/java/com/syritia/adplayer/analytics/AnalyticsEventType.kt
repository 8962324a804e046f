package com.syritia.adplayer.analytics

/**
 * The kind of an analytics event; its ordinal is what the reports carry as eventType and what
 * the config's analyticsReportEvents lists.
 */
enum class AnalyticsEventType {
    SESSION_START,
    DEBUG,
    API,
    ERROR,
    MISUSE,
}
