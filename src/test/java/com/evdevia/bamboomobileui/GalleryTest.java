package com.evdevia.bamboomobileui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 2 and 3 from the launcher against the platform stand-in server: the gallery hub shows the
 * catalogue (Home's categories with their entries, a category page, an entry's play page, another
 * nav item), and a search shows the entries that match. A tall phone screen lays out every row of Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class GalleryTest {

    final AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        PvpServer.start();
    }

    @After
    public void stopServer() {
        PvpServer.stop();
    }

    /** The shown TextView with this text, searched from view down. */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    void tap(BambooGalleryActivity gallery, String text) {
        find(gallery.getWindow().getDecorView(), text).performClick();
        app.settle();
    }

    @Test
    public void theGalleryShowsTheCatalogue() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        List<String> home = app.visibleTexts();
        assertTrue(home.containsAll(List.of("Movies", "Sports", "Radio", "Documentaries", "News", "Kids")));
        assertTrue(home.containsAll(List.of("Big River", "Action", "Cup Final Highlights", "Morning Jazz", "Deep Sea")));

        tap(gallery, "Documentaries");
        assertEquals(1, gallery.categoryTreeViewLevel);
        assertTrue(app.visibleTexts().containsAll(List.of("Deep Sea", "Desert Life")));
        assertFalse(app.visibleTexts().contains("Sports"));

        gallery.onBackPressed();
        app.settle();
        assertEquals(0, gallery.categoryTreeViewLevel);
        assertTrue(app.visibleTexts().contains("Sports"));

        View entry = find(gallery.getWindow().getDecorView(), "Deep Sea");
        while (entry.getId() != R.id.wrapper_inner_content) entry = (View) entry.getParent();
        entry.performClick();
        app.settle();
        assertTrue(app.visibleFragments().contains("BambooPlayPageActivity_"));
        gallery.onBackPressed();
        app.settle();
        assertFalse(app.visibleFragments().contains("BambooPlayPageActivity_"));

        gallery.findViewById(R.id.bottom_nav_menu_2).performClick();
        app.settle();
        assertTrue(app.visibleTexts().containsAll(List.of("Bamboo One", "Bamboo Sports", "Bamboo Radio")));
    }

    @Test
    public void aSearchShowsTheMatchingEntries() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        gallery.searchView.setQuery("harbor", true);
        app.settle();
        List<String> found = texts(gallery.findViewById(R.id.search_fragment));
        for (int episode = 1; episode <= 6; episode++) {
            assertTrue(found.contains("Harbor Town S1E" + episode));
        }
        assertFalse(found.contains("Big River"));

        gallery.searchView.setQuery("no such programme", true);
        app.settle();
        assertTrue(texts(gallery.findViewById(R.id.search_fragment)).contains(gallery.getString(R.string.search_results_empty)));
    }
}
