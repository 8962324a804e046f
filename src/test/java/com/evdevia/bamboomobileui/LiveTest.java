/*
 * Robolectric tests of live channels, the program guide, catch-up playback, the radio and the mini
 * player, each starting from the app's launch against the local PvpServer. openChannel opens the
 * Live page from the drawer and taps a channel's card. playing() reads the URI the video player
 * holds, so most checks compare stream URLs. Helpers send key presses, collect the guide's bound
 * programme holders, parse the offset out of a DVR playlist URL and tap player controls that may
 * have faded. Several tests override the configuration with TV qualifiers to check remote-only
 * behaviour.
 */
package com.evdevia.bamboomobileui;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.services.PlaybackService;
import com.evdevia.bamboomobileui.util.radio.PlayingRadioFactory;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.activity.BambooPlayPageActivity;
import com.evdevia.bamboomobileui.view.epg.holder.EventViewHolder;
import com.evdevia.bamboomobileui.view.epg.view.TvGuideView;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bambooplayer.BambooPlaybackControlsView;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live channels and the guide, from the app's start against the stand-in server.
 * Channel 1 (Bamboo One) and 3 (Bamboo Radio) are free; 2 (Bamboo Sports) is in a package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class LiveTest {

    /**
     * Prefix of the stream URLs that channel playback builds from an entry id, such as
     * 1_live0003/flavors/playlist.m3u8 for the radio channel.
     */
    static final String LIVE = "http://127.0.0.1:8089/api/entry/";
    /** Bamboo One's stream; its DVR stream is the config's hlsDvrBaseUrl, {@code _dvr/playlist-<offset>.m3u8}. */
    static final String ONE = "http://127.0.0.1:8089/live/1_live0001_abr/playlist.m3u8";

    /**
     * A new instance per test method gives each test its own driver.
     */
    final AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        PvpServer.start();
    }

    @After
    public void stopServer() {
        PvpServer.stop();
    }

    /**
     * Reads the URI of the current media item of the player behind video_view. With no player or
     * item it throws, failing the test.
     */
    static String playing(BambooPlayPageActivity page) {
        Player player = ((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer();
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Opens a channel's card on the Live page (the drawer's second item). */
    BambooPlayPageActivity openChannel(BambooGalleryActivity gallery, String name) {
        ((ListView) gallery.findViewById(R.id.main_activity_drawer_listview)).performItemClick(null, 1, 1);
        // Position 1 of the drawer is taken as the Live item. A null view is enough for
        // performItemClick here.
        app.settle();
        View vod = null;
        // The last BambooVodFragment found is used. With none, vod stays null and the search below
        // fails.
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) if (f instanceof BambooVodFragment) vod = f.getView();
        View card = GalleryTest.find(vod, name);
        while (card.getId() != R.id.wrapper_inner_content) card = (View) card.getParent();
        // The click goes to the card container found by climbing from the name's label, not to the
        // label.
        card.performClick();
        app.settle();
        // The play page is a fragment the gallery keeps, not a separate activity on the stack.
        return gallery.getPlayPageActivityFragment();
    }

    /**
     * Sends a full press, down then up, then settles so the key's effect is visible.
     */
    void key(BambooGalleryActivity gallery, int code) {
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        app.settle();
    }

    @Test
    public void aLiveChannelPlaysWithItsScheduleAndTheGuideSwitchesChannel() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        BambooPlayPageActivity page = openChannel(gallery, "Bamboo One");
        assertEquals(ONE, playing(page));
        View epg = page.getView().findViewById(R.id.epg_container);
        List<String> guide = GalleryTest.texts(epg);
        assertTrue(guide.toString(), guide.containsAll(List.of("Bamboo One", "Bamboo Sports", "Bamboo Radio")));
        // Which programmes are on screen depends on the current time, so any one of the known
        // titles is accepted.
        assertTrue(guide.toString(), guide.stream().anyMatch(t -> List.of("Big River", "Laugh Lines", "Harbor Town S1E1", "Harbor Town S1E2", "Night Drive").contains(t)));

        // Climbs from the channel's name to the first ancestor with a click listener, the row that
        // switches channel.
        View radio = GalleryTest.find(epg, "Bamboo Radio");
        while (!radio.hasOnClickListeners()) radio = (View) radio.getParent();
        radio.performClick();
        app.settle();
        // Picking Bamboo Radio in the guide swaps the player's stream on the same page.
        assertEquals(LIVE + "1_live0003/flavors/playlist.m3u8", playing(page));
    }

    @Test
    public void theTvGuideMenuItemOpensThePlayPageOnTheGuide() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        ((ListView) gallery.findViewById(R.id.main_activity_drawer_listview)).performItemClick(null, 2, 2);
        // Position 2 of the drawer is taken as the TV Guide item. It opens the play page on
        // channel 1's stream.
        app.settle();
        BambooPlayPageActivity page = gallery.getPlayPageActivityFragment();
        assertEquals(ONE, playing(page));
        List<String> guide = GalleryTest.texts(page.getView().findViewById(R.id.epg_container));
        assertTrue(guide.toString(), guide.containsAll(List.of("Bamboo One", "Bamboo Sports", "Bamboo Radio")));
    }

    /** On TV the remote zaps: three digits pick a channel at once. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void theRemoteZapsByDigits() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        BambooPlayPageActivity page = openChannel(gallery, "Bamboo One");
        assertEquals(ONE, playing(page));
        // The three digits are sent with no settle between them, so they arrive within the wait.
        // Three digits make a full number (003), and the zap happens without waiting.
        for (int code : new int[]{KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3}) { // typed within the 3 s wait
            gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        app.settle();
        assertEquals(LIVE + "1_live0003/flavors/playlist.m3u8", playing(page));
    }

    /** A digit alone zaps once the remote has been still for three seconds. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void aSingleDigitZapsAfterThreeSeconds() throws Exception {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        BambooPlayPageActivity page = openChannel(gallery, "Bamboo One");
        // A single digit is an incomplete number, so nothing changes until the wait ends.
        key(gallery, KeyEvent.KEYCODE_3);
        // A real three-second sleep, then a settle, lets the app's wait run out before the check.
        Thread.sleep(3000);
        app.settle();
        assertEquals(LIVE + "1_live0003/flavors/playlist.m3u8", playing(page));
    }

    /** Down zaps to the next channel in the guide; a package channel stays locked on a TV without purchases. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void theNextChannelInAPackageStaysLocked() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        BambooPlayPageActivity page = openChannel(gallery, "Bamboo One");
        // DOWN moves to the next channel in the guide, Bamboo Sports. It is in a package, so the
        // stream stays on channel 1 and an alert is shown instead.
        key(gallery, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(ONE, playing(page));
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(locked != null && locked.isShowing());
    }

    /** The programmes the guide shows (bound items of its rows). */
    static void events(View view, List<EventViewHolder> out) {
        // Walks the tree depth-first; the loop condition is false for non-groups, which ends the
        // recursion at leaves. Only direct children of a RecyclerView are checked for an
        // EventViewHolder, but the recursion reaches nested RecyclerViews such as the guide's
        // rows.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (view instanceof RecyclerView && ((RecyclerView) view).getChildViewHolder(child) instanceof EventViewHolder) {
                out.add((EventViewHolder) ((RecyclerView) view).getChildViewHolder(child));
            }
            events(child, out);
        }
    }

    static long dvrOffset(String url) {
        // Strips the DVR prefix and the five characters of ".m3u8". For example, a URL ending in
        // playlist-3600.m3u8 gives 3600. The assert fails if the URL is not a DVR one.
        String dvr = "http://127.0.0.1:8089/live/1_live0001_dvr/playlist-";
        assertTrue(url, url.startsWith(dvr) && url.endsWith(".m3u8"));
        return Long.parseLong(url.substring(dvr.length(), url.length() - 5));
    }

    /** With catch-up, a programme that has ended plays from the channel's DVR stream at its start; rew and ffwd move it 15 s. */
    @Test
    public void aPastProgrammePlaysFromItsDvrStreamAndRewindsAndForwards() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        BambooPlayPageActivity page = openChannel(gallery, "Bamboo One");
        // the programme before the one on air, scrolled into view
        List<EventViewHolder> events = new ArrayList<>();
        // The guide may bind its rows over several passes. Up to five settles are tried, keeping
        // only Bamboo One's current programme each time.
        for (int i = 0; i < 5 && events.isEmpty(); i++) {
            app.settle();
            events(page.getView().findViewById(R.id.epg_container), events);
            events.removeIf(e -> !e.event.getChannel().getName().equals("Bamboo One") || !e.event.isCurrent());
        }
        // Throws if no current programme was bound within the five tries.
        EventViewHolder onAir = events.get(0);
        RecyclerView row = (RecyclerView) onAir.itemView.getParent();
        // The adapter position just before the current programme is the one before it in time;
        // scrolling to it makes its holder bound.
        int previous = onAir.getBindingAdapterPosition() - 1;
        row.scrollToPosition(previous);
        app.settle();
        EventViewHolder past = (EventViewHolder) row.findViewHolderForAdapterPosition(previous);
        // The programme before the current one must already have ended, which is what makes it a
        // catch-up case.
        assertTrue(past.event.getEnd() <= System.currentTimeMillis());
        long start = past.event.getStart() / 1000;
        tap(past.itemView);
        // The offset is how many seconds before now playback starts. It must not be above the time
        // since the programme began, and at most 60 s below it. For example, a start 1000 s ago
        // allows 941 to 1000.
        long offset = dvrOffset(playing(page));
        long behind = System.currentTimeMillis() / 1000 - start;
        assertTrue(offset + " for " + behind, offset <= behind && offset > behind - 60);
        Player player = ((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer();
        // Waits up to five settles for the player to be ready, since the controls are tapped only
        // once it is playing.
        for (int i = 0; i < 5 && player.getPlaybackState() != Player.STATE_READY; i++) app.settle();
        assertEquals(Player.STATE_READY, player.getPlaybackState());

        // Rewind moves 15 s further back, so the offset grows by 15. Two forwards move 30 s on,
        // leaving the offset 15 below the first.
        tapControl(page.getView().findViewById(R.id.rew));
        assertEquals(offset + 15, dvrOffset(playing(page)));
        tapControl(page.getView().findViewById(R.id.ffwd));
        tapControl(page.getView().findViewById(R.id.ffwd));
        assertEquals(offset - 15, dvrOffset(playing(page)));
    }

    void tap(View view) {
        view.performClick();
        app.settle();
    }

    /**
     * Taps a player control. A tap on faded controls only brings them back, so then a first tap does that, and the
     * second comes half a second later (a settle runs the app's clock on long enough for them to fade again).
     */
    void tapControl(View button) {
        // Climbs from the button to its BambooPlaybackControlsView, whose alpha shows whether the
        // controls are faded.
        View controls = button;
        while (!(controls instanceof BambooPlaybackControlsView)) controls = (View) controls.getParent();
        if (controls.getAlpha() == 0) {
            button.performClick();
            // Runs the main looper's clock on by half a second before the real tap, as the comment
            // above describes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        tap(button);
    }

    /** Taps the player's TV Guide button (it shows or hides the guide). */
    void openTvGuide(BambooPlayPageActivity page, View guide) {
        // The button toggles the guide, so it is tapped only when the guide is not already
        // showing.
        if (guide.getVisibility() != View.VISIBLE) tapControl(page.getView().findViewById(R.id.container_tvguide));
    }

    /** The player's TV Guide button opens the channel's guide of the day; the channel plays on when a programme is chosen; close hides it. */
    @Test
    public void theTvGuideViewShowsTheChannelsProgrammes() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        BambooPlayPageActivity page = openChannel(gallery, "Bamboo One");
        // Climbs from the guide's container to the enclosing TvGuideView, whose visibility the
        // test checks.
        View guide = page.getView().findViewById(R.id.container_tv_guide);
        while (!(guide instanceof TvGuideView)) guide = (View) guide.getParent();
        openTvGuide(page, guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        List<String> texts = GalleryTest.texts(guide);
        assertTrue(texts.toString(), texts.containsAll(List.of("Bamboo One", "Big River", "Laugh Lines", "Harbor Town S1E1")));

        View programme = GalleryTest.find(guide.findViewById(R.id.rv_guide_timeline), "Laugh Lines");
        while (!programme.hasOnClickListeners()) programme = (View) programme.getParent();
        // Choosing a programme in the guide leaves the live stream of channel 1 unchanged.
        tap(programme);
        assertEquals(ONE, playing(page));
        tap(guide.findViewById(R.id.iv_tvguide_close));
        // Close hides the guide completely (GONE). Opening it again shows the programmes once
        // more.
        assertEquals(View.GONE, guide.getVisibility());
        openTvGuide(page, guide);
        assertTrue(GalleryTest.texts(guide).contains("Big River"));
    }

    /** The bottom nav's audio item plays the radio in the background, with its media notification. */
    @Test
    public void theRadioPlaysInTheBackgroundWithItsNotification() throws Exception {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        // The second bottom-nav item starts the radio through PlayingRadioFactory's instance.
        gallery.findViewById(R.id.bottom_nav_menu_2).performClick();
        app.settle();
        assertTrue(PlayingRadioFactory.getInstance().isRadioPlaying());
        // Robolectric only records started services. The test takes the recorded intent, builds
        // the service with it and runs onStartCommand (flags 0, start id 1) to get its foreground
        // notification.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), service.getComponent().getClassName());
        PlaybackService playback = Robolectric.buildService(PlaybackService.class, service).create().startCommand(0, 1).get();
        Notification notification = shadowOf(playback).getLastForegroundNotification();
        // The notification's title is the radio's name.
        assertEquals("Radio", notification.extras.getString(Notification.EXTRA_TITLE));

        // btn_play toggles the radio, so the same button stops it.
        gallery.findViewById(R.id.btn_play).performClick();
        app.settle();
        assertTrue(!PlayingRadioFactory.getInstance().isRadioPlaying());
    }

    /** The player's minimize button makes it a mini player over the browsable gallery; a tap expands it; leaving the app goes picture-in-picture. */
    @Test
    public void theMiniPlayerAndPictureInPicture() {
        // The picture-in-picture feature is switched on for the package manager, so the app sees a
        // device that supports it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        View entry = GalleryTest.find(gallery.getWindow().getDecorView(), "Deep Sea");
        while (entry.getId() != R.id.wrapper_inner_content) entry = (View) entry.getParent();
        entry.performClick();
        app.settle();
        BambooPlayPageActivity page = gallery.getPlayPageActivityFragment();
        // Minimizing sets the static BambooPlayer.miniPlayer flag and shows the bottom nav again,
        // so the gallery can be browsed under the player.
        page.getView().findViewById(R.id.btn_player_minimize).performClick();
        app.settle();
        assertTrue(BambooPlayer.miniPlayer);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.bottom_nav_menu_ll).getVisibility());
        // A tap on the mini player's video area expands it and clears the flag.
        page.getView().findViewById(R.id.video_view_container).performClick();
        app.settle();
        assertTrue(!BambooPlayer.miniPlayer);

        // Calls onUserLeaveHint as the home button would; the gallery must then be in
        // picture-in-picture mode.
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(gallery);
        assertTrue(gallery.isInPictureInPictureMode());
    }
}
