package com.syritia.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syritia.adplayer.AdPlayer;
import com.syritia.adplayer.tags.AdPlayerDisplayMode;
import com.syritia.adplayer.tags.AdPlayerTag;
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
 * and comes back with it; enterFullScreen opens the fullscreen activity, which takes the player
 * until exitFullScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementsTest {
    @After
    public void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void playerFloatsAndGoesFullscreen() throws Exception {
        SdkServer.start();
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().visible().get();
        Await.until("the host's tag", () -> host.tag != null);
        AdPlayerTag tag = host.tag;

        // the host's placement at the top of a long page
        ((ViewGroup) host.placement.getParent()).removeView(host.placement);
        LinearLayout page = new LinearLayout(host);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(host.placement, new LinearLayout.LayoutParams(-1, -2));
        page.addView(new View(host), new LinearLayout.LayoutParams(-1, 5000));
        ScrollView scroll = new ScrollView(host);
        scroll.addView(page);
        host.setContentView(scroll);
        Await.until("in read", () -> tag.getDisplayMode() == AdPlayerDisplayMode.INREAD);

        scroll.scrollTo(0, 3000);
        AdPlayer.reportLayoutChange();
        Await.until("floating", () -> tag.getDisplayMode() == AdPlayerDisplayMode.FLOATING);
        scroll.scrollTo(0, 0);
        AdPlayer.reportLayoutChange();
        Await.until("in read again", () -> tag.getDisplayMode() == AdPlayerDisplayMode.INREAD);

        tag.enterFullScreen();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdPlayerFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AdPlayerFullscreenActivity> fullscreen =
                Robolectric.buildActivity(AdPlayerFullscreenActivity.class, intent).setup().visible();
        Await.until("fullscreen", () -> tag.getDisplayMode() == AdPlayerDisplayMode.FULLSCREEN);
        tag.exitFullScreen();
        Await.until("the fullscreen activity finishing", () -> fullscreen.get().isFinishing());
        fullscreen.pause().stop().destroy();
        Await.until("in read after fullscreen", () -> tag.getDisplayMode() == AdPlayerDisplayMode.INREAD);
    }
}
