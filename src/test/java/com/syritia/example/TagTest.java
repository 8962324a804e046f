/*
 * Checks that the host's tag, created from the test server's answer, has the expected id,
 * publisher and parsed config. The public tag is cast to PlayerTag to reach the PlayerConfig. The
 * expected values are those the server serves.
 */
package com.syritia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syritia.adplayer.tags.PlayerTag;
import com.syritia.adplayer.web.config.PlayerConfig;
import com.syritia.adplayer.web.config.Position;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/** Job 21: the host's publisher tag comes from the ad server, its config as the tag reads it. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
    @After
    public void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void hostsTagComesFromTheAdServer() throws Exception {
        SdkServer.start();
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Await.until("the host's tag", () -> host.tag != null);
        assertEquals(ExampleHostActivity.TAG_ID, host.tag.getId());
        assertEquals(ExampleHostActivity.PUBLISHER_ID, host.tag.getPublisherId());

        // floating, sticky and the playlist plugin of the served config
        PlayerConfig config = ((PlayerTag) host.tag).getPlayerConfig();
        // Float values are compared within 0.001, since parsing need not give the exact literal.
        assertEquals(0.4f, config.getObjFloating().getSize(), 0.001f);
        assertEquals(Position.BOTTOM_RIGHT, config.getObjFloating().getPosition());
        assertTrue(config.getObjFloating().getCloseBtn());
        assertEquals(8, config.getObjFloating().getMarginRight());
        // Sticky position is compared as the raw string "Bottom", while floating and close-style
        // positions are Position enum values.
        assertEquals("Bottom", config.getObjSticky().getPosition());
        assertEquals(0.3f, config.getObjSticky().getSize(), 0.001f);
        // The playlist URL is built on the test server's base plus the content's cms id, which
        // matches getCmsId below.
        assertEquals(SdkServer.BASE + "/playlist/cms-demo-tag", config.getObjPlaylist().getUrl());
        assertTrue(config.getObjPlaylist().getShowEntryTitles());
        assertEquals("cms-demo-tag", config.getObjContent().getCmsId());
        assertEquals(Position.TOP_LEFT, config.getObjCloseStyle().getPosition());
    }
}
