package com.evdevia.bamboomobileui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.activity.BambooPlayPageActivity;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpUserHistoryModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4, play a VOD entry: the gallery opens the play page of an entry for the preset user, and the
 * page plays it from the stand-in server; locked entries and blocked countries do not play.
 * The page lists the entries beside it, plays them, shares the entry and reports the player's events;
 * it shows the entry's speakers, offers the stream's subtitles, and the player's beacon keeps a
 * session's playback going.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class PlayPageTest {

    private static final String SUBSCRIPTION = "com.evdevia.bamboomobileui.view.activity.BambooPaidSubscriptionActivity_";

    private PvpServer server;

    @Before
    public void startAndSignIn() throws Exception {
        server = PvpServer.start();
        SharedPreferences_ prefs = new SharedPreferences_(RuntimeEnvironment.getApplication());
        prefs.loggedInUserId().put("demo");
        prefs.loggedInUserPass().put("demo1234");
    }

    @After
    public void stopServer() {
        PvpServer.stop();
    }

    /** Does what an entry card does: the entry and its row become current, and the gallery opens the page. */
    private BambooPlayPageActivity open(AppDriver app, PvpEntry entry, List<Object> row) {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.top();
        BambooUiUtils uiUtils = BambooUiUtils_.getInstance_(gallery);
        uiUtils.setCurrentlyPlayingEntry(entry);
        uiUtils.currentCategoryItems = row;
        gallery.showPlayPageFragment(true);
        app.settle();
        return gallery.getPlayPageActivityFragment();
    }

    private PvpEntry fetch(AppDriver app, String id) {
        PvpEntry[] found = new PvpEntry[1];
        PvpEntryModel_.getInstance_(app.top()).getEntry(id, new PvpEntryModelCallback() {
            @Override public void entryRequestSuccess(PvpEntry entry) { found[0] = entry; }
            @Override public void entryRequestSuccess(List<PvpEntry> list) { }
            @Override public void entryRequestSuccessWithMeta(List<PvpEntry> items, PvpMeta meta) { }
            @Override public void entryRequestFail() { }
        });
        app.settle();
        assertNotNull(id, found[0]);
        return found[0];
    }

    @Test
    public void playsTheEntryFromWhereTheHistoryLeftIt() {
        ((ObjectNode) server.data().withArray("users").get(0)).with("history").putObject("0_ftr00001")
                .put("time", 120).put("state", 1).put("updatedAt", 1700000000);
        // the splash signs the stored user in when the config asks for a login
        ((ObjectNode) server.data().get("config").get("mobile")).put("loginRequired", true);
        enableBeacon();
        AppDriver app = new AppDriver();
        app.launch();
        List<PvpCategory> history = new ArrayList<>();
        ((BambooGalleryActivity) app.top()).fetchUserHistory(new PvpUserHistoryModel.PvpUserHistoryTreeCallback() {
            @Override public void userHistoryTreeSuccess(ArrayList<PvpCategory> tree) { history.addAll(tree); }
            @Override public void userHistoryTreeFail(boolean... unauthorized) { }
        });
        app.settle();
        List<Object> continueWatching = new ArrayList<>(history.get(0).entries);
        BambooPlayPageActivity page = open(app, (PvpEntry) continueWatching.get(0), continueWatching);

        assertEquals("Big River", ((TextView) page.getView().findViewById(R.id.entry_title)).getText().toString());
        assertEquals("Big River: a short programme for the demo catalogue.", ((TextView) page.getView().findViewById(R.id.entry_desc)).getText().toString());
        Player player = ((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer();
        Uri stream = player.getCurrentMediaItem().localConfiguration.uri;
        assertEquals("127.0.0.1", stream.getHost());
        assertEquals("/api/entry/0_ftr00001/flavors/playlist.m3u8", stream.getPath());
        // resumed at 120 s; the page may have played on a little while the app settled
        assertTrue(player.getCurrentPosition() >= 120_000 && player.getCurrentPosition() < 150_000);

        // the resume banner's start over plays it from the beginning
        page.getView().findViewById(R.id.btn_playback_restart).performClick();
        app.settle();
        assertTrue(player.getCurrentPosition() < 30_000);
        // the beacon, sent with the user's session, lets it play on
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null && player.getPlayWhenReady());
    }

    /** The beacon asks the server for the user of the session: with none, playback stops with a dialog. */
    private void enableBeacon() {
        ObjectNode config = (ObjectNode) server.data().get("config");
        config.with("player").put("beaconEnabled", true).put("beaconUrl", config.get("kaltura").get("serviceUrl").asText() + "api/user/0");
    }

    @Test
    public void showsTheSpeakersAndCategoriesAndStopsWhenTheBeaconFails() {
        for (JsonNode entry : server.data().withArray("entries")) {
            if (entry.path("id").asText().equals("0_kid00022")) ((ObjectNode) entry.get("info")).putArray("speakers").add("demo");
        }
        enableBeacon();
        AppDriver app = new AppDriver();
        app.launch(); // signed out
        BambooPlayPageActivity page = open(app, fetch(app, "0_kid00022"), new ArrayList<>());

        assertEquals("Demo Viewer", ((TextView) page.getView().findViewById(R.id.tv_playpage_info_title)).getText().toString());
        ViewGroup chips = page.getView().findViewById(R.id.category_chip_group); // a chip for each of the entry's categories
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) categories.add(((TextView) chips.getChildAt(i)).getText().toString());
        assertTrue(categories.toString(), categories.containsAll(List.of("Songs", "Archive")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.top().getString(R.string.player_playback_dialog_interrupted), shadowOf(dialog).getMessage().toString());
        assertFalse(((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer().getPlayWhenReady());
    }

    /** The entries beside the one playing: the page lists them, plays a clicked one, and the next one at the end. */
    @Test
    public void relatedEntriesUpNextShareAndAnalytics() {
        ObjectNode mobile = (ObjectNode) server.data().get("config").get("mobile");
        mobile.put("allowShare", true).put("shareText", "Watch ENTRY_NAME: ENTRY_ID");
        AppDriver app = new AppDriver();
        app.launch();
        List<Object> row = new ArrayList<>();
        for (String id : new String[]{"0_kid00022", "0_ftr00001", "0_ftr00002"}) row.add(fetch(app, id));
        BambooPlayPageActivity page = open(app, (PvpEntry) row.get(0), row);

        RecyclerView related = page.getView().findViewById(R.id.entry_list_recycler_view);
        assertEquals(2, related.getChildCount()); // the row without the entry playing
        assertEquals("Night Drive", ((TextView) related.getChildAt(1).findViewById(R.id.entry_name)).getText().toString());

        page.getView().findViewById(R.id.container_share).performClick();
        app.settle();
        Intent share = app.started.get(app.started.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Counting Song: 0_kid00022", share.getStringExtra(Intent.EXTRA_TEXT));

        // the end of the entry plays the first one beside it
        Player player = ((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer();
        player.seekTo(player.getDuration() - 2000);
        app.settle();
        app.settle();
        assertEquals("Big River", ((TextView) page.getView().findViewById(R.id.entry_title)).getText().toString());
        assertEquals("/api/entry/0_ftr00001/flavors/playlist.m3u8", streamPath(page));

        related.getChildAt(1).performClick();
        app.settle();
        assertEquals("Night Drive", ((TextView) page.getView().findViewById(R.id.entry_title)).getText().toString());
        assertEquals("/api/entry/0_ftr00002/flavors/playlist.m3u8", streamPath(page));

        // the player's events reached the tracker: the first one's load and start, the next one's next and start, the clicked one's click
        List<String> events = new ArrayList<>();
        for (JsonNode event : server.data().path("playerEvents")) events.add(event.path("cvid").asText() + " " + event.path("event").asText());
        assertTrue(events.toString(), events.containsAll(Arrays.asList("0_kid00022 cpll", "0_kid00022 cpst",
                "0_ftr00001 cnxt", "0_ftr00001 cpst", "0_ftr00002 cclk")));
    }

    /** An entry with captions offers them under the player's CC button: a language turns them on, None off. */
    @Test
    public void choosesTheSubtitles() {
        AppDriver app = new AppDriver();
        app.launch();
        BambooPlayPageActivity page = open(app, fetch(app, "0_ftr00002"), new ArrayList<>());
        View captions = page.getView().findViewById(R.id.btnClosedCaption);
        assertEquals(View.VISIBLE, captions.getVisibility());
        captions.performClick();
        RecyclerView choices = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, choices.getAdapter().getItemCount()); // None, English, French
        choose(choices, 1, app);
        assertEquals("en", subtitleLanguage(page));
        captions.performClick();
        choose(choices, 0, app);
        assertNull(subtitleLanguage(page));
    }

    private static void choose(RecyclerView list, int row, AppDriver app) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, row);
        holder.itemView.performClick();
        app.settle();
    }

    private static String subtitleLanguage(BambooPlayPageActivity page) {
        ExoPlayer player = (ExoPlayer) ((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer();
        for (TrackSelection selection : player.getCurrentTrackSelections().getAll()) {
            if (selection != null && MimeTypes.isText(selection.getFormat(0).sampleMimeType)) return selection.getFormat(0).language;
        }
        return null;
    }

    private static String streamPath(BambooPlayPageActivity page) {
        return ((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath();
    }

    @Test
    public void lockedEntriesOpenThePurchasePageAndABlockedCountryTheDialog() {
        // pay per view (a price, not bought) and a package the user does not hold (Sports Pass)
        for (String locked : new String[]{"0_mov00004", "0_spo00009"}) {
            AppDriver app = new AppDriver();
            app.launch();
            open(app, fetch(app, locked), new ArrayList<>());
            Intent purchase = app.started.get(app.started.size() - 1);
            assertEquals(locked, SUBSCRIPTION, purchase.getComponent().getClassName());
            assertEquals(locked, AuthViewType.PAY_PER_VIEW.toInt(), purchase.getIntExtra("AUTH_VIEW_TYPE_EXTRA", -1));
        }

        ((ObjectNode) server.data().get("config").get("application")).putArray("blockedCountries").add("ZZ");
        AppDriver app = new AppDriver();
        app.launch();
        new SharedPreferences_(app.top()).currentCountry().put("ZZ");
        open(app, fetch(app, "0_ftr00001"), new ArrayList<>());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.top().getString(R.string.player_country_blocked_dialog), shadowOf(dialog).getTitle().toString());
        assertFalse(app.started.get(app.started.size() - 1).getComponent().getClassName().equals(SUBSCRIPTION));
    }
}
