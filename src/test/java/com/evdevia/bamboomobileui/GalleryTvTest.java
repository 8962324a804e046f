/*
 * A Robolectric test of the TV layout, driven only by key events as a remote would be. It launches
 * the gallery against the local PvpServer. It moves focus with D-pad keys and reads the preview
 * pane, then opens the side menu's on-screen keyboard, types a query key by key and submits it. It
 * reuses GalleryTest's find and texts helpers to locate keys and read results.
 */
package com.evdevia.bamboomobileui;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 2 and 3 on a TV (no touch screen, driven by the remote): the gallery shows the preview of
 * the entry the focus is on, and the on-screen keyboard of the side menu types a search that finds
 * the matching entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class GalleryTvTest {

    /**
     * A new instance per test method gives each test its own driver.
     */
    final AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        PvpServer.start();
        // Leaving touch mode makes focus move and show as it does under D-pad keys; in touch mode
        // most views would not take focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void stopServer() {
        PvpServer.stop();
    }

    @Test
    public void theFocusedEntryShowsItsPreviewAndTheKeyboardSearches() {
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();
        // On launch the focus rests on the slider at the top of the page.
        assertEquals(R.id.slider_layout, gallery.getWindow().getDecorView().findFocus().getId());

        // down to the Movies row, into it, down to the Series row, into it, and one entry right
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            // Each key press goes through the driver, which is expected to settle, so focus and
            // the preview update between keys.
            app.pressKey(key);
        }
        // The preview pane follows focus. After these moves it shows the second episode's title
        // and description.
        List<String> preview = GalleryTest.texts(gallery.findViewById(R.id.play_frame));
        assertTrue(preview.containsAll(List.of("Harbor Town S1E2", "Harbor Town S1E2: a short programme for the demo catalogue.")));

        ((DrawerLayout) gallery.findViewById(R.id.main_activity_drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation (false), so the search container can be clicked at
        // once.
        gallery.findViewById(R.id.main_activity_drawer_search_container).performClick();
        app.settle();
        ViewGroup keys = gallery.findViewById(R.id.rv_keyboardview);
        // One DOWN moves focus into the keyboard grid; the focused view's parent being the grid
        // proves it.
        app.pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(keys, gallery.getWindow().getDecorView().findFocus().getParent());
        // split("") gives one-letter strings h, a, r, b, o, r, and each is clicked as the key with
        // that label.
        for (String letter : "harbor".split("")) {
            GalleryTest.find(keys, letter).performClick();
        }
        assertEquals("harbor", ((TextView) gallery.findViewById(R.id.main_activity_drawer_search_text)).getText().toString());
        // The search icon submits the typed text; the results are checked just as in the phone
        // test.
        gallery.findViewById(R.id.main_activity_drawer_search_icon).performClick();
        app.settle();
        List<String> found = GalleryTest.texts(gallery.findViewById(R.id.search_fragment));
        for (int episode = 1; episode <= 6; episode++) {
            assertTrue(found.contains("Harbor Town S1E" + episode));
        }
        assertFalse(found.contains("Big River"));
    }
}
