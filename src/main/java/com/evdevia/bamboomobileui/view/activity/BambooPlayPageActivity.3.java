package com.evdevia.bamboomobileui.view.activity;

import ai.vfr.monetizationsdk.videocontroller.SdkMonView;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.services.PlaybackService;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.epg.view.TvGuideView;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bamboomobileui.view.item.ViewMoreTextView;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpEntryModel;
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
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpVolumeChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Play page hosted as a fragment. It acts as its own listener for player, model, purchase, EPG,
 * download and volume callbacks.
 */
public class BambooPlayPageActivity extends Fragment implements BambooVodFragment.OnFragmentInteractionListener,
        BambooEntryListRecyclerViewAdapter.OnItemClickedListener, BambooPlayer.BambooPlayerInterface,
        PvpChannelModelCallback, PvpEntryModelCallback, PvpEntryPackageCallback,
        PvpEntryPurchaseCallback, BambooPlayerOverlayFragment.BambooPlayerOverlayListener,
        PvpCategoryModelCallback, PvpCategoryPurchaseCallback, PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback,
        View.OnClickListener, EPGView.ChangeChannelListener, EPGView.EpgLoadListener, DeleteVideoFileUseCase.Listener, PvpVolumeChangeListener {

    PvpHelper pvpHelper;

    BambooPlayer player;

    SdkMonView playerSdkMon;

    ViewMoreTextView entry_desc;
    TextView entry_title;

    SharedPreferences_ sharedPreferences;

    PvpChannelModel channelModel;

    PvpEntryModel entryModel;

    private PvpEntry entry;
    private PvpChannel channel;
    private PvpLiveEntry liveEntry;

    public String categoryName;
    public List categoryItems;
    private BambooUiHelper uiHelper;

    boolean premiumContent = false;

    TextView tv_purchase_info;

    Button btn_purchase_info;

    ImageView iv_purchase_logo;

    boolean liveEntryChannelQuery = false;

    private boolean isDownloadAction = false;

    private boolean purchaseQueryRequest = false;

    public boolean purchaseQueryInRequest = false;

    LinearLayout container_purchase_info;

    RelativeLayout activity_play_page_layout;

    ImageView share_btn;

    ImageView download_btn;

    ImageView delete_btn;

    TextView download_progress;

    TextView tv_playpage_share;

    TextView tv_playpage_download;

    ImageView category_chevron;

    ImageView entry_duration_icon;

    TextView entry_duration_text;

    View divider_playpage_download;

    View divider_playpage_share;

    View divider_recents_playpage;

    TextView channel_number_indicator;

    private Activity mActivity;

    private TvGuideView tvGuideView;

    PvpLocalizationHelper localizationHelper;

    PvpColors pvpColors;

    BambooUiUtils uiUtils;

    @Override
    public void onDestroyView() {

        LogUtils.logDebug("Activitystate" + "_" + "Play page activity", "OnDestroyView.");

        // Clears the ad flag so the next play page starts with no ad recorded as played.
        uiUtils.adPlayed = false;

        //stop player if still playing
        if (player.getVisibility() == View.VISIBLE) {
            if (player.isPlaying()) {
                player.stop();
            }
        }

        // When the host is the gallery, the playback service is stopped and the gallery ad view is
        // shown again or hidden.
        if (this.mActivity instanceof BambooGalleryActivity) {

            mActivity.stopService(new Intent(mActivity, PlaybackService.class));

            // The ad helper may be absent, in which case the ad view is left as it is.
            if (this.getVfrAdsHelper() != null) {
                playerSdkMon.setVisibility(View.GONE);
                if (pvpHelper.isVfrEnabled()) {
                    ((BambooGalleryActivity) this.getContext()).displayGalleryVfrAds();
                } else {
                    getVfrAdsHelper().hideView();
                }
            }
        }

        resumeRadioIfNeeded();
        clean();
        // Exit handling runs only when the interstitial flag is clear.
        if (!uiUtils.kidozInterstitialPlaying) {
            exitActivity();
            super.onDestroyView();
        }

        // Removes the up arrow from the host's action bar. The cast assumes the host is an
        // AppCompatActivity.
        if (this.mActivity != null) {

            ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                if (mActivity instanceof BambooGalleryActivity) {
                    ((BambooGalleryActivity) mActivity).setupCustomMenuIcon();
                }
            }
        }
    }

    public void setupColors() {

        //Layout bg_color
        activity_play_page_layout.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));

        //Entry title
        entry_title.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor", "primaryTextColor"));

        //Entry desc
        String backgroundColorHex = pvpColors.getColorHexStringFromConfig("backgroundColor");
        String primaryHexText = pvpColors.getColorHexStringFromConfig("primaryTextColor");

        // When the background and primary text colors share the same hex value, the description
        // uses the secondary highlight color. The check ignores case.
        if (backgroundColorHex.equalsIgnoreCase(primaryHexText))
            entry_desc.setTextColor(pvpColors.getParsingColorFromConfig("secondaryHighlightColor"));
        else
            entry_desc.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));

        //Entry Duration
        entry_duration_text.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));

        //Share item text
        tv_playpage_share.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));

        //Download item text
        tv_playpage_download.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));

        //Category Chevron
        category_chevron.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Duration Icon
        entry_duration_icon.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Share Icon
        share_btn.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Download Icon
        download_btn.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Delete Icon
        delete_btn.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Channel number indicator
        channel_number_indicator.setBackgroundColor(ColorUtils.setAlphaComponent(pvpColors.getParsingColorFromConfig("epgBackgroundColor"), 180));
        // The background set above keeps 180 of 255 alpha, about 71% opaque.
        channel_number_indicator.setTextColor(pvpColors.getParsingColorFromConfig("epgHighlightColor"));

        // Only non-TV screens get the smaller 14 sp channel number. TV keeps the layout size.
        if (!pvpHelper.isTvScreen())
            channel_number_indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Download progress
        download_progress.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor", "primaryTextColor"));

        //Button
        btn_purchase_info.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));
        btn_purchase_info.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonPrimaryColor"), pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
        //Purchase Info Text
        tv_purchase_info.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor", "primaryTextColor"));
        //Purchase Logo
        iv_purchase_logo.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));

        //Divider Share
        divider_playpage_share.setBackground(uiHelper.createDividerGradientDrawable(
                new int[]{
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30),
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 90),
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30)
                }, GradientDrawable.Orientation.BOTTOM_TOP)
        );

        //Divider Download
        divider_playpage_download.setBackground(uiHelper.createDividerGradientDrawable(
                new int[]{
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30),
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 90),
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30)
                }, GradientDrawable.Orientation.BOTTOM_TOP)
        );

        // Dark primary color on a dark background uses the button border color instead
        String configKey = "primaryColor";
        if (pvpColors.isColorDark(configKey) && pvpColors.isBackgroundDark()) {
            configKey = "buttonBorderColor";
        }
        //Divider recents
        divider_recents_playpage.setBackground(uiHelper.createDividerGradientDrawable(
                new int[]{
                        pvpColors.getParsingColorTransparencyFromConfig(configKey, 30),
                        pvpColors.getParsingColorTransparencyFromConfig(configKey, 90),
                        pvpColors.getParsingColorTransparencyFromConfig(configKey, 30)
                }, GradientDrawable.Orientation.LEFT_RIGHT)
        );
    }

    public void checkIfPaid() {
        // Must run first: it reloads entry, liveEntry and channel, which getEntryInfoPair reads
        // just below.
        initializeVideoPage();
        // If the purchase panel is showing, it is hidden and the player is shown again before the
        // check runs.
        if (container_purchase_info.getVisibility() == View.VISIBLE) {
            container_purchase_info.setVisibility(View.GONE);
            player.setVisibility(View.VISIBLE);
        }

        Pair<String, PvpEntryInfo> entryPair = getEntryInfoPair();
        String entryId = entryPair.first;
        PvpEntryInfo entryInfo = entryPair.second;

        if (entryInfo != null) {
            float price = 0.0f;
            try {
                // Float.parseFloat throws on a null or non-numeric price. The empty catch keeps
                // price at 0, so such an entry is free unless it has a package id.
                price = Float.parseFloat(entryInfo.price);
            } catch (Exception e) {}
            // Counts as free only when the price is not above zero and there is no usable package
            // id. A null, empty or literal "[object Object]" package id counts as none. Writing
            // !(price > 0) also lets a NaN price through as free.
            if (!(price > 0.0f) && (entryInfo.packageId == null
                    || entryInfo.packageId.equalsIgnoreCase("[object Object]")
                    || entryInfo.packageId.equalsIgnoreCase(""))) {
                premiumContent = false;
                checkChannelAndStartVideo();
            } else {
                // On a TV without purchase support, a priced item gets the blocked dialog and no
                // purchase check is sent.
                if (pvpHelper.isTvScreen() && !pvpHelper.isTvPurchaseEnabled()) {
                    purchaseBlocked();
                } else {
                    // Both flags are set before the verify request goes out, so they are already
                    // true if the result comes back straight away.
                    purchaseQueryRequest = true;
                    purchaseQueryInRequest = true;
                    entryModel.verifyPurchaseForEntryId(entryId, this);
                }
            }
        } else {
            premiumContent = false;
            checkChannelAndStartVideo();
        }
    }

    private void initializeVideoPage() {
        try {
            LogUtils.logDebug("PLAYPAGEACTIVITY_INITIALIZE" + "-", "initializevideopage.");
            entry = uiUtils.getCurrentlyPlayingEntry();
            liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
            channel = uiUtils.getCurrentlyPlayingChannel();
            // Thumbnail request size: 800x450 on phones, 2560x1440 on TV, both 16:9.
            int width = 800;
            int height = 450;

            if (pvpHelper.isTvScreen()) {
                width = 2560;
                height = 1440;
            }

            Uri thumbnailURL = null;
            if (entry != null) {
                thumbnailURL = entry.generateThumbnailURL(this.getActivity(), width, height, 5);
            } else if (channel != null) {
                if (tvGuideView != null) {
                    tvGuideView.setCurrentlyPlayingItem(channel);
                }
                thumbnailURL = channel.entry.generateThumbnailURL(this.getActivity(), width, height, 5);
            } else if (liveEntry != null) {
                thumbnailURL = liveEntry.generateThumbnailURL(getActivity(), width, height,5);
            }

            LogUtils.logDebug("PLAYPAGEACTIVITY__THUMBNAILURL" + "-", String.valueOf(thumbnailURL));

            // An empty string goes to the player when no thumbnail URL could be built.
            String thumbnailUrlString = "";

            if (thumbnailURL != null)
                thumbnailUrlString = thumbnailURL.toString();

            if (player != null) {
                player.setLoadingState(thumbnailUrlString);
            }
            fillEntryDetails(true);
            applyCategoriesTags();
        } catch (Exception e) {
            LogUtils.logDebug("BambooPlayPageActivity", e.toString());
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. For a download action, OK only
     * clears the flag and the page stays; otherwise the page is left.
     */
    void purchaseBlocked() {
        new AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(getString(R.string.premium_content)))
                .setMessage(localizationHelper.localizedString(getString(R.string.tv_purchase_locked)) + pvpHelper.getWebsiteText())
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), (dialog, which) -> {
                    if (isDownloadAction) {
                        isDownloadAction = false;
                    } else {
                        backPressDelayed();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Looks up entry, then liveEntry, then channel, unlike the entry, channel, liveEntry order
     * used for thumbnails. With none set it returns ("", null), which checkIfPaid treats as free.
     */
    private Pair<String, PvpEntryInfo> getEntryInfoPair() {
        PvpEntryInfo entryInfo = null;
        String entryId = "";

        if (entry != null) {
            entryInfo = entry.info;
            entryId = entry.id;
        } else if (liveEntry != null) {
            entryInfo = liveEntry.info;
            entryId = liveEntry.id;
        } else if (channel != null) {
            entryInfo = channel.entry.info;
            entryId = channel.entry.id;
        }

        return new Pair<>(entryId, entryInfo);
    }

    /**
     * Country blocking is bypassed for managers and for users flagged to bypass it. Every call
     * from a blocked country logs an analytics event tagged with the reason, even when playback is
     * then allowed.
     */
    private boolean canPlay() {
        PvpUser currentUser = pvpHelper.getCurrentUser();
        boolean countryAllowed = pvpHelper.isCountryAllowed();
        boolean isAdmin = (currentUser != null) && currentUser.hasRole(PvpUser.userRole.managerRole);
        boolean bypassCountryRestriction = (currentUser != null) && currentUser.bypassCountryRestriction();

        if (!countryAllowed) {
            String data = isAdmin ? "isAdmin" : bypassCountryRestriction ? "bypassCountryRestriction" : "country_not_allowed";

            FirebaseAnalytics fireStore = FirebaseAnalytics.getInstance(getContext());
            Bundle fireStoreBundle = new Bundle();
            fireStoreBundle.putString("user_udid", sharedPreferences.userDeviceId().get());
            if (pvpHelper.getCurrentUser() != null) {
                fireStoreBundle.putString("userId", (pvpHelper.getCurrentUser() != null) ? pvpHelper.getCurrentUser().id : null);
            }
            fireStoreBundle.putString("data", data);
            fireStore.logEvent("country_not_allowed", fireStoreBundle);
        }

        if (!countryAllowed && !isAdmin && !bypassCountryRestriction) {
            return false;
        }
        return true;
    }

    /**
     * Not cancellable. OK routes to the player error handling.
     */
    void blockByCountry() {
        new AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(getString(R.string.player_country_blocked_dialog)))
                .setMessage(localizationHelper.localizedString(getString(R.string.player_country_blocked_dialog_text)))
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), (dialog, which) -> onPlayerError())
                .setCancelable(false)
                .show();
    }

    private void checkChannelAndStartVideo() {
        // A live entry with no channel yet triggers a channel lookup here instead of starting
        // playback.
        if (liveEntry != null && channel == null) {
            channelModel.getChannel(liveEntry.id, this, true, true);
        } else {
            startVideo();
        }
    }

    private void prepareEpgUi() {
        if (pvpHelper.isEnableChannelMobileEpg()) {
            liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
            channel = uiUtils.getCurrentlyPlayingChannel();

            // A live entry takes precedence over a channel. The query flag is set before asking
            // for channels by entry id.
            if (liveEntry != null) {
                liveEntryChannelQuery = true;
                channelModel.getChannelsByEntryId(liveEntry.id, this);
            } else if (channel != null) {
                showEpgOverlay();
            }
        }
    }

    /**
     * Current items are read again from the shared UI state: entry first, then channel, then live
     * entry.
     */
    public void startVideo() {

        try {

            container_purchase_info.setVisibility(View.GONE);
            player.setVisibility(View.VISIBLE);

            player.setPremiumContent(premiumContent);

            entry = uiUtils.getCurrentlyPlayingEntry();
            liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
            channel = uiUtils.getCurrentlyPlayingChannel();
            player.hideProgress();

            if (entry != null) {
                // Without info the state is taken as 2, which never resumes here. A state of 0
                // with a locally stored watch duration above zero is promoted to 1, so a local
                // resume still happens.
                int watchState = (entry.info != null) ? entry.info.watchState : 2;

                if (watchState == 0 && entry.getLastWatchDuration(getContext()) > 0)
                    watchState = 1;

                if (watchState == 1) {

                    uiUtils.entryResume = true;
                    player.historyResume = true;
                    uiUtils.setEntryResume(false);
                }

                startEntryVideo();

            } else if (channel != null) {
                player.playChannel(channel);
                if (tvGuideView != null) {
                    tvGuideView.setCurrentlyPlayingItem(channel);
                }

            } else if (liveEntry != null) {
                player.playLiveEntry(liveEntry);
            }

            // Copies the list so later changes to the shared category list do not touch it. A null
            // list throws here, and the catch then skips the detail, overlay and EPG setup below.
            categoryItems = new ArrayList(uiUtils.currentCategoryItems);
            categoryName = uiUtils.currentCategoryName;

            fillEntryDetails();
            setupOverlayFragment();

            prepareEpgUi();
            LogUtils.logDebug("PLAYBACK_COMMAND", "START_PLAYER");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getResumePosition() {
        try {
            double watchTime = 0;
            int entryDuration = 0;

            if (entry != null) {
                watchTime = entry.info.watchTime;
                entryDuration = entry.duration;
            } else if (liveEntry != null) {
                watchTime = liveEntry.info.watchTime;
                entryDuration = (int) liveEntry.duration;
            }

            // Percentage of the item already watched: 30 s watched of a 120 s duration gives (30 /
            // 120) * 100 = 25. The division is done in double, so a zero duration does not throw
            // here; a null info does, and the catch then returns 0.
            return (int) ((watchTime / entryDuration) * 100);
        } catch (Exception e) {
            return 0;
        }
    }

    public void showResumeDialog() {
        if (player != null) {
            // Shows the resume point on the player before the user chooses.
            player.previewResumeSeekPosition(getResumePosition());
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(getString(R.string.text_resume_playback)))
                .setMessage(localizationHelper.localizedString(getString(R.string.text_resume_playback_description)))
                .setCancelable(false)
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.gallery_leave_app_dialog_yes_btn)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uiUtils.entryResume = true;
                        player.historyResume = true;
                        uiUtils.setEntryResume(false);
                        startEntryVideo();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.gallery_leave_app_dialog_no_btn)), (dialogInterface, which) -> {
                    // Declining plays from the start without setting the resume flags.
                    startEntryVideo();
                    dialogInterface.dismiss();
                }).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the buttons only once the dialog is showing, so focus handling
                // is attached here.
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // A focused button is scaled up 1.3 times so the D-pad focus can be seen.
                negativeButton.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        v.setScaleX(1.3f);
                        v.setScaleY(1.3f);
                    } else {
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                    }
                });

                positiveButton.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        v.setScaleX(1.3f);
                        v.setScaleY(1.3f);
                    } else {
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                    }
                });

                // Focusing the positive button first makes resuming the default choice.
                positiveButton.requestFocus();
            }
        });
        dialog.show();
    }

    /**
     * Needs a non-null entry, since its id and name are read. The nav item's "type" must be a
     * String or null, or the cast throws.
     */
    private void startEntryVideo() {
        player.setVisibility(View.VISIBLE);
        player.playEntry(this.entry);
        sendFirabaseEvent("entry", this.entry.id, this.entry.name);
        player.setPreviousViewType((String) uiUtils.currentNavItem.get("type"));
    }
}
