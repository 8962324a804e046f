/*
 * Runs the gallery against a fresh PvpServer per test on a tall 411 by 2400 dp screen, so the
 * RecyclerViews lay out many rows at once and titles further down can be found without scrolling.
 * Helpers find a title's view with GalleryTest.find and climb its parents to the enclosing row,
 * and open clicks a title and settles. The tests check four things: which row and page layouts are
 * chosen, how entries are labelled, whether a paid category shows as locked for a guest and
 * unlocked for a user holding a purchase, and whether a long entry list grows by paging.
 */
package com.evdevia.bamboomobileui;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import pvpserver.PvpServer;

import static com.evdevia.bamboomobileui.GalleryTest.find;
import static com.evdevia.bamboomobileui.GalleryTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the catalogue rests on, as the gallery shows the stand-in's Home: a category's
 * mobileViewType picks its row and its page, a paid category is locked until the user holds one of
 * its packages, entries are labelled by media type and date, and a long category loads its next
 * page as the list nears its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class CatalogueRulesTest {

    private PvpServer server;
    /**
     * A new driver per test instance, so its recorded activities and intents start empty.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        server = PvpServer.start();
    }

    @After
    public void stopServer() {
        PvpServer.stop();
    }

    /** The row (bamboo_category_list_item_view) whose title is text. */
    private static View row(BambooGalleryActivity gallery, String title) {
        View view = find(gallery.getWindow().getDecorView(), title);
        while (view.getId() != R.id.container_wrapper) view = (View) view.getParent();
        // Climbs from the title's view to the enclosing container_wrapper, which is the whole row,
        // so the row's lock buttons and entry list can be looked up in it.
        return view;
    }

    private BambooGalleryActivity open(BambooGalleryActivity gallery, String title) {
        // Categories open inside the gallery, so the same activity is returned with the category
        // page shown in it.
        find(gallery.getWindow().getDecorView(), title).performClick();
        app.settle();
        return gallery;
    }

    @Test
    public void viewTypesPickTheRowsAndPages() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        RecyclerView rows = gallery.findViewById(R.id.category_list_recycler_view);
        View first = rows.getChildAt(0);
        // The first row shows a slider and hides its entry list.
        assertEquals(View.VISIBLE, first.findViewById(R.id.slider_layout).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.entry_list_recycler_view).getVisibility());

        RecyclerView posters = row(gallery, "Series").findViewById(R.id.entry_list_recycler_view);
        assertTrue(posters.getChildCount() > 0);
        // The Series row shows posters without entry names.
        assertFalse(posters.getChildAt(0).findViewById(R.id.entry_name).isShown());

        RecyclerView grid = open(gallery, "Documentaries").findViewById(R.id.category_list_recycler_view);
        // The Documentaries page is a grid of two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Back returns to Home before the Kids category is opened.
        gallery.onBackPressed();
        app.settle();

        find(gallery.getWindow().getDecorView(), "Kids").performClick();
        app.settle();
        List<String> kids = texts(gallery.findViewById(R.id.vod_fragment));
        assertTrue(kids.containsAll(List.of("Cartoons", "Songs")));
        // The Kids page shows its subcategory titles along with entries from them.
        assertTrue(kids.containsAll(List.of("Paper Boats", "Counting Song")));
    }

    @Test
    public void entriesAreLabelledByMediaTypeAndDate() {
        BambooGalleryActivity gallery = open((BambooGalleryActivity) app.launch(), "News");
        List<String> news = texts(gallery.findViewById(R.id.vod_fragment));
        // Each entry is followed by its media type and its date in two-digit day, month and year
        // form, so six texts from the first entry cover two entries.
        assertEquals(List.of("Morning Briefing", "Video", "27/11/23", "World Report", "Audio", "26/11/23"),
                news.subList(news.indexOf("Morning Briefing"), news.indexOf("Morning Briefing") + 6));
    }

    @Test
    public void aPaidCategoryIsLockedUntilAPackageOfItIsHeld() {
        BambooGalleryActivity guest = (BambooGalleryActivity) app.launch();
        assertTrue(row(guest, "Sports").findViewById(R.id.category_lock_btn).isShown());
        assertFalse(row(guest, "Sports").findViewById(R.id.category_unlock_btn).isShown());

        ((ObjectNode) server.data().get("config").get("mobile")).put("loginRequired", true);
        // A purchase is added to the first server user, the one signed in below.
        ObjectNode demo = (ObjectNode) server.data().withArray("users").get(0);
        demo.withArray("purchases").addObject().put("objectId", "65a0000000000000000000a1").put("type", 8).put("status", 1);
        SharedPreferences_ prefs = new SharedPreferences_(RuntimeEnvironment.getApplication());
        prefs.loggedInUserId().put("demo");
        // The stored user id and password are what the next launch signs in with, since
        // loginRequired is now set.
        prefs.loggedInUserPass().put("demo1234");
        // A second driver launches again, and launch clears the app's shared beans, so this
        // gallery is built from a fresh start that reads these preferences.
        AppDriver subscriber = new AppDriver();
        BambooGalleryActivity paid = (BambooGalleryActivity) subscriber.launch();
        assertFalse(row(paid, "Sports").findViewById(R.id.category_lock_btn).isShown());
        assertTrue(row(paid, "Sports").findViewById(R.id.category_unlock_btn).isShown());
    }

    @Test
    public void aLongCategoryLoadsItsNextPageNearItsEnd() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        RecyclerView movies = row(gallery, "Movies").findViewById(R.id.entry_list_recycler_view);
        // Scrolling to position 2 lays out the Archive entry so it can be found.
        movies.scrollToPosition(2);
        app.settle();
        View archive = find(movies, "Archive");
        while (archive.getId() != R.id.wrapper_inner_content) archive = (View) archive.getParent();
        // Climbs to wrapper_inner_content, the clickable card of the entry, and clicks it to open
        // the Archive category.
        archive.performClick();
        app.settle();

        RecyclerView rows = gallery.findViewById(R.id.category_list_recycler_view);
        RecyclerView entries = rows.getChildAt(0).findViewById(R.id.entry_list_recycler_view);
        // The first page of Archive entries holds 20 items.
        assertEquals(20, entries.getAdapter().getItemCount());
        entries.scrollToPosition(19);
        app.settle();
        // Scrolling to the last of the 20 loads the next page, adding two more.
        assertEquals(22, entries.getAdapter().getItemCount());
    }
}
