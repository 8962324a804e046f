package com.evdevia.bamboomobileui.view.activity;

import ai.vfr.monetizationsdk.videocontroller.SdkMonView;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.util.BambooDateUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.radio.PlayingRadioFactory;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.epg.view.EPGView_;
import com.evdevia.bamboomobileui.view.epg.view.TvGuideView;
import com.evdevia.bamboomobileui.view.epg.view.onGuideViewClickListener;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment_;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpCategoryModel;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper;
import com.evdevia.pvpclient.models.PvpUserHistoryModel;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.utils.PvpBeaconHelper;
import com.evdevia.pvpclient.utils.PvpContentSettingObserver;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpVolumeChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Play page shown as a Fragment despite its name. It casts its context to BambooGalleryActivity in
 * several places, so it only works while attached to one.
 */
public class BambooPlayPageActivity extends Fragment implements BambooVodFragment.OnFragmentInteractionListener, BambooEntryListRecyclerViewAdapter.OnItemClickedListener,
                        BambooPlayer.BambooPlayerInterface, PvpChannelModelCallback, PvpEntryModelCallback, PvpEntryPackageCallback, PvpEntryPurchaseCallback, BambooPlayerOverlayFragment.BambooPlayerOverlayListener, PvpCategoryModelCallback, PvpCategoryPurchaseCallback, PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback, View.OnClickListener, EPGView.ChangeChannelListener, EPGView.EpgLoadListener,   DeleteVideoFileUseCase.Listener, PvpVolumeChangeListener {


    BambooPlayer player;

    EPGView epgView;

    RelativeLayout epg_container;

    RelativeLayout video_view_container;

    LinearLayout container_playpage_download;

    ImageView delete_btn;

    AdView adView;

    SdkMonView playerSdkMon;


    PvpHelper pvpHelper;

    PvpCategoryModel categoryModel;

    PvpUserHistoryModel userHistoryModel;

    PvpLocalizationHelper localizationHelper;

    PvpBeaconHelper beaconHelper;

    BambooUiUtils uiUtils;

    PvpPlayerAnalyticsHelper pvpPlayerAnalyticsHelper;

    SharedPreferences_ sharedPreferences;



    private Activity mActivity;

    private CastContext mCastContext;
    private SessionManagerListener<CastSession> mSessionManagerListener;

    private PvpContentSettingObserver pvpSettingObserver;

    private BambooPlayerOverlayFragment playerOverlayFragment;


    private PvpEntry entry;
    private PvpLiveEntry liveEntry;
    private PvpChannel channel;
    ArrayList<PvpChannel> channels;
    public List categoryItems;
    public String categoryName;

    // Catch up
    boolean catchUp = false;

    public Boolean showToolbar = false;
    private boolean isDownloadAction = false;
    String embedSrc = null;
    String embedBaseUrl = null;
    private boolean shouldResumePlayback = false;

    // User history updates
    private Timer historyTimer;

    private BroadcastReceiver loginReceiver;
    private BroadcastReceiver foregroundReceiver;
    private BroadcastReceiver backgroundReceiver;
    private BroadcastReceiver beaconReceiver;

    private TvGuideView tvGuideView;

    void initActivity() {
        // Any exception ends the rest of setup and is only logged, so later steps such as initView
        // or the analytics event may silently not run.
        try{
            PlayingRadioFactory.getInstance().stopTemporary();

            if(showToolbar){
                setToolbar();
            }
            hideStatusBar();

            setupActivityReceiver();
            uiUtils.setCurrentCategory(null);
            // Copies the list, so later changes to uiUtils.currentCategoryItems do not show up in
            // categoryItems.
            categoryItems = new ArrayList<>(uiUtils.currentCategoryItems);
            categoryName = uiUtils.currentCategoryName;
            // With no category name, a gallery nav item's "value" becomes the name and is written
            // back to uiUtils so other screens see the same name.
            if((categoryName == null || categoryName.equals("")) && uiUtils.currentNavItem.containsKey("type")) {
                if( uiUtils.currentNavItem.get("type").equals("gallery") && uiUtils.currentNavItem.containsKey("value") ){
                    categoryName = (String) uiUtils.currentNavItem.get("value");
                    uiUtils.currentCategoryName = categoryName;
                }
            }
            setupColors();
            setPlayPageView(getResources().getConfiguration());
            initView();
            // Runs after initView because initView can call loadingBambooPlayer, which fills
            // entry, liveEntry and channel that this event reads.
            logPlayerLoadEvent();
            ((BambooGalleryActivity) getContext()).hideInAppAdSdk(true);
        }catch (Exception e){
            LogUtils.logDebug("PLAYPAGEACTIVITY_ERROR", e.toString());
        }
    }

    /**
     * Id and name come from entry first, then channel, then liveEntry. If all three are null,
     * "cpll" is still logged with whatever the helper already held.
     */
    private void logPlayerLoadEvent() {

            if (entry != null) {
                pvpPlayerAnalyticsHelper.setItemId(entry.id);
                pvpPlayerAnalyticsHelper.setVideoName(entry.name);
            } else if (channel != null) {
                pvpPlayerAnalyticsHelper.setItemId(channel.getId());
                pvpPlayerAnalyticsHelper.setVideoName(channel.name);

            } else if (liveEntry != null) {
                pvpPlayerAnalyticsHelper.setItemId(liveEntry.id);
                pvpPlayerAnalyticsHelper.setVideoName(liveEntry.name);
            }

        pvpPlayerAnalyticsHelper.logEvent("cpll");
        }


    public void initView() {
        try{
            epgView = EPGView_.build(getContext());
            epgView.setEPGClickListener(this);
            epgView.setEPGLoadListener(this);

            // The EPG window is defined only when either bound is still 0, so a window set earlier
            // is reused.
            if (uiUtils.epgStart == 0 || uiUtils.epgEnd == 0) {
                uiUtils.defineEpgTimeWindow();
            }

            epgView.startOfEpg = uiUtils.epgStart;
            epgView.endOfEpg = uiUtils.epgEnd;

            // The guide loads 10 items for the current EPGView page, limited to the date range
            // around the clicked program's timestamp.
            tvGuideView = new TvGuideView(getContext(), new onGuideViewClickListener() {
                @Override
                public void onProgramClicked(long timestamp, PvpChannelScheduleItem program) {
                    List<PvpChannelScheduleItem> programs = new ArrayList<>();
                    Date date = new Date(timestamp);
                    loadEpgItems(10, EPGView.pageNumber,BambooDateUtils.Companion.getStartingDateRange(date,false).getTime(),BambooDateUtils.Companion.getEndDateRange(date,false).getTime());
                }
                @Override
                public void onCloseClicked() {
                    presentTvGuide();
                }
            });

            // On phones the screen is split 27% video and 71% EPG, e.g. a height of 2000 gives 540
            // and 1420.
            if(!pvpHelper.isTvScreen()){
                int screenHeight =  pvpHelper.getScreenDimensions("height");

                video_view_container.getLayoutParams().height = (int) (screenHeight * 0.27);

                epg_container.getLayoutParams().height = (int) (screenHeight * 0.71);

                epg_container.addView(epgView);
                // The add order matters: epgView is child 0 and tvGuideView child 1, which is the
                // index hidden on the next line.
                epg_container.addView(tvGuideView);
                epg_container.getChildAt(1).setVisibility(View.GONE);
            }else{
                // On TV the video fills the full height and VFR ads move from the gallery to this
                // page's SdkMonView.
                video_view_container.getLayoutParams().height = pvpHelper.getScreenDimensions("height");
                if( pvpHelper.isVfrPlaypageEnabled()){
                    ((BambooGalleryActivity) getContext()).getVfrAdsHelper().setSdkMonView(playerSdkMon);
                    ((BambooGalleryActivity) getContext()).hideGalleryVfrAds();
                }
            }
            container_playpage_download.setOnClickListener(this);

            delete_btn.setOnClickListener(this);

            // Cleared so an ad can play again on this page; onDestroy clears it too.
            uiUtils.adPlayed = false;

            embedSrc = pvpHelper.getEmbedPlayerSrc();
            embedBaseUrl = pvpHelper.getEmbedPlayerBaseUrl();

            // When an entry is playing and an embed player is configured, the category is fetched
            // first and playback waits for that call. Otherwise the player loads at once.
            if (uiUtils.getCurrentlyPlayingEntry() != null && embedBaseUrl != null && !embedBaseUrl.equals("") && embedSrc != null && !embedSrc.equals("")) {
                categoryModel.getCategory(uiUtils.getCurrentlyPlayingEntry().categories, this, null);
            } else {
                loadingBambooPlayer();
            }

            if (pvpHelper.isGoogleMobileAdsEnabled()) {
                initAdMob();
            } else {
                adView.setVisibility(View.GONE);
            }

            if (uiUtils.channels != null)
                channels = uiUtils.channels;

            prepareEpgUi();
        } catch (Exception e) {
            LogUtils.logError("PLAYPAGEACTIVITY_INITVIEW", e.toString());
        }

    }

    public void initAdMob() {
        try {

            AdRequest adRequest;

            // setRequestConfiguration changes the process-wide Mobile Ads configuration, so the
            // child-directed tag also applies to every later ad request in the app. Both branches
            // build the same request.
            if (pvpHelper.isGoogleMobileAdsTagForChildDirectedTreatmentEnabled()) {

                RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();

                MobileAds.setRequestConfiguration(requestConfiguration);

                adRequest = new AdRequest.Builder().build();

            } else {
                adRequest = new AdRequest.Builder().build();
            }
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    // A tag of true marks that an ad has loaded into this view.
                    adView.setTag(true);
                    // Code to be executed when an ad finishes loading.
                    Log.d("BambooPlayPageActivity", "onAdLoaded ");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    Log.d("BambooPlayPageActivity", "onAdFailedToLoad, error code: " + error.getCode());
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    Log.d("BambooPlayPageActivity", "onAdOpened");
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    Log.d("BambooPlayPageActivity", "onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    Log.d("BambooPlayPageActivity", "onAdClosed");
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

            });
        } catch (Exception e) {

        }
    }


    /**
     * Only one timer is created. It fires at once and then every 10 seconds on the Timer's own
     * thread, not the UI thread.
     */
    public void setUserHistoryTimer() {
        if( historyTimer == null ) {
            historyTimer = new Timer();
            historyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    makeUserHistoryTimerTask();
                }
            }, 0, 10000);
        }
    }

    /**
     * Any exception, including a null player, cancels the timer. historyTimer stays non-null after
     * that, so setUserHistoryTimer will not schedule it again for this instance.
     */
    void makeUserHistoryTimerTask() {
        try {
            // check that player is playing and send the user history
            if (player.isPlaying()) {
                LogUtils.logDebug("PLAY_PAGE_ACTIVITY","Update History");
                sendUserHistory();
            }
        } catch (Exception e) {
            PvpHelper.pvpLog("PLAY_PAGE_ACTIVITY", "Can't update user history: " + e.getMessage(), PvpHelper.logType.info, true);
            cancelUserHistoryTimer();
        }
    }

    private void sendUserHistory() {
        if ((uiUtils.getCurrentlyPlayingEntry() != null) && (player != null)) {
            HashMap<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("entry", uiUtils.getCurrentlyPlayingEntry().id);
            bodyMap.put("time", player.getEntryCurrentPosition());

            int watchingState = getWatchingState(player);

            // An unknown state leaves "state" out, so the body holds only entry, time and expand.
            if ( watchingState != -1 ) {
                bodyMap.put("state", watchingState);
            }

            bodyMap.put("expand", "entry");
            userHistoryModel.postUserHistory(bodyMap);
        }
    }

    /**
     * Returns -1 when the state cannot be known, 2 when more than 95% has been watched, and 1
     * otherwise. For example, 96 of 100 gives 0.96 and returns 2, while 50 of 100 returns 1. The
     * zero check keeps the division from producing infinity or NaN.
     */
    private int getWatchingState(BambooPlayer player) {
        float currentPos = player.getEntryCurrentPosition();
        float duration = player.getEntryDuration();

        // -2.14748365E9f marks an unknown duration
        if ( duration == -2.14748365E9f || duration == 0 || currentPos == -1) {
            return -1;
        }

        double currentPercent = ( currentPos / duration );

        if ( currentPercent > 0.95) {
            return 2;
        } else {
            return 1;
        }
    }

    void cancelUserHistoryTimer() {
        historyTimer.cancel();
    }


    /**
     * Monetization is checked only when the forced player type is "auto" and the category has a
     * non-empty monetizationType. A "subscription" category must pass verification before anything
     * plays, and every other case loads the player directly.
     */
    public void monitizationResult(PvpCategory category) {
        if (pvpHelper.getForcePlayerType().equals("auto") && category != null && category.info != null && category.info.containsKey("monetizationType") && category.info.get("monetizationType") != null && !category.info.get("monetizationType").equals("")) {
            String monitizationType = (String) category.info.get("monetizationType");
            if (monitizationType != null && monitizationType.equals("subscription")) {
                categoryModel.verifySubscriptionForCategoryId(category, entry, this);
            } else {
                loadingBambooPlayer();
            }
        } else {
            loadingBambooPlayer();
        }
    }


    public void loadingBambooPlayer() {
        // entry, liveEntry and channel are refreshed from uiUtils before canPlay, so the country
        // and payment checks see the item being opened now.
        catchUp = pvpHelper.getCatchUpEnabled();

        player.setPlayerInterface(this);

        playerOverlayFragment = BambooPlayerOverlayFragment_.newInstance(getContext());
        entry = uiUtils.getCurrentlyPlayingEntry();
        liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
        channel = uiUtils.getCurrentlyPlayingChannel();

        if(canPlay()){
            checkIfPaid();
        }else{
            blockByCountry();
        }

        // Catch-up mode on mobile applies only to live content (a channel or live entry), never on
        // TV.
        if (catchUp && (channel != null || liveEntry != null) && ! pvpHelper.isTvScreen())
            player.playerController.setCatchUpMobile(true);

        // The history timer runs only for VOD entries, and only when history is enabled.
        if (entry != null) {
            if (pvpHelper.isHistoryEnabled())
                setUserHistoryTimer();
        }
    }

    /**
     * Both initActivity and onResume call this. Each null check keeps a receiver from being
     * registered twice.
     */
    void setupActivityReceiver() {
        // Login/Logout
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A login change reloads the video, except while a download action is in
                    // progress.
                    if (!BambooPlayPageActivity.this.isDownloadAction)
                        retryLoadingVideo();
                }
            };
            mActivity.registerReceiver(loginReceiver, new IntentFilter("userLoginChanged"));
        }

        // Application in background
        if (backgroundReceiver == null) {
            backgroundReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (player.getVisibility() == View.VISIBLE && player.isPlaying()) {
                        player.stop();
                    }

                    cancelStillWatchingTimer();
                }
            };
            mActivity.registerReceiver(backgroundReceiver, new IntentFilter("PvpAppBackgroundNotification"));
        }


        // Application in foreground
        if (foregroundReceiver == null) {
            foregroundReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // On return to the foreground, the same country and payment checks as the
                    // first load run again.
                    if(canPlay()){
                        checkIfPaid();
                    }else{
                        blockByCountry();
                    }
                }
            };
            mActivity.registerReceiver(foregroundReceiver, new IntentFilter("PvpAppForegroundNotification"));
        }


        // Beacon fail
        if (beaconReceiver == null) {
            beaconReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    showBeaconFailAlert();
                }
            };
            mActivity.registerReceiver(beaconReceiver, new IntentFilter("BeaconFailedBroadcast"));
        }
    }

    void showBeaconFailAlert() {
        // Playback pauses before the dialog appears. Its only button leaves the page.
        player.pause();

        new AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(""))
                .setMessage(localizationHelper.localizedString(getString(R.string.player_playback_dialog_interrupted)))

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.player_playback_dialog_ok)), (dialog, which) -> {
                    exitActivity();
                })
                .show();
    }


    /**
     * On Resume of activity
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }catch (Exception e) {

        }

        handleVideoPlaybackState();
        setupActivityReceiver();
    }

    public void handleVideoPlaybackState(){
        // Resumes only when the player is not already playing and the screen is on. The settings
        // screen in the gallery blocks the resume but not the restore of the player state.
        if (player != null && !player.isPlaying() && pvpHelper.isScreenOn()) {
            try {
                beaconHelper.start();
                if (shouldResumePlayback && !((BambooGalleryActivity) mActivity).isShowingSettings)
                    player.resume();

                if(mActivity!=null && mActivity instanceof BambooGalleryActivity){
                    ((BambooGalleryActivity) mActivity).restoreVideoPlayerState();
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Called from both onPause and onStop, so every step must tolerate running twice. The
     * receivers are null-checked, and the Cast removal sits in its own try.
     */
    private void clean(){
        beaconHelper.stop();
        cancelScheduleHideTimer();
        cancelStillWatchingTimer();
        cancelEpgTimer();
        unsubscribeFromReceivers();

        try {
            mCastContext.getSessionManager().removeSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }catch (Exception e) {

        }
    }

    /**
     * On Pause of activity
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Set before pausing so handleVideoPlaybackState resumes on return. stopPlayer clears
            // it so a stopped player stays stopped.
            shouldResumePlayback = true;
            // This reduces to: pause unless background playback is allowed and PiP is enabled, and
            // always pause on TV. Ads that are playing are paused too.
            if (((pvpHelper.isAllowBackgroundPlayback() && !sharedPreferences.isPipEnabled().get()) || !pvpHelper.isAllowBackgroundPlayback()) || pvpHelper.isTvScreen()) {
                if (player.getVisibility() == View.VISIBLE && (player.isPlaying() || player.isAdsPlaying())) {
                    player.pause();

                }
            }
            clean();
        } catch (Exception e) {
        }

    }

    private void unsubscribeFromReceivers() {
        try {
            // Cleared receivers get registered again by setupActivityReceiver on resume
            if (loginReceiver != null) {
                mActivity.unregisterReceiver(loginReceiver);
                loginReceiver = null;
            }

            if (backgroundReceiver != null) {
                mActivity.unregisterReceiver(backgroundReceiver);
                backgroundReceiver = null;
            }

            if (foregroundReceiver != null) {
                mActivity.unregisterReceiver(foregroundReceiver);
                foregroundReceiver = null;
            }

            if (beaconReceiver != null) {
                mActivity.unregisterReceiver(beaconReceiver);
                beaconReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * On Stop of activity
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            // Without background playback the player is fully stopped here, not only paused as in
            // onPause.
            if (!pvpHelper.isAllowBackgroundPlayback()) {
                if (player.getVisibility() == View.VISIBLE && player.isPlaying())
                    player.stop();
            }

            clean();

            // Sits inside the try, so a failure here does not interrupt the cleanup above.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    public void stopPlayer(){
        try{
            if(player!=null) {
                LogUtils.logDebug("PLAYBACK_COMMAND", "STOP_PLAYER");
                player.stop();
                shouldResumePlayback = false;
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onDestroy() {

        try{
            LogUtils.logDebug("Activitystate_Play page activity","Destroy");
            getContext().getContentResolver().unregisterContentObserver(pvpSettingObserver);
            uiUtils.adPlayed = false;
            pvpPlayerAnalyticsHelper.logLastPlayDuration();
            // While a Kidoz interstitial is playing, both exitActivity and super.onDestroy are
            // skipped. The observer, adPlayed and duration logging above still run.
            if( !uiUtils.kidozInterstitialPlaying ) {
                exitActivity();
                super.onDestroy();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
