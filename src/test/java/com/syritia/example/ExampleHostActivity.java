package com.syritia.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.syritia.adplayer.AdPlayer;
import com.syritia.adplayer.AdPlayerError;
import com.syritia.adplayer.placements.AdPlayerPlacementView;
import com.syritia.adplayer.tags.AdPlayerPublisherConfiguration;
import com.syritia.adplayer.tags.AdPlayerTag;
import com.syritia.adplayer.tags.AdPlayerTagConfiguration;
import com.syritia.adplayer.tags.AdPlayerTagInitCallback;
import com.syritia.debugbridge.AdPlayerDebugBridge;

/**
 * A host app's part: it initializes the ad-player SDK, then its publisher and tag, shows the tag's
 * player in a placement and follows the player's state and events.
 */
public class ExampleHostActivity extends Activity {
    /** The SDK stand-in server (stubs/server/sdkserver), in place of the SDK's own config host. */
    public static final String CONFIG_URL = "http://127.0.0.1:8093/config/sdk";
    public static final String PUBLISHER_ID = "demo-publisher";
    public static final String TAG_ID = "demo-tag";

    AdPlayerPlacementView placement;
    AdPlayerTag tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdPlayerDebugBridge.INSTANCE.setOverrideConfigUrlPost(CONFIG_URL);
        AdPlayer.initialize(getApplicationContext());
        AdPlayer.initializePublisher(
                new AdPlayerPublisherConfiguration(PUBLISHER_ID, new AdPlayerTagConfiguration(TAG_ID, null)));

        // in a layout: <com.syritia.adplayer.placements.AdPlayerPlacementView app:player_tag="demo-tag" .../>
        placement = new AdPlayerPlacementView(this);
        placement.setTagId(TAG_ID);
        setContentView(placement);

        AdPlayer.getTagWhenReady(TAG_ID, new AdPlayerTagInitCallback() {
            @Override
            public void onTagReady(AdPlayerTag readyTag) {
                tag = readyTag;
                tag.setPlayingStateListener(state -> Log.i("ExampleHost", "player: " + state));
                tag.setEventsListener(event -> Log.i("ExampleHost", "event: " + event));
            }

            @Override
            public void onError(AdPlayerError error, String tagId) {
                Log.w("ExampleHost", tagId + " failed: " + error);
            }
        });
    }
}
