/*
 * Builds player analytics events and sends each one through PvpAnalyticsRestService, tagged with
 * app, device, user and country details gathered once in init. Callers first set a channel or an
 * item, and each setter clears the other and the playing item. logEvent reads these shared fields
 * at send time to choose the channel and video ids. It maps player event names to short codes.
 * Play-time events carry their duration in the cppt entry of the data map.
 */
package com.evdevia.pvpclient.models;

import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpAnalyticsRestService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PvpPlayerAnalyticsHelper {

    //used for analytics
    public static final String PVPPlayerStartEvent = "cpst";
    public static final String PVPPlayerLoadEvent = "cpll";
    public static final String PVPPlayerPlaysEvent = "cply";
    public static final String PVPPlayerPauseEvent = "cpau";
    public static final String PVPPlayerNextEvent = "cnxt";
    public static final String PVPPlayerPrevEvent = "cprv";
    public static final String PVPPlayerResumeEvent = "cres";
    public static final String PVPPlayerMuteEvent = "cmut";
    public static final String PVPPlayerUnmuteEvent = "cunm";
    public static final String PVPPlayerErrorEvent = "cerr";
    public static final String PVPPlayerFirstQuartileEvent = "cfqt";
    public static final String PVPPlayerMidPointEvent = "cmdp";
    public static final String PVPPlayerThirdQuartileEvent = "ctqt";
    public static final String PVPPlayerCompleteEvent = "cmpt";
    public static final String PVPPlayerTimePlayedEvent = "ctpl";
    public static final String PVPPlayerClickEvent = "cclk";

    public static final String aniViewBaseUrl = "https://track1.avplayer.com/ctrack";
    private final String TAG = "PVPPLAYERANALYTICS";

    private final String bPID = "YOUR_PARTNER_ID";
    private final String kAniviewAccountID = "YOUR_ANIVIEW_ACCOUNT_ID";

    private String appName;
    private String appVersionName;
    private String instanceId;
    private String deviceName;
    private String userId = "";
    private String country = "";

    private String currentChannelId;

    private String currentItemId;
    private String currentPlayingItem;
    private String currentVideoName;

    /**
     * Set by logPlayDuration; while it is null, logLastPlayDuration sends nothing.
     */
    private Calendar lastDurationTimeStamp;

    PvpAnalyticsRestService restService;

    SharedPreferences_ sharedPreferences;

    PvpHelper pvpHelper;

    /**
     * pvpHelper and sharedPreferences must be set before this runs. Any exception is swallowed, so
     * userId and country can stay empty.
     */
    void init() {
        try {
            appName = this.pvpHelper.getApplicationName();
            appVersionName = this.pvpHelper.getApplicationVersion();
            instanceId = this.pvpHelper.getInstanceID();
            deviceName = this.pvpHelper.isAmazonDevice() ? "Amazon" : "Android";

            // The user id is read from the stored current-user JSON only while the logged-in flag
            // is set.
            if (sharedPreferences.isLoggedIn().get()) {
                PvpUser currentUser = PvpUser.parseFromString(sharedPreferences.currentUser().get());
                userId = sharedPreferences.isLoggedIn().get() ? currentUser._id.getMongoId() : "";
            }

            if (this.pvpHelper.getMobileCountryCode().length() > 0) {
                country = this.pvpHelper.getMobileCountryCode();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Lowercases the value and maps known player event names to codes, so Play gives cply. Both
     * complete and playreached100 give cmpt.
     */
    private String getEventTypeKey(String eventTypeValue) {
        String eventType = eventTypeValue.toLowerCase();

        switch (eventType) {
            case "ready": {
                eventType = PVPPlayerStartEvent;
                break;
            }
            case "complete": {
                eventType = PVPPlayerCompleteEvent;
                break;
            }
            case "play": {
                eventType = PVPPlayerPlaysEvent;
                break;
            }
            case "pause": {
                eventType = PVPPlayerPauseEvent;
                break;
            }
            case "next": {
                eventType = PVPPlayerNextEvent;
                break;
            }
            case "resume": {
                eventType = PVPPlayerResumeEvent;
                break;
            }
            case "mute": {
                eventType = PVPPlayerMuteEvent;
                break;
            }
            case "unmute": {
                eventType = PVPPlayerUnmuteEvent;
                break;
            }
            case "error": {
                eventType = PVPPlayerErrorEvent;
                break;
            }
            case "playreached25": {
                eventType = PVPPlayerFirstQuartileEvent;
                break;
            }
            case "playreached50": {
                eventType = PVPPlayerMidPointEvent;
                break;
            }
            case "playreached75": {
                eventType = PVPPlayerThirdQuartileEvent;
                break;
            }
            case "playreached100": {
                eventType = PVPPlayerCompleteEvent;
                break;
            }
            default:
                eventType = "";
        }

        // An unknown value comes back as the same argument object, not lowercased. So passing a
        // code constant such as ctpl returns that constant, and the == checks in logEvent match
        // it.
        return !eventType.isEmpty() ? eventType : eventTypeValue;
    }

    /**
     * Item mode: clearing the channel and playing item makes logEvent report this item alone.
     */
    public void setItemId(String itemId) {

        LogUtils.logDebug("ANALYTICSFUNCTIONCALL-->SETITEMID", itemId);

        currentItemId = itemId;
        currentChannelId = null;
        currentPlayingItem = null;
    }

    /**
     * Only the first call after the playing item was cleared logs a plays event; later calls just
     * replace the id.
     */
    public void setCurrentPlayingItem(String itemId) {

        LogUtils.logDebug("ANALYTICSFUNCTIONCALL-->SETCURRENTPLAYINGITEM", itemId);

        if (currentPlayingItem == null) {
            currentPlayingItem = itemId;
            logEvent(PVPPlayerPlaysEvent, new HashMap<String, Object>());
        }
        currentPlayingItem = itemId;
    }

    /**
     * Channel mode: until an item is set, events report the channel as the video id.
     */
    public void setChannelId(String channelId) {

        LogUtils.logDebug("ANALYTICSFUNCTIONCALL-->SETCHANNEL", channelId);

        currentChannelId = channelId;
        currentItemId = null;
        currentPlayingItem = null;
    }

    public void setVideoName(String name) {
        currentVideoName = name;
    }

    public void logEvent(String event) {
        logEvent(event, null);
    }

    /**
     * Any exception, such as a play-time event without a cppt entry, is logged and the event is
     * dropped.
     */
    public void logEvent(String eventTypeValue, Map<String, Object> data) {
        try {

            // Nothing is sent until a channel or item id has been set.
            if (currentChannelId == null && currentItemId == null) {
                return;
            }

            // The current epoch time in milliseconds is what goes out as the timezone-offset
            // parameter.
            long epoch = Calendar.getInstance().getTimeInMillis();

            String param_timezoneoffset = String.valueOf(epoch);
            String eventType = this.getEventTypeKey(eventTypeValue);
            String duration = "";

            // A null id is replaced by an empty string in the field itself, so the isEmpty checks
            // below cannot hit null. Example: after setItemId of abc, currentChannelId becomes
            // empty and cvid is abc.
            String cd4 = (currentChannelId != null) ? currentChannelId : (currentChannelId = "");
            String cvid = currentItemId != null ? currentItemId : (currentItemId = "");

            //If event is play time then set duration, else with only a channel set report the channel as the video id
            if (eventType == PVPPlayerTimePlayedEvent) {
                duration = data.get("cppt").toString();

                // cvid prefers the playing item, then the item, then the channel. Example: channel
                // ch1 with no item and no playing item gives cd4 empty and cvid ch1.
                cd4 = (currentPlayingItem != null) ? currentChannelId : ((!currentItemId.isEmpty()) ? currentChannelId : "");
                cvid = (currentPlayingItem != null) ? currentPlayingItem : ((!currentItemId.isEmpty()) ? currentItemId : currentChannelId);

            } else if (!currentChannelId.isEmpty() && currentItemId.isEmpty()) {
                cd4 = "";
                cvid = currentChannelId;
            }

            // setCurrentPlayingItem passes a map and so reports the channel plus the playing item.
            // logChannelSwitchEvent passes null and keeps the choice made above.
            if (eventType == PVPPlayerPlaysEvent && data != null) {
                cd4 = currentChannelId;
                cvid = currentPlayingItem;
            }

            LogUtils.logDebug("ANALYTICS-TYPE", "DeviceName:-->" + deviceName + "\n" + eventType + "\n cd4->" + cd4 + "\ncvid-->" + cvid + "\ncd5-->" + cvid);

            restService.logEvent(this.appName, deviceName, this.kAniviewAccountID, appVersionName,
                    this.userId, this.bPID, this.instanceId, eventType, cvid, cd4, cvid, duration, param_timezoneoffset);

            if (eventType == PVPPlayerTimePlayedEvent) {
                currentChannelId.isEmpty();
            }
        } catch (Exception e) {
            LogUtils.logDebug("PVPANALYTICS--", e.toString());
        }
    }

    /**
     * Clearing the playing item first makes the next setCurrentPlayingItem log a plays event
     * again, even when no timestamp exists.
     */
    public void logLastPlayDuration() {
        LogUtils.logDebug("ANALYTICS-TYPE", "LOGLASTPLAYDURATION");

        currentPlayingItem = null;

        if (lastDurationTimeStamp == null) return;

        try {

            // Whole elapsed seconds, truncated: 90,500 ms gives 90.
            long t = Calendar.getInstance().getTimeInMillis() - lastDurationTimeStamp.getTimeInMillis();
            t = t / 1000;

            Map<String, Object> data = new HashMap<>();
            data.put("cppt", t);

            this.logEvent(PVPPlayerTimePlayedEvent, data);

        } catch (Exception e) {
        }
    }

    /**
     * Sends the given duration and restarts the timer that logLastPlayDuration measures from.
     */
    public void logPlayDuration(int duration) {
        try {
            this.lastDurationTimeStamp = Calendar.getInstance();

            Map<String, Object> data = new HashMap<>();

            data.put("cppt", duration);

            this.logEvent(PVPPlayerTimePlayedEvent, data);

        } catch (Exception e) {
        }
    }

    /**
     * Unlike the setters, this sets the channel and the item together and leaves the playing item
     * alone. With no schedule item, the item becomes empty, so the channel is reported as the
     * video id.
     */
    public void logChannelSwitchEvent(PvpChannel channel, PvpChannelScheduleItem scheduleItem) {
        try {

            this.currentChannelId = channel.entry.id;

            if (scheduleItem != null) {
                this.currentVideoName = scheduleItem.entry.name;
                this.currentItemId = scheduleItem.entry.id;
            } else {
                this.currentItemId = "";
                this.currentVideoName = channel.name;
            }

            logEvent(PVPPlayerPlaysEvent, null);

        } catch (Exception e) {
        }
    }
}
