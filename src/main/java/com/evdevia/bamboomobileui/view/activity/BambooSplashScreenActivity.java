/*
 * Runs the splash screen: it sets the background and a loading indicator, starts push, ad-id,
 * audio-focus, Branch and Firebase dynamic-link setup, and then decides which screen opens next.
 * Control runs as a chain of callbacks: afterViews asks configModel for the server config, and its
 * success or failure leads through update and onboarding checks to an optional saved-credential
 * login. Token, user, purchase and channel callbacks then each end in the gallery, blocking,
 * onboarding or subscription screen, or in a dialog that exits the process. The callbacks share
 * state through a few fields: the retry counter, the one-login guard, any received deep link, and
 * the flag that lets the gallery open only once.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.kaltura.client.utils.LogUtils;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpConfigModel;
import com.evdevia.pvpclient.models.PvpConfigModelCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpAdServiceHelper;
import com.evdevia.pvpclient.utils.PvpAppUpdateHelper;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class BambooSplashScreenActivity extends Activity implements PvpConfigModelCallback, PvpUserModelCallback, PvpTokenModelCallback, PvpChannelModelCallback, PvpUserPurchaseModel.PvpUserPurchasesCallback, PvpUserPurchaseModel.PvpUserLoginPurchaseVerifyCallback{

    //region load models
    // configModel is used to send and retrieve data concerning the server
    protected
    @Bean
    PvpConfigModel configModel;
    // pvpTokenModel is used for user and token actions
    protected
    @Bean
    PvpTokenModel pvpTokenModel;
    // pvpUserModel is used for user and token actions
    protected
    @Bean
    PvpUserModel pvpUserModel;
    // channelModel is used for channel requests
    protected
    @Bean
    PvpChannelModel channelModel;
    // pvpColors hold the colors to be used in the application UI
    protected
    @Bean
    PvpColors pvpColors;
    // pvpHelper is used for application state and global data
    protected
    @Bean
    PvpHelper pvpHelper;
    // sharedPreferences is used to store credentials and settings
    protected
    @Pref
    SharedPreferences_ sharedPreferences;
    protected
    @ViewById(R.id.splash_screen_main_view)
    RelativeLayout splash_screen_main_view;
    protected
    @ViewById(R.id.splash_screen_background_gif)
    GifImageView splash_screen_background_gif;
    protected
    @ViewById(R.id.splash_screen_background_image)
    ImageView splash_screen_background_image;
    protected
    @ViewById(R.id.splash_screen_progress_view)
    ProgressBar splash_screen_progress_view;
    protected
    @ViewById(R.id.splash_custom_progress_view)
    GifImageView splash_custom_progress_view;
    //region errorDialog & updateDialog & configRetryCount
    private AlertDialog.Builder errorDialog;
    private AlertDialog.Builder updateDialog;
    /**
     * Counts failed config requests; configRequestFail raises it before comparing to 5, so the
     * first request plus four retries are made before the error dialog shows.
     */
    private int configRetryCount = 0;
    //endregion
    String appStoreLink = null;
    /**
     * Set once a token login with saved credentials has been sent, so userRequestFail will not
     * start a second login after the first one fails.
     */
    private boolean attemptedLogin = false;
    /**
     * Holds the link from a Firebase dynamic link; enterApplication only sees a link that has
     * arrived before it runs, and prefers it over the intent's own data.
     */
    private Uri deepLink = null;
    private final int INTENT_REQUEST_ONBOARDING_REQUEST_CODE = 1000;
    /**
     * True when a drawable named custom_loader exists; the delayed progress runnable then shows
     * that gif instead of the stock ProgressBar.
     */
    private boolean usingLoaderGif = false;
    /**
     * Set by applyBackground when the background is a gif; with no custom loader the stock
     * progress bar then stays hidden.
     */
    private boolean isGifSplashBackground = false;
    /**
     * Guards enterGallery, because several callback paths can reach it; only the first call builds
     * and starts the gallery intent.
     */
    private boolean isGalleryEntered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected
    @Bean
    BambooUiUtils uiUtils;
    protected
    @Bean
    PvpUserPurchaseModel userPurchaseModel;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        AudioManager am = (AudioManager)getApplicationContext().getSystemService(getApplicationContext().AUDIO_SERVICE);
    };

    @Override
    protected void onStart() {
        super.onStart();
        // This setup runs on every onStart, so it repeats each time the activity comes back to the
        // foreground, not just at launch.
        initOneSignal();
        initAdId();



        // TV screens get their own background and a landscape lock; afterViews and
        // onConfigurationChanged lock other devices to portrait.
        if(pvpHelper.isTvScreen()) {
            applyBackground(R.drawable.tv_splash_bg);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            applyBackground(R.drawable.splash_bg);
        }

        audioFocus();
        if(pvpHelper.isBranchEnabled()) {
            // The session callback only logs the referring params or the error; nothing from
            // Branch feeds the navigation choice below.
            Branch.getInstance().initSession((referringParams, error) -> {

                if (error == null) {
                    Log.i("BRANCH SDK", referringParams.toString());

                } else {
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }, this.getIntent().getData(), this);
        }

        // The lookup is asynchronous, so the success listener only stores the link in deepLink,
        // and enterApplication reads it later; a null result means the intent carried no dynamic
        // link.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if(pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();

                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("FIREBASE DYNAMIC LINKS", "getDynamicLink:onFailure", e);
                    }
                });
    }

    private void initAdId() {
        PvpAdServiceHelper adService = new PvpAdServiceHelper(getApplicationContext(), null);
        adService.getAdId();
    }

    private void initOneSignal() {
        try {
            // Logs everything to logcat and shows no visual alerts for SDK messages.
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
            OneSignal.initWithContext(this);
            OneSignal.setAppId(getResources().getString(R.string.onesignal_app_id));
            OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
            // Completing the event with its own notification lets a push still be displayed while
            // the app is in the foreground.
            OneSignal.setNotificationWillShowInForegroundHandler(notificationReceivedEvent -> {
                OSNotificationReceivedEvent completion = notificationReceivedEvent;
                completion.complete(notificationReceivedEvent.getNotification());
            });
            // The stored notification setting is inverted here: notificationsEnabled false means
            // push is disabled.
            OneSignal.disablePush(!sharedPreferences.notificationsEnabled().get());
        } catch (Exception e) {
            // Any SDK failure is only logged, so a push setup error never stops the splash flow.
            LogUtils.logError("ONESIGNAL ERROR", e.getMessage());
        }
    }

    /**
     * Picks the view by the extension of the resource's file path, read through TypedValue with
     * references resolved; for example a path ending in splash_bg.gif gives ".gif", so the
     * GifImageView is used, while ".png" falls to the ImageView branch with center-crop scaling.
     */
    public void applyBackground(int assetResourceId){
        Resources resources = this.getResources();
        TypedValue val = new TypedValue();
        resources.getValue(assetResourceId, val, true);
        String path = val.string.toString();
        if (path.substring(path.lastIndexOf(".")).equals(".gif")){
            splash_screen_background_gif.setBackgroundResource(assetResourceId);
            splash_screen_background_gif.setVisibility(View.VISIBLE);
            splash_screen_background_image.setVisibility(View.GONE);
            isGifSplashBackground = true;
        }else {
            splash_screen_background_image.setBackgroundResource(assetResourceId);
            splash_screen_background_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splash_screen_background_image.setAdjustViewBounds(true);
            splash_screen_background_image.setVisibility(View.VISIBLE);
            splash_screen_background_gif.setVisibility(View.GONE);
        }
    }

    public void audioFocus() {

        // Requests focus on the music stream with the listener field; the outcome only chooses a
        // debug log line and does not change the splash flow.
        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(getApplicationContext().AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("AudioFocus", "Audio focus received");
        } else {
            Log.d("AudioFocus", "Audio focus NOT received");
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        // To cater for app already running and is brought back from background
        // We have to call this setIntent() method so that the updated intent
        // is available in other lifecycle methods e.g. onResume() of this activity
        this.setIntent(intent);
    }

    @AfterViews
    void afterViews() {
        LogUtils.logDebug("VIEWRENDERING-->", "SPLASHSCREEN");
        // Clears the cached purchases string at each splash start, so later purchase lookups begin
        // from an empty value.
        sharedPreferences.userPurchases().put("");
        //region errorDialog
        errorDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.splash_server_error_dialog))
                .setMessage(getString(R.string.splash_server_error_dialog_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.splash_server_error_dialog_ok), (dialog, which) -> {
                    finish();
                    killApp();
                });
        //endregion
        //region updateDialog
        updateDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.splash_update_available))
                .setMessage(getString(R.string.splash_update_available_text))
                .setCancelable(false)
                .setPositiveButton(pvpHelper.isTvScreen() ?
                                getString(R.string.splash_update_available_ok)
                                :getString(R.string.splash_update_available_open_playstore), (dialog, which) -> {
                    // On TV the button only exits; on other devices it first tries to open
                    // appStoreLink, and any failure while starting that intent is printed, while
                    // finally still closes the app.
                    try {
                        if (!pvpHelper.isTvScreen()) {
                            Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink));
                            startActivity(intentWeb);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        finish();
                        killApp();
                    }
                });
        //endregion
        if (!pvpHelper.isTvScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Each config color is applied in its own try block, so a missing or bad color leaves the
        // layout default in place without stopping the rest of setup.
        try {
            splash_screen_main_view.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
        } catch (Exception ignored) {
        }
        try {
            splash_screen_progress_view.getIndeterminateDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryTextColor"), PorterDuff.Mode.MULTIPLY);
        } catch (Exception ignored) {
        }
        //if custom_loader.gif is under res/drawable folder, apply the gif
        if (getResources().getIdentifier("custom_loader", "drawable", this.getPackageName()) != 0) {
            splash_custom_progress_view.setBackgroundResource(getResources().getIdentifier("custom_loader", "drawable", this.getPackageName()));
            usingLoaderGif = true;
        }

        // The indicator only appears if the splash is still on screen after two seconds, so fast
        // launches never show it.
        showProgressBar(2000);

        Intent currentIntent = getIntent();
        // A true skipInit extra skips the config request and goes straight to choosing the next
        // screen.
        if (currentIntent != null && currentIntent.hasExtra("skipInit") && currentIntent.getBooleanExtra("skipInit", false) == true) {
            enterApplicationDelayed();
        } else {
            getConfigDelayed();
        }
    }

    @Background
    void getConfig() {
        configModel.getConfig(this);
    }

    /**
     * Posts to the UI thread after 50 ms and from there starts the background request.
     */
    @UiThread(delay = 50)
    void getConfigDelayed() {
        getConfig();
    }

    public void configRequestSuccess() {
        // An available update with a non-empty store link stops the flow at the update dialog,
        // whose button exits the app; with an empty link the flow goes on as if there were no
        // update.
        if (PvpAppUpdateHelper.isUpdateAvailable(this)) {
            appStoreLink = pvpHelper.getAppStoreLink();
            if (appStoreLink.length() > 0) {
                showUpdateDialog();
                return;
            }
        }
        //if Onboarding page should be visited by now
        if(pvpHelper.getConfig().mobile.containsKey("onboarding") && !pvpHelper.isTvScreen()) {
            try {
                Map onboardingMap = (HashMap) pvpHelper.getConfig().mobile.get("onboarding");
                if ((onboardingMap.containsKey("alwaysVisible") && (Boolean) onboardingMap.get("alwaysVisible") && !pvpTokenModel.isLoggedIn())
                        || (!sharedPreferences.onBoardingVisited().get())) {
                    enterOnboardingPage();
                } else {
                    proceedToNextPage();
                }
            }catch(Exception e){
                proceedToNextPage();
            }
        }
        else {
            proceedToNextPage();
        }
    }

    private void proceedToNextPage(){
        // Saved credentials are used when the config requires login or the token model already
        // reports a login; otherwise the app opens without a token request.
        if ((pvpHelper.getConfig().mobile.containsKey("loginRequired") && (boolean) pvpHelper.getConfig().mobile.get("loginRequired")) || pvpTokenModel.isLoggedIn()) {
            // Both a stored user id and a stored password must be non-empty; if either is empty,
            // tokenRequestFail with no flag leads to userRequestFail.
            if (sharedPreferences.loggedInUserId().get().length() > 0 && sharedPreferences.loggedInUserPass().get().length() > 0) {
                attemptedLogin = true;
                // In offline mode with no network the app is entered with the saved state instead
                // of sending a login that could not reach the server.
                if (configModel.isOfflineMode() && !pvpHelper.isNetworkConnected()) {
                    enterApplication();
                } else {
                    pvpTokenModel.getToken(new PvpLogin(sharedPreferences.loggedInUserId().get(), sharedPreferences.loggedInUserPass().get(), pvpHelper.getInstanceID()), this);
                }
            } else {
                tokenRequestFail("");
            }
        }
        else if(usingLoaderGif) {
            enterApplicationDelayed();
        }
        else {
            enterApplication();
        }
    }

    public void configRequestFail() {
        // Pre-increment means the count is checked after this failure: failures 1 to 4 retry, and
        // failure 5 shows the error dialog.
        if (++configRetryCount < 5) {
            System.out.println("Failed to retrieve server config, performing retry " + configRetryCount);
            getConfig();
        } else {
            System.out.println("Failed to retrieve server config, exiting...");
            showErrorDialog();
        }
    }

    @UiThread
    void showProgressBar(int delayMS) {
        // Removing the pending runnable first means each call restarts the delay instead of
        // queuing a second run.
        showProgressBarHandler.removeCallbacks(showProgressBarRunnable);
        showProgressBarHandler.postDelayed(showProgressBarRunnable, delayMS);
    }

    Handler showProgressBarHandler = new Handler();
    Runnable showProgressBarRunnable = new Runnable() {
        @Override
        public void run() {
            // When the background is a gif and no custom loader exists, neither branch changes
            // visibility, so the views keep their layout state.
            if(usingLoaderGif){
                splash_custom_progress_view.setVisibility(View.VISIBLE);
                splash_screen_progress_view.setVisibility(View.GONE);
            }else{
                if(!isGifSplashBackground) {
                    splash_custom_progress_view.setVisibility(View.GONE);
                    splash_screen_progress_view.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @UiThread
    void showErrorDialog() {
        // Any exception from show, for example if the activity window is gone, is ignored.
        try {
            errorDialog.show();
        } catch (Exception ignored) {
        }
    }

    void killApp() {
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        //do not let user to return splash activity
        finish();
        killApp();
    }

    //endregion

    public void tokenRequestSuccess() {
        // A token success goes on as a user success with the helper's current user, so both paths
        // share the subscription check.
        userRequestSuccess(pvpHelper.getCurrentUser());
    }
    public void tokenRequestFail(String errorMessage, boolean... isVerified) {
        // Any extra argument, whatever its value, sends the user to the subscription login page;
        // without one the failure is handled as a failed user request.
        if(isVerified.length > 0) {
            openSubscriptionPage();
        }else{
            userRequestFail();
        }
    }
    public void userRequestSuccess(PvpUser pUser) {

        // A purchase check is needed only when paid subscription is required and the user has
        // neither special rights nor a purchase bypass.
        if(pvpHelper.isPaidSubscriptionRequired() &&
                !pUser.isSpecialRightsUser() &&
                !pUser.bypassPurchaseRestriction()) {
            userPurchaseModel.verifyLoginPurchase(this);
        }else {
            // Purchases are fetched and entry is also posted right away; userPurchaseCallback
            // posts entry again, and isGalleryEntered stops a second gallery launch.
            userPurchaseModel.getUserPurchase(this);
            enterApplicationDelayed();
        }
    }
    public void userRequestSuccess(List<PvpUser> pUsers) {
        enterApplicationDelayed();
    }
    public void userRequestFail() {
        //if previous call to get user fails and user is logged in to an account, try to log in again
        if (!attemptedLogin && sharedPreferences.loggedInUserId().get().length() > 0 && sharedPreferences.loggedInUserPass().get().length() > 0) {
            attemptedLogin = true;
            pvpTokenModel.getToken(new PvpLogin(sharedPreferences.loggedInUserId().get(), sharedPreferences.loggedInUserPass().get(), pvpHelper.getInstanceID()), this);
        }
        else {
            //In standard login case userRequest is not needed but if it is not successful, force user to Subscription page to login
            if (Boolean.TRUE.equals(pvpHelper.getConfig().mobile.get("loginRequired"))){
               openSubscriptionPage();
            }
            else
            {
                enterApplication();
            }
        }
    }

    public void openSubscriptionPage()
    {
        // Opens the paid-subscription screen in login mode and finishes the splash so back does
        // not return to it.
        Intent intentAuth = new Intent(BambooSplashScreenActivity.this, BambooPaidSubscriptionActivity_.class);
        intentAuth.putExtra("AUTH_VIEW_TYPE_EXTRA", AuthViewType.LOGIN.toInt());
        startActivity(intentAuth);
        finish();
    }

    @Override
    public void userLoginPurchaseVerifyCallback(Boolean userHasSubscription) {
        //if the user has a subscription let him enter the app, otherwise open the subscription page
        if(userHasSubscription)
        {
            enterApplication();
        }
        else
        {
            // LOGIN_FAILED tells the subscription screen that the login worked but no subscription
            // was found.
            Intent intentAuth = new Intent(BambooSplashScreenActivity.this, BambooPaidSubscriptionActivity_.class);
            intentAuth.putExtra("AUTH_VIEW_TYPE_EXTRA", AuthViewType.LOGIN_FAILED.toInt());
            startActivity(intentAuth);
            finish();
        }

    }

    @Override
    public void userLoginPurchaseVerifyFail() {
        // A failed purchase check clears the stored user before showing the login view, so the
        // next start does not reuse that login.
        pvpTokenModel.cleanUser();
        Intent intentAuth = new Intent(BambooSplashScreenActivity.this, BambooPaidSubscriptionActivity_.class);
        intentAuth.putExtra("AUTH_VIEW_TYPE_EXTRA", AuthViewType.LOGIN.toInt());
        startActivity(intentAuth);
        finish();
    }

    /**
     * The 1 ms UI-thread post lets callbacks from any thread continue on the UI thread.
     */
    @UiThread(delay = 1)
    void enterApplicationDelayed() {
        enterApplication();
    }

    public void enterApplication() {
        appStoreLink = pvpHelper.getAppStoreLink();
        // Order of choice: a deep link wins, from Firebase or from an ACTION_VIEW intent with
        // data; next a playbackOnStart config key; next a blockingImage key; otherwise the plain
        // gallery.
        if ((TextUtils.equals(getIntent().getAction(), Intent.ACTION_VIEW)
                && getIntent().getData() != null)
                || deepLink != null) {
            enterGallery(deepLink == null ? getIntent().getData(): deepLink);
        } else if (pvpHelper.getConfig().mobile.containsKey("playbackOnStart")) {
            getCurrentlyPlayingItem();
        }
        else if (pvpHelper.getConfig().mobile.containsKey("blockingImage")) {
            enterBlockingPage();
        } else {
            enterGallery();
        }
    }
    private void enterOnboardingPage(){
        Intent intent = new Intent(this, BambooOnboardingActivity_.class);
        // The request code ties this launch to onOnboardingActivityResult, which carries on
        // whatever result the onboarding screen returns.
        startActivityForResult(intent, INTENT_REQUEST_ONBOARDING_REQUEST_CODE);
    }

    public void enterBlockingPage(){
        Intent intent = new Intent(this, BambooBlockingActivity_.class);
        // The splash is finished so the blocking screen replaces it on the back stack.
        startActivity(intent);
        finish();
    }

    @OnActivityResult(INTENT_REQUEST_ONBOARDING_REQUEST_CODE)
    void onOnboardingActivityResult(int result){
        proceedToNextPage();
    }

    public void enterGallery() {
       enterGallery(null);
    }

    /**
     * A non-null link is passed on to the gallery as an ACTION_VIEW intent with that data, so the
     * gallery can handle it like an external link.
     */
    private void enterGallery(Uri deepLinkData){
        if (!isGalleryEntered) {
            Intent intent = new Intent(this, BambooGalleryActivity_.class);
            if (deepLinkData != null) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(deepLinkData);
            }
            isGalleryEntered = true;
            // When the first menu entry is of type channelsepg and pre-caching is on, the gallery
            // waits for a first EPG page to load before it starts.
            if (pvpHelper.getNavMenu() != null
                    && pvpHelper.getNavMenu().size() > 0
                    && (((HashMap) pvpHelper.getNavMenu().get(0)).get("type").toString().equalsIgnoreCase("channelsepg"))
                    && pvpHelper.epgViewPreCacheEnabled()) {
                String sort = "";
                // An optional sort map is sent as a JSON string; without one the sort stays empty.
                if (((HashMap) pvpHelper.getNavMenu().get(0)).containsKey("sort")) {
                    LinkedHashMap sortMap = (LinkedHashMap) ((HashMap) pvpHelper.getNavMenu().get(0)).get("sort");
                    sort = new JSONObject((Map) sortMap).toString();
                }

                // Sets uiUtils.epgStart and epgEnd, which the request below reads, so it must run
                // first.
                uiUtils.defineEpgTimeWindow();

                channelModel.getChannelsEpg(new PvpChannelModelCallback() {
                    @Override
                    public void channelRequestSuccess(PvpChannel channel) {

                    }

                    @Override
                    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {

                    }

                    @Override
                    public void channelScheduleRequestSuccess(PvpChannel channel) {

                    }

                    @Override
                    public void channelEpgRequestSuccess(ArrayList<PvpChannel> channel, int epgSize) {
                        // Success and failure both open the gallery, so a failed pre-cache only
                        // delays entry and never blocks it.
                        openGalleryIntent(intent);
                    }

                    @Override
                    public void channelRequestFail() {
                        openGalleryIntent(intent);
                    }
                }, sort, "{\"pageSize\":10}", uiUtils.epgStart, uiUtils.epgEnd, true);
            } else {
                openGalleryIntent(intent);
            }
        }
    }

    private void openGalleryIntent(Intent intent){
        LogUtils.logDebug("VIEWRENDERING-->", "OPENGALLERYINTENT");
        startActivity(intent);
        finish();
    }

    @UiThread
    void showUpdateDialog() {
        // only show the dialog when an app store link is available
        if (appStoreLink != null && appStoreLink.length() > 0) {
            updateDialog.show();
        }
    }

    public void getCurrentlyPlayingItem() {
        // A stored item type from an earlier session takes priority; only when it is empty is the
        // config value used and saved.
        String contentName = sharedPreferences.currentlyPlayingItemType().get();
        String playingItem = sharedPreferences.currentlyPlayingItemId().get();
        if(contentName.length() == 0) {
            contentName = (String) pvpHelper.getConfig().mobile.get("playbackOnStart");
            sharedPreferences.currentlyPlayingItemType().put(contentName);
        }
        switch (contentName)
        {
            // A stored channel id loads that channel; with no id, the channel list is loaded and
            // its first entry is used in channelRequestSuccess.
            case "channel":
                if (playingItem == null || playingItem.length() <= 0) {
                    channelModel.getChannels(this, true);
                }
                else{
                    channelModel.getChannel(playingItem, this, true);
                }
                break;
            default:
                // Any type other than channel also loads the channel list.
                channelModel.getChannels(this, true);
        }
    }

    @Override
    public void userPurchaseCallback() {
        enterApplicationDelayed();
    }

    @Override
    public void channelRequestSuccess(PvpChannel channel) {
        // Records the channel as currently playing before the gallery opens, so the gallery can
        // start with it.
        uiUtils.setCurrentlyPlayingChannel(channel);
        enterGallery();
    }

    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channel) {
        // An empty list opens the gallery without a playing channel; otherwise the first channel
        // is used.
        if (channel.isEmpty()) {
            enterGallery();
            return;
        }
        channelRequestSuccess(channel.get(0));
    }

    @Override
    public void channelEpgRequestSuccess(ArrayList<PvpChannel> channel, int epgSize) {

    }

    @Override
    public void channelScheduleRequestSuccess(PvpChannel channel) {
        // A schedule result is handled like a single-channel result.
        channelRequestSuccess(channel);
    }

    @Override
    public void channelRequestFail() {
        // A failed channel request still opens the gallery, so playback-on-start never blocks
        // entry.
        enterGallery();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is set again on each configuration change: landscape for TV, portrait for
        // all other devices.
        if(pvpHelper.isTvScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
