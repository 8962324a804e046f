/*
 * Launching ExampleHostActivity makes the SDK post for its config to the local SdkServer. The test
 * waits until the stored config carries the server's analytics URL, then checks the recorded
 * request body against the package name and the bridge's installation id, and checks that a
 * session id and a crash handler exist.
 */
package com.syritia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.fasterxml.jackson.databind.JsonNode;
import com.syritia.adplayer.analytics.crashreporitng.CrashesHandlerImplKt;
import com.syritia.adplayer.config.StoredSdkConfigProviderObject;
import com.syritia.adplayer.storage.PersistentStorageFactoryObject;
import com.syritia.debugbridge.AdPlayerDebugBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/** Job 20: the host initializes the SDK; it fetches its config, stores it and starts a session. */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {
    @After
    public void stopServer() {
        // Stopped in @After even when the wait times out.
        SdkServer.stop();
    }

    @Test
    public void initializeFetchesAndStoresTheConfigAndStartsASession() throws Exception {
        SdkServer server = SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();

        // setup() runs onCreate, which sets the POST override and initializes the SDK.
        Robolectric.buildActivity(ExampleHostActivity.class).setup();

        // Only the config this server serves has this analytics URL, so a match shows it was
        // fetched and stored.
        Await.until("the served config stored", () -> (SdkServer.BASE + "/analytics").equals(
                StoredSdkConfigProviderObject.INSTANCE.getStoredConfig(PersistentStorageFactoryObject.INSTANCE, app).getAnalyticsUrl()));
        // The first request the server recorded holds the body of the initial config POST.
        JsonNode request = server.configRequests().get(0);
        assertEquals(app.getPackageName(), request.get("bundleId").asText());
        String installationId = AdPlayerDebugBridge.INSTANCE.getInstallationId().getValue();
        // The installation id sent matches the one the bridge exposes.
        assertEquals(installationId, request.get("installationId").asText());
        // A session id other than "undefined" shows a session has started.
        assertNotEquals("undefined", AdPlayerDebugBridge.INSTANCE.getSessionId().getValue());
        assertNotNull("crash handler", CrashesHandlerImplKt.getCrashesHandler());
    }
}
