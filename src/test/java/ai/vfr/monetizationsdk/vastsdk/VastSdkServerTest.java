/*
 * Robolectric tests that drive the SDK against a PvpServer started in each test. The main looper
 * runs posted tasks only when idled, so every wait loop both sleeps in real time and idles it.
 * Each loop stops once a callback or the server data shows a result, or when its rounds run out.
 */
package ai.vfr.monetizationsdk.vastsdk;

import a.a.a.f.SdkSettings;

import ai.vfr.monetizationsdk.common.AsyncReqSlimV2;
import ai.vfr.monetizationsdk.vastconf.VastConfCallback;
import ai.vfr.monetizationsdk.vastconf.VastConfJson;
import ai.vfr.monetizationsdk.vastconf.VastConfManager;
import ai.vfr.monetizationsdk.videocontroller.SdkMonView;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import pvpserver.PvpServer;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VastSdkServerTest {

    @After
    public void stopServer() {
        // Runs after each test, failed ones included.
        PvpServer.stop();
    }

    /** The SDK's config and event batches go to the host the manifest names (the stand-in). */
    @Test
    public void configAndEventsReachTheConfiguredHost() throws Exception {
        PvpServer server = PvpServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String apiKey = SdkSettings.getApiKey(context);

        AtomicReference<VastConfJson> conf = new AtomicReference<>();
        VastConfManager.LoadConfRequest(SdkSettings.getPlatform(context, apiKey), "pub", "ch", "", context.getPackageName(), "128",
                new VastConfCallback() {
                    public void onVastConfLoaded(VastConfJson model, Response<VastConfJson> response) {
                        conf.set(model);
                    }

                    public void onVastConfFailed(Throwable t) {
                    }
                });
        // At most 100 rounds of 50 ms, about 5 s of real time.
        for (int i = 0; i < 100 && conf.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(conf.get());
        // The conf the server returns is inactive.
        assertFalse(conf.get().is_active);

        AsyncReqSlimV2.getInstance().init(apiKey, 10, 3);
        VastEventHandler events = new VastEventHandler();
        events.setPublisher("pub");
        events.init();
        events.onRequest("tag1");
        // Moves the looper's clock 21 s ahead, so tasks posted with delays up to that run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Each of up to 100 rounds sleeps 50 ms and advances the looper 500 ms.
        for (int i = 0; i < 100 && server.data().withArray("vastEvents").size() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The single onRequest should arrive as the first event, for tag1, with reqs 1.
        assertEquals("tag1", server.data().withArray("vastEvents").get(0).path("tag_id").asText());
        assertEquals(1, server.data().withArray("vastEvents").get(0).path("reqs").asInt());
    }

    /** A host's view gets the configured tag's ad; media that will not play goes to the VAST's error URL (405). */
    @Test
    public void anAdThatFailsToPlayReportsItsError() throws Exception {
        PvpServer server = PvpServer.start();
        ((ObjectNode) server.data().withArray("vastPublishers").get(0).withArray("tags").get(0)).put("duration", 0);
        Activity host = Robolectric.setupActivity(Activity.class);
        SdkMonView view = new SdkMonView(host);
        host.setContentView(view);
        VastManager sdk = VastManager.getInstance(view, host);
        // Calls to the SDK's listener start its play cycle.
        sdk.registerListener(sdk::initPlayCycle);
        sdk.init("demo-pub", "demo-channel");

        ArrayNode tracked = JsonNodeFactory.instance.arrayNode();
        // Up to 300 rounds of 20 ms sleep and 100 ms of looper time.
        for (int i = 0; i < 300 && tracked.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Deep-copied under the server's monitor, so the loop tests a snapshot that later
            // writes cannot change.
            synchronized (server) {
                tracked = server.data().withArray("vastTracking").deepCopy();
            }
        }
        // Exactly one tracking call is expected: an error with code 405, with the player view
        // hidden afterwards.
        assertEquals(1, tracked.size());
        assertEquals("error", tracked.get(0).path("event").asText());
        assertEquals("405", tracked.get(0).path("code").asText());
        assertEquals(View.GONE, view.getCurrentPlayerView().getVisibility());
    }
}
