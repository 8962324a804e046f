package com.syritia.example;

import android.app.Activity;
import android.os.Bundle;

import com.syritia.adplayer.AdPlayer;
import com.syritia.adplayer.tags.AdPlayerPublisherConfiguration;
import com.syritia.adplayer.tags.AdPlayerTagConfiguration;
import com.syritia.debugbridge.AdPlayerDebugBridge;

/** A host app's part: it initializes the ad-player SDK, then its publisher and tag. */
public class ExampleHostActivity extends Activity {
    /** The SDK stand-in server (stubs/server/sdkserver), in place of the SDK's own config host. */
    public static final String CONFIG_URL = "http://127.0.0.1:8093/config/sdk";
    public static final String PUBLISHER_ID = "demo-publisher";
    public static final String TAG_ID = "demo-tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdPlayerDebugBridge.INSTANCE.setOverrideConfigUrlPost(CONFIG_URL);
        AdPlayer.initialize(getApplicationContext());
        AdPlayer.initializePublisher(
                new AdPlayerPublisherConfiguration(PUBLISHER_ID, new AdPlayerTagConfiguration(TAG_ID, null)));
    }
}
