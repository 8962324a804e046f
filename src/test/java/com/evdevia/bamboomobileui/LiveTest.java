package com.evdevia.bamboomobileui;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evdevia.bamboomobileui.services.PlaybackService;
import com.evdevia.bamboomobileui.util.radio.PlayingRadioFactory;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.activity.BambooPlayPageActivity;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.evdevia.bambooplayer.BambooPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live channels (job 5) and the guide (job 6), from the app's start against the stand-in server.
 * Channel 1 (Bamboo One) and 3 (Bamboo Radio) are free; 2 (Bamboo Sports) is in a package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class LiveTest {

    static final String LIVE = "http://127.0.0.1:8089/api/entry/";

    final AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        PvpServer.start();
    }

    @After
    public void stopServer() {
        PvpServer.stop();
    }

    static String playing(BambooPlayPageActivity page) {
        Player player = ((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer();
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Opens a channel's card on the Live page (the drawer's second item). */
    BambooPlayPageActivity openChannel(BambooGalleryActivity gallery, String name) {
        ((ListView) gallery.findViewById(R.id.main_activity_drawer_listview)).performItemClick(null, 1, 1);
        app.settle();
        View vod = null;
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) if (f instanceof BambooVodFragment) vod = f.getView();
        View card = GalleryTest.find(vod, name);
        while (card.getId() != R.id.wrapper_inner_content) card = (View) card.getParent();
        card.performClick();
        app.settle();
        return gallery.getPlayPageActivityFragment();
    }

    void key(BambooGalleryActivity gallery, int code) {
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        app.settle();
    }

    @Test
    public void aLiveChannelPlaysWithItsScheduleAndTheGuideSwitchesChannel() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        BambooPlayPageActivity page = openChannel(gallery, "Bamboo One");
        assertEquals(LIVE + "1_live0001/flavors/playlist.m3u8", playing(page));
        View epg = page.getView().findViewById(R.id.epg_container);
        List<String> guide = GalleryTest.texts(epg);
        assertTrue(guide.toString(), guide.containsAll(List.of("Bamboo One", "Bamboo Sports", "Bamboo Radio")));
        assertTrue(guide.toString(), guide.stream().anyMatch(t -> List.of("Big River", "Laugh Lines", "Harbor Town S1E1", "Harbor Town S1E2", "Night Drive").contains(t)));

        View radio = GalleryTest.find(epg, "Bamboo Radio");
        while (!radio.hasOnClickListeners()) radio = (View) radio.getParent();
        radio.performClick();
        app.settle();
        assertEquals(LIVE + "1_live0003/flavors/playlist.m3u8", playing(page));
    }

    @Test
    public void theTvGuideMenuItemOpensThePlayPageOnTheGuide() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        ((ListView) gallery.findViewById(R.id.main_activity_drawer_listview)).performItemClick(null, 2, 2);
        app.settle();
        BambooPlayPageActivity page = gallery.getPlayPageActivityFragment();
        assertEquals(LIVE + "1_live0001/flavors/playlist.m3u8", playing(page));
        List<String> guide = GalleryTest.texts(page.getView().findViewById(R.id.epg_container));
        assertTrue(guide.toString(), guide.containsAll(List.of("Bamboo One", "Bamboo Sports", "Bamboo Radio")));
    }

    /** On TV the remote zaps: three digits pick a channel at once. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void theRemoteZapsByDigits() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        BambooPlayPageActivity page = openChannel(gallery, "Bamboo One");
        assertEquals(LIVE + "1_live0001/flavors/playlist.m3u8", playing(page));
        key(gallery, KeyEvent.KEYCODE_0);
        key(gallery, KeyEvent.KEYCODE_0);
        key(gallery, KeyEvent.KEYCODE_3);
        assertEquals(LIVE + "1_live0003/flavors/playlist.m3u8", playing(page));
    }

    /** Down zaps to the next channel in the guide; a package channel stays locked on a TV without purchases. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void theNextChannelInAPackageStaysLocked() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        BambooPlayPageActivity page = openChannel(gallery, "Bamboo One");
        key(gallery, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(LIVE + "1_live0001/flavors/playlist.m3u8", playing(page));
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(locked != null && locked.isShowing());
    }

    /** The bottom nav's audio item plays the radio in the background, with its media notification. */
    @Test
    public void theRadioPlaysInTheBackgroundWithItsNotification() throws Exception {
        ObjectNode radio = ((ArrayNode) PvpServer.start().data().get("config").get("mobile").get("bottomNavMenu")).get(1).deepCopy();
        ((ArrayNode) PvpServer.start().data().get("config").get("mobile").get("bottomNavMenu")).set(1,
                radio.put("type", "audio").put("label", "Radio").put("value", LIVE + "1_live0003/flavors/playlist.m3u8"));
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        gallery.findViewById(R.id.bottom_nav_menu_2).performClick();
        app.settle();
        assertTrue(PlayingRadioFactory.getInstance().isRadioPlaying());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), service.getComponent().getClassName());
        PlaybackService playback = Robolectric.buildService(PlaybackService.class, service).create().startCommand(0, 1).get();
        Notification notification = shadowOf(playback).getLastForegroundNotification();
        assertEquals("Radio", notification.extras.getString(Notification.EXTRA_TITLE));

        gallery.findViewById(R.id.btn_play).performClick();
        app.settle();
        assertTrue(!PlayingRadioFactory.getInstance().isRadioPlaying());
    }

    /** The player's minimize button makes it a mini player over the browsable gallery; a tap expands it; leaving the app goes picture-in-picture. */
    @Test
    public void theMiniPlayerAndPictureInPicture() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        View entry = GalleryTest.find(gallery.getWindow().getDecorView(), "Deep Sea");
        while (entry.getId() != R.id.wrapper_inner_content) entry = (View) entry.getParent();
        entry.performClick();
        app.settle();
        BambooPlayPageActivity page = gallery.getPlayPageActivityFragment();
        page.getView().findViewById(R.id.btn_player_minimize).performClick();
        app.settle();
        assertTrue(BambooPlayer.miniPlayer);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.bottom_nav_menu_ll).getVisibility());
        page.getView().findViewById(R.id.video_view_container).performClick();
        app.settle();
        assertTrue(!BambooPlayer.miniPlayer);

        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(gallery);
        assertTrue(gallery.isInPictureInPictureMode());
    }
}
