package com.syritia.adplayer.analytics

/**
 * An event that stands for any other, with no data of its own.
 */
internal class MockAnalyticsEvent : AnalyticsEvent(type = AnalyticsEventType.DEBUG, tag = null, tagReportDataIn = null)
