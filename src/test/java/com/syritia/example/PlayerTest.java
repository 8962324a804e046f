/*
 * Checks both directions between a tag and its player page. The page HTML is loaded with the
 * bridge in it. The tag's pause() reaches the page as a javascript: URL load, which the shadow
 * WebView records. Events the test sends through PlayerJsBridge become the tag's playing state and
 * listener events.
 */
package com.syritia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syritia.adplayer.player.web.PlayerJsBridge;
import com.syritia.adplayer.tags.AdPlayerEvent;
import com.syritia.adplayer.tags.AdPlayerPlayingState;
import com.syritia.adplayer.tags.AdPlayerTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

/**
 * Job 22: the host's placement shows its tag's player; the tag's pause reaches the player page, and
 * the page's events make the tag's playing state and events.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @After
    public void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void placementShowsThePlayerThatThePageDrives() throws Exception {
        SdkServer.start();
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().visible().get();
        Await.until("the host's tag", () -> host.tag != null);
        AdPlayerTag tag = host.tag;
        ShadowWebView page = PlayerPage.of(host.placement);
        // The page is loaded with loadDataWithBaseURL, and the shadow keeps the data of the last
        // such call.
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("window.playerBridge"));

        tag.pause();
        // Calls into the page arrive as javascript: URLs, so the last loaded URL shows the call.
        Await.until("pause() on the page", () -> "javascript:window.adPlayer.pause();".equals(page.getLastLoadedUrl()));

        // A concurrent list, so adds from the listener's thread and the test's reads do not
        // conflict.
        List<AdPlayerEvent> events = new CopyOnWriteArrayList<>();
        tag.setEventsListener(events::add);
        PlayerJsBridge player = (PlayerJsBridge) page.getJavascriptInterface(PlayerJsBridge.NAME);
        player.onEvent("AdPlaying", null);
        Await.until("playing an ad", () -> tag.getPlayingState().getValue() instanceof AdPlayerPlayingState.Playing);
        assertTrue(tag.getPlayingState().getValue().isAd());
        player.onEvent("AdPaused", null);
        Await.until("paused", () -> tag.getPlayingState().getValue() instanceof AdPlayerPlayingState.NotPlaying);
        // Only the newest event is checked; earlier ones, such as one for AdPlaying, may also be
        // in the list.
        assertEquals(AdPlayerEvent.AdPaused.class, events.get(events.size() - 1).getClass());
    }
}
