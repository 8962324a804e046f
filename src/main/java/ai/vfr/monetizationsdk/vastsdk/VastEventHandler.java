/*
 * Counts requests, fills and impressions per tag id, and periodically reports them as one JSON
 * batch. The on* methods bump counters in infoMap. A main-looper timer started by init then stamps
 * each record with the shared identity fields and a UTC timestamp, posts the batch through
 * AsyncReqSlimV2, and starts a fresh map. init must run before the first flush, because it creates
 * the formatter. Setter values take effect at the next flush.
 */
package ai.vfr.monetizationsdk.vastsdk;

import a.a.a.a.ResponseCallback;
import a.a.a.a.WebResponse;
import a.a.a.f.ServerUrls;

import ai.vfr.monetizationsdk.common.AsyncReqSlimV2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

public class VastEventHandler {

    private static final String TAG = "VastEventHandler";
    private String remoteEventUrl;
    private String sdkVersion;
    private String platform;
    private String publisher;
    private String userUid;
    private String sessionUid;
    private String channelName;
    private HashMap<String, String> tagIdNameTranslatorMap = new HashMap<>();
    private HashMap<String, EventInfo> infoMap = new HashMap<>();
    private SimpleDateFormat isoFormat;
    private float sendEventsDelaySecs = 20;


    /**
     * Creates the record lazily on a tag's first event. The name comes from the translator map at
     * that moment, so it is null if the tag was not registered yet.
     */
    private EventInfo getInfoObj(String tagAdId) {
        if (infoMap.get(tagAdId) == null) {
            infoMap.put(tagAdId, new EventInfo(tagAdId, tagIdNameTranslatorMap.get(tagAdId)));
        }
        return infoMap.get(tagAdId);
    }

    public VastEventHandler() {
        // The URL is computed once, at construction, from the base URL current at that time.
        remoteEventUrl = ServerUrls.getBaseUrl() + "/vast/events";
    }

    public void addTagToTranslatorMap(String tagId, String tagName) {
        // Null or blank ids and names are ignored; registering an existing id again overwrites its
        // name.
        if (tagId == null || tagId.trim().length() == 0 || tagName == null || tagName.trim().length() == 0) {
            return;
        }
        tagIdNameTranslatorMap.put(tagId, tagName);
    }


    /**
     * Every flush posts a batch, even an empty list when no events arrived. The response is
     * ignored, so counts from a failed post are not resent.
     */
    private void sendEventsInterval() {
        Gson gson = new Gson();

        //build event

        LinkedList<EventInfo> infoList = new LinkedList<>();
        for (Map.Entry<String, EventInfo> entry : infoMap.entrySet()) {


            EventInfo info = entry.getValue();
            info.sdk_version = sdkVersion;
            info.platform = platform;
            info.publisher = publisher;
            info.user_uid = userUid;
            info.session_uid = sessionUid;
            info.channel = channelName;
            // Each record is formatted separately, so timestamps within one batch can differ by a
            // few milliseconds.
            info.created_at = isoFormat.format(new Date());
            infoList.add(info);

        }
        // Replacing the map resets all counters. Events after this line start new records with
        // fresh zero counts.
        infoMap = new HashMap<>();

        EventsJson eventsJson = new EventsJson(infoList);


        AsyncReqSlimV2.getInstance().SendWebRequest(remoteEventUrl, gson.toJson(eventsJson), new ResponseCallback() {
            @Override
            public void onResult(WebResponse webResponse) {

            }
        });
    }

    public void init() {
        // The 'Z' is a literal, which is correct only because the zone is set to UTC on the next
        // line.
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        //start event sending routine every sendEventsDelaySecs seconds

        final Handler timerHandler = new Handler(Looper.getMainLooper());
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                sendEventsInterval();
                // The delay is re-read on every run, so setSendEventsDelaySecs after init changes
                // later intervals. Example: 2.5 seconds becomes 2500 ms.
                timerHandler.postDelayed(this, (long) (sendEventsDelaySecs * 1000));
            }
        };
        // The first flush waits one full interval, 20 seconds unless the delay was changed before
        // init.
        timerHandler.postDelayed(timerRunnable, (long) (sendEventsDelaySecs * 1000));

    }

    public void onRequest(String tagId) {
        EventInfo eventInfo = getInfoObj(tagId);

        eventInfo.reqs++;
    }

    public void onFill(String tagId) {
        EventInfo eventInfo = getInfoObj(tagId);
        eventInfo.fills++;
    }

    public void onImp(String tagId) {
        EventInfo eventInfo = getInfoObj(tagId);
        eventInfo.imps++;
    }

    public void setSdkVersion(String vastSdkVersion) {
        this.sdkVersion = vastSdkVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public void setSessionUid(String sessionUid) {
        this.sessionUid = sessionUid;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setSendEventsDelaySecs(float sendEventsDelaySecs) {
        this.sendEventsDelaySecs = sendEventsDelaySecs;
    }
}
