package com.evdevia.bamboomobileui.view.activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.usecases.DownloadVideoFileUseCase;
import com.evdevia.bamboomobileui.usecases.IsFileExistUseCase;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bamboomobileui.view.item.BambooPlayPageExtendedInfoView;
import com.evdevia.bamboomobileui.view.item.ViewMoreTextView;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpCategoryModel;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpVolumeChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BambooPlayPageActivity extends Fragment
        implements BambooVodFragment.OnFragmentInteractionListener,
        BambooEntryListRecyclerViewAdapter.OnItemClickedListener, BambooPlayer.BambooPlayerInterface
        , PvpChannelModelCallback
        , PvpEntryModelCallback, PvpEntryPackageCallback, PvpEntryPurchaseCallback
        , BambooPlayerOverlayFragment.BambooPlayerOverlayListener, PvpCategoryModelCallback,
        PvpCategoryPurchaseCallback, PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback
        , View.OnClickListener
        , EPGView.ChangeChannelListener, EPGView.EpgLoadListener, DeleteVideoFileUseCase.Listener
        , PvpVolumeChangeListener {

    public String categoryName;
    /**
     * Shared by all instances of this class. Only startEpgTimer assigns them, and only while
     * epgTimer is null.
     */
    static Timer epgTimer;
    static TimerTask epgTimerTimerTask;


    private IsFileExistUseCase isFileExistUseCase;
    /**
     * Posted with a 5 s delay to hide the channel number. The handler uses the looper of the
     * thread that creates the fragment.
     */
    private Runnable channelNumberPreviewRunnable = () -> hideChannelNumber();
    private Handler channelNumberPreviewHandler = new Handler();

    TextView main_toolbar_title;
    TextView entry_title;
    ViewMoreTextView entry_desc;
    private BambooPlayPageExtendedInfoView extendedInfoView;

    TextView entry_duration_text;
    ImageView entry_duration_icon;
    HorizontalScrollView category_chip_group_scroll;
    ChipGroup category_chip_group;
    ImageView category_chevron;
    TextView channel_number_indicator;
    RelativeLayout epg_container;

    //download
    LinearLayout container_playpage_download;
    LinearLayout container_download;
    ImageView download_btn;
    TextView tv_playpage_download;
    ImageView delete_btn;
    ProgressBar download_progress_bar;
    TextView download_progress;


    //share
    LinearLayout container_share;
    TextView tv_playpage_share;


    HorizontalScrollView container_player_options;

    BambooUiUtils uiUtils;
    SharedPreferences_ sharedPreferences;
    PvpUserModel pvpUserModel;
    PvpHelper pvpHelper;
    FirebaseAnalytics mFirebaseAnalytics;
    PvpPlayerAnalyticsHelper pvpPlayerAnalyticsHelper;
    PvpColors pvpColors;


    FrameLayout vod_fragment_play_page;
    BambooPlayer player;

    /**
     * Start empty rather than null, so share text and titles never get a null name or id before
     * details are filled.
     */
    String entryId = "";
    String entryName = "";
    String entryDescription = "";
    PvpEntryModel entryModel;
    PvpCategoryModel categoryModel;
    PvpLocalizationHelper localizationHelper;


    private PvpEntry entry;
    private PvpLiveEntry liveEntry;
    private PvpChannel channel;

    private boolean isOverlayShowing = false;
    private boolean categoryPackageState = false;
    private boolean purchaseQueryRequest = false;

    /**
     * Logs a Firebase select_content event and a player analytics "cclk" event. userId is null
     * when no user is signed in. Item id and name are set on the helper before its event is
     * logged.
     */
    private void sendFirabaseEvent(String contentType, String itemId, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("user_udid", sharedPreferences.userDeviceId().get());
        PvpUser currentUser = pvpHelper.getCurrentUser();
        bundle.putString("userId", currentUser != null ? currentUser.id : null);
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemName);

        mFirebaseAnalytics.logEvent("select_content", bundle);


        pvpPlayerAnalyticsHelper.setItemId(itemId);
        pvpPlayerAnalyticsHelper.setVideoName(itemName);
        pvpPlayerAnalyticsHelper.logEvent("cclk");
    }

    /**
     * Does nothing while an ad or interstitial is playing, so the player is not torn down under
     * it. Errors from stop or onDestroy are ignored.
     */
    void exitActivity() {
        if (uiUtils.adPlayed || uiUtils.kidozInterstitialPlaying) {
            return;
        }
        try {
            player.stop();
            player.onDestroy();
        } catch (Exception e) {
        }
    }


    private void updatePlayerAspectRatio() {
        // getResources needs an attached fragment, so nothing happens after detach.
        if (isAdded()) {
            setPlayPageView(this.getResources().getConfiguration());
        }
    }

    /**
     * Fills the detail area. Sources are checked in order: the entry uiUtils reports as playing,
     * then liveEntry, then channel. With no params or params[0] false, the entry list is shown.
     * With true, only the download button is hidden and the list is not refreshed.
     */
    private void fillEntryDetails(boolean... params) {

        extendedInfoView.hideContent();
        if (uiUtils.getCurrentlyPlayingEntry() != null) {
            PvpEntry entry = uiUtils.getCurrentlyPlayingEntry();
            entryId = entry.id;
            entryName = entry.getName(getContext());
            entryDescription = entry.getDescription(getContext());

            // A zero duration hides the duration row. Its chip row is then aligned to the parent
            // end. The catch ignores layout params of any other type.
            if (entry.duration == 0) {
                entry_duration_text.setVisibility(View.GONE);
                entry_duration_icon.setVisibility(View.GONE);
            } else {
                entry_duration_text.setVisibility(View.VISIBLE);
                entry_duration_icon.setVisibility(View.VISIBLE);
                String duration = entry.getDurationInMinutes(getContext());
                String durationClean = duration;
                // In RTL, the "min" and "sec" unit words are swapped for localized strings.
                // Example: "12 min" becomes "12 " plus the localized min.
                if (localizationHelper.isRtl()) {
                    durationClean = duration.replaceAll("min", localizationHelper.localizedString(getString(R.string.min)));
                    durationClean = durationClean.replaceAll("sec", localizationHelper.localizedString(getString(R.string.sec)));
                }

                entry_duration_text.setText(durationClean);
            }
            try {
                if (entry.duration == 0) {
                    ((RelativeLayout.LayoutParams) category_chip_group_scroll.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
                }
            } catch (Exception e) {

            }

            // Offline mode shows exactly one state. A file on disk shows delete. A download
            // tracked in fileDownloadStatus shows the progress bar from "0%". Otherwise the
            // download button shows.
            if (pvpHelper.getOfflineModeEnabled()) {
                container_download.setVisibility(View.VISIBLE);
                tv_playpage_download.setVisibility(View.VISIBLE);
                container_playpage_download.setVisibility(View.VISIBLE);
                if (isFileExistUseCase.isFileExist(getContext(), entry.id)) {
                    delete_btn.setVisibility(View.VISIBLE);
                    download_btn.setVisibility(View.GONE);
                    tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.delete)));
                } else {
                    tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.download)));
                    delete_btn.setVisibility(View.GONE);
                    download_btn.setVisibility(View.VISIBLE);
                    if (DownloadVideoFileUseCase.fileDownloadStatus.containsKey(entryId)) {
                        download_btn.setVisibility(View.GONE);
                        download_progress_bar.setVisibility(View.VISIBLE);
                        download_progress.setVisibility(View.VISIBLE);
                        download_progress.setText("0%");
                        tv_playpage_download.setText(" " + localizationHelper.localizedString(getString(R.string.downloaded)));
                    } else {
                        download_progress_bar.setVisibility(View.GONE);
                        download_progress.setVisibility(View.GONE);
                    }
                }
            } else {
                container_download.setVisibility(View.GONE);
                download_btn.setVisibility(View.GONE);
                delete_btn.setVisibility(View.GONE);
                tv_playpage_download.setVisibility(View.GONE);
            }

            getSpeakerDetails();
        } else if (liveEntry != null) {
            entryId = liveEntry.id;
            entryName = liveEntry.getName(getContext());
            entryDescription = liveEntry.getDescription(getContext());
            category_chip_group.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.GONE);
            container_playpage_download.setVisibility(View.GONE);
            delete_btn.setVisibility(View.GONE);

        } else if (channel != null) {
            entryId = channel.getId();
            entryName = channel.name;
            category_chip_group.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.GONE);
            delete_btn.setVisibility(View.GONE);

            container_playpage_download.setVisibility(View.GONE);
            // A channel without an entry has no description, and its category chevron is hidden.
            if (channel.entry != null) {
                entryDescription = ((PvpLiveEntry) channel.entry).description;
            } else {
                entryDescription = "";
                category_chevron.setVisibility(View.GONE);
            }
        }
        container_player_options.setVisibility(View.VISIBLE);


        try {
            String tempName = entryName;
            // Titles over 23 chars are cut to 20 chars plus "...", so the toolbar never shows more
            // than 23. Example: a 30-char name shows 20 + 3 = 23 chars. Names of 21–23 chars stay
            // whole.
            if (tempName.length() > 23) {
                tempName = tempName.substring(0, 20) + "...";
            }
            main_toolbar_title.setText(tempName);
        } catch (Exception e) {
        }
        entry_title.setText(entryName);

        if (entryDescription != null) {
            if (entryDescription.length() == 0) {
                entry_desc.setVisibility(View.GONE);
                entry_desc.setContent("");
            } else {
                entry_desc.setVisibility(View.VISIBLE);
                entry_desc.setTextMaxLength(250);
                entry_desc.setSeeMoreTextColor(R.color.seemore_color);
                entry_desc.setContent(entryDescription);
            }

        } else entry_desc.setVisibility(View.GONE);

        if (entryDescription != null && entryDescription.length() == 0) {
            entry_desc.setVisibility(View.GONE);
        } else {
            entry_desc.setTextMaxLength(250);
            entry_desc.setSeeMoreTextColor(R.color.seemore_color);
        }

        // On TV screens the VOD list, the recents divider and the EPG are hidden. Other screens
        // get smaller title and description text, in sp.
        if (pvpHelper.isTvScreen()) {
            vod_fragment_play_page.setVisibility(View.GONE);
            setRecentsDividerVisibilty(View.GONE);

            epg_container.setVisibility(View.GONE);
        } else {
            entry_title.setTextSize(16);
            entry_desc.setTextSize(14);
        }

        if (!isOverlayShowing) {
            hideChannelNumber();
        }

        setupShareButton();

        if (params.length == 0) {
            showEntries();
        } else if (params[0]) {
            download_btn.setVisibility(View.GONE);
        } else {
            showEntries();
        }
    }

    /**
     * Resolves the entry's speaker ids to users, once per entry. speakersFetched is the cache
     * flag, and speakerInfo holds the result. speakers may be a String like "[a,b]" (brackets
     * stripped, split on commas) or a List. Any other type hides the section. Exceptions are only
     * logged.
     */
    private void getSpeakerDetails() {
        try {
            String[] speakers = null;
            if (entry.info.speakers != null) {
                if (entry.info.speakersFetched) {
                    if (entry.info.speakerInfo.size() > 0) {
                        extendedInfoView.showContent(entry.info.speakerInfo);
                    }
                    return;
                }

                if (entry.info.speakers instanceof String)
                    speakers = ((String) entry.info.speakers).replaceAll("\\[|\\]", "").split(",");
                else if (entry.info.speakers instanceof List) {
                    // toArray into String[] throws ArrayStoreException if an element is not a
                    // String. The catch below logs it.
                    speakers = ((List<?>) entry.info.speakers).toArray(new String[0]);
                }
                if (speakers == null) {
                    extendedInfoView.hideContent();
                    return;
                }
                extendedInfoView.displayLoader();
                final List<PvpUser> speakerInfoList = new ArrayList<PvpUser>();
                // Set before any request is sent, so a second call returns at the cached branch
                // instead of starting another round of fetches.
                entry.info.speakersFetched = true;
                entry.info.speakerInfo.clear();

                for (int i = 0; i < speakers.length; i++) {

                    String[] finalSpeakers = speakers;
                    pvpUserModel.getUser(speakers[i].replaceAll("\"", ""), new PvpUserModelCallback() {
                        @Override
                        public void userRequestSuccess(PvpUser user) {

                            Optional<PvpUser> userObj = Iterables.tryFind(speakerInfoList, new Predicate<PvpUser>() {
                                @Override
                                public boolean apply(PvpUser userItem) {
                                    return userItem.id.equalsIgnoreCase(user.id);
                                }
                            });

                            if (userObj.orNull() == null) {
                                speakerInfoList.add(user);
                                entry.info.speakerInfo.add(user);
                            }

                            // The list shows only when every id has resolved to a distinct user.
                            // Example: ids "a","b","A" dedupe to 2 users, and 2 never equals 3, so
                            // nothing is shown. A single failed request hides the section instead.
                            if (speakerInfoList.size() == finalSpeakers.length) {
                                // The callback's thread is not guaranteed, so the view is updated
                                // on the UI thread.
                                getActivity().runOnUiThread(() -> {
                                    extendedInfoView.showContent(speakerInfoList);
                                });

                            }


                        }

                        @Override
                        public void userRequestFail() {
                            extendedInfoView.hideContent();
                        }

                        @Override
                        public void userRequestSuccess(List<PvpUser> list) {

                        }
                    });
                }
            } else extendedInfoView.hideContent();
        } catch (Exception e) {

            LogUtils.logError("ERROR", e.getMessage());
        }
    }

    /**
     * Rebuilds the category chips from the comma-separated names of entry, liveEntry or the
     * channel's entry, in that order. Chips are added in the order the fetches complete, not the
     * order listed. A category whose info has a non-empty "packages" list triggers the package
     * purchase check.
     */
    private void applyCategoriesTags() {
        // Stays empty when no source applies, which hides the chevron below.
        String[] categories = new String[0];
        String ids;
        if (entry != null) {
            categories = entry.categories.split(",");
            ids = entry.categoriesIds;
        } else if (liveEntry != null) {
            category_chip_group.setVisibility(View.VISIBLE);
            categories = liveEntry.categories.split(",");
            ids = liveEntry.categoriesIds;

        } else if (channel != null) {
            if (channel.entry != null) {
                categories = channel.entry.categories.split(",");
                ids = channel.entry.categoriesIds;
            } else  category_chevron.setVisibility(View.GONE);
        }

        if (categories.length > 0) {
            // Old chips are removed before the new fetches, so repeated calls do not stack
            // duplicates.
            if (category_chip_group.getChildCount() > 0) {
                category_chip_group.removeViews(0, category_chip_group.getChildCount());
            }
            category_chip_group.setVisibility(View.VISIBLE);

            final List<String> tags = new ArrayList<>();
            final List<PvpCategory> categoriesList = new ArrayList<>();
            for (int i = 0; i < categories.length; i++) {
                String category = categories[i];
                categoryModel.getCategory(category, new PvpCategoryModelCallback() {
                    @Override
                    public void categoryRequestSuccess(PvpCategory category) {
                        categoriesList.add(category);
                        String categoryName = category.getCategoryName(localizationHelper.getLanguage());
                        LogUtils.logDebug("FETCH CATEGORY ITEM-->", "SUCCESS-->" + categoryName);
                        tags.add(categoryName);
                        addCategoryChip(category);
                        if (category.info != null && category.info.containsKey("packages")) {
                            ArrayList<String> packageIds = (ArrayList<String>) category.info.get("packages");
                            if (packageIds != null && packageIds.size() > 0) {
                                uiUtils.setCurrentCategoryPackages(packageIds);
                                handleCategoryPackageState();
                            }
                        }

                    }

                    @Override
                    public void categoryRequestFail() {

                    }

                    @Override
                    public void categoryRequestSuccess(ArrayList<PvpCategory> list) {

                    }
                }, null);

            }
        } else category_chevron.setVisibility(View.GONE);
    }

    /**
     * One-shot per fragment instance. The flag is set before the request, so several categories
     * with packages cause only one player stop and one purchase verification. The result comes
     * back to this fragment as PvpVerifyPackagePurchasedCallback or PvpEntryPurchaseCallback.
     */
    private void handleCategoryPackageState() {

        if (!categoryPackageState && !purchaseQueryRequest) {
            categoryPackageState = true;
            stopPlayerDelayed();
            entryModel.verifyPurchaseForEntryId(entryId, this);
        }


    }

    /**
     * Stops the player at once. No delay is applied here.
     */
    public void stopPlayerDelayed() {
        stopPlayer();
    }

    private void setupShareButton() {
        if (pvpHelper.isAllowShare()) {
            container_share.setVisibility(View.VISIBLE);
            tv_playpage_share.setText(localizationHelper.localizedString(getString(R.string.share)));
            container_share.setOnClickListener(view -> {
                try {
                    startActivity(Intent.createChooser(getShareVideoIntent(), null));
                } catch (Exception e) {

                }
            });
        } else container_share.setVisibility(View.GONE);
    }

    /**
     * ENTRY_NAME_NO_SPACE must be replaced before ENTRY_NAME, because ENTRY_NAME is its prefix. In
     * the other order "ENTRY_NAME_NO_SPACE" would become "<name>_NO_SPACE". Example: the name "My
     * Show" fills ENTRY_NAME_NO_SPACE with "My_Show" and ENTRY_NAME with "My Show".
     */
    private Intent getShareVideoIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(android.content.Intent.ACTION_SEND);
        String message = pvpHelper.getShareText().replaceAll("ENTRY_NAME_NO_SPACE", getEntryName().replace(" ", "_"));
        message = message.replaceAll("ENTRY_NAME", getEntryName());
        message = message.replaceAll("ENTRY_ID", getEntryId());
        String subject = pvpHelper.getShareSubject().replaceAll("ENTRY_NAME", getEntryName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    /**
     * Click opens the category page only for a non-empty fullName. The host context must be a
     * BambooGalleryActivity, or the cast throws.
     */
    public void addCategoryChip(final PvpCategory category) {
        try {
            String tag = category.fullName;
            String categoryName = category.name;
            final String categoryId = tag;
            Chip chip = new Chip(category_chip_group.getContext());
            chip.setPadding(pvpHelper.convertDpToPixel(6), pvpHelper.convertDpToPixel(0), 0, pvpHelper.convertDpToPixel(0));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            chip.setHeight(pvpHelper.convertDpToPixel(30));
            chip.setText(categoryName);
            chip.setTag(tag);
            chip.setTextStartPadding(pvpHelper.convertDpToPixel(5));
            chip.setTextEndPadding(pvpHelper.convertDpToPixel(0));
            chip.setMinHeight(pvpHelper.convertDpToPixel(30));
            chip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (categoryId != null && !categoryId.isEmpty()) {
                        ((BambooGalleryActivity) getContext()).openCategoryPage(category);
                    }
                }
            });
            chip.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));
            chip.setChipIconTint(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor")));
            chip.setChipBackgroundColor(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));
            if (pvpHelper.isCustomFontsEnabled())
                chip.setTypeface(pvpHelper.getCustomFont("700"));
            category_chip_group.addView(chip);
            if (pvpHelper.isForceRtl()) {
                // The 20 ms delay lets the new chip be laid out before scrolling to the right
                // edge. Under forced RTL the scroll then starts at the first chips.
                new Handler().postDelayed(() -> {
                    try {
                        if (category_chip_group_scroll != null) {
                            category_chip_group_scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    } catch (Exception e) {
                    }
                }, 20);
            }
        } catch (Exception e) {
            // Any failure while building a chip is printed, and the chip is skipped.
            System.out.println(e);

        }
    }

    /**
     * Shows the channel number for 5 s. It does nothing while the overlay is showing. The pending
     * hide is removed first, so repeated calls restart the window. Calls at 0 s and 3 s hide it at
     * 8 s.
     */
    private void displayChannelNumberAndHide() {
        LogUtils.logDebug("PLAYPAGEACTIVITY-->", "DISPLAYCHANNELNUMBERANDHIDE");

        if (isOverlayShowing) {
            return;
        }

        channelNumberPreviewHandler.removeCallbacks(channelNumberPreviewRunnable);

        channel_number_indicator.setVisibility(View.GONE);

        displayChannelNumber();

        channelNumberPreviewHandler.postDelayed(channelNumberPreviewRunnable, 5000);
    }

    public void displayChannelNumber() {
        setChannelNumberOrName();
        channel_number_indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Null-checked because the delayed runnable can fire when the indicator view is not bound.
     */
    public void hideChannelNumber() {
        if (channel_number_indicator != null) {
            channel_number_indicator.setVisibility(View.GONE);
        }
    }

    /**
     * A positive channel number is shown as text, otherwise the channel name. The indicator is
     * made visible even when no channel is set.
     */
    public void setChannelNumberOrName() {
        try {
            if (channel != null) {
                if (channel.getChannelNumber() > 0) {
                    channel_number_indicator.setText(channel.getChannelNumberStr());
                } else {
                    channel_number_indicator.setText(channel.name);
                }
            }
            channel_number_indicator.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }

    }

    /**
     * The timer is static, so only the first call creates it. Later calls and other instances
     * reuse it while it is non-null. It first fires after 5 s, then every 10 s, on the Timer's own
     * background thread, not the UI thread.
     */
    public void startEpgTimer() {
        if (epgTimer == null) {
            epgTimer = new Timer();
            epgTimerTimerTask = new TimerTask() {
                @Override
                public void run() {
                    updateCurrentPlayingItem();
                }
            };
            epgTimer.schedule(epgTimerTimerTask, 5000, 1000 * 10);
        }
    }
}
