package com.evdevia.pvpclient.services;

/**
 * The player analytics tracker (PvpPlayerAnalyticsHelper): one GET per player event.
 */
public interface PvpAnalyticsRestService {

    void logEvent(String appName, String device, String accountId, String appVersion, String userId,
                  String partnerId, String instanceId, String event, String videoId, String channelId,
                  String contentId, String duration, String timestamp);
}
