/*
 * Robolectric tests that drive the app against an in-process PvpServer, first online and then with
 * the device's network removed. Setup starts the server, sets the mobile config to require a login
 * and stores the demo user's credentials in preferences, so each launch signs that user in. The
 * first test downloads an entry from its play page, then relaunches offline and checks that the
 * stored file can be listed, played, kept across a state restore and deleted. The second test
 * changes the user's role and the offline package, and checks that the download leads to the
 * subscription page instead.
 */
package com.evdevia.bamboomobileui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evdevia.bamboomobileui.usecases.IsFileExistUseCase;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.activity.BambooPaidSubscriptionActivity_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.fasterxml.jackson.databind.node.ObjectNode;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12, offline: the play page downloads an entry; without a network the app opens on the
 * downloads, which play the stored file and delete it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class OfflineTest {

    /**
     * Each test edits this server's data tree before it launches the app, which is how it sets
     * config and users.
     */
    private PvpServer server;

    @Before
    public void startAndSignIn() throws Exception {
        server = PvpServer.start();
        ((ObjectNode) server.data().get("config").get("mobile")).put("loginRequired", true);
        // Preferences must hold the credentials before any launch, since the login-required config
        // makes the app sign in with them.
        SharedPreferences_ prefs = new SharedPreferences_(RuntimeEnvironment.getApplication());
        prefs.loggedInUserId().put("demo");
        prefs.loggedInUserPass().put("demo1234");
    }

    @After
    public void stopServer() {
        PvpServer.stop();
    }

    /**
     * Confirms the most recent dialog by clicking its positive button. The cast depends on the
     * dialog's class, because the app can show either the framework dialog or the AppCompat one.
     */
    private static void yes(AppDriver app) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        app.settle();
    }

    @Test
    public void downloadListPlayAndDeleteOffline() {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver app = new AppDriver();
        BambooGalleryActivity gallery = PurchaseTest.launch(app);
        View card = GalleryTest.find(gallery.getWindow().getDecorView(), "Deep Sea");
        while (card.getId() != R.id.wrapper_inner_content) card = (View) card.getParent();
        card.performClick();
        app.settle();
        // The id the download is stored under, used to check the file on disk.
        String id = "0_doc00017"; // Deep Sea
        gallery.findViewById(R.id.container_playpage_download).performClick();
        app.settle();
        yes(app);
        // done: the download control offers to delete it
        for (int i = 0; i < 10 && !app.visibleTexts().contains("Delete"); i++) app.settle();
        assertTrue(app.visibleTexts().contains("Delete"));
        assertTrue(new IsFileExistUseCase().isFileExist(context, id));

        // With no active network info the app sees no connection, so the new launch below opens on
        // the downloads list instead of the gallery.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppDriver offline = new AppDriver();
        PurchaseTest.launch(offline);
        assertEquals(List.of("BambooOfflineListFragment_"), offline.visibleFragments());
        View row = GalleryTest.find(offline.top().getWindow().getDecorView(), "Deep Sea");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        offline.settle();
        assertEquals(List.of("BambooOfflinePlayerFragment_"), offline.visibleFragments());
        Fragment page = ((BambooGalleryActivity) offline.top()).getSupportFragmentManager().findFragmentById(R.id.vod_fragment);
        Player player = ((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer();
        // the stored file, decrypted on the way, is a stream the player reads
        for (int i = 0; i < 5 && player.getPlaybackState() != Player.STATE_READY; i++) offline.settle();
        // The stream must be the stored file, for example a path ending in /.0f/0_doc00017.mp4,
        // not a server URL.
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.getPath().endsWith("/.0f/" + id + ".mp4"));
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        // it plays: the position moves on
        long position = player.getCurrentPosition();
        offline.settle();
        assertTrue(player.getCurrentPosition() > position);
        // the system restores the screen from its saved state: the restored page finds its download
        BambooGalleryActivity shown = (BambooGalleryActivity) offline.top();
        Bundle state = new Bundle();
        // Saves the shown activity's state and builds a second activity from it, as the system
        // does on recreation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(shown, state);
        Robolectric.buildActivity(shown.getClass(), shown.getIntent()).setup(state);
        // After a save, fragment transactions on the first activity are refused; clearing the
        // saved flag lets the test go on using it.
        shown.onStateNotSaved(); // and the user goes on in the first
        offline.settle();

        page.getView().findViewById(R.id.delete).performClick();
        offline.settle();
        yes(offline);
        assertFalse(new IsFileExistUseCase().isFileExist(context, id));
        // With the file gone, the play page hides its delete control.
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.delete).getVisibility());
        // back on the downloads, which show what is stored: nothing
        offline.top().onBackPressed();
        offline.settle();
        assertEquals(List.of("BambooOfflineListFragment_"), offline.visibleFragments());
        assertFalse(offline.visibleTexts().contains("Deep Sea"));
        assertTrue(offline.visibleTexts().contains(context.getString(R.string.offline_empty_text)));
    }

    @Test
    public void downloadsNeedTheOfflinePackage() {
        // a user who is not staff, and an offline package: Sports Pass, which demo does not hold
        ((ObjectNode) server.data().withArray("users").get(0)).put("role", "userRole");
        ((ObjectNode) server.data().get("config").get("mobile")).put("offlinePackage", "65a0000000000000000000a1");
        Context context = RuntimeEnvironment.getApplication();
        AppDriver app = new AppDriver();
        BambooGalleryActivity gallery = PurchaseTest.launch(app);
        View card = GalleryTest.find(gallery.getWindow().getDecorView(), "Deep Sea");
        while (card.getId() != R.id.wrapper_inner_content) card = (View) card.getParent();
        card.performClick();
        app.settle();
        gallery.findViewById(R.id.container_playpage_download).performClick();
        app.settle();
        yes(app);
        // Without the package, confirming the download opens the subscription page with the
        // offline-package view type.
        assertTrue(app.top() instanceof BambooPaidSubscriptionActivity_);
        assertEquals(AuthViewType.OFFLINE_PACKAGE.toInt(), app.top().getIntent().getIntExtra("AUTH_VIEW_TYPE_EXTRA", -1));
        // Nothing was stored, because the download never started.
        assertFalse(new IsFileExistUseCase().isFileExist(context, "0_doc00017"));
    }
}
