/*
 * Plays one downloaded video from its local files and shows that entry's title, description,
 * duration and category beneath the player. After the views are injected, afterViews reads the
 * entry from the fragment arguments and then sets up the action bar, fonts, player, colors,
 * details and an orientation-dependent layout, in that order. setPlayPageView runs again on every
 * configuration change to resize the player and to show or hide the details and action bar.
 * Lifecycle callbacks pause, resume and stop the player. A delete button removes the downloaded
 * file after the user confirms it.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.db.entity.DownloadedEntry;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.usecases.IsFileExistUseCase;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.objects.PvpDownloadedEntry;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;

@EFragment
public class BambooOfflinePlayerFragment extends Fragment implements BambooPlayer.BambooPlayerInterface {

    @ViewById
    Toolbar main_toolbar;
    @ViewById
    TextView channel_number_indicator;
    @ViewById
    RelativeLayout activity_play_page_layout;
    @ViewById
    LinearLayout entry_info;
    @ViewById
    PercentRelativeLayout entry_vod_info_container;
    @ViewById
    PercentRelativeLayout video_view_container;
    @ViewById
    TextView entry_title;
    @ViewById
    TextView entry_desc;
    @ViewById
    TextView entry_duration_title;
    @ViewById
    TextView entry_duration;
    @ViewById
    TextView entry_category_title;
    @ViewById
    TextView entry_category_text;
    @ViewById
    TextView main_toolbar_title;

    @ViewById
    View delete;

    @Bean
    PvpColors pvpColors;
    @Bean
    PvpHelper helper;
    @Bean
    BambooUiUtils uiUtils;
    @Bean
    PvpLocalizationHelper localizationHelper;

    /**
     * Created anew on each delete request, together with the delete use case; neither is used
     * outside deleteEntry.
     */
    private IsFileExistUseCase isFileExistUseCase;
    private DeleteVideoFileUseCase deleteVideoFileUseCase;
    /**
     * Set directly by newInstance, then replaced in afterViews by the copy read back from the
     * arguments, so the arguments are the source the views use.
     */
    public DownloadedEntry downloadedEntry;
    /**
     * The player whose layout params setPlayPageView rewrites for each orientation; this fragment
     * is registered as its callback interface.
     */
    @ViewById
    BambooPlayer player;

    public static BambooOfflinePlayerFragment newInstance(DownloadedEntry downloadedEntry) {
        // The AndroidAnnotations subclass is what injects the @ViewById views and @Bean helpers,
        // so instances must come from it and not from this class.
        BambooOfflinePlayerFragment_ playPageFragment = new BambooOfflinePlayerFragment_();
        playPageFragment.downloadedEntry = downloadedEntry;
        // Kept in the arguments too, which a fragment that the system recreates gets back.
        Bundle args = new Bundle();
        args.putSerializable("downloadedEntry", downloadedEntry);
        playPageFragment.setArguments(args);
        return playPageFragment;
    }

    @AfterViews
    void afterViews() {
        // Must run before setupPlayer and fillEntryDetails, which both dereference the entry.
        downloadedEntry = (DownloadedEntry) requireArguments().getSerializable("downloadedEntry");
        //Setup title bar
        setVisibilityPlayerActionBar(true);
        setCustomFontsIfNeed();
        //Setup player
        setupPlayer();
        //Setup colors
        setupColors();

        //Fill entry detail data
        fillEntryDetails();
        //Set responsive view
        setPlayPageView(getResources().getConfiguration());

        // The file is deleted only when the user picks the positive button; the negative button
        // just dismisses, and a tap outside also cancels.
        delete.setOnClickListener(view -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
            dialog.setTitle(localizationHelper.localizedString(getString(R.string.delete_entry_dialog_title)))
                    .setMessage(localizationHelper.localizedString(getString(R.string.delete_entry_dialog_message)))
                    .setCancelable(true)
                    .setPositiveButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_yes_btn)), (dialog1, which) -> {
                        deleteEntry();
                    })
                    .setNegativeButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_no_btn)), (dialog12, which) -> dialog12.dismiss()).show();
        });
    }

    private void setCustomFontsIfNeed() {
        // Only the channel indicator gets the "700" font key; every other text view gets "400".
        if (helper.isCustomFontsEnabled()) {
            channel_number_indicator.setTypeface(helper.getCustomFont("700"));
            entry_title.setTypeface(helper.getCustomFont("400"));
            entry_desc.setTypeface(helper.getCustomFont("400"));
            entry_duration_title.setTypeface(helper.getCustomFont("400"));
            entry_duration.setTypeface(helper.getCustomFont("400"));
            entry_category_title.setTypeface(helper.getCustomFont("400"));
            entry_category_text.setTypeface(helper.getCustomFont("400"));

        }
    }

    private void deleteEntry() {
        isFileExistUseCase = new IsFileExistUseCase();
        // The callback hides the delete button and shows a success toast; it only fires if the use
        // case reports a finished delete.
        deleteVideoFileUseCase = new DeleteVideoFileUseCase(getContext(), () -> {
            delete.setVisibility(View.INVISIBLE);
            Toast.makeText(getContext(), localizationHelper.localizedString(getString(R.string.download_delete_success)),
                    Toast.LENGTH_LONG).show();
        });
        // If the file is already gone, nothing is deleted and no toast appears, so the button
        // stays visible.
        if (isFileExistUseCase.isFileExist(getContext(), downloadedEntry.getVideoId())) {
            deleteVideoFileUseCase.delete(downloadedEntry.getVideoId());
        }
    }

    private void setVisibilityPlayerActionBar(boolean visibility) {
        // The cast assumes the host is BambooGalleryActivity; any other host would throw
        // ClassCastException here.
        BambooGalleryActivity activity = (BambooGalleryActivity) getActivity();
        if (activity == null) {
            return;
        }
        ActionBar supportActionBar = activity.getSupportActionBar();
        // Only the show/hide depends on the argument; hiding the search view, replacing the drawer
        // icon with the up arrow and enabling home-as-up happen in both cases, but only when an
        // action bar exists.
        if (supportActionBar != null) {
            if (visibility) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
            if (activity.searchView != null) {
                activity.searchView.setVisibility(View.GONE);
            }
            activity.drawerToggle.setDrawerIndicatorEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupPlayer() {
        //Create Player
        PvpDownloadedEntry pvpEntry = new PvpDownloadedEntry();
        pvpEntry.setThumbnailLocalPath(downloadedEntry.getThumbnailLocalPath());
        pvpEntry.setVideoLocalPath(downloadedEntry.getVideoLocalPath());
        player.playDownloadEntry(pvpEntry);
        player.setPlayerInterface(this);
    }

    private void fillEntryDetails() {
        entry_title.setText(downloadedEntry.getName());
        entry_desc.setText(downloadedEntry.getDescription());
        ((BambooGalleryActivity) getContext()).setActionbarTitle(downloadedEntry.getName(), true);
        final long entryDuration = downloadedEntry.getDuration();
        // Duration is in seconds and is split into hours, minutes and seconds; e.g. 3725 gives
        // 3725/3600 = 1, (3725%3600)/60 = 125/60 = 2 and 3725%60 = 5, shown as 01:02:05. Hours are
        // not capped, so 100 hours shows as 100:00:00.
        String duration = String.format(Locale.getDefault(), "%02d:%02d:%02d", entryDuration / 3600,
                (entryDuration % 3600) / 60, (entryDuration % 60));
        entry_duration.setText(duration);

        String[] categoryList = downloadedEntry.getCategories().split(",");

        // The category row is filled only when a current category is set. Each comma-separated
        // category is tested with contains, a substring match, and the first match wins. With no
        // match the row stays visible with whatever text it already had.
        if (uiUtils.currentCategoryName != null && !uiUtils.currentCategoryName.equals("")) {
            for (String category : categoryList) {
                if (category.contains(uiUtils.currentCategoryName)) {
                    // Show the last segment of the category path
                    String[] categories = category.split(">");
                    // E.g. a category "Sports>Football" under current category "Sports" shows
                    // "Football"; a category with no ">" is shown whole.
                    entry_category_text.setText(categories[categories.length - 1]);
                    break;
                }
            }
        } else {
            entry_category_text.setVisibility(View.GONE);
            entry_category_title.setVisibility(View.GONE);
        }


        channel_number_indicator.setVisibility(View.GONE);


    }

    public void setupColors() {
        //Base view background color
        activity_play_page_layout.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));

        //Foreground and Secondary colors for player title, description, duration etc
        entry_title.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor"));

        //If background and primary color are the same
        if (pvpColors.getColorHexStringFromConfig("backgroundColor").equalsIgnoreCase(pvpColors.getColorHexStringFromConfig("primaryTextColor"))) {
            // When the configured background and primary text colors are the same hex value
            // (compared case-insensitively), the description gets the highlight color and both row
            // titles get the secondary text color. Otherwise the description is secondary and the
            // titles are primary.
            entry_desc.setTextColor(pvpColors.getParsingColorFromConfig("secondaryHighlightColor"));
            entry_duration_title.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor"));
            entry_category_title.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor"));
        } else {
            entry_desc.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor"));
            entry_duration_title.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor"));
            entry_category_title.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor"));
        }
        entry_duration.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor"));
        entry_category_text.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor"));


        channel_number_indicator.setBackgroundColor(Color.parseColor("#55000000"));
    }

    public void setPlayPageView(Configuration configuration) {

        // Returns early if the fragment is detached, since the window manager is reached through
        // the activity.
        if (getActivity() == null) {
            return;
        }
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) player.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The full display width in pixels drives the portrait height, whatever the container's
        // own width.
        float width = (float) displayMetrics.widthPixels;
        int height;

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            entry_info.setVisibility(View.GONE);
            // The action bar change is posted 300 ms later on the thread that created the Handler.
            // If the fragment has detached by then, setVisibilityPlayerActionBar finds no activity
            // and returns.
            new Handler().postDelayed(() -> {

                setVisibilityPlayerActionBar(false);
            }, 300);
            // In landscape the player fills its parent and the details block is removed from the
            // layout.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            entry_info.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                setVisibilityPlayerActionBar(true);
            }, 300);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // The height follows the percent layout's aspect ratio from the view's params; e.g.
            // width 1080 with aspectRatio 1.5 gives 720 px.
            height = (int) Math.round(width / info.aspectRatio);
            layoutParams.height = height;
        }
        // For an orientation other than landscape or portrait, the params are reapplied unchanged.
        readPlayer(layoutParams);

    }

    void readPlayer(PercentRelativeLayout.LayoutParams layoutParams) {

        // Below API 21 the player is removed from its current parent and added to
        // video_view_container with the new params. From API 21 the params are just set on the
        // view.
        if (Build.VERSION.SDK_INT < 21) {
            // Re-attach the player to the container with the new layout params
            RelativeLayout parent = (RelativeLayout) player.getParent();
            if (parent == null) {
                // A player with no parent is left untouched, so the new params are not applied on
                // that path.
                return;
            }
            parent.removeView(player);
            BambooPlayer bambooPlayer = player;
            player = bambooPlayer;

            player.setLayoutParams(layoutParams);
            video_view_container.addView(player, layoutParams);
        } else {
            player.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the orientation-dependent layout when the configuration changes.
        setPlayPageView(newConfig);
    }

    @Override
    public void onDestroy() {
        // Stops playback here and again in onDetach; both calls are guarded by the null check.
        if (player != null) {
            player.stop();
        }
        BambooGalleryActivity activity = (BambooGalleryActivity) getActivity();
        if (activity != null) {
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                // Undoes setVisibilityPlayerActionBar by turning off home-as-up and bringing back
                // the drawer icon; syncState redraws the toggle to match the drawer.
                supportActionBar.setDisplayHomeAsUpEnabled(false);
                activity.drawerToggle.setDrawerIndicatorEnabled(true);
                activity.drawerToggle.syncState();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (player != null) {
            player.stop();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only while playing, and onResume resumes only when not playing.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null && !player.isPlaying()) {
            player.resume();
        }
    }

    /**
     * This and the following player callbacks are empty. Fullscreen, mini-player, completion,
     * error, ads and YouTube state events from the player have no effect on this screen.
     */
    @Override
    public void toggleMiniPlayer() {

    }

    @Override
    public void toggleFullscreen(boolean isFullscreen) {

    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerPlayPause(boolean pause) {

    }

    @Override
    public void onPlayerSeeked() {

    }

    @Override
    public void presentUpcomingItem() {

    }

    @Override
    public void presentTvGuide() {

    }

    @Override
    public void closePlayer() {

    }

    /**
     * Player errors are received here but neither shown nor logged.
     */
    @Override
    public void onPlayerError(String... error) {

    }

    @Override
    public void onPlayerComplete() {

    }

    @Override
    public void onPlayerVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onAdsStarted() {

    }

    @Override
    public void onAdsCompleted() {

    }

    /**
     * Last of the empty callbacks; this fragment registers for events only because BambooPlayer
     * requires an interface.
     */
    @Override
    public void onYoutubePlayerStateChanged(PlayerConstants.PlayerState state) {

    }
}
