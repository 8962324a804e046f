/*
 * Drives one tag's player through every display mode by moving its placement in and out of view,
 * then through fullscreen and back. The host's content is rebuilt as a scroll view holding the
 * host's placement, a second placement for split-tag, and a tall spacer. Each scroll is followed
 * by a layout report, and a wait on the tag's display mode. The split view's title is driven
 * through the split placement's JS bridge. The fullscreen activity is built from the intent the
 * tag started, because Robolectric only records started activities. The server is stopped after
 * each test, even when an assert fails.
 */
package com.syritia.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syritia.adplayer.AdPlayer;
import com.syritia.adplayer.R;
import com.syritia.adplayer.placements.AdPlayerPlacementView;
import com.syritia.adplayer.player.web.PlayerJsBridge;
import com.syritia.adplayer.tags.AdPlayerDisplayMode;
import com.syritia.adplayer.tags.AdPlayerPublisherConfiguration;
import com.syritia.adplayer.tags.AdPlayerTag;
import com.syritia.adplayer.tags.AdPlayerTagConfiguration;
import com.syritia.adplayer.ui.AdPlayerFullscreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServer;

/**
 * Job 22's other placements: the player floats while its placement, once seen, is scrolled away
 * and comes back with it (a tag floating at the bottom goes split, the playlist's view beside it);
 * enterFullScreen opens the fullscreen activity, which takes the player until exitFullScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementsTest {
    @After
    public void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void playerFloatsAndGoesFullscreen() throws Exception {
        // Only split-tag's served config gets the Bottom floating position, so the split view is
        // expected from that tag's float.
        SdkServer.start().tag("split-tag").with("floating").put("position", "Bottom");
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().visible().get();
        // The host sets its tag asynchronously, so it is read only once it is non-null.
        Await.until("the host's tag", () -> host.tag != null);
        AdPlayerTag tag = host.tag;

        // the host's placement at the top of a long page
        ((ViewGroup) host.placement.getParent()).removeView(host.placement);
        LinearLayout page = new LinearLayout(host);
        page.setOrientation(LinearLayout.VERTICAL);
        // The placement was removed from its parent first because addView throws
        // IllegalStateException for a view that still has one; -1 and -2 are MATCH_PARENT width
        // and WRAP_CONTENT height.
        page.addView(host.placement, new LinearLayout.LayoutParams(-1, -2));
        // a second tag of the host's publisher, its placement below the first
        AdPlayer.initializePublisher(new AdPlayerPublisherConfiguration(
                ExampleHostActivity.PUBLISHER_ID, new AdPlayerTagConfiguration("split-tag", null)));
        AdPlayerPlacementView splitPlacement = new AdPlayerPlacementView(host);
        splitPlacement.setTagId("split-tag");
        page.addView(splitPlacement, new LinearLayout.LayoutParams(-1, -2));
        // The 5000-pixel spacer makes the page tall enough for the scroll to 3000 below to move
        // the placements off screen.
        page.addView(new View(host), new LinearLayout.LayoutParams(-1, 5000));
        ScrollView scroll = new ScrollView(host);
        scroll.addView(page);
        host.setContentView(scroll);
        Await.until("in read", () -> tag.getDisplayMode() == AdPlayerDisplayMode.INREAD);
        // PlayerPage.of waits until the split placement holds a WebView; its bridge lets the test
        // send the page's events.
        PlayerJsBridge splitPlayer = (PlayerJsBridge) PlayerPage.of(splitPlacement).getJavascriptInterface(PlayerJsBridge.NAME);

        scroll.scrollTo(0, 3000);
        // The layout is reported after each scroll, so the SDK looks at the placements' positions
        // again.
        AdPlayer.reportLayoutChange();
        Await.until("floating", () -> tag.getDisplayMode() == AdPlayerDisplayMode.FLOATING);
        // The item id cms-split-tag-2 is expected to be the served playlist's item titled "Video
        // 2", which the split view must show.
        splitPlayer.onEvent("ContentPlaying", "{\"id\":\"cms-split-tag-2\"}");
        Await.until("the split view with the playing item", () -> {
            View split = host.findViewById(R.id.ad_player_split_view_id);
            return split != null && "Video 2".equals(((TextView) split.findViewById(R.id.split_view_title)).getText().toString());
        });
        scroll.scrollTo(0, 0);
        AdPlayer.reportLayoutChange();
        Await.until("in read again", () -> tag.getDisplayMode() == AdPlayerDisplayMode.INREAD);

        tag.enterFullScreen();
        // Robolectric records the intent from startActivity instead of launching the activity, so
        // the test checks it and builds the activity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdPlayerFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AdPlayerFullscreenActivity> fullscreen =
                Robolectric.buildActivity(AdPlayerFullscreenActivity.class, intent).setup().visible();
        Await.until("fullscreen", () -> tag.getDisplayMode() == AdPlayerDisplayMode.FULLSCREEN);
        tag.exitFullScreen();
        // exitFullScreen only finishes the activity; the test then drives its teardown, and the
        // tag returns to in-read only after that.
        Await.until("the fullscreen activity finishing", () -> fullscreen.get().isFinishing());
        fullscreen.pause().stop().destroy();
        Await.until("in read after fullscreen", () -> tag.getDisplayMode() == AdPlayerDisplayMode.INREAD);
    }
}
