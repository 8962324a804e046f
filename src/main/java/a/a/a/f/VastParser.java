package a.a.a.f;

import a.a.a.h.VastVideoPlayer;

import ai.vfr.monetizationsdk.common.AsyncReqSlimV2;
import ai.vfr.monetizationsdk.vastconf.TagJson;
import ai.vfr.monetizationsdk.vastconf.VastConfJson;
import ai.vfr.monetizationsdk.vastsdk.VastEventHandler;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's VAST parser. init(...) sets up the per-tag event counters (VastEventHandler), which post
 * their batches to the SDK's server. On each play cycle of its players (playCycle) it requests the VAST of
 * the configured tags, counting each request and each answer that holds an ad (a fill), and hands
 * the filled VASTs to its players (players), which tell it each impression (countImpression(tagId)). paused pauses it
 * (app long in the background, config turned inactive). The inventory arguments address the ad
 * server's inventory, which this build does not use.
 */
public class VastParser {
    public boolean paused;
    public Context hostContext;
    public a.a.a.a.AdIdGetter adIdGetter = new a.a.a.a.AdIdGetter();
    public SdkSettings sdkSettings = new SdkSettings();
    public final List<VastVideoPlayer> players = new ArrayList<>();

    private VastConfJson conf;
    private String adId;
    private VastEventHandler events;
    private boolean asked;

    public VastParser(Context context) {
        hostContext = context;
        adIdGetter.setContext(context);
        sdkSettings.context = context;
    }

    /**
     * Runs off the main thread; an ad id that has not been found yet is looked up again.
     */
    public void init(VastConfJson conf, String inventoryUrl, String inventoryChannelId, String inventoryPublisherId,
                  String sdkVersion, String userUid, String sessionUid, String publisher, String adId) {
        this.conf = conf;
        this.adId = adId == null || adId.isEmpty() ? adIdGetter.getAdId() : adId;
        VastEventHandler handler = new VastEventHandler();
        handler.setSdkVersion(sdkVersion);
        handler.setPlatform(conf.platform);
        handler.setPublisher(publisher);
        handler.setUserUid(userUid);
        handler.setSessionUid(sessionUid);
        handler.setChannelName(inventoryChannelId);
        if (conf.send_events_delay_secs > 0) {
            handler.setSendEventsDelaySecs(conf.send_events_delay_secs);
        }
        if (conf.tags_conf != null) {
            for (TagJson tag : conf.tags_conf) {
                handler.addTagToTranslatorMap(tag.tag_id, tag.tag_name);
            }
        }
        handler.init();
        boolean cycle;
        synchronized (this) {
            events = handler;
            cycle = asked;
        }
        if (cycle) {
            playCycle();
        }
    }

    /**
     * One play cycle: requests the VAST of the first max_vasts_to_load tags (all when 0). A cycle
     * asked for before init(...) has set up the counters runs once it has.
     */
    public synchronized void playCycle() {
        asked = events == null;
        if (paused || events == null || conf.tags_conf == null) {
            return;
        }
        int max = conf.max_vasts_to_load > 0 ? Math.min(conf.max_vasts_to_load, conf.tags_conf.size()) : conf.tags_conf.size();
        for (TagJson tag : conf.tags_conf.subList(0, max)) {
            if (tag.vast_url == null) {
                continue;
            }
            events.onRequest(tag.tag_id);
            String url = tag.vast_url.replace("[IFA]", adId)
                    .replace("[APP_BUNDLE]", sdkSettings.context.getPackageName())
                    .replace("[CACHEBUSTER]", String.valueOf(System.currentTimeMillis()));
            AsyncReqSlimV2.getInstance().SendWebRequest(url, null, response -> {
                if (response.successful && response.body.contains("<Ad")) {
                    events.onFill(tag.tag_id);
                    for (VastVideoPlayer player : players) {
                        player.onVastFilled(tag.tag_id, response.body);
                    }
                }
            });
        }
    }

    /** Counts an impression of the tag's ad (a player started it). */
    public void countImpression(String tagId) {
        if (events != null) {
            events.onImp(tagId);
        }
    }
}
