package com.evdevia.bamboomobileui.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.epg.view.TvGuideView;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpEntryInfo;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpVolumeChangeListener;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Player page fragment that gates playback on purchase, shows the channel overlay on TV screens,
 * and maps remote keys to player actions through dispatchKeyEvent.
 */
@EFragment
public class BambooPlayPageActivity extends Fragment implements BambooVodFragment.OnFragmentInteractionListener, BambooEntryListRecyclerViewAdapter.OnItemClickedListener, BambooPlayer.BambooPlayerInterface,
        PvpChannelModelCallback, PvpEntryModelCallback, PvpEntryPackageCallback, PvpEntryPurchaseCallback,
        BambooPlayerOverlayFragment.BambooPlayerOverlayListener, PvpCategoryModelCallback, PvpCategoryPurchaseCallback,
        PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback, View.OnClickListener, EPGView.ChangeChannelListener, EPGView.EpgLoadListener,
        DeleteVideoFileUseCase.Listener, PvpVolumeChangeListener {


    @ViewById(R.id.playerController)
    BambooPlayer player;

    @ViewById(R.id.epgView)
    EPGView epgView;

    @ViewById(R.id.tv_purchase_info)
    TextView tv_purchase_info;

    @ViewById(R.id.btn_purchase_info)
    Button btn_purchase_info;

    @ViewById(R.id.container_purchase_info)
    LinearLayout container_purchase_info;

    @Bean
    BambooUiUtils uiUtils;

    @Pref
    SharedPreferences_ sharedPreferences;

    @Bean
    PvpLocalizationHelper localizationHelper;

    @Bean
    PvpHelper pvpHelper;

    @Bean
    PvpUserPurchaseModel userPurchaseModel;

    boolean premiumContent = false;
    public boolean purchaseQueryInRequest = false;
    /**
     * These are static, so one EPG timer and one hide timer are shared by every instance of this
     * class. Starting or cancelling in one instance affects the others.
     */
    static TimerTask epgTimerTimerTask;
    static Timer epgTimer;
    private static TimerTask scheduleHideTimerTask;
    private static Timer scheduleHideTimer;
    private TimerTask stillWatchingTimerTask;
    private Timer stillWatchingTimer;
    // overlay
    private BambooPlayerOverlayFragment playerOverlayFragment;
    private boolean isOverlayShowing = false;
    // entry data
    private PvpEntry entry;
    private PvpLiveEntry liveEntry;
    private TvGuideView tvGuideView;

    private Activity mActivity;
    private boolean isDownloadAction = false;
    boolean catchUp = false;


    /**
     * Read only for KEYCODE_0 to KEYCODE_9 in dispatchKeyEvent, so each of those codes needs an
     * entry.
     */
    public final static Map<Integer, Integer> digitKeyCodes;

    /**
     * This cancels the channel switch timer. startScheduleHideTimer cancels the hide timer itself.
     */
    void restartScheduleHideTimer() {
        LogUtils.logDebug("PLAYPAGEACTIVITY-->", "RESTARTING EPG TIMER");
        cancelChannelSwitchTimer();
        startScheduleHideTimer();
    }

    void startScheduleHideTimer() {
        // A cancelled java.util.Timer cannot be scheduled again, so each start cancels the old
        // timer and builds a new one. getString requires the fragment to be attached.
        cancelScheduleHideTimer();
        scheduleHideTimer = new Timer(getString(R.string.player_schedule_hide_timer));
        scheduleHideTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Does nothing once cancelScheduleHideTimer has cleared the field. The hide only
                // runs while the overlay is still up.
                if (scheduleHideTimer != null && isOverlayShowing) {
                    removeOverlayFragment();
                    cancelScheduleHideTimer();
                    hideChannelNumber();
                }
            }
        };
        // 10000 ms, so the overlay hides 10 seconds after the last restart.
        scheduleHideTimer.schedule(scheduleHideTimerTask, 10000);
    }

    void cancelScheduleHideTimer() {
        if (scheduleHideTimer != null) {
            scheduleHideTimer.cancel();
            scheduleHideTimer = null;
        }
    }

    void startStillWatchingTimer() {
        cancelStillWatchingTimer();
        stillWatchingTimer = new Timer(getString(R.string.player_still_waiting_timer));
        stillWatchingTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips the dialog once cancelStillWatchingTimer has cleared the field.
                if (stillWatchingTimer != null) {
                    showStillWatchingDialog();
                }
            }
        };
        stillWatchingTimer.schedule(stillWatchingTimerTask, pvpHelper.showStillWatchingDialogDelay());
    }

    void cancelStillWatchingTimer() {
        if (stillWatchingTimer != null) {
            stillWatchingTimer.cancel();
            stillWatchingTimer = null;
        }
    }


    /**
     * Cancels both the Timer and the task and clears the static fields, so a later start begins
     * from nothing.
     */
    void cancelEpgTimer() {
        if (epgTimer != null) {
            epgTimer.cancel();
            epgTimer = null;
        }
        if (epgTimerTimerTask != null) {
            epgTimerTimerTask.cancel();
            epgTimerTimerTask = null;
        }
    }

    /**
     * Playback is paused while asking. "Yes" resumes and rearms the timer, and "no" exits. The
     * dialog is not cancelable, so one of the two buttons must be picked. Otherwise playback would
     * stay paused with no timer running.
     */
    void showStillWatchingDialog() {
        player.pause();
        new android.app.AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(getString(R.string.player_still_watching_dialog)))
                .setMessage(localizationHelper.localizedString(getString(R.string.player_still_watching_dialog_text)))
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.player_still_watching_dialog_yes)), (dialog, which) -> {
                    player.resume();
                    startStillWatchingTimer();
                })
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.player_still_watching_dialog_no)), (dialog, which) -> {
                    exitActivity();
                })
                .setCancelable(false)
                .show();
    }


    @Override
    public void entryPurchaseSuccess() {
        // The purchase query is over on either outcome, so both callbacks clear the flag first.
        purchaseQueryInRequest = false;
        premiumContent = true;
        checkChannelAndStartVideo();
    }

    @Override
    public void entryPurchaseFail() {
        purchaseQueryInRequest = false;
        // When the entry belongs to a package, ownership of that package is checked before any
        // purchase screen. The answer comes back through this fragment's callback.
        PvpEntryInfo info = getEntryInfoPair().second;
        if (info != null && !TextUtils.isEmpty(info.packageId)) {
            userPurchaseModel.verifyPackagePurchased(info.packageId, this);
        } else {
            try {
                // EPG pages show the in-place purchase panel; others open the subscription screen.
                // If that throws, the player closes unless this was a download action.
                if (this.isEpgView()) {
                    presentPlayerPurchaseModal();
                } else {
                    presentPurchaseModal();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!this.isDownloadAction) {
                    backPressDelayed();
                }
            }
        }
    }

    @UiThread
    public void presentPlayerPurchaseModal() {
        // The player is hidden and stopped so locked content does not keep playing behind the
        // panel.
        exitPictureInPicture();
        if (player != null) {
            player.setVisibility(View.GONE);
            player.stop();
        }
        tv_purchase_info.setText(localizationHelper.localizedString(getString(R.string.content_locked_purchase_message)));
        btn_purchase_info.setText(localizationHelper.localizedString(getString(R.string.Purchase)));
        // Focus goes to the button so a D-pad can press it right away.
        btn_purchase_info.requestFocus();
        container_purchase_info.setVisibility(View.VISIBLE);
        // On TV the panel fills the screen. Elsewhere it takes 28% of screen height; for example,
        // 1920 px gives (int)(1920 * 0.28) = 537.
        if (pvpHelper.isTvScreen()) {
            container_purchase_info.getLayoutParams().height = pvpHelper.getScreenDimensions("height");
            container_purchase_info.getLayoutParams().width = pvpHelper.getScreenDimensions("width");
            container_purchase_info.requestLayout();
        } else {
            container_purchase_info.getLayoutParams().height = (int) (pvpHelper.getScreenDimensions("height") * 0.28);
        }
    }

    @UiThread
    public void presentPurchaseModal() {
        try {
            exitPictureInPicture();
            Intent intent = new Intent(getActivity(), BambooPaidSubscriptionActivity_.class);
            // Download actions ask for the offline package view, and others ask for pay-per-view.
            // The result comes back under request code 3.
            intent.putExtra("AUTH_VIEW_TYPE_EXTRA", isDownloadAction ? AuthViewType.OFFLINE_PACKAGE.toInt() : AuthViewType.PAY_PER_VIEW.toInt());
            startActivityForResult(intent, 3);
        } catch (Exception e) {

        }
    }

    void disableMiniPlayer() {
        if (player != null)
            player.setMiniPlayerState(false);
        if (uiUtils.isPip) {
            exitPictureInPicture();
        }
    }

    @UiThread
    void backPressDelayed() {
        try {
            // On TV, back first removes the overlay and only closes the page when no overlay
            // shows. Elsewhere the player closes only when hosted by BambooGalleryActivity.
            if (pvpHelper.isTvScreen()) {
                if (isOverlayShowing) {
                    removeOverlayFragment();
                } else {
                    mActivity.onBackPressed();
                }
            } else {
                if (mActivity instanceof BambooGalleryActivity) {
                    ((BambooGalleryActivity) mActivity).forceClosePlayer(true, true);
                }
            }
        } catch (Exception e) {
        }
    }

    @UiThread
    void retryLoadingVideo() {
        try {
            // The paid check runs only when canPlay allows it; otherwise playback is blocked by
            // country.
            if (canPlay()) {
                checkIfPaid();
            } else {
                blockByCountry();
            }
        } catch (Exception e) {
        }
    }

    @UiThread
    void dismissDialogAndStartVideo() {
        try {
            checkChannelAndStartVideo();
        } catch (Exception e) {
        }
    }

    private PvpChannel channel;

    @Override
    public void onChannelClicked(PvpChannel item) {
        // item.entry must be non-null. Which current-item setter runs depends on whether a live
        // entry is open.
        channel = item;
        if (liveEntry != null) {
            uiUtils.setCurrentlyPlayingLiveEntry(item.entry);
        } else {
            uiUtils.setCurrentlyPlayingChannel(item);
        }
        logChangeChannel(item.entry.id, item.entry.name);
        setChannelNumberOrName();
        checkIfPaid();
    }

    public void setFirebaseSubscription(String screenName, String className,
                                        String content, String id, String eventName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("user_udid",sharedPreferences.userDeviceId().get());
        // userId is added only when a current user exists.
        if(pvpHelper.getCurrentUser() != null)
            bundle.putString("userId",pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id : null);
        bundle.putString("data",className);
        bundle.putString("currency","USD");
        bundle.putString("content_type",content);
        bundle.putString("method","purchase");
        bundle.putString("item_id",id);
        bundle.putString("item_name",eventName);
        bundle.putString("content_type","Tweet with image");
        mFirebaseAnalytics.logEvent(screenName, bundle);
    }

    /**
     * Returns -1, 0, 1 or 2. -1 is the value for keys left unhandled here, including volume keys
     * and every key while an ad plays. 0, 1 and 2 each mark a handled key and stay fixed per key
     * group, so changing one changes what the caller receives.
     */
    public int dispatchKeyEvent(KeyEvent e) {
        int action = e.getAction();
        boolean shown = false;
        // shown is true while the TV guide is on screen. The overlay actions below all require it
        // to be false.
        if(tvGuideView != null) {
            shown = tvGuideView.getTvGuideViewShowing();
        }
        LogUtils.logDebug("PLAYPAGEACTIVITY-->","ACTION CODE->"+action+"--KEYCODE-->"+e.getKeyCode());
        // Ads take priority over every other branch, including back and the TV guide, for both
        // key-down and key-up.
        if(player != null && player.isAdsPlaying()) {
            return -1;
        }
        // ANDROID TV
        if (action == KeyEvent.ACTION_UP && pvpHelper.isTvScreen()) {
            // Any key-up while the overlay is up and the guide hidden pushes the auto-hide back
            // another 10 seconds. This runs before the switch, so keys that then cancel the timer
            // (back, menu, search) still restart it first.
            if (isOverlayShowing && !shown) {
                // reset timer
                restartScheduleHideTimer();
            }
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    enterChannelDigit(digitKeyCodes.get(e.getKeyCode()));
                    return -1;
                case KeyEvent.KEYCODE_BACK:
                    // Back behavior comes from remote config. A null value would throw from the
                    // string switch, and any unlisted value returns -1.
                    String keyCodeBack = pvpHelper.getRemoteControllerConfig("KEYCODE_BACK");
                    switch (keyCodeBack) {
                        case "OVERLAY_FRAGMENT": {
                            Log.e("event", "back - fragment ");
                            if (channel != null) {
                                cancelScheduleHideTimer();
                                if (isOverlayShowing) {
                                    removeOverlayFragment();
                                    hideChannelNumber();
                                }
                            }
                            // Returns 1 even with no channel, so back is always consumed in this
                            // mode.
                            return 1;
                        }
                        case "DEFAULT": {
                            Log.e("event", "back - EXIT ");
                            if(isOverlayShowing) {
                                removeOverlayFragment();
                                hideChannelNumber();
                                return 1;
                            }
                            // With no channel, history and upcoming panels close first, then the
                            // controller's own back result is returned. With a channel, visible
                            // controls are hidden instead.
                            if(player != null && channel == null) {
                                if(player.isHistoryInfoVisible()) {
                                    player.hideHistoryInfoUi();
                                    return 0;
                                }
                                if (player.isUpcomingViewVisible()) {
                                    player.hideUpcomingInfoView();
                                    return 0;
                                }
                                return player.playerController.onBackPressed();
                            } else if (player != null && player.playerController.isControlsVisible()) {
                                player.playerController.showControls(false);
                                return 0;
                            }
                            return -1;
                        }
                        default: {
                            Log.e("event", "back - default ");
                            return -1;
                        }
                    }
                case KeyEvent.KEYCODE_SEARCH:
                    if (channel != null) {
                        cancelScheduleHideTimer();
                    }
                    return 2;
                case KeyEvent.KEYCODE_MENU:
                    if (channel != null) {
                        cancelScheduleHideTimer();
                        if (isOverlayShowing) {
                            return 1;
                        }
                        // The hide timer was cancelled above, so a freshly shown overlay stays
                        // until the next key-up restarts the timer.
                        displayOverlayFragment();
                        displayChannelNumber();
                    }
                    return 1;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    playOrPauseVideo();
                    return 2;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                    player.controlForward();
                    return 2;
                case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    player.controlRewind();
                    return 2;
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                  return -1;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (channel != null) {
                        if (!isOverlayShowing && !shown) {
                            // With a single channel there is nothing to switch to, so the key goes
                            // to default handling. Otherwise up moves to the previous channel and
                            // down to the next.
                            if (epgView != null && epgView.channelCount() == 1) {
                                defaultAction(e);
                                return 1;
                            }
                            switchPrevChannel();
                        }
                        if (isOverlayShowing && !shown) {
                            playerOverlayFragment.dpadUp();
                        }
                    } else {
                        if(entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onDPad();
                            } else {
                                if (player.isControlsVisible()) return -1;
                                showInfoView();
                            }
                        }
                    }
                    return 1;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (channel != null) {
                        if (isOverlayShowing && !shown) {
                            playerOverlayFragment.dpadDown();
                        }
                        if(!isOverlayShowing && !shown) {
                            if (epgView != null &&  epgView.channelCount() == 1) {
                                defaultAction(e);
                                return 1;
                            }
                            switchNextChannel();
                        }
                    } else {
                        if(entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onDPad();
                            } else {
                                if (player.isControlsVisible()) return -1;
                                hideInfoView();
                            }
                        }
                    }
                    return 1;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (player.isControlsVisible()) return -1;
                    if (channel != null) {
                        // In catch-up with no overlay, right and left seek the DVR stream. The
                        // overlay's catch-up index is then resynced from the new offset so both
                        // stay in step.
                        if (catchUp && !isOverlayShowing) {
                            player.setDvrForward();
                            playerOverlayFragment.updateCatchupItemIndex(player.getCurrentOffsetPosition());
                        } else {
                            defaultAction(e);
                        }
                        // Mirroring applies when RTL is both active and enabled, or when RTL is
                        // forced. In that case right moves the overlay selection left, and left
                        // moves it right.
                        if (isOverlayShowing && !shown) {
                            // In right-to-left layouts the horizontal direction is mirrored
                            if (!(localizationHelper.isRtl() && localizationHelper.isRtlEnabled()) && !pvpHelper.isForceRtl())
                                playerOverlayFragment.dpadRight();
                            else {
                                playerOverlayFragment.dpadLeft();
                            }
                        }
                    } else {
                        if (entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onDPad();
                            } else {
                                player.controlForward();
                            }
                        }
                    }
                    return 1;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (player.isControlsVisible()) return -1;
                    if (channel != null) {
                        if (catchUp && !isOverlayShowing) {
                            player.setDvrRewind();
                            playerOverlayFragment.updateCatchupItemIndex(player.getCurrentOffsetPosition());
                        } else {
                            defaultAction(e);
                        }
                        if (isOverlayShowing && !shown) {
                            // In right-to-left layouts the horizontal direction is mirrored
                            if (!(localizationHelper.isRtl() && localizationHelper.isRtlEnabled()) && !pvpHelper.isForceRtl())
                                playerOverlayFragment.dpadLeft();
                            else {
                                playerOverlayFragment.dpadRight();
                            }
                        }
                    } else {
                        if (entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onDPad();
                            } else {
                                player.controlRewind();
                            }
                        }
                    }
                    return 1;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    if (channel != null) {
                        // In catch-up without the overlay, enter toggles DVR play and pause.
                        if (catchUp && !isOverlayShowing) {
                            player.playOrPauseVideoDVR();
                            if (isOverlayShowing && !shown) {
                                playerOverlayFragment.enter();
                            }
                        } else if (catchUp && isOverlayShowing && !playerOverlayFragment.isChangeChannel()) {
                            // A positive offset jumps the DVR to the selected schedule item. Zero
                            // or less returns to the live HLS url and resets the catch-up index to
                            // 0.
                            long offSet = playerOverlayFragment.getScheduleItemOffset();
                            if (offSet > 0) {
                                player.setDvrRewindToItem(offSet);
                                playerOverlayFragment.updateCatchupItemIndex(player.getCurrentOffsetPosition());
                            } else {
                                player.setOriginalHlsUrl();
                                playerOverlayFragment.updateCatchupItemIndex(0);
                            }
                            if (isOverlayShowing && !shown) {
                                playerOverlayFragment.enter();
                            }
                        } else {
                            // Any enter outside the catch-up branches above leaves DVR playback
                            // first.
                            if(catchUp) {
                                player.cleanDVR();
                            }
                            if (player.isAdsPlaying()) {
                                LogUtils.logDebug("PLAYPAGEACTIVITY_DPAD_CENTER", "0");
                                return 1;
                            } else if (isOverlayShowing && !shown) {
                                playerOverlayFragment.enter();
                                LogUtils.logDebug("PLAYPAGEACTIVITY_DPAD_CENTER", "1");
                            } else {
                                if(player.isControlsVisible()) {
                                    LogUtils.logDebug("PLAYPAGEACTIVITY_DPAD_CENTER", "2");
                                    return -1;
                                }
                                if (player != null) {
                                    if (!isOverlayShowing) {
                                        LogUtils.logDebug("PLAYPAGEACTIVITY_DPAD_CENTER", "3");
                                        player.playerController.showControls(true);
                                        return 1;
                                    }
                                }
                            }
                        }
                    } else {
                        if (entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onEnterKey();
                            }  else {
                                if(!player.isControlsVisible()) {
                                    showPlayerControls(true);
                                    player.playerController.handleInitialFocus();
                                } else {
                                    if(player.isDragging()) {
                                        player.stopSeekbarTracking();
                                    } else {
                                        if (player.playerController.isShown()) {
                                            return -1;
                                        } else {
                                            player.playerController.showControls(true);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (liveEntry != null) {
                                if (player.isControlsVisible())
                                    return -1;
                                showPlayerControls(true);
                            }
                        }
                    }
                    // Paths that don't return earlier, including those that show controls for a
                    // VOD or live entry, all report -1.
                    return -1;
                }
                default: {
                    break;
                }
            }
        } else if(action == KeyEvent.ACTION_UP){
            if(player.isHistoryInfoVisible()) {
                if(e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    player.hideHistoryInfoUi();
                    return 0;
                }
                return -1;
            } else if(player.isUpcomingViewVisible()) {
                if(e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    player.hideUpcomingInfoView();
                    return 0;
                }
                return -1;
            }
        }
        // Runs for both key-down and key-up on TV. Search key-up has already returned 2 above, so
        // here it only catches the down event. These keys get 0 instead of falling through to -1.
        if (pvpHelper.isTvScreen()) {
           switch (e.getKeyCode()) {
               case KeyEvent.KEYCODE_UNKNOWN:
               case KeyEvent.KEYCODE_ENVELOPE:
               case KeyEvent.KEYCODE_SEARCH:
               case KeyEvent.KEYCODE_ESCAPE:
               case KeyEvent.KEYCODE_ALT_LEFT:
               case KeyEvent.KEYCODE_ALT_RIGHT:
                   return 0;
           }
        }
        return -1;
    }

}
