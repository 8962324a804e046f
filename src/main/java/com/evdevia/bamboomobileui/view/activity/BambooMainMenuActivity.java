/*
 * Main menu screen with live, on-demand and login or logout entries, which also restores the saved
 * session in the background. afterViews styles the buttons, shows login or logout from the token
 * state and requests the config. The callbacks then chain: config success fetches the current user
 * when login is required or a token exists, user failure tries one login with stored credentials,
 * and a user or token success sets skipInitOnSplashScreen, which the live entry passes to the
 * splash screen. The on-demand entry requests a voucher and shows a success or failure dialog. On
 * TV screens several keys are swallowed and Escape asks to exit.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpConfigModel;
import com.evdevia.pvpclient.models.PvpConfigModelCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpIflixModelCallback;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.List;

public class BambooMainMenuActivity extends AppCompatActivity implements PvpConfigModelCallback, PvpTokenModelCallback, PvpUserModelCallback, PvpIflixModelCallback {
    PvpColors pvpColors;

    private AlertDialog.Builder logoutDialog;

    ImageView main_menu_live_image;

    ImageView main_menu_vod_image;

    Button main_menu_logout;

    Button main_menu_login;

    ProgressBar main_menu_progress_view;

    PvpHelper pvpHelper;

    PvpTokenModel pvpTokenModel;

    SharedPreferences_ sharedPreferences;

    BambooUiUtils uiUtils;

    PvpConfigModel configModel;

    PvpTokenModel tokenModel;

    PvpUserModel pvpUserModel;

    PvpLocalizationHelper localizationHelper;

    private BambooUiHelper uiHelper;

    /**
     * Static, so shared by all instances; goToLogin overwrites it on each call.
     */
    private static Intent intent;
    /**
     * True once a current user is loaded and passed to the splash screen as skipInit; reset to
     * false when the config is requested from afterViews, when it fails, and on a logout that
     * stays on this screen.
     */
    private boolean skipInitOnSplashScreen;

    /**
     * Requires views and beans bound before it runs. Login or logout visibility is chosen here
     * from the token state, and again after a logout that does not open login.
     */
    void afterViews() {
        uiHelper = new BambooUiHelper(this);
        // All four buttons get the same selectable background built from the config's primary and
        // secondary colours.
        main_menu_live_image.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("primaryColor"), pvpColors.getColorHexStringFromConfig("secondaryColor")));
        main_menu_vod_image.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("primaryColor"), pvpColors.getColorHexStringFromConfig("secondaryColor")));
        main_menu_logout.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("primaryColor"), pvpColors.getColorHexStringFromConfig("secondaryColor")));
        main_menu_login.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("primaryColor"), pvpColors.getColorHexStringFromConfig("secondaryColor")));

        main_menu_progress_view.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.BambooSplashProgressColor), PorterDuff.Mode.MULTIPLY);

        if(tokenModel.isLoggedIn()){
            main_menu_login.setVisibility(View.INVISIBLE);
            main_menu_logout.setVisibility(View.VISIBLE);
        } else{
            main_menu_logout.setVisibility(View.INVISIBLE);
            main_menu_login.setVisibility(View.VISIBLE);
        }

        setCustomFontsIfNeed();

        // Phones are locked to portrait; TV screens keep their orientation.
        if(!pvpHelper.isTvScreen()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Cleared before the config request so the flag can only become true again through a user
        // or token success on this run.
        skipInitOnSplashScreen = false;
        configModel.getConfig(this);
    }

    private void setCustomFontsIfNeed(){
        if(pvpHelper.isCustomFontsEnabled()){
            main_menu_logout.setTypeface(pvpHelper.getCustomFont("400"));
            main_menu_login.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }

    /**
     * Requests the config again with this activity as callback; configRequestFail calls it on
     * every failure, so each failure triggers a new request.
     */
    void getConfigDelayed(){
        configModel.getConfig(this);
    }

    void main_menu_logout(){    
        // The dialog is rebuilt on each tap; confirming clears the token, then either opens login,
        // which also finishes this screen, or swaps the buttons in place.
        logoutDialog = new AlertDialog.Builder(this)
                .setTitle(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog)))
                .setMessage(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_text)))
                .setCancelable(true)
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_yes_btn)),
                        (di, i) -> {
                            tokenModel.logout();
                            // Boolean.TRUE.equals treats a missing or non-Boolean loginRequired as
                            // false, so the user stays on the menu.
                            if(Boolean.TRUE.equals(pvpHelper.getConfig().mobile.get("loginRequired"))) {
                                goToLogin(false);
                            } else {
                                skipInitOnSplashScreen = false;
                                main_menu_logout.setVisibility(View.INVISIBLE);
                                main_menu_login.setVisibility(View.VISIBLE);
                            }
                        })
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_no_btn)),
                        (di, i) -> {});

        logoutDialog.show();
    }

    void main_menu_login(){

        goToLogin(false);
    }

    void goToLogin(boolean loginModal){
        // With loginModal true the login screen starts for result with request code 2 and this
        // screen stays; with false this activity and those below it in the task are finished, so
        // back does not return to the menu.
        intent = new Intent(this, BambooPaidSubscriptionActivity_.class);
        if(loginModal){
            intent.setAction("loginModal");
            startActivityForResult(intent, 2);
        } else{
            startActivity(intent);
            finishAffinity();
        }
    }

    void main_menu_vod_image(){
        if(tokenModel.isLoggedIn()) {
            // Voucher lookup uses the stored user id; the answer arrives in voucherRequestSuccess
            // or voucherRequestFail.
            pvpUserModel.getIflixVoucher(sharedPreferences.loggedInUserId().get(), this);
        } else{
            goToLogin(false);
        }
    }

    public void displayIflixDialog(String redemptionUrl){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.iflix_dialog_failure_title);
        builder.setMessage(R.string.iflix_dialog_failure_message);
        builder.setPositiveButton(R.string.iflix_dialog_failure_positive_button, (di, i) -> di.dismiss());
        builder.setNegativeButton(R.string.iflix_dialog_negative_button, (di, i) -> di.dismiss());

        // An empty URL keeps the failure title, message and button; otherwise they are replaced
        // and the positive button passes iflix.play to pvpHelper.openApp.
        if(!redemptionUrl.equals("")){
            builder.setTitle(R.string.iflix_dialog_success_title);
            // The URL is placed between two string resources to form the success message.
            builder.setMessage(getText(R.string.iflix_dialog_success_message_start) + redemptionUrl + getText(R.string.iflix_dialog_success_message_end));
            builder.setPositiveButton(R.string.iflix_dialog_success_positive_button, (di, i) -> {
                di.dismiss();
                pvpHelper.openApp("iflix.play");
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void voucherRequestSuccess(JsonNode jsonNode) {
        // Reads data.redemptionUrl from the response, so both nodes must be present for this chain
        // to reach the dialog.
        displayIflixDialog(jsonNode.get("data").get("redemptionUrl").asText());
    }

    @Override
    public void voucherRequestFail() {
        // The empty string selects the failure texts in displayIflixDialog.
        displayIflixDialog("");
    }

    void main_menu_live_image(){
        if(tokenModel.isLoggedIn()) {
            // This local intent shadows the static field, which keeps whatever goToLogin last
            // stored.
            Intent intent = new Intent(this, BambooSplashScreenActivity_.class);
            intent.putExtra("skipInit", skipInitOnSplashScreen);
            startActivity(intent);
        } else{
            goToLogin(false);
        }
    }

    @Override
    public void configRequestSuccess() {
        // Groups as (loginRequired present and true) or logged in; either case fetches the current
        // user, whose callbacks set the skip flag or start the stored-credential login.
        if (pvpHelper.getConfig().mobile.containsKey("loginRequired") && (Boolean) pvpHelper.getConfig().mobile.get("loginRequired") || pvpTokenModel.isLoggedIn()) {
            pvpUserModel.getCurrentUser(this);
        }

        System.out.println("Got config, restoring current session...");
    }

    @Override
    public void configRequestFail() {
        skipInitOnSplashScreen = false;
        getConfigDelayed();
    }

    @Override
    public void tokenRequestSuccess() {
        // A new token is handled like a user success with the helper's current user, which only
        // sets the skip flag.
        userRequestSuccess(pvpHelper.getCurrentUser());
    }

    @Override
    public void tokenRequestFail(String message, boolean... isResendEmailErrorDialog) {
        // Token failure goes through userRequestFail; after the one stored-credential attempt
        // attemptedLogin is already true, so the chain stops there.
        userRequestFail();
    }

    @Override
    public void userRequestSuccess(PvpUser user) {
        skipInitOnSplashScreen = true;
    }

    @Override
    public void userRequestSuccess(List<PvpUser> list) {
        skipInitOnSplashScreen = true;
    }

    /**
     * Per-instance guard so at most one stored-credential login is tried; nothing in this class
     * resets it.
     */
    private boolean attemptedLogin = false;

    @Override
    public void userRequestFail() {
        // Both the stored id and password must be non-empty; for example, an id with an empty
        // password skips the login and the session is not restored.
        if(!attemptedLogin && sharedPreferences.loggedInUserId().get().length() > 0 &&
                sharedPreferences.loggedInUserPass().get().length() > 0) {
            attemptedLogin = true;
            pvpTokenModel.getToken(new PvpLogin(sharedPreferences.loggedInUserId().get(),
                    sharedPreferences.loggedInUserPass().get(), pvpHelper.getInstanceID()), this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On TV these keys return false without reaching the superclass, so they go no further and
        // Back does not close the menu; Escape shows the exit prompt on key-down only, and its
        // key-up is swallowed as well.
        if(pvpHelper.isTvScreen()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_UNKNOWN:
                    return false;
                case KeyEvent.KEYCODE_BACK:
                    return false;
                case KeyEvent.KEYCODE_ENVELOPE:
                    return false;
                case KeyEvent.KEYCODE_SEARCH:
                    return false;
                case KeyEvent.KEYCODE_ESCAPE:
                    if(event.getAction() == KeyEvent.ACTION_DOWN) showExitPrompt();
                    return false;
                case KeyEvent.KEYCODE_ALT_LEFT:
                    return false;
                case KeyEvent.KEYCODE_ALT_RIGHT:
                    return false;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    void showExitPrompt(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_menu_exit_dialog))
                .setMessage(getString(R.string.main_menu_exit_dialog_text))
                .setPositiveButton(getString(R.string.main_menu_exit_dialog_yes), (dialogInterface, i) -> {
                    // Confirming exit finishes this activity and those below it in the task.
                    finishAffinity();
                })
                .setNegativeButton(getString(R.string.main_menu_exit_dialog_no), (dialogInterface, i) -> {

                })
                .show();
    }
}
