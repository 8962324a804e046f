package com.evdevia.bamboomobileui.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.usecases.DownloadVideoFileUseCase;
import com.evdevia.bamboomobileui.usecases.IsFileExistUseCase;
import com.evdevia.bamboomobileui.usecases.download.events.DownloadProgressEvent;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.epg.view.TvGuideView;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment_;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpVolumeChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for the play page. It joins the player overlay, the related-entries list, the download
 * and delete controls, and channel-number entry. It also answers the channel, entry, purchase,
 * EPG, delete and volume callbacks it implements.
 */
public class BambooPlayPageActivity extends Fragment implements BambooVodFragment.OnFragmentInteractionListener, BambooEntryListRecyclerViewAdapter.OnItemClickedListener, BambooPlayer.BambooPlayerInterface, PvpChannelModelCallback, PvpEntryModelCallback, PvpEntryPackageCallback, PvpEntryPurchaseCallback, BambooPlayerOverlayFragment.BambooPlayerOverlayListener, PvpCategoryModelCallback, PvpCategoryPurchaseCallback, PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback, View.OnClickListener, EPGView.ChangeChannelListener, EPGView.EpgLoadListener, DeleteVideoFileUseCase.Listener, PvpVolumeChangeListener {

    FrameLayout player_overlay_container;
    TextView player_overlay_info_label;
    TextView channel_number_indicator;
    FrameLayout vod_fragment_play_page;

    PvpLocalizationHelper localizationHelper;
    BambooUiUtils uiUtils;
    PvpUserPurchaseModel userPurchaseModel;

    private BambooVodFragment bambooVodFragment;
    private BambooPlayerOverlayFragment playerOverlayFragment;

    private boolean isOverlayShowing = false;
    /**
     * Static, so every instance of this fragment shares one hide timer.
     */
    private static Timer scheduleHideTimer;

    private PvpChannel channel;
    public List categoryItems;
    public String categoryName;
    String entryId = "";
    private PvpEntry entry;
    ArrayList<PvpChannel> channels;
    private PvpLiveEntry liveEntry;
    private Activity mActivity;
    private TvGuideView tvGuideView;

    PvpHelper pvpHelper;
    PvpChannelModel channelModel;

    LinearLayout container_playpage_download;
    TextView tv_playpage_download;
    TextView download_progress;
    ProgressBar download_progress_bar;
    ImageView download_btn;

    ImageView delete_btn;

    private DownloadVideoFileUseCase downloadVideoFileUseCase;
    private DeleteVideoFileUseCase deleteVideoFileUseCase;
    private IsFileExistUseCase isFileExistUseCase;

    private Timer channelSwitchTimer;
    private TimerTask channelSwitchTimerTask;
    private boolean isDownloadAction = false;
    /**
     * Set just before a channel-list request that comes from a live entry. It tells the list
     * callback to show the EPG overlay rather than load the channel list into the overlay.
     */
    boolean liveEntryChannelQuery = false;

    ActivityResultLauncher storagePermissionRequestLauncher;

