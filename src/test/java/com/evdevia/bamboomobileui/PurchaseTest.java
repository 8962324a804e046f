/*
 * Launches the app under Robolectric against a local PvpServer whose JSON data each test edits
 * before launching, with login required and the demo credentials already stored, so every launch
 * signs in and lands on the gallery. tap() finds a card by its title and clicks it, and the test
 * then looks at what came up: the subscription page and its product list, or the gallery's own
 * play page, whose player URI shows which entry was loaded. The first user's purchases array works
 * both ways: records added before launch decide what plays, and its size after each button press
 * shows whether anything was added.
 */
package com.evdevia.bamboomobileui;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.activity.BambooPaidSubscriptionActivity;
import com.evdevia.bamboomobileui.view.activity.BambooPaidSubscriptionActivity_;
import com.evdevia.bamboomobileui.view.activity.BambooPlayPageActivity;
import com.evdevia.bamboomobileui.view.fragment.BambooProductListFragment;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11, subscriptions and purchases: a locked entry opens the subscription page, which asks the
 * store for the product of the entry's package; Play Billing sells nothing here, so buying does
 * nothing and a restore fails, closing the page and the player. What the user holds (only the
 * data, changed by the test, can make it so) plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class PurchaseTest {

    /**
     * Set in startAndSignIn; the tests reach and change the server's data tree through it.
     */
    private PvpServer server;

    @Before
    public void startAndSignIn() throws Exception {
        // Starts the server before its data is touched, because data() comes from the returned
        // instance.
        server = PvpServer.start();
        ((ObjectNode) server.data().get("config").get("mobile")).put("loginRequired", true);
        // Written to the app's shared preferences before any AppDriver launches, so the splash
        // finds them on its first read.
        SharedPreferences_ prefs = new SharedPreferences_(RuntimeEnvironment.getApplication());
        prefs.loggedInUserId().put("demo");
        prefs.loggedInUserPass().put("demo1234");
    }

    @After
    public void stopServer() {
        // Static stop, run after every test even when an assertion failed, so the next test can
        // start a server again.
        PvpServer.stop();
    }

    /**
     * Jackson's withArray adds an empty array when the field is missing, so a test can append
     * purchase records even to a user that has none.
     */
    private ArrayNode purchases() {
        return server.data().withArray("users").get(0).withArray("purchases");
    }

    /** Launches the app and waits for the gallery (the sign-in may take a while on a busy machine). */
    static BambooGalleryActivity launch(AppDriver app) {
        app.launch();
        // Settles up to five more times and stops as soon as the gallery is on top; after that the
        // cast below is reached whatever activity is showing.
        for (int i = 0; i < 5 && !(app.top() instanceof BambooGalleryActivity); i++) app.settle();
        return (BambooGalleryActivity) app.top();
    }

    /** Taps the entry's card in the gallery. */
    private void tap(AppDriver app, String name) {
        // Searches the whole window of the current top activity for the view that shows the
        // entry's name.
        View card = GalleryTest.find(app.top().getWindow().getDecorView(), name);
        while (card.getId() != R.id.wrapper_inner_content) card = (View) card.getParent();
        card.performClick();
        // Lets any started activity or fragment come up before the caller checks the top activity.
        app.settle();
    }

    @Test
    public void aLockedPackageStaysLockedWhileTheStoreSellsNothing() {
        AppDriver app = new AppDriver();
        BambooGalleryActivity gallery = launch(app);
        tap(app, "Cup Final Highlights");
        // Kept in a local so isFinishing and the result code can still be read after the page
        // leaves the top.
        Activity page = app.top();
        assertTrue(page instanceof BambooPaidSubscriptionActivity_);
        assertTrue(app.visibleFragments().contains("BambooProductListFragment_"));
        // The product list is nested: it is a child fragment inside the fragment held in
        // product_fragment.
        BambooProductListFragment products = (BambooProductListFragment) ((BambooPaidSubscriptionActivity_) page)
                .getSupportFragmentManager().findFragmentById(R.id.product_fragment).getChildFragmentManager().findFragmentById(R.id.product_list_fragment);
        // the product of the entry's package (Sports Pass) is asked for
        assertEquals(List.of("bamboo.sports.monthly"), new ArrayList<>(products.productsMap.keySet()));

        // Subscribing leaves the page open and the purchase count unchanged.
        page.findViewById(R.id.subscribe_button).performClick();
        app.settle();
        assertFalse(page.isFinishing());
        // One record is expected both before and after, so the server got no new purchase.
        assertEquals(1, purchases().size());

        // Restore ends with the failure result code, the gallery back on top and no play page
        // attached to it.
        page.findViewById(R.id.restore_button).performClick();
        app.settle();
        assertTrue(page.isFinishing());
        assertEquals(BambooPaidSubscriptionActivity.ACTIVITY_PURCHASE_FAILURE_RESULT_CODE, shadowOf(page).getResultCode());
        assertEquals(gallery, app.top());
        // A null play page fragment means no player is left on the gallery after the failure.
        assertNull(gallery.getPlayPageActivityFragment());
        assertEquals(1, purchases().size());
    }

    @Test
    public void whatTheUserHoldsPlays() {
        // Sports Pass (the package of Cup Final Highlights) and The Last Orbit, pay per view
        purchases().addObject().put("objectId", "65a0000000000000000000a1").put("type", 8).put("status", 1);
        purchases().addObject().put("objectId", "0_mov00004").put("type", 1).put("status", 1);
        AppDriver app = new AppDriver();
        BambooGalleryActivity gallery = launch(app);
        // Because the package is held, the tap plays inside the gallery rather than opening the
        // subscription page.
        tap(app, "Cup Final Highlights");
        assertEquals(gallery, app.top());
        // The player's media URI names the entry it loaded: the flavors playlist of 0_spo00009.
        assertEquals("/api/entry/0_spo00009/flavors/playlist.m3u8", stream(gallery).getPath());

        // Closes the current player first, so the play page shown next belongs to the second
        // entry.
        gallery.forceClosePlayer(true, true);
        // A one-element array lets the anonymous callback hand the entry out; only the
        // single-entry success fills it, so on failure it stays null.
        PvpEntry[] orbit = new PvpEntry[1];
        PvpEntryModel_.getInstance_(gallery).getEntry("0_mov00004", new PvpEntryModelCallback() {
            @Override public void entryRequestSuccess(PvpEntry entry) { orbit[0] = entry; }
            @Override public void entryRequestSuccess(List<PvpEntry> list) { }
            @Override public void entryRequestSuccessWithMeta(List<PvpEntry> items, PvpMeta meta) { }
            @Override public void entryRequestFail() { }
        });
        // Runs the pending request and its callback, so orbit[0] is set before it is read.
        app.settle();
        // The play page shown next is opened for the entry set here.
        BambooUiUtils_.getInstance_(gallery).setCurrentlyPlayingEntry(orbit[0]);
        gallery.showPlayPageFragment(true);
        app.settle();
        assertEquals(gallery, app.top());
        assertEquals("/api/entry/0_mov00004/flavors/playlist.m3u8", stream(gallery).getPath());
    }

    /** The settings page lists the packages the signed-in user holds (demo: Movie Club). */
    @Test
    public void theSettingsPageListsThePurchasedPackages() {
        AppDriver app = new AppDriver();
        BambooGalleryActivity gallery = launch(app);
        // The settings row is found by its label in the adapter, not by a fixed position.
        ListView drawer = gallery.findViewById(R.id.main_activity_drawer_listview);
        int row = 0;
        while (!"Settings".equals(drawer.getAdapter().getItem(row))) row++;
        // A null view is passed because only the position and id are needed to fire the item
        // click.
        drawer.performItemClick(null, row, row);
        app.settle();
        // Being shown requires the section and all its parents to be visible.
        assertTrue(gallery.findViewById(R.id.settings_purchases_section).isShown());
        // Only the demo user's Movie Club package is expected, with no other rows.
        assertEquals(List.of("Movie Club"), GalleryTest.texts(gallery.findViewById(R.id.rv_purchased_packages)));
    }

    /**
     * Reads the current media item's URI from the player in the gallery's play page; if no play
     * page is attached, this throws instead of returning.
     */
    private static Uri stream(BambooGalleryActivity gallery) {
        BambooPlayPageActivity page = gallery.getPlayPageActivityFragment();
        return ((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer().getCurrentMediaItem().localConfiguration.uri;
    }
}
