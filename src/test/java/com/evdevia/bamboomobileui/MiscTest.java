/*
 * Robolectric tests of ads, deep links, push setup, the TV main menu and the rating prompt, each
 * driven from the app's start against the local PvpServer. Before launch, tests edit the server's
 * JSON config or user data, and the app reads those edits through its requests. The tests then
 * check views, dialogs, started intents and what the server recorded. Helpers read private fields
 * by reflection, copy recorded VAST requests out of the server's data, run the main looper until a
 * condition holds, and resolve a link to the activity the manifest assigns it. The rating test
 * replaces ReviewManagerFactory with a Robolectric shadow that records which activity the review
 * flow ran on.
 */
package com.evdevia.bamboomobileui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.activity.BambooMainMenuActivity_;
import com.evdevia.bamboomobileui.view.activity.BambooPlayPageActivity;
import com.evdevia.bamboomobileui.view.activity.BambooSplashScreenActivity_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import a.a.a.h.AdPlayerView;

import ai.vfr.monetizationsdk.vastconf.VastConfJson;
import ai.vfr.monetizationsdk.videocontroller.SdkMonView;
import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14 and 16 to 19 from the app's start, against the platform stand-in server: ads, push and
 * deep links, rating and update, the TV main menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class MiscTest {

    private PvpServer server;

    @Before
    public void startServer() throws Exception {
        // The handle is kept so tests can edit and read the server's data tree.
        server = PvpServer.start();
        // a device's runtime sets the HTTP user agent, which the ad tag's [DEVICE_USER_AGENT] carries
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
    }

    @After
    public void stopServer() {
        PvpServer.stop();
    }

    /**
     * The mobile config object that the app fetches. Edits made before launch shape the app's
     * behaviour for that run.
     */
    private ObjectNode mobileConfig() {
        return (ObjectNode) server.data().get("config").get("mobile");
    }

    /**
     * Looks for a field by name from the object's class up through its superclasses; the first
     * class that declares it wins. Throws NoSuchFieldException if no class in the chain has it.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // the field is declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A field's values in what the VAST SDK sent the stand-in (its data's vastTracking or vastEvents). */
    private List<String> vastSent(String array, String field) {
        // Copies the values while holding the server's monitor, so the test works on a snapshot
        // rather than on the live array.
        synchronized (server) {
            List<String> values = new ArrayList<>();
            // path().asText() gives an empty string for a record without the field, rather than
            // failing.
            server.data().withArray(array).forEach(t -> values.add(t.path(field).asText()));
            return values;
        }
    }

    /** Runs the main looper, its clock moving on, until done (at most 30 s). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass runs the main looper's clock on by 100 ms and sleeps 20 ms of real time so
        // work off the main thread can progress. After 30 s of wall time the final assert fails
        // the test.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void tap(AppDriver app, View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The click goes to the first ancestor with a listener, found by the climb above, since
        // labels are rarely clickable.
        view.performClick();
        app.settle();
    }

    @Test
    public void adsRunAroundTheCatalogueAndBeforeALiveChannel() throws Exception {
        // putObject replaces any existing player object, so only the settings set here apply.
        ObjectNode player = mobileConfig().putObject("player");
        player.put("googleIMAEnabled", true).put("adTagUrl", "http://127.0.0.1:8089/vast?id=[MEDIA_ID]").put("ppid", "demo-ppid");
        player.putObject("customAds").put("preRoll", true).put("vfrEnabled", true).put("vfrPubName", "demo-pub").put("vfrChannelName", "demo-channel");
        mobileConfig().putObject("galleryStickyBanner").put("googleMobileAdsEnabled", true);
        mobileConfig().put("enableTokenization", true);
        // The driver is created and the app launched only after all config edits, so the first
        // fetch sees them.
        AppDriver app = new AppDriver();
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch();

        // AdMob's banner was asked for and, with no fill, the sticky banner is gone
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.banner_adView).getVisibility());
        // The AdMob view is present, but with no ad to show the sticky banner container is GONE.
        assertEquals(View.GONE, gallery.findViewById(R.id.bottom_sticky_banner).getVisibility());
        // the VAST SDK's view runs on the config its server gave for the configured publisher
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.sdkMonView).getVisibility());
        // Reads the private vastManager of the gallery's ads helper, then its vastConf, to check
        // the publisher id the SDK's server returned.
        VastConfJson vastConf = (VastConfJson) field(field(gallery.getVfrAdsHelper(), "vastManager"), "vastConf");
        assertEquals("demo-pub", vastConf.inventory_publisher_id);
        // its tag's ad plays in the view, and the stand-in hears of its impression and progress
        runUntil(() -> vastSent("vastTracking", "event").contains("start"));
        AdPlayerView adView = ((SdkMonView) gallery.findViewById(R.id.sdkMonView)).getCurrentPlayerView();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(((StyledPlayerView) adView.getChildAt(0)).getPlayer().isPlaying());
        // Waits for the last tracking event before counting, since events arrive as the ad plays.
        runUntil(() -> vastSent("vastTracking", "event").contains("complete"));
        List<String> tracked = vastSent("vastTracking", "event");
        // Six events made up of six distinct names means each event was sent exactly once.
        assertEquals(6, tracked.size());
        assertEquals(Set.of("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"), new HashSet<>(tracked));
        // The ad view hides once its ad completes.
        assertEquals(View.GONE, adView.getVisibility());
        runUntil(() -> vastSent("vastEvents", "imps").contains("1"));

        ((android.widget.ListView) gallery.findViewById(R.id.main_activity_drawer_listview)).performItemClick(null, 1, 1);
        // Drawer position 1 opens the Live page, where the channel card is tapped.
        app.settle();
        tap(app, GalleryTest.find(gallery.getWindow().getDecorView(), "Bamboo One"));
        BambooPlayPageActivity page = gallery.getPlayPageActivityFragment();
        // the pre-roll's tag names the channel and carries a PAL nonce; IMA finds no ad and the channel plays
        Player adsPlayer = ((StyledPlayerView) page.getView().findViewById(R.id.adsPlayerView)).getPlayer();
        assertNotNull(adsPlayer);
        String adTag = adsPlayer.getCurrentMediaItem().localConfiguration.adsConfiguration.adTagUri.toString();
        // The [MEDIA_ID] placeholder of the configured tag is replaced by the channel's id, and a
        // paln parameter follows.
        assertTrue(adTag, adTag.startsWith("http://127.0.0.1:8089/vast?id=65c0000000000000000000c1&paln="));
        // With no ad returned, the main player goes on to play the channel.
        assertTrue(((StyledPlayerView) page.getView().findViewById(R.id.video_view)).getPlayer().isPlaying());
    }

    /** A link tapped in another app: the package manager finds the activity that takes it, as on a device. */
    private static Intent link(String uri) {
        // Resolves the intent as the system would from the manifest's filters. If nothing matches,
        // target is null and the test fails.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        return link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    @Test
    public void aLinkOpensTheAppOnItsEntryAndPushIsSetUp() throws Exception {
        AppDriver app = new AppDriver();
        // The web link resolves to the splash screen, the app's entry point for links.
        Intent link = link("https://bamboo.test/entry/0_ftr00001");
        assertEquals(BambooSplashScreenActivity_.class.getName(), link.getComponent().getClassName());
        BambooGalleryActivity gallery = (BambooGalleryActivity) app.launch(link);

        // The first activity started carries the link's URI on to the app.
        assertEquals(link.getData(), app.started.get(0).getData());
        BambooPlayPageActivity page = gallery.getPlayPageActivityFragment();
        assertNotNull(page);
        // The link's entry id opens the play page on Big River.
        assertEquals("Big River", page.getEntryName());
        // A device state exists once push setup has run during start-up.
        assertNotNull(com.onesignal.OneSignal.getDeviceState());

        AppDriver categoryApp = new AppDriver();
        // The custom-scheme link opens category 181, whose title is Cartoons, with no play page.
        BambooGalleryActivity categoryPage = (BambooGalleryActivity) categoryApp.launch(link("bamboo://open/category/181"));
        assertEquals("Cartoons", ((TextView) categoryPage.findViewById(R.id.main_toolbar_title)).getText().toString());
        assertTrue(categoryApp.visibleTexts().contains("Paper Boats"));
        assertFalse(categoryApp.visibleTexts().contains("Sports")); // Home's rows are beneath it
        assertNull(categoryPage.getPlayPageActivityFragment());
        // Back from a linked category leaves it; the title then differs from Cartoons.
        categoryPage.onBackPressed();
        categoryApp.settle();
        assertNotEquals("Cartoons", ((TextView) categoryPage.findViewById(R.id.main_toolbar_title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "+television")
    public void theTvMainMenuRestoresTheSessionShowsTheVoucherAndOpensLiveTv() {
        // Login is required, and the first user carries a voucher redemption URL for the menu to
        // show.
        mobileConfig().put("loginRequired", true);
        ((ObjectNode) server.data().withArray("users").get(0)).putObject("iflixVoucher").put("redemptionUrl", "https://iflix.test/redeem/DEMO-1");
        Intent tvLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BambooMainMenuActivity_.class);
        // A first launch with no stored credentials shows the login button.
        Activity fresh = new AppDriver().launch(tvLauncher); // a fresh install: nothing stored yet
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.main_menu_login).getVisibility());
        SharedPreferences_ prefs = new SharedPreferences_(RuntimeEnvironment.getApplication());
        // That first launch has already stored the server config, so only the credentials are
        // added for the second run.
        assertFalse(prefs.pvpServerConfigStr().get().isEmpty());
        // With stored credentials, the second launch restores the session without the login
        // screen.
        prefs.loggedInUserId().put("demo");
        prefs.loggedInUserPass().put("demo1234");
        AppDriver app = new AppDriver();
        Activity menu = app.launch(tvLauncher);

        // The VOD image shows the user's voucher in a dialog instead of opening a catalogue.
        menu.findViewById(R.id.main_menu_vod_image).performClick();
        app.settle();
        android.app.Dialog voucher = ShadowAlertDialog.getLatestDialog();
        assertTrue(voucher.isShowing());
        assertEquals("Your voucher code is https://iflix.test/redeem/DEMO-1 to redeem it.",
                String.valueOf(((TextView) voucher.findViewById(android.R.id.message)).getText()));
        // Escape with the voucher showing leads to exactly one more shown dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        app.pressKey(android.view.KeyEvent.KEYCODE_ESCAPE);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // The Live image starts the splash screen with skipInit set, which ends on the gallery.
        menu.findViewById(R.id.main_menu_live_image).performClick();
        app.settle();
        assertEquals(BambooSplashScreenActivity_.class.getName(), app.started.get(0).getComponent().getClassName());
        assertTrue(app.started.get(0).getBooleanExtra("skipInit", false));
        assertTrue(app.top() instanceof BambooGalleryActivity);

        menu.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ESCAPE));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Escape on the menu shows a confirmation, and its positive button finishes the menu.
        app.settle();
        assertTrue(menu.isFinishing());
    }

    /** Play Store is absent here: Play's own fake review manager stands for it in this test alone. */
    @Implements(ReviewManagerFactory.class)
    public static class PlayReview {
        /**
         * Static so the test can read it after the fake manager is used; it holds the activity
         * passed to the last review flow.
         */
        static Activity launchedOn;

        /**
         * Replaces the factory method, so the app gets a FakeReviewManager, which records the
         * activity and then runs the fake's own flow.
         */
        @Implementation
        protected static ReviewManager create(Context context) {
            return new FakeReviewManager(context) {
                @Override
                public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                    launchedOn = activity;
                    return super.launchReviewFlow(activity, info);
                }
            };
        }
    }

    /**
     * The shadow applies to this test alone. Instrumenting the review package is what lets
     * Robolectric shadow a class outside the platform.
     */
    @Test
    @Config(shadows = PlayReview.class, instrumentedPackages = "com.google.android.play.core.review")
    public void theSecondSessionAsksOnceForARating() {
        // A first session shows no dialog.
        new AppDriver().launch();
        assertNull(ShadowDialog.getLatestDialog());

        AppDriver second = new AppDriver();
        // A new driver starts the second session, and it shows the rating dialog with its title
        // string.
        second.launch();
        android.app.Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals(second.top().getString(R.string.text_reviewdialog_title), ((TextView) rating.findViewById(R.id.tv_rateview_title)).getText().toString());
        // OK closes the dialog and starts the review flow on the session's top activity.
        rating.findViewById(R.id.btn_ratingview_ok).performClick();
        assertFalse(rating.isShowing());
        assertEquals(second.top(), PlayReview.launchedOn);

        // Clears the recorded dialogs so the earlier one cannot pass the next check. The third
        // session shows none, so the prompt comes only once.
        ShadowDialog.reset();
        new AppDriver().launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