    @Override
    public void channelRequestSuccess(PvpChannel channel) {
        this.channel = channel;
        // A null channel is still stored and playback still starts. Only the currently-playing
        // record is left unchanged.
        if (channel != null) {
            uiUtils.setCurrentlyPlayingChannel(channel);
        }
        startVideo();
    }

    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> list) {
        // The flag is cleared before anything else, so only the first list reply after the query
        // is treated as the live-entry reply. An empty list shows nothing.
        if (liveEntryChannelQuery) {
            liveEntryChannelQuery = false;
            if (list.size() > 0) {
                showEpgOverlay();
            }
        } else {
            playerOverlayFragment.setChannels(list);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Both controls open the same dialog. The dialog chooses between download and delete by
        // checking whether the file already exists.
        if (viewId == R.id.container_playpage_download || viewId == R.id.delete_btn) {
            if (pvpHelper.getCurrentUser() == null) {
                showLoginDialog();
            } else {
                // Set before any permission prompt or purchase check. The purchase callbacks read
                // this flag to decide whether to resume a download or playback.
                isDownloadAction = true;
                // The storage permission is requested at runtime only on API 23 to 28. On other
                // versions the dialog opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    storagePermissionRequestLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    showDownloadDialog();
                }
            }
        }
    }

    private void showLoginDialog() {
        String title = localizationHelper.localizedString(getString(R.string.login_required));
        String message = localizationHelper.localizedString(getString(R.string.download_login_message));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), (dialog, id) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showDownloadDialog() {
        if (entry != null) {
            boolean fileExist = isFileExistUseCase.isFileExist(getContext(), entry.id);

            String title = fileExist ?
                    localizationHelper.localizedString(getString(R.string.delete_entry_dialog_title)) :
                    localizationHelper.localizedString(getString(R.string.download_entry_dialog_title));
            String message = fileExist ?
                    localizationHelper.localizedString(getString(R.string.delete_entry_dialog_message)) :
                    localizationHelper.localizedString(getString(R.string.download_entry_dialog_message));

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(title);
            builder .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_yes_btn)), (dialog, id) -> downloadOrRemoveVideo())
                    .setNegativeButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_no_btn)), (dialog, id) -> {
                        // Declining clears the flag, so a later purchase reply is treated as a
                        // playback check.
                        isDownloadAction = false;
                        dialog.dismiss();
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void downloadOrRemoveVideo() {

        if (entry != null) {
            // Progress is shown before the action starts. When deleting, the percent label stays
            // hidden and only the bar shows.
            showDownloadProgress(isFileExistUseCase.isFileExist(getContext(), entry.id));

            if (isFileExistUseCase.isFileExist(getContext(), entry.id)) {
                deleteVideoFileUseCase.delete(entry.id);
            } else {


                String role = pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().role : null;
                String packageId = pvpHelper.getOfflinePackageId();
                // A package purchase is checked only when an offline package id is configured and
                // the user is not a viewer, admin, root or manager. All other cases download at
                // once.
                if (!TextUtils.isEmpty(packageId)
                        && (!PvpUser.userRole.viewerRole.toString().equalsIgnoreCase(role))
                        && (!PvpUser.userRole.adminRole.toString().equals(role))
                        && (!PvpUser.userRole.rootRole.toString().equals(role))
                        && (!PvpUser.userRole.managerRole.toString().equals(role))
                ) {

                    // On a TV screen with purchasing disabled, the purchase is blocked without
                    // asking the server.
                    if (pvpHelper.isTvScreen() && !pvpHelper.isTvPurchaseEnabled()) {
                        purchaseBlocked();
                    } else {
                        // The answer comes back in verifyPackagePurchasedSuccess or
                        // verifyPackagePurchasedFail.
                        userPurchaseModel.verifyPackagePurchased(packageId, this);
                    }
                } else {
                    downloadEntry();
                }
            }
        }
    }

    private void downloadEntry() {

        // The partner id appears twice, the second time with "00" appended. For example, partner
        // id 123 gives ".../p/123/sp/12300/playManifest/entryId/...".
        String url = pvpHelper.getConfig().kaltura.get("serviceUrl") + "p/" + pvpHelper.getPartnerId() + "/sp/" + pvpHelper.getPartnerId() + "00" + "/playManifest/entryId/" + entryId + "/flavorParamId/0/format/url/protocol/https/video.mp4";
        // Any literal "entry_id" in the built URL is replaced by the current entry's id.
        downloadVideoFileUseCase.setVideoUrl(url.replace("entry_id", entry.id));
        downloadVideoFileUseCase.setPvpEntry(entry);
        LogUtils.logDebug("BambooPlayPageActivity", "Download-->start");
        downloadVideoFileUseCase.downloadVideo();
        // A 0% event is posted directly so the controls switch to the progress state before the
        // first real update arrives.
        onDownloadProgressChangeEvent(new DownloadProgressEvent(0, entry.id));
    }

    @Override
    public void verifyPackagePurchasedSuccess(boolean applied) {
        if (applied) {
            // A confirmed purchase resumes whichever flow asked for it: a download or playback.
            if (isDownloadAction) {
                downloadEntry();
            } else {
                checkChannelAndStartVideo();
            }
        } else {
            presentPurchaseModal();
        }
    }

    @Override
    public void verifyPackagePurchasedFail() {
        // During a download, a failed check shows no modal.
        if (!isDownloadAction) {
            if (isEpgView()) {
                presentPlayerPurchaseModal();
            } else {
                presentPurchaseModal();
            }
        }
    }

    public boolean isEpgView() {
        // Requires the current nav item to have a "type" key. True only for a channel or live
        // entry under the "channelsepg" nav type.
        return (channel != null || liveEntry != null) && (uiUtils.currentNavItem.get("type").toString().equalsIgnoreCase("channelsepg"));
    }

    @Override
    public void onFileDeleted() {
        updateFileState(false);
        Toast.makeText(getContext(), localizationHelper.localizedString(getString(R.string.download_delete_success)), Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressChangeEvent(DownloadProgressEvent event) {
        // Requires entry to be set. Events for other files are skipped by a case-insensitive id
        // match.
        LogUtils.logDebug("BambooPlayPageActivity", "DOWNLOAD PROGRESS CHANGED-->" + event.getFileName() + "Actual Filename--> " + entry.id);
        if (event.getFileName().equalsIgnoreCase(entry.id)) {
            showDownloadProgress(false);
            download_progress.setText(event.getProgress() + "% ");
            tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.downloaded)));

            download_btn.setVisibility(View.GONE);
            delete_btn.setVisibility(View.GONE);

        }
    }

    private void showDownloadProgress(boolean fileExist) {
        // Views may not be bound yet, so each one is checked before use.
        if (download_progress_bar != null)
            download_progress_bar.setVisibility(View.VISIBLE);
        if (download_progress != null)
            download_progress.setVisibility(fileExist ? View.GONE : View.VISIBLE);
        if (download_btn != null)
            download_btn.setVisibility(View.GONE);
    }

    private void hideDownloadProgress() {
        if (download_progress_bar != null)
            download_progress_bar.setVisibility(View.GONE);
        if (download_progress != null)
            download_progress.setVisibility(View.GONE);
        if (download_btn != null)
            download_btn.setVisibility(pvpHelper.getOfflineModeEnabled() ?
                    View.VISIBLE : View.GONE);
        if (delete_btn != null)
            delete_btn.setVisibility(pvpHelper.getOfflineModeEnabled() ?
                    View.VISIBLE : View.GONE);
    }

    void updateFileState(boolean fileExist) {

        try {

            // Always ends the download flow first. Any exception, for example from unbound views,
            // is swallowed and leaves the controls partly updated.
            isDownloadAction = false;
            hideDownloadProgress();
            container_playpage_download.setVisibility(View.VISIBLE);

            if (fileExist) {
                delete_btn.setVisibility(pvpHelper.getOfflineModeEnabled() ? View.VISIBLE : View.GONE);
                download_btn.setVisibility(View.GONE);
                tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.delete)));

            } else {
                download_btn.setVisibility(pvpHelper.getOfflineModeEnabled() ? View.VISIBLE : View.GONE);
                tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.download)));
                delete_btn.setVisibility(View.GONE);

            }
        } catch (Exception e) {

        }
    }


    public void showEntries() {
        // Works on a copy, so the removals below do not change the shared uiUtils list.
        categoryItems = new ArrayList<Object>(uiUtils.currentCategoryItems);
        categoryName = uiUtils.currentCategoryName;
        PvpCategory categoryObj = new PvpCategory();
        categoryObj.name = "";
        Iterator<Object> vodIterator = categoryItems.iterator();
        while (vodIterator.hasNext()) {
            boolean remove = false;
            Object item = vodIterator.next();

            if (entry != null) {
                // With a VOD entry playing, every item is cast to PvpEntry.
                if (entry.id.equals(((PvpEntry) item).id)) {
                    remove = true;
                }
            } else if (liveEntry != null) {
                try {
                    // Only exact class names match. An item of any other class, including a
                    // subclass, is kept.
                    String className = item.getClass().toString();
                    if (className.equals(PvpEntry.class.toString())) {
                        if (liveEntry.id.equals(((PvpEntry) item).id)) {
                            remove = true;
                        }
                    } else if (className.equals(PvpLiveEntry.class.toString())) {
                        if (liveEntry.id.equals(((PvpLiveEntry) item).id)) {
                            remove = true;
                        }
                    }
                } catch (Exception int_e) {
                }
            } else if (channel != null) {
                // while a channel plays, every item is removed
                vodIterator.remove();
                continue;
            }
            // Only the first matching item is removed. The loop then stops.
            if (remove) {
                vodIterator.remove();
                break;
            }
        }
        // At most six related items are kept. For example, 10 items give the first 6 and 4 items
        // give all 4. subList is a view over categoryItems.
        if (categoryItems.size() > 0) {
            if (categoryItems.size() < 6) {
                categoryObj.entries = categoryItems.subList(0, categoryItems.size());
            } else {
                categoryObj.entries = categoryItems.subList(0, 6);
            }
        } else {
            categoryObj.entries = categoryItems;
        }

        // The divider is only ever hidden here, never shown again.
        if (categoryObj.entries.isEmpty()) {
            setRecentsDividerVisibilty(View.GONE);
        }
        BambooVodFragment.ViewType viewType = BambooVodFragment.ViewType.CATEGORY;
        if (pvpHelper.getPlayPageRelatedEntriesViewType().equals("two_columns")) {
            viewType = BambooVodFragment.ViewType.TWO_COLUMNS;
            ViewGroup.LayoutParams params = vod_fragment_play_page.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            vod_fragment_play_page.setLayoutParams(params);
        }
        ArrayList entriesCollection = new ArrayList<>();
        entriesCollection.add(categoryObj);
        bambooVodFragment = BambooVodFragment_.newInstance(entriesCollection, viewType, uiUtils.currentNavItem);
        bambooVodFragment.playPage = true;
        if (!pvpHelper.isTvScreen())
            bambooVodFragment.itemClickedListener = this;

        FragmentTransaction fragmentTransaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.vod_fragment_play_page, bambooVodFragment);
        // commit throws once the activity state is saved. In that case it falls back to
        // commitAllowingStateLoss, and a failure there is ignored.
        try {
            fragmentTransaction.commit();
        } catch (Exception e) {
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception otherErr) {
            }
        }
        vod_fragment_play_page.requestFocus();
    }

    public void toggleBars(boolean shouldShow) {
        if (shouldShow) {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    public void setupOverlayFragment() {
        // The overlay is used only for a channel on a TV screen. The schedule is requested only
        // while no channel list has been loaded.
        if (channel != null && pvpHelper.isTvScreen()) {
            if (channels == null || channels.isEmpty()) {
                channelModel.getScheduleForChannel(channel, this);
                player_overlay_container.setVisibility(View.VISIBLE);
            }
            if (player_overlay_container.getVisibility() != View.VISIBLE) uiUtils.fadeIn(player_overlay_info_label);

            new Timer(getString(R.string.player_overlay_timer)).schedule(new TimerTask() {
                @Override
                public void run() {
                    uiUtils.fadeOut(player_overlay_info_label);
                }
            }, 5000);
        } else {
            player_overlay_container.setVisibility(View.GONE);
        }
    }

    void displayOverlayFragment() {
        try {

            FragmentTransaction fragmentTransaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.trans_slide_in_up, R.anim.trans_slide_out_down, R.anim.trans_slide_in_up, R.anim.trans_slide_out_down);
            fragmentTransaction.replace(R.id.player_overlay_container, playerOverlayFragment);
            fragmentTransaction.commit();
            player_overlay_container.requestFocus();
            isOverlayShowing = true;
        } catch (Exception e) {
        }
    }

    void displayTvGuideOverLay() {
        try {

            FragmentTransaction fragmentTransaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.trans_slide_in_up, R.anim.trans_slide_out_down, R.anim.trans_slide_in_up, R.anim.trans_slide_out_down);
            fragmentTransaction.replace(R.id.player_overlay_container, playerOverlayFragment);
            fragmentTransaction.commit();
            player_overlay_container.requestFocus();
            isOverlayShowing = true;
            final Handler handler = new Handler();
            // commit runs asynchronously. The 100 ms delay lets the overlay fragment attach before
            // the guide view is handed to it.
            handler.postDelayed(() -> playerOverlayFragment.displayTvGuideVIew(tvGuideView), 100);

            if (pvpHelper.isTvScreen()) {
                int height = pvpHelper.getScreenDimensions("height");
                // The overlay takes screen height divided by 1.7. For example, 1080 px gives 635
                // px.
                player_overlay_container.getLayoutParams().height = (int) (height / 1.7);
                ((RelativeLayout.LayoutParams) player_overlay_container.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        } catch (Exception e) {
        }
    }

    void removeOverlayFragment() {
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.trans_slide_out_down);
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        slideDownAnimation.setDuration(shortAnimationDuration);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment is removed only after the slide-out animation ends.
                FragmentTransaction fragmentTransaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(playerOverlayFragment);
                fragmentTransaction.commit();
                isOverlayShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        player_overlay_container.startAnimation(slideDownAnimation);

        // Cleared at once as well, so digit entry treats the overlay as gone while it is still
        // animating.
        isOverlayShowing = false;

        if (tvGuideView != null) {
            tvGuideView.closeTvGuideView();
        }
    }

    private void enterChannelDigit(int digit) {
        channel_number_indicator.setVisibility(View.VISIBLE);
        String currentNumberText = channel_number_indicator.getText().toString();
        // A channel number has up to three digits. A digit typed after three starts a new number.
        // For example, 1, 2 shows "12" and waits; 3 then makes "123" and switches at once.
        if (currentNumberText.length() < 3) {
            currentNumberText += digit;
        } else {
            currentNumberText = Integer.toString(digit);
        }
        channel_number_indicator.setText(currentNumberText);
        // Read back after setText, so the length check uses the text actually shown.
        currentNumberText = channel_number_indicator.getText().toString();
        if (currentNumberText.length() == 3) {
            switchToChannelWithNumber(Integer.parseInt(currentNumberText));
        } else {
            startChannelSwitchTimer();
        }
    }

    void startChannelSwitchTimer() {
        // Each digit restarts the 3-second wait. After 3 s with no input, the typed number, 1 to 3
        // digits, is used.
        cancelChannelSwitchTimer();
        channelSwitchTimer = new Timer(getString(R.string.player_channel_timer));
        channelSwitchTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Cleared by cancelChannelSwitchTimer, so a task from a cancelled timer does
                // nothing.
                if (channelSwitchTimer != null) {
                    String currentNumberText = channel_number_indicator.getText().toString();
                    if (currentNumberText.length() > 0 && currentNumberText.length() <= 3) {
                        switchToChannelWithNumber(Integer.parseInt(currentNumberText));
                    }
                    cancelChannelSwitchTimer();
                }
            }
        };
        channelSwitchTimer.schedule(channelSwitchTimerTask, 3000);
    }

    void cancelChannelSwitchTimer() {
        if (channelSwitchTimer != null) {
            channelSwitchTimer.cancel();
            channelSwitchTimer = null;
        }
    }

    private void switchToChannelWithNumber(int number) {
        if (playerOverlayFragment != null && playerOverlayFragment.getChannels() != null) {
            for (PvpChannel channel : playerOverlayFragment.getChannels()) {
                // The first channel with that number is used. If none matches, the indicator is
                // still cleared.
                if (channel.getChannelNumber() == number) {
                    this.channel = channel;
                    uiUtils.setCurrentlyPlayingChannel(channel);
                    playerOverlayFragment.switchChannelWithNumber(number);

                    startVideo();

                    // If the overlay is hidden, it is shown along with the number. Otherwise only
                    // its hide timer is restarted.
                    if (!isOverlayShowing) {
                        displayOverlayFragment();
                        displayChannelNumber();
                    } else {
                        startScheduleHideTimer();
                    }
                    break;
                }
            }
            // Reached only when the overlay and its channel list exist. Otherwise the typed digits
            // stay on screen.
            emptyChannelNumberIndicator();
        }
    }

    void emptyChannelNumberIndicator() {
        channel_number_indicator.setText("");
        channel_number_indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void channelScheduleRequestSuccess(PvpChannel channelData) {
        long currentUnixTime = System.currentTimeMillis() / 1000L;
        pvpHelper.getServerTimeOffset();
        channelData.getScheduleItems();

        playerOverlayFragment.setCurrentChannel(channelData);

        playerOverlayFragment.showScheduleItems();

        startScheduleHideTimer();

        // The reply arrives in channelRequestSuccess(list). With liveEntryChannelQuery false, it
        // fills the overlay's channel list.
        channelModel.getChannels(this, true);
    }

}
