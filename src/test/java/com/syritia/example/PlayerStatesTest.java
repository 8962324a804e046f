/*
 * Runs one tag's player through ad, between-ads and detached states by sending page events through
 * its JS bridge. The host is set up only to create its tag. The host's placement is then removed,
 * and the player moves to a placement built from an attribute set in a separate plain activity. A
 * skipped ad is checked through the between-ads state's previous state. Removing and re-adding
 * that placement shows that events are dropped while the player is detached, and that the state
 * before detaching comes back afterwards.
 */
package com.syritia.example;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.syritia.adplayer.placements.AdPlayerPlacementView;
import com.syritia.adplayer.player.PlayerState;
import com.syritia.adplayer.player.web.PlayerJsBridge;
import com.syritia.adplayer.tags.PlayerTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;

/**
 * The player's states follow its page's events: an outstream ad skipped waits for the next ad; a
 * player no placement shows is detached, its page's events ignored, and back in a placement it is
 * where it was. The placement here comes from a layout's attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatesTest {
    @After
    public void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void playerStatesFollowThePage() throws Exception {
        SdkServer.start();
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Await.until("the host's tag", () -> host.tag != null);
        PlayerTag tag = (PlayerTag) host.tag;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        // The placement gets the host's tag id only through the player_tag attribute, as a layout
        // file would give it.
        AdPlayerPlacementView placement = new AdPlayerPlacementView(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.evdevia.bamboomobileui.R.attr.player_tag, ExampleHostActivity.TAG_ID).build());
        ((ViewGroup) host.placement.getParent()).removeView(host.placement);
        activity.setContentView(placement);
        // The identity check (==) proves the player moved into this placement rather than into any
        // other.
        Await.until("the player in the layout's placement", () -> tag.getAttachedToPlacement().getValue() == placement);
        PlayerJsBridge player = (PlayerJsBridge) PlayerPage.of(placement).getJavascriptInterface(PlayerJsBridge.NAME);

        player.onEvent("Play", null);
        Await.until("a js ad", () -> tag.getInternalPlayerState().getValue() instanceof PlayerState.Playing.Ad.Js);
        player.onEvent("Skip", null);
        Await.until("between ads", () -> tag.getInternalPlayerState().getValue() instanceof PlayerState.InBetweenAds);
        // The between-ads state keeps the skipped ad state as its previous state, and that state
        // records the skip.
        assertTrue(((PlayerState.Playing.Ad) tag.getInternalPlayerState().getValue().getPrevState()).getWasSkipped());

        ((ViewGroup) placement.getParent()).removeView(placement);
        Await.until("detached", () -> tag.getInternalPlayerState().getValue() instanceof PlayerState.Detached);
        player.onEvent("Play", null);
        // A state that must stay unchanged cannot be awaited, so the main looper is run until
        // idle, to let any task posted by the Play event run before the assert.
        ShadowLooper.idleMainLooper();
        assertTrue(tag.getInternalPlayerState().getValue() instanceof PlayerState.Detached);

        activity.setContentView(placement);
        // Back in a placement, the player returns to the state it had before detaching, not to a
        // fresh one.
        Await.until("back between ads", () -> tag.getInternalPlayerState().getValue() instanceof PlayerState.InBetweenAds);
        assertSame(placement, tag.getAttachedToPlacement().getValue());
    }
}
