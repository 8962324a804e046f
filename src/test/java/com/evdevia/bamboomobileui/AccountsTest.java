/*
 * Drives the app's account screens end to end under Robolectric. Each test starts a PvpServer,
 * launches the app through an AppDriver, and taps, types and confirms dialogs on whatever activity
 * that driver reports on top, settling after each step. The helpers build on each other: loginPage
 * opens the drawer's Login row, signIn fills and submits that page, and settings signs in as the
 * demo user and then opens the Settings row. Outcomes are read from three places: the views and
 * toasts the app shows, the current user held by PvpHelper_, and the user records in the server's
 * JSON data. Some tests edit the server's config in that data before driving the app.
 */
package com.evdevia.bamboomobileui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevia.bamboomobileui.view.activity.BambooForgotPasswordActivity_;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity_;
import com.evdevia.bamboomobileui.view.activity.BambooSplashScreenActivity_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpUser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pvpserver.PvpServer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in and out, register, forgot password and the settings page, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Set in startServer before each test. Tests read the stored users from its data() tree and
     * edit the config there before signing in.
     */
    private PvpServer server;
    /**
     * JUnit makes a new test instance for each test, so the driver's lists of activities and
     * started intents begin empty every time.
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

    /** Taps the drawer's row with this label. */
    private void drawer(Activity gallery, String label) {
        ListView list = gallery.findViewById(R.id.main_activity_drawer_listview);
        // Each adapter item is compared with label by equals, so the items must be the row labels
        // themselves; the first equal row is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                // performItemClick needs a row view, built here by getView with no view to reuse;
                // both position and id are passed as i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Lets the click's effects, such as a new activity or a swapped fragment, finish
                // before the caller reads the screen.
                app.settle();
                return;
            }
        }
        // A missing row fails the test here instead of leaving the caller on the wrong screen.
        throw new AssertionError("no drawer row " + label);
    }

    /**
     * Sets the text directly, with no key events, so only code that watches the text or reads it
     * later sees the value.
     */
    private void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Taps a control the user can see. */
    private Activity tap(Activity page, int id) {
        // isShown is false if the control or any of its parents is hidden, so a test cannot tap
        // something a user could not see.
        assertTrue(page.findViewById(id).isShown());
        page.findViewById(id).performClick();
        // After settling, returns the top activity: a new page if the tap started one, otherwise
        // the same page.
        return app.settle();
    }

    /** The login page, opened from the gallery's drawer. */
    private Activity loginPage() {
        // Each call launches anew, so the login page is always reached from the launcher activity
        // through the drawer.
        drawer(app.launch(), "Login");
        return app.top();
    }

    private Activity signIn(String email, String password) {
        Activity page = loginPage();
        type(page, R.id.email_edit_text, email);
        type(page, R.id.password_edit_text, password);
        // On success the login page finishes and tap returns the gallery under it; on failure the
        // login page stays on top.
        return tap(page, R.id.login_button);
    }

    private PvpUser currentUser() {
        // Null means nobody is signed in, as after a logout or a refused sign-in.
        return PvpHelper_.getInstance_(RuntimeEnvironment.getApplication()).getCurrentUser();
    }

    private JsonNode serverUser(String email) {
        // Returns the first user whose email text equals the given one; path() gives a missing
        // node rather than null, so a user with no email field simply does not match.
        for (JsonNode user : server.data().withArray("users")) if (email.equals(user.path("email").asText())) return user;
        // Null means the server holds no such user, which the refusal and deletion tests assert.
        return null;
    }

    /** Taps the positive button of the dialog on top (a platform or an AppCompat one). */
    private void confirm() {
        // The latest platform AlertDialog is used only while it is showing; otherwise the latest
        // dialog of any kind is taken, and the cast below expects an AppCompat AlertDialog.
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        app.settle();
    }

    /** Taps a row of the AppCompat list dialog on top. */
    private void pick(int row) {
        // The latest dialog must be an AppCompat AlertDialog with a list; row is a zero-based
        // position in it.
        ListView rows = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        app.settle();
    }

    private Activity settings() {
        // Every settings test therefore starts from the gallery, signed in as the demo user with
        // the right password.
        Activity gallery = signIn("demo@bamboo.test", "demo1234");
        // Settings opens inside the gallery rather than as a new activity, so the gallery is
        // returned and the settings controls are found in it.
        drawer(gallery, "Settings");
        return gallery;
    }

    // ------------------------------------------------------------------ log in and log out

    @Test
    public void logInAndOut() {
        Activity gallery = signIn("demo@bamboo.test", "demo1234");
        assertTrue(gallery instanceof BambooGalleryActivity_);
        TextView name = gallery.findViewById(R.id.main_activity_drawer_user_name);
        assertEquals("Demo Viewer", name.getText().toString());

        // Logging out asks first; confirm presses the dialog's positive button.
        drawer(gallery, "Logout");
        confirm();
        // The same TextView now reads Guest, so the drawer header is updated in place.
        assertEquals("Guest", name.getText().toString());
        assertNull(currentUser());
        // The Login row must be back in the drawer; drawer() throws if it is not.
        drawer(gallery, "Login");
    }

    @Test
    public void theTermsAndPrivacyLinksSitOnTheirWords() {
        // The row's text must be a Spanned, since the links are ClickableSpans inside it.
        Spanned row = (Spanned) ((TextView) loginPage().findViewById(R.id.privacy_and_terms_row)).getText();
        List<String> links = new ArrayList<>();
        // Collects the exact text each link span covers, so the assertion checks that each link
        // sits on its own words.
        for (ClickableSpan link : row.getSpans(0, row.length(), ClickableSpan.class)) {
            links.add(row.subSequence(row.getSpanStart(link), row.getSpanEnd(link)).toString());
        }
        assertEquals(List.of("Terms", "Privacy Policy"), links);
    }

    @Test
    public void wrongPasswordStaysOnTheLoginPage() {
        Activity page = signIn("demo@bamboo.test", "wrong");
        // A refused sign-in starts no activity, so top() is still the login page that signIn
        // returned.
        assertEquals(page, app.top());
        assertEquals("Wrong user id or password", ShadowToast.getTextOfLatestToast());
        assertNull(currentUser());
    }

    // ------------------------------------------------------------------ register

    private Activity registrationForm(String password, String confirmation) {
        // The sign-up link on the login page opens the registration form, which tap returns.
        Activity page = tap(loginPage(), R.id.sign_up_button_text);
        type(page, R.id.first_name, "Nora");
        type(page, R.id.last_name, "Lindqvist");
        type(page, R.id.email_edit_text, "nora@bamboo.test");
        type(page, R.id.password, password);
        // Password and confirmation are typed separately so a test can make them differ.
        type(page, R.id.confirm_password, confirmation);
        return page;
    }

    @Test
    public void register() {
        Activity page = registrationForm("secret12", "secret12");
        tap(page, R.id.subscribe_button);
        // Success is checked on both sides: the server stored the user with the last name typed,
        // and the app signed that user in.
        assertEquals("Lindqvist", serverUser("nora@bamboo.test").path("lastName").asText());
        assertEquals("nora@bamboo.test", currentUser().email);
    }

    @Test
    public void registrationRefusesPasswordsThatDiffer() {
        tap(registrationForm("secret12", "secret13"), R.id.subscribe_button);
        assertEquals("Passwords don't match", ShadowToast.getTextOfLatestToast());
        // No user with that email reached the server.
        assertNull(serverUser("nora@bamboo.test"));
    }

    @Test
    public void registrationRefusesAHalfTypedBirthDate() {
        ((ObjectNode) server.data().get("config").get("user")).put("requireDateOfBirth", true);
        Activity page = registrationForm("secret12", "secret12");
        // A date of only four digits; with requireDateOfBirth set in the server's config,
        // registration must be refused.
        type(page, R.id.dob_edit_text, "0503");
        tap(page, R.id.subscribe_button);
        assertNull(serverUser("nora@bamboo.test"));
    }

    // ------------------------------------------------------------------ forgot password

    private Activity forgotPassword(String email) {
        // The forgot-password link opens BambooForgotPasswordActivity_, checked on the next line.
        Activity page = tap(loginPage(), R.id.forgot_password_button);
        assertTrue(page instanceof BambooForgotPasswordActivity_);
        type(page, R.id.email_edit_text, email);
        return tap(page, R.id.submit_button);
    }

    @Test
    public void forgotPassword() {
        Activity page = forgotPassword("demo@bamboo.test");
        // The confirmation dialog's message must name the email that was asked about.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("demo@bamboo.test"));
        confirm();
        // Accepting that dialog finishes the forgot-password page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void anAnswerAfterCancelShowsNoDialog() {
        Activity page = tap(loginPage(), R.id.forgot_password_button);
        type(page, R.id.email_edit_text, "demo@bamboo.test");
        // Submit and cancel are clicked with no settle in between, so the cancel comes while the
        // request is still open and its answer arrives during the settle that follows.
        page.findViewById(R.id.submit_button).performClick();
        page.findViewById(R.id.cancel_button).performClick();
        app.settle();
        assertTrue(page.isFinishing());
        // The page is finishing and the late answer opened no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forgotPasswordOfAnUnknownEmail() {
        Activity page = forgotPassword("nobody@bamboo.test");
        // An unknown email brings the app's failure toast from its string resources, and the page
        // stays open for another try.
        assertEquals(page.getString(R.string.forgot_password_failed_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void editProfile() {
        Activity gallery = settings();
        TextView shown = gallery.findViewById(R.id.tv_setting_username);
        assertEquals("Demo Viewer", shown.getText().toString());
        // The anonymous-login control stays hidden for a signed-in user.
        assertTrue(!gallery.findViewById(R.id.anonymous_login).isShown());
        tap(gallery, R.id.edit_details_button);
        type(gallery, R.id.first_name_edit, "Dana");
        tap(gallery, R.id.submit_button);
        assertEquals("Dana", serverUser("demo@bamboo.test").path("firstName").asText());
        // The shown name is rebuilt from the new first name and the old last name.
        assertEquals("Dana Viewer", shown.getText().toString());
    }

    @Test
    public void editProfileRefusesPasswordsThatDiffer() {
        Activity gallery = settings();
        tap(gallery, R.id.edit_details_button);
        // The empty new password does not equal the confirmation, so the edit must be refused.
        type(gallery, R.id.confirm_password, "secret13"); // the new password left empty
        tap(gallery, R.id.submit_button);
        assertEquals(gallery.getString(R.string.registration_password_not_match_toast), ShadowToast.getTextOfLatestToast());
        // The server still holds the demo user's old password.
        assertEquals("demo1234", serverUser("demo@bamboo.test").path("password").asText());
    }

    @Test
    public void language() {
        ((ObjectNode) server.data().get("config").get("mobile")).putObject("localization").putObject("fr").put("Settings", "Paramètres");
        // A French localization is put in the server's config before sign-in, so the language list
        // can offer it.
        Activity gallery = settings();
        tap(gallery, R.id.tv_change_language_text);
        pick(1);
        // The picked language is stored in the app's SharedPreferences_.
        assertEquals("fr", new SharedPreferences_(RuntimeEnvironment.getApplication()).currentLanguage().get());
        // Changing the language starts the splash screen, and exactly one more intent is started
        // after it.
        assertEquals(BambooSplashScreenActivity_.class.getName(), app.started.get(app.started.size() - 2).getComponent().getClassName());
    }

    @Test
    public void notifications() {
        Activity gallery = settings();
        tap(gallery, R.id.switch_notification);
        // A single tap on the switch stores false.
        assertEquals(false, new SharedPreferences_(RuntimeEnvironment.getApplication()).notificationsEnabled().get());
    }

    @Test
    public void deleteAccount() {
        Activity gallery = settings();
        tap(gallery, R.id.edit_details_button);
        // The delete button is reached from edit mode, and a dialog must be confirmed before the
        // deletion goes ahead.
        tap(gallery, R.id.delete_account);
        confirm();
        assertNull(serverUser("demo@bamboo.test"));
        // Deletion removes the user from the server and shows the app's success toast.
        assertEquals(gallery.getString(R.string.user_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccount() {
        ((ObjectNode) server.data().get("config").get("mobile")).put("enableSwitchAccount", true);
        ((ObjectNode) server.data().withArray("users").get(0)).put("role", "adminRole");
        // The config flag turns account switching on, and the first server user is given adminRole
        // before signing in.
        Activity gallery = settings();
        // The current-account text opens a list dialog, and pick(1) takes its second row.
        tap(gallery, R.id.current_account_text);
        pick(1);
        tap(gallery, R.id.switch_account_submit_btn);
        String instance = new SharedPreferences_(RuntimeEnvironment.getApplication()).pvpInstanceId().get();
        // The stored instance id must no longer be the given one.
        assertTrue(!"65b0000000000000000000b1".equals(instance));
        // Switching starts the splash screen at some point; intents without a component, which
        // AppDriver records but does not build, are skipped.
        assertTrue(app.started.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(BambooSplashScreenActivity_.class.getName())));
    }

    @Test
    public void support() {
        Activity gallery = settings();
        tap(gallery, R.id.container_support);
        // The mail intent has no component, so AppDriver only records it, as the last started
        // intent.
        Intent mail = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The first recipient is the supportUrl value from the server's mobile config.
        assertEquals(server.data().get("config").get("mobile").get("supportUrl").asText(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
