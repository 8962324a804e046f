/*
 * Robolectric tests of the gallery on a tall phone screen. Each test starts the local PvpServer,
 * launches the app through an AppDriver and checks what the user would see by reading the text of
 * shown views. The helpers find a shown TextView by its text, collect the shown texts under a
 * view, tap by text, pick a drawer row by its label and replay a pull-to-refresh drag. Every
 * action is followed by app.settle(), so pending work ends before an assertion runs. The last test
 * edits the server's JSON data before launch and between actions, so the app's later requests see
 * the changed login settings, history and category labels.
 */
package com.evdevia.bamboomobileui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.List;

import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 3 from the launcher against the platform stand-in server: the gallery hub shows the
 * catalogue (Home's categories with their entries, a category page, an entry's play page, another
 * nav item), and a search shows the entries that match; every type of nav item opens its page, and
 * pull to refresh reloads. A tall phone screen lays out every row of Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class GalleryTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own driver and
     * app session.
     */
    final AppDriver app = new AppDriver();
    PvpServer server;

    @Before
    public void startServer() throws Exception {
        // The server handle is kept so the third test can edit its data() tree, which the app then
        // reads through its requests.
        server = PvpServer.start();
    }

    @After
    public void stopServer() {
        // Stopping in @After runs even when a test fails, so the next test can start a fresh
        // server.
        PvpServer.stop();
    }

    /** The shown TextView with this text, searched from view down. */
    static TextView find(View view, String text) {
        // Depth-first search that checks a view before its children. A view matches only if it is
        // a TextView, its text equals the string (contentEquals compares any CharSequence, spans
        // included) and it is shown. A hidden group's children are never shown, so hidden subtrees
        // yield nothing.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                // The first match in child order wins. With no match the result is null, and
                // callers use it directly, so a missing text fails the test with a
                // NullPointerException.
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Collects the non-empty texts of all shown TextViews under the view, parent before children,
     * as the tests' picture of the screen.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view cuts off its whole subtree, because none of its descendants can be shown
        // either.
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    void tap(BambooGalleryActivity gallery, String text) {
        // Searches from the decor view, so the toolbar, drawer and any visible fragment can all be
        // tapped, then settles so the click's results are on screen.
        find(gallery.getWindow().getDecorView(), text).performClick();
        app.settle();
    }

    @Test
    public void theGalleryShowsTheCatalogue() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        List<String> home = app.visibleTexts();
        // Home lists the category names and, in its rows, their entries.
        assertTrue(home.containsAll(List.of("Movies", "Sports", "Radio", "Documentaries", "News", "Kids")));
        assertTrue(home.containsAll(List.of("Big River", "Action", "Cup Final Highlights", "Morning Jazz", "Deep Sea")));

        tap(gallery, "Documentaries");
        // categoryTreeViewLevel is 1 on a category page and 0 on Home, as the back step below
        // checks.
        assertEquals(1, gallery.categoryTreeViewLevel);
        assertTrue(app.visibleTexts().containsAll(List.of("Deep Sea", "Desert Life")));
        // Sports is a Home row, so it disappearing shows the category page replaced Home's rows.
        assertFalse(app.visibleTexts().contains("Sports"));

        // Back from a category page returns to level 0 and brings Home's rows back.
        gallery.onBackPressed();
        app.settle();
        assertEquals(0, gallery.categoryTreeViewLevel);
        assertTrue(app.visibleTexts().contains("Sports"));

        // The title is only a label inside its card. The loop below climbs to the card's container
        // with id wrapper_inner_content, which takes the click. With no such ancestor it fails on
        // a null or non-View parent.
        View entry = find(gallery.getWindow().getDecorView(), "Deep Sea");
        while (entry.getId() != R.id.wrapper_inner_content) entry = (View) entry.getParent();
        entry.performClick();
        app.settle();
        // The play page is identified by the name of the visible fragment's class, which is why
        // the underscore-suffixed name is used.
        assertTrue(app.visibleFragments().contains("BambooPlayPageActivity_"));
        gallery.onBackPressed();
        app.settle();
        assertFalse(app.visibleFragments().contains("BambooPlayPageActivity_"));

        openFromDrawer(gallery, "Live");
        assertTrue(app.visibleTexts().containsAll(List.of("Bamboo One", "Bamboo Sports", "Bamboo Radio")));
    }

    @Test
    public void aSearchShowsTheMatchingEntries() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        // Passing true submits the query, as the keyboard's search action would.
        gallery.searchView.setQuery("harbor", true);
        app.settle();
        // Only the search fragment's texts are read, so titles still showing in Home's rows cannot
        // satisfy the checks.
        List<String> found = texts(gallery.findViewById(R.id.search_fragment));
        // The query matches all six episodes, from S1E1 to S1E6. Big River does not contain it and
        // must not appear.
        for (int episode = 1; episode <= 6; episode++) {
            assertTrue(found.contains("Harbor Town S1E" + episode));
        }
        assertFalse(found.contains("Big River"));

        // A query that matches nothing shows the app's empty-results string instead of a list.
        gallery.searchView.setQuery("no such programme", true);
        app.settle();
        assertTrue(texts(gallery.findViewById(R.id.search_fragment)).contains(gallery.getString(R.string.search_results_empty)));
    }

    /** Picks the drawer's row with this label. */
    void openFromDrawer(BambooGalleryActivity gallery, String label) {
        // Scans the adapter's items until one equals the label, so the items must compare equal to
        // plain strings. There is no bound on row, so the label must be present.
        ListView drawer = gallery.findViewById(R.id.main_activity_drawer_listview);
        int row = 0;
        while (!label.equals(drawer.getAdapter().getItem(row))) row++;
        // performItemClick needs a row view. getView with a null convertView builds a fresh one,
        // and the position doubles as the item id.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        app.settle();
    }

    /**
     * Pulls the page down from a row's title (the slider at the top, while it moves on to its next
     * picture, keeps a drag for itself, as on a device); Robolectric draws no frames, so the
     * spinner's move into place is ended by hand.
     */
    void pullToRefresh(BambooGalleryActivity gallery, String rowTitle) throws Exception {
        // Events are sent to the refresh layout itself, so coordinates are in its own frame.
        ViewGroup layout = gallery.findViewById(R.id.swipe_refresh_layout);
        int[] at = new int[2], title = new int[2];
        layout.getLocationInWindow(at);
        find(layout, rowTitle).getLocationInWindow(title);
        // Starts 5 px below the title's top, converted from window coordinates to the layout's
        // frame. For example, a layout at window y 200 and a title at 650 give y0 = 455.
        int y0 = title[1] - at[1] + 5;
        // All events share this down time; each later event is stamped a few milliseconds later so
        // the drag has a speed.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y0, 0));
        // 24 moves, each 50 px further down, from 50 to 1200 px, stamped t+5 ms to t+120 ms (y /
        // 10).
        for (int y = 50; y <= 1200; y += 50) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 200, y0 + y, 0));
        // The release comes at t+130 ms, after the last move, at the full 1200 px.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, 200, y0 + 1200, 0));
        // View.onAnimationEnd is protected, so reflection is used to call it. Calling it on each
        // child that still holds an animation ends that animation at once.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) animationEnd.invoke(layout.getChildAt(i));
        }
        // Settling after the forced end lets the refresh's reload run and its rows rebind.
        app.settle();
    }

    @Test
    public void everyNavItemOpensItsPageAndPullToRefreshReloads() throws Exception {
        // The credentials are stored before launch, and loginRequired is set, so the app starts as
        // the signed-in demo user.
        SharedPreferences_ prefs = new SharedPreferences_(RuntimeEnvironment.getApplication());
        prefs.loggedInUserId().put("demo");
        prefs.loggedInUserPass().put("demo1234");
        ((ObjectNode) server.data().get("config").get("mobile")).put("loginRequired", true);
        ((ObjectNode) server.data().withArray("users").get(0)).with("history").putObject("0_ftr00001")
                .put("time", 120).put("state", 1).put("updatedAt", 1700000000);
        // Launch comes after every edit to the data that the first load must see.
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();

        // The label is changed only after launch. Only a reload can show Docs Renamed in place of
        // Documentaries, which is what proves the pull reloaded.
        for (JsonNode category : server.data().get("categories").get(0).get("children")) {
            if (category.path("name").asText().equals("Documentaries")) ((ObjectNode) category.get("info")).put("label", "Docs Renamed");
        }
        // The drag starts on the Movies row title rather than at the top of the page.
        pullToRefresh(gallery, "Movies");
        assertTrue(app.visibleTexts().contains("Docs Renamed"));
        assertFalse(app.visibleTexts().contains("Documentaries"));

        openFromDrawer(gallery, "Live");
        assertTrue(app.visibleTexts().containsAll(List.of("Live", "Bamboo One", "Bamboo Sports")));

        // The TV Guide item opens the play page, whose own fragment shows the channel names.
        openFromDrawer(gallery, "TV Guide");
        assertTrue(app.visibleFragments().contains("BambooPlayPageActivity_"));
        assertTrue(texts(gallery.findViewById(R.id.play_page_fragment)).containsAll(List.of("Bamboo One", "Bamboo Sports")));

        // Picking Kids replaces the play page with the Kids category page and its subcategories.
        openFromDrawer(gallery, "Kids");
        assertFalse(app.visibleFragments().contains("BambooPlayPageActivity_"));
        assertTrue(app.visibleTexts().containsAll(List.of("Kids", "Cartoons", "Songs")));

        // Big River appears here through the history item put into the first user's data before
        // launch.
        openFromDrawer(gallery, "History");
        assertTrue(app.visibleTexts().containsAll(List.of("History", "Big River")));

        // No downloads exist, so the offline list shows its empty-state text.
        openFromDrawer(gallery, "Downloads");
        assertTrue(app.visibleFragments().contains("BambooOfflineListFragment_"));
        assertTrue(app.visibleTexts().contains(gallery.getString(R.string.offline_empty_text)));

        openFromDrawer(gallery, "Help");
        assertTrue(app.visibleFragments().contains("BambooPopupFragment_"));
        // The Help popup's WebView must have loaded the value of the seventh navMenu item (index
        // 6) in the server's mobile config.
        WebView page = gallery.getSupportFragmentManager().findFragmentByTag("BambooPopupFragment").getView().findViewById(R.id.bamboo_popup_web_view);
        assertEquals(server.data().at("/config/mobile/navMenu/6/value").asText(), shadowOf(page).getLastLoadedUrl());
        // The popup is closed before the next drawer pick, so it cannot cover the Settings page.
        gallery.getSupportFragmentManager().findFragmentByTag("BambooPopupFragment").getView().findViewById(R.id.bamboo_popup_close).performClick();
        app.settle();

        openFromDrawer(gallery, "Settings");
        assertTrue(app.visibleFragments().contains("BambooSettingsFragment_"));

        // The first bottom-nav item returns to Home, which still carries the label loaded by the
        // refresh.
        gallery.findViewById(R.id.bottom_nav_menu_1).performClick();
        app.settle();
        assertFalse(app.visibleFragments().contains("BambooSettingsFragment_"));
        assertTrue(app.visibleTexts().containsAll(List.of("Home", "Docs Renamed", "Sports")));
    }
}
