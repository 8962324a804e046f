package com.syritia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.syritia.debugbridge.AdPlayerDebugBridge;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;

/** Job 24: analytics batches and crash reports are stored, then uploaded to the configured URLs. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    @After
    public void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void theFirstSessionsBatchAndACrashReachTheServer() throws Exception {
        SdkServer server = SdkServer.start();
        // Android starts the manifest's providers with the app, Robolectric only on use: androidx.startup's
        // runs ProcessLifecycleOwner, which tells the SDK the app came back to the foreground
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evdevia.bamboomobileui.androidx-startup");
        ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        Await.until("the config", () -> AdPlayerDebugBridge.INSTANCE.getConfig().getValue().contains(SdkServer.BASE));

        // an exception thrown on an SDK thread (the debug bridge's crash)
        Thread thread = new Thread(() -> AdPlayerDebugBridge.INSTANCE.crash(new IllegalStateException("example crash")));
        thread.start();
        thread.join();

        // the app is left and opened again, twice: each return starts a session, which closes the last one's batch
        // (the first session's batch began before the config came, with no URL of its own)
        for (int i = 0; i < 2; i++) {
            host.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
            ShadowLooper.idleMainLooper();
        }

        Await.until("the crash report", () -> !server.crashReports().isEmpty());
        JsonNode crash = server.crashReports().get(0);
        assertEquals(1, crash.get("count").asInt());
        assertTrue(crash.get("stack").asText().contains("example crash"));

        // the first session's batch is the one with the SDK's initCompleted
        Await.until("the first session's batch", () -> firstSessionsBatch(server) != null);
        JsonNode batch = firstSessionsBatch(server);
        assertEquals(AdPlayerDebugBridge.INSTANCE.getInstallationId().getValue(), batch.get("installationId").asText());
        assertEquals("sessionStart", batch.get("events").get(0).get("event").asText());
    }

    private static JsonNode firstSessionsBatch(SdkServer server) {
        return server.analyticsBatches().stream()
                .filter(b -> b.get("events").findValuesAsText("event").contains("initCompleted")).findFirst().orElse(null);
    }
}
