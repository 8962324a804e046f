/*
 * Each test edits the server's mobile config or the stored credentials, launches with an
 * AppDriver, and checks either the intents the splash started (by class name and
 * AUTH_VIEW_TYPE_EXTRA) or the dialog it showed. When a test needs a second launch, it builds a
 * new AppDriver so the started list begins empty, while its edits to the server data carry over to
 * that launch. The server starts in @Before and stops in @After; one test stops it early to reach
 * the error path.
 */
package com.evdevia.bamboomobileui;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pvpserver.PvpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start: the launcher activity against the platform stand-in server, along the paths
 * the splash decides from the config and the stored session.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Intents name the underscore subclasses, so the comparisons use these exact class names.
     */
    private static final String GALLERY = "com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity_";
    private static final String SUBSCRIPTION = "com.evdevia.bamboomobileui.view.activity.BambooPaidSubscriptionActivity_";

    private PvpServer server;
    /**
     * JUnit creates a new instance for each test, so this driver is shared only by the launches
     * within one test.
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

    /**
     * The cast is needed because put and remove exist only on ObjectNode; the next launch picks up
     * changes made through it.
     */
    private ObjectNode mobileConfig() {
        return (ObjectNode) server.data().get("config").get("mobile");
    }

    /**
     * Writes to the same preference fields the splash reads to restore a session.
     */
    private void storeCredentials(String user, String password) {
        SharedPreferences_ prefs = new SharedPreferences_(RuntimeEnvironment.getApplication());
        prefs.loggedInUserId().put(user);
        prefs.loggedInUserPass().put(password);
    }

    /**
     * Returns the most recent intent; this throws if nothing was started.
     */
    private Intent last() {
        return app.started.get(app.started.size() - 1);
    }

    private void assertSubscriptionPage(AuthViewType viewType) {
        assertEquals(SUBSCRIPTION, last().getComponent().getClassName());
        // A default of -1 makes a missing extra fail the comparison instead of matching.
        assertEquals(viewType.toInt(), last().getIntExtra("AUTH_VIEW_TYPE_EXTRA", -1));
    }

    @Test
    public void startLoadsTheConfigAndOpensTheGallery() {
        app.launch();

        assertNotNull(PvpHelper_.getInstance_(RuntimeEnvironment.getApplication()).getConfig());
        // Exactly one start shows the splash went straight to the gallery with no page in between.
        assertEquals(1, app.started.size());
        assertEquals(GALLERY, last().getComponent().getClassName());
    }

    @Test
    public void loginRequiredOrFailedOpensTheLoginPage() {
        mobileConfig().put("loginRequired", true);
        // With no stored credentials, the login-required config sends the splash to the login
        // view.
        app.launch();
        assertSubscriptionPage(AuthViewType.LOGIN);
        assertTrue(app.visibleFragments().contains("BambooLoginFragment_"));

        // A wrong password gives the same LOGIN view type as having no credentials, checked on the
        // first intent of a fresh driver.
        storeCredentials("demo", "wrong-password");
        AppDriver failedLogin = new AppDriver();
        failedLogin.launch();
        assertEquals(SUBSCRIPTION, failedLogin.started.get(0).getComponent().getClassName());
        assertEquals(AuthViewType.LOGIN.toInt(), failedLogin.started.get(0).getIntExtra("AUTH_VIEW_TYPE_EXTRA", -1));
    }

    @Test
    public void storedCredentialsRestoreTheSessionThenThePurchaseCheckDecides() {
        mobileConfig().put("loginRequired", true);
        storeCredentials("demo", "demo1234");
        app.launch();
        assertEquals(GALLERY, last().getComponent().getClassName());
        // The restored session belongs to the stored user id.
        assertEquals("demo", PvpHelper_.getInstance_(RuntimeEnvironment.getApplication()).getCurrentUser().id);

        // With a paid subscription required, a user without purchases is stopped after logging in.
        mobileConfig().put("paidSubscriptionRequired", true);
        // Copies the first user, then gives it a new id, email and _id with an empty purchases
        // array, so the server treats it as a separate account that holds nothing.
        ObjectNode unpaid = ((ObjectNode) server.data().withArray("users").get(0)).deepCopy();
        unpaid.put("id", "unpaid").put("email", "unpaid@bamboo.test").putArray("purchases");
        unpaid.with("_id").put("$id", "65d0000000000000000000d9");
        server.data().withArray("users").add(unpaid);
        storeCredentials("unpaid", "demo1234");
        AppDriver unpaidApp = new AppDriver();
        unpaidApp.launch();
        Intent page = unpaidApp.started.get(unpaidApp.started.size() - 1);
        assertEquals(SUBSCRIPTION, page.getComponent().getClassName());
        // The user is signed in but unpaid, and gets the LOGIN_FAILED view type rather than LOGIN.
        assertEquals(AuthViewType.LOGIN_FAILED.toInt(), page.getIntExtra("AUTH_VIEW_TYPE_EXTRA", -1));
    }

    @Test
    public void onboardingBlockingAndPlaybackOnStart() {
        // Onboarding with alwaysVisible false comes before the gallery on this launch, and the
        // done button then leads on to it.
        mobileConfig().putObject("onboarding").put("alwaysVisible", false);
        app.launch();
        assertEquals("com.evdevia.bamboomobileui.view.activity.BambooOnboardingActivity_", last().getComponent().getClassName());
        app.top().findViewById(R.id.onboarding_done_button).performClick();
        app.settle();
        assertEquals(GALLERY, last().getComponent().getClassName());

        // Onboarding is removed so the later launches aren't stopped by it; any image URL serves
        // as the blocking image, here the branding logo.
        mobileConfig().remove("onboarding");
        mobileConfig().put("blockingImage", server.data().get("config").get("branding").get("logoUrl").asText());
        AppDriver blocked = new AppDriver();
        blocked.launch();
        assertEquals("com.evdevia.bamboomobileui.view.activity.BambooBlockingActivity_", blocked.started.get(0).getComponent().getClassName());

        mobileConfig().remove("blockingImage");
        // A playbackOnStart of channel still opens the gallery first, with a current channel
        // already chosen.
        mobileConfig().put("playbackOnStart", "channel");
        AppDriver playback = new AppDriver();
        playback.launch();
        assertEquals(GALLERY, playback.started.get(0).getComponent().getClassName());
        assertNotNull(com.evdevia.bamboomobileui.util.BambooUiUtils_.getInstance_(RuntimeEnvironment.getApplication()).getCurrentlyPlayingChannel());
    }

    @Test
    public void anOlderAppIsAskedToUpdate() {
        // Puts the minimum above the app's version, so a store dialog appears and no activity
        // starts.
        mobileConfig().with("minimumVersion").put("android", "99.0.0");
        app.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.top().getString(R.string.splash_update_available), shadowOf(dialog).getTitle().toString());
        Button store = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.top().getString(R.string.splash_update_available_open_playstore), store.getText().toString());
        assertTrue(app.started.isEmpty());

        // Lowering the minimum to a version the app meets lets the same start reach the gallery.
        mobileConfig().with("minimumVersion").put("android", "1.0.0.0");
        AppDriver sameVersion = new AppDriver();
        sameVersion.launch();
        assertEquals(GALLERY, sameVersion.started.get(0).getComponent().getClassName());
    }

    @Test
    public void aSortedGuideFirstInTheMenuStillOpensTheGallery() {
        // Inserts a sorted guide item at index 0 of the nav menu, ahead of the existing items.
        ObjectNode guide = mobileConfig().withArray("navMenu").insertObject(0).put("type", "channelsepg").put("label", "Guide");
        guide.putObject("sort").put("name", 1);
        app.launch();
        assertEquals(GALLERY, last().getComponent().getClassName());
    }

    @Test
    public void anUnreachableServerEndsInTheErrorDialog() {
        // Stopped before launch so the config request fails; the second stop in @After runs as
        // well.
        PvpServer.stop();
        app.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.top().getString(R.string.splash_server_error_dialog), shadowOf(dialog).getTitle().toString());
        assertTrue(app.started.isEmpty());
    }
}
