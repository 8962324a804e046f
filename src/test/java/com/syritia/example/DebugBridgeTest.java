/*
 * Launching ExampleHostActivity points the SDK's config POST at the local SdkServer and
 * initializes it, and the test waits until the debug bridge reports that config. It then changes a
 * served value and refreshes, switches to a GET override and checks that no further POST arrived,
 * and finally hooks an errors observer and a rule into the tag's performance trace to see an event
 * rejected. Every wait goes through Await.until, which runs the main looper for up to 20 s.
 */
package com.syritia.example;

import static org.junit.Assert.assertTrue;

import com.syritia.debugbridge.AdPlayerDebugBridge;
import com.syritia.debugbridge.performance.PerformanceTracing;
import com.syritia.debugbridge.performance.TagEvent;
import com.syritia.debugbridge.performance.TimeDiffSequenceRule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/** Job 25: the debug bridge's config overrides and refresh, and the tag's performance trace. */
@RunWith(RobolectricTestRunner.class)
public class DebugBridgeTest {
    @After
    public void stopServer() {
        // Stopped in @After, so a failed wait doesn't leave the server running for the next test.
        SdkServer.stop();
    }

    @Test
    public void overridesRefreshAndTraceAreObserved() throws Exception {
        SdkServer server = SdkServer.start();
        AdPlayerDebugBridge bridge = AdPlayerDebugBridge.INSTANCE;
        Robolectric.buildActivity(ExampleHostActivity.class).setup();
        // The crash URL appears only in the config this server serves, so seeing it shows the POST
        // override took effect.
        Await.until("the posted override's config", () -> bridge.getConfig().getValue().contains(SdkServer.BASE + "/crash"));

        // The config's string form shows the field as maxLogsToStore=77, which the wait looks for.
        server.config().put("maxLogsToStore", 77);
        bridge.refreshConfig();
        Await.until("the refreshed config", () -> bridge.getConfig().getValue().contains("maxLogsToStore=77"));

        // Counted before the GET override, so the later check sees only requests made after the
        // switch.
        int posts = server.configRequests().size();
        bridge.setOverrideConfigUrlGet(SdkServer.BASE + "/config/sdk");
        server.config().put("maxLogsToStore", 78);
        bridge.refreshConfig();
        Await.until("the config got by the GET override", () -> bridge.getConfig().getValue().contains("maxLogsToStore=78"));
        // An unchanged count means the refresh fetched by GET and sent no POST.
        assertTrue("no POST for a GET override", server.configRequests().size() == posts);

        // initializePublisher started the tag's trace: its events go through the rules
        List<String> errors = new CopyOnWriteArrayList<>();
        // The observer is a Kotlin function, so it must return Unit.INSTANCE.
        PerformanceTracing.INSTANCE.setErrorsObserver(error -> {
            errors.add(error);
            return Unit.INSTANCE;
        });
        // The rule watches ConfigReceived and is given 0 as its last argument; the test expects
        // the event below to break it.
        PerformanceTracing.INSTANCE.addTagRule(new TimeDiffSequenceRule(
                "config in time", JvmClassMappingKt.getKotlinClass(TagEvent.ConfigReceived.class), 0));
        // The event goes onto the tag's trace started when the activity initialized the publisher.
        PerformanceTracing.INSTANCE.traceTag(ExampleHostActivity.TAG_ID).event(new TagEvent.ConfigReceived());
        Await.until("the rule's error", () -> !errors.isEmpty());
        // The error must name the event, and its text is used as the failure message.
        assertTrue(errors.get(0), errors.get(0).contains("ConfigReceived"));
    }
}
