package com.evdevia.bamboomobileui.view.activity;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bamboomobileui.view.item.BambooPlayPageExtendedInfoView;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.utils.PvpVolumeChangeListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Play page fragment that hosts the player, the channel EPG, the entry details and the ad banner.
 * It also receives the channel, entry, purchase and EPG callbacks for that screen.
 */
public class BambooPlayPageActivity extends Fragment implements BambooVodFragment.OnFragmentInteractionListener,
    BambooEntryListRecyclerViewAdapter.OnItemClickedListener,
    BambooPlayer.BambooPlayerInterface, PvpChannelModelCallback, PvpEntryModelCallback,
    PvpEntryPackageCallback, PvpEntryPurchaseCallback, BambooPlayerOverlayFragment.BambooPlayerOverlayListener,
    PvpCategoryModelCallback, PvpCategoryPurchaseCallback, PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback,
    View.OnClickListener, EPGView.ChangeChannelListener, EPGView.EpgLoadListener, DeleteVideoFileUseCase.Listener,
    PvpVolumeChangeListener {

    PvpColors pvpColors;

    SharedPreferences_ sharedPreferences;

    BambooUiUtils uiUtils;

    PvpChannelModel channelModel;

    PvpHelper pvpHelper;

    FirebaseAnalytics mFirebaseAnalytics;

    PvpPlayerAnalyticsHelper pvpPlayerAnalyticsHelper;

    FrameLayout vod_fragment_play_page;
    NestedScrollView entry_info_container;
    LinearLayout entry_info;
    RelativeLayout epg_container;
    TextView entry_title;
    AdView adView;
    BambooPlayer player;
    View divider_recents_playpage;
    EPGView epgView;
    private BambooPlayerOverlayFragment playerOverlayFragment;
    /**
     * Set once the EPG preview has been shown, so the preview opens at most once for this
     * fragment.
     */
    private boolean epgPreviewShown = false;
    /**
     * True while the channel EPG takes over the page. It stops showEpgOverlay from hiding the
     * views and starting a fetch a second time.
     */
    private boolean isShowingFullEpgFragment = false;

    RelativeLayout video_view_container;
    private Activity mActivity;
    private BambooPlayPageExtendedInfoView extendedInfoView;
    RelativeLayout activity_play_page_layout;
    View entry_desc_container;
    RelativeLayout entry_vod_info_container;
    /**
     * Last EPG page index requested by loadEpgItems. It starts at 0, so a request for page 0 is
     * ignored.
     */
    private int currentEpgPage = 0;
    /**
     * A null or empty value means there is no embed source, and the page background is left
     * unchanged on rotation.
     */
    String embedSrc = null;

    ArrayList<PvpChannel> channels;

    // current playing Channel
    private PvpChannel channel;

    // current playing Entry
    private PvpEntry entry;
    private PvpLiveEntry liveEntry;

    /**
     * Rebuilds the page layout for the new orientation. Landscape shows the player alone, full
     * screen. Portrait brings back the info, EPG, ads and fixed heights unless picture-in-picture
     * is on.
     */
    public void setPlayPageView(Configuration configuration) {
        player.setFullScreen(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (mActivity instanceof BambooGalleryActivity) {
            ((BambooGalleryActivity) mActivity).handleBottomNavigationView(
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        ((BambooGalleryActivity) mActivity).swipe_refresh_layout();

        ViewGroup.LayoutParams newLayoutParams = player.getLayoutParams();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float width = displayMetrics.widthPixels;

        ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        // Read the scroll position before any visibility change, because hiding or showing
        // children resets it during the next layout.
        final int entryInfoContainerScrollY = entry_info_container.getScrollY();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (actionBar != null) {
                actionBar.hide();
            }
            if (extendedInfoView != null) {
                extendedInfoView.hideContent();
            }
            entry_info.setVisibility(View.GONE);

            newLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            newLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            video_view_container.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            video_view_container.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;

            vod_fragment_play_page.setVisibility(View.GONE);

            setRecentsDividerVisibilty(View.GONE);

            epg_container.setVisibility(View.GONE);

            // An embedded source gets a black backdrop in full screen on phones only.
            if (embedSrc != null && !embedSrc.equals(""))
            {
                if (!pvpHelper.isTvScreen()) {
                    activity_play_page_layout.setBackgroundColor(Color.parseColor("#000000"));
                }
            }

            player.sendGoogleAnalyticsEvent("full_screen");
            if (adView != null && adView.getVisibility() == View.VISIBLE) {
                adView.setVisibility(View.GONE);
            }
        }
        else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Any failure while restoring portrait views is swallowed, so readPlayer below still
            // resizes the player.
            try {
                // Disable fullscreen mode
                if (extendedInfoView != null) {
                    extendedInfoView.displayContents();
                }

                // In picture-in-picture the player keeps filling its window, and the action bar,
                // info and ads stay hidden.
                if (uiUtils.isPip){
                    if (player != null){
                        newLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        newLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    }
                }
                else{
                    if (actionBar != null) {
                        actionBar.show();
                    }

                    entry_info.setVisibility(View.VISIBLE);
                    newLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    // Height is width divided by 1.78. For example, 1080 px wide gives
                    // round(606.7) = 607 px.
                    newLayoutParams.height = Math.round(width / 1.78f);

                    if (!pvpHelper.isTvScreen()) {
                        vod_fragment_play_page.setVisibility(View.VISIBLE);

                        setRecentsDividerVisibilty(View.VISIBLE);

                        int dimensions = pvpHelper.getScreenDimensions("height");

                        // Splits the screen height between the video container (27%) and the EPG
                        // (71%). For example, 2000 px gives 540 and 1420.
                        video_view_container.getLayoutParams().height = (int) (dimensions * 0.27);
                        epg_container.getLayoutParams().height = (int) (dimensions * 0.71);

                        boolean isEnableChannelMobileEpg = pvpHelper.isEnableChannelMobileEpg();

                        // The inline EPG appears only once channels are loaded, a channel is
                        // playing and mobile EPG is enabled in config.
                        if (channels != null && channel != null && isEnableChannelMobileEpg) {
                            epg_container.setVisibility(View.VISIBLE);
                        }

                        if (channel != null && pvpHelper.getConfig().mobile.containsKey("disableEntryDetails") && (Boolean) pvpHelper.getConfig().mobile.get("disableEntryDetails")) {
                            entry_vod_info_container.setVisibility(View.GONE);
                            entry_desc_container.setVisibility(View.GONE);
                        }
                        if (embedSrc != null && !embedSrc.equals(""))
                        {
                            activity_play_page_layout.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
                        }
                    }
                    // The banner is shown again only if its tag holds Boolean true. Any other tag
                    // or no tag keeps it hidden.
                    if (pvpHelper.isGoogleMobileAdsEnabled() && adView.getTag() != null) {
                        if (adView.getTag() instanceof Boolean && (Boolean) adView.getTag()) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
            }
            readPlayer(newLayoutParams);
        }


        // Restore the scroll position of the entry info once it has been laid out again
        entry_info_container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                entry_info_container.scrollTo(entry_info_container.getScrollX(), entryInfoContainerScrollY);
                entry_info_container.removeOnLayoutChangeListener(this);
            }
        });

   }

    @Override
    public void toggleFullscreen(boolean isfullscreen) {
        if (mActivity instanceof BambooGalleryActivity) {
            ((BambooGalleryActivity) mActivity).toggleFullscreen(isfullscreen);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // The player controller gets the new configuration before the page layout is rebuilt.
        if (player != null && player.playerController != null) {
            player.playerController.onConfigurationChanged(configuration);
        }
        setPlayPageView(configuration);

    }

    /**
     * Puts the video container back at the origin and applies the new size to the player.
     */
    void readPlayer(ViewGroup.LayoutParams params) {
        video_view_container.setX(0.0f);
        video_view_container.setY(0.0f);
        video_view_container.setVisibility(View.VISIBLE);
        // Below Lollipop the player is detached and added to the video container again with the
        // new params. If it has no parent, nothing is applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Re-attach the player to the video container
            ViewGroup parent = (ViewGroup) player.getParent();
            if (parent != null) {
                parent.removeView(player);
                player.setLayoutParams(params);
                video_view_container.addView(player, params);
            }
        } else {
            player.setLayoutParams(params);
        }
    }

    /**
     * Shows a back arrow tinted with the configured toolbar text color. Any failure, such as no
     * support action bar, leaves the toolbar as it was.
     */
    public void setToolbar() {
        try {
            if (mActivity instanceof BambooGalleryActivity) {
                ((BambooGalleryActivity) mActivity).drawerToggle.setDrawerIndicatorEnabled(false);
            }
            ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            drawable.setColorFilter(pvpColors.getParsingColorFromConfig("toolbarTextColor"), PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) mActivity).getSupportActionBar().setHomeAsUpIndicator(drawable);
        } catch (Exception e) {

        }
    }

    public void showEpgOverlay() {

        if(isShowingFullEpgFragment)
            return;

        this.isShowingFullEpgFragment = false;

        // Nothing happens unless mobile EPG is enabled in config. The flag is set before the fetch
        // so repeated calls do not stack requests.
        if (pvpHelper.isEnableChannelMobileEpg()) {
            epg_container.setVisibility(View.GONE);
            vod_fragment_play_page.setVisibility(View.GONE);

            setRecentsDividerVisibilty(View.GONE);

            entry_desc_container.setVisibility(View.GONE);
            entry_vod_info_container.setVisibility(View.GONE);
            entry_title.setVisibility(View.GONE);
            this.isShowingFullEpgFragment = true;

            // With no channels cached, fetch the first page of 10 in the shared EPG time window.
            // The result arrives in channelEpgRequestSuccess.
            if (channels == null || (channels != null && channels.isEmpty())) {
                String sortBy = "";
                // The current navigation item's sort map is sent as its JSON text. Without one, an
                // empty sort string is sent.
                if (uiUtils.currentNavItem.get("sort") != null) {
                    Map<String, Object> current = (LinkedHashMap<String, Object>) uiUtils.currentNavItem.get("sort");
                    JSONObject params = new JSONObject(current);
                    sortBy = params.toString();
                }

                getChannelsEpg(sortBy, "{\"pageSize\":10}", uiUtils.epgStart, uiUtils.epgEnd);
            } else {
                epg_container.setVisibility(View.VISIBLE);
                showChannelsEpg();
            }
        }
    }


    @Override
    public void loadEpgItems(final int count, int pageIndex, Long... epgTimes) {
        // A repeated request for the page already loaded is dropped.
        if (pageIndex == currentEpgPage) {
            return;
        }

        currentEpgPage = pageIndex;

        LogUtils.logDebug("PLAYPAGEACTIVITY_CHANNEL_LOADEPGITEMS", "Size-->"+count+"--PAGEINDEX-->"+pageIndex);
        boolean clearOldEpg = false;
        String sortBy = "";
        if (uiUtils.currentNavItem.get("sort") != null) {
            Map<String, Object> current = (LinkedHashMap<String, Object>) uiUtils.currentNavItem.get("sort");
            JSONObject params = new JSONObject(current);
            sortBy = params.toString();
        }

        long epgStart = uiUtils.epgStart;
        long epgEnd = uiUtils.epgEnd;

        // Exactly two times mean a new time window: those bounds replace the shared ones, and the
        // old channel list is cleared on success.
        if (epgTimes != null && epgTimes.length == 2) {
            clearOldEpg = true;
            epgStart = epgTimes[0];
            epgEnd = epgTimes[1];
        }
        final boolean finalClearOldEpg = clearOldEpg;
        // For example, count 10 and pageIndex 2 give {"pageSize":10,"pageIndex":2}.
        String pageParams = "{\"pageSize\":" + count + ",\"pageIndex\":" + pageIndex + "}";
        channelModel.getChannelsEpg(new PvpChannelModelCallback(){
            @Override
            public void channelEpgRequestSuccess(ArrayList<PvpChannel> channelsList, int total) {
                // Work on a copy so duplicates can be removed while channelsList is iterated. A
                // new channel whose name matches one already held is dropped.
                ArrayList<PvpChannel> results =  new ArrayList<>(channelsList);
                if (finalClearOldEpg && !channels.isEmpty()) {
                    channels.clear();
                }
                for (PvpChannel newChannel : channelsList) {
                    for (PvpChannel currentChannel : channels) {
                        if (currentChannel.name.equals(newChannel.name)) {
                            results.remove(newChannel);
                            break;
                        }
                    }
                }
                uiUtils.channelsPageIndex = pageIndex;
                epgView.addPvpChannels(results, total);
            }

            @Override
            public void channelRequestFail() {
                // On failure the EPG view still receives an empty page with total 0.
                epgView.addPvpChannels(new ArrayList<PvpChannel>(), 0);
            }

            @Override
            public void channelRequestSuccess(PvpChannel channel) {
            }

            @Override
            public void channelRequestSuccess(ArrayList<PvpChannel> channelsList) {
            }

            @Override
            public void channelScheduleRequestSuccess(PvpChannel channel) {
            }
        }, sortBy, pageParams, epgStart, epgEnd);
    }

    void getChannelsEpg(String sortBy, String pageParams, long epgStart, long epgEnd) {
        channelModel.getChannelsEpg(this, sortBy, pageParams, epgStart, epgEnd);
    }

    @Override
    public void channelEpgRequestSuccess(ArrayList<PvpChannel> channels, int total) {
        try {
            // An empty or null result puts the entry details layout back and clears the full-EPG
            // flag, so the overlay can be requested again.
            this.channels = channels;
            if (channels == null || channels.size() == 0) {
                entry_desc_container.setVisibility(View.VISIBLE);
                if (epg_container != null) {
                    epg_container.setVisibility(View.GONE);
                }
                vod_fragment_play_page.setVisibility(View.VISIBLE);

                setRecentsDividerVisibilty(View.VISIBLE);

                entry_vod_info_container.setVisibility(View.VISIBLE);
                entry_title.setVisibility(View.VISIBLE);
                this.isShowingFullEpgFragment = false;
                fillEntryDetails();
            } else {
                if (epg_container != null) {
                    epg_container.setVisibility(View.VISIBLE);
                }
                showChannelsEpg();
                // On TV screens the preview overlay opens on the first successful load only, when
                // the config asks for it.
                if (pvpHelper.isTvScreen() && pvpHelper.hasEpgPreviewOnStart() && !epgPreviewShown) {
                    epgPreviewShown = true;
                    showEpgPreview();
                }
            }
        } catch (Exception e) {
            LogUtils.logDebug("EXCEPTION", e.getMessage());
        }
    }

    private void setRecentsDividerVisibilty(int visibility) {
        divider_recents_playpage.setVisibility(visibility);
    }


    public void showEpgPreview() {

        try{
            displayOverlayFragment();
        }
        catch (Exception e){

        }

    }

    /**
     * Moves the item now playing to the front of the channel list before handing the list to the
     * EPG view and the overlay. Items are matched by name, checking the channel first, then the
     * entry, then the live entry.
     */
    public void showChannelsEpg() {

        String itemName = null;
        PvpChannel startChannel = null;

        if (channel != null) {
            itemName = channel.name;
        } else if (entry != null) {
            itemName = entry.name;
        } else if (liveEntry != null) {
            itemName = liveEntry.name;
        }

        if (itemName != null) {
            for (PvpChannel newChannel : channels) {
                if (newChannel.name.equals(itemName)) {
                    startChannel = newChannel;
                    // If only an entry was playing, its matching channel becomes current and the
                    // entry fields are cleared. A YouTube channel starts playing at once.
                    if (channel == null) {
                        uiUtils.setCurrentlyPlayingChannel(newChannel);
                        channel = newChannel;
                        entry = null;
                        liveEntry = null;
                        if (channel.isYoutubeChannel()) {
                            player.playChannel(channel);
                        }
                    }
                    channels.remove(newChannel);
                    break;
                }
            }
            // not in the list: keep the current channel first
            if (startChannel == null) {
                startChannel = channel;
            }
        } else {
            // With nothing playing, the list must not be empty here.
            startChannel = channels.get(0);
        }

        if (startChannel != null) {
            channels.add(0, startChannel);
        }

        epgView.setPvpChannels(channels, 0, uiUtils.channelsTotal);

        // The overlay treats index 0 as the current channel.
        playerOverlayFragment.setCurrentChannel(channels.get(0));
        playerOverlayFragment.setChannels(channels);
        playerOverlayFragment.setEPGView(epgView);
        startEpgTimer();
    }

    @Override
    public void onChangeChanelClicked(int chanelPosition, PvpChannel cnl) {
        channel = cnl;
        onChannelClicked(channel);
    }

    @Override
    public void onChangeChanelItemClicked(PvpChannel channel, int chanelPosition, long itemPosition) {
        this.channel = channel;
        // chanelPosition is used as the index into this channel's schedule items.
        logChangeItem(((PvpChannelScheduleItem) channel.getScheduleItems().get(chanelPosition)).entry.id, ((PvpChannelScheduleItem) channel.getScheduleItems().get(chanelPosition)).entry.name);
        uiUtils.setCurrentlyPlayingChannel(channel);
        fillEntryDetails();
        player.playChannel(channel, chanelPosition);
    }

    /**
     * Reports a channel switch to Firebase and the player analytics. userId is null when no user
     * is signed in.
     */
    private void logChangeChannel(String id, String name) {
        Bundle params = new Bundle();
        params.putString("user_udid", sharedPreferences.userDeviceId().get());
        params.putString("userId", pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id: null);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        pvpPlayerAnalyticsHelper.setChannelId(id);
        pvpPlayerAnalyticsHelper.setVideoName(name);
        pvpPlayerAnalyticsHelper.logEvent("cclk");
        if (mActivity instanceof BambooGalleryActivity) {
            ((BambooGalleryActivity) mActivity).setActionbarTitle(name, false);
        }
    }

    /**
     * Same reporting as logChangeChannel, with the entry id as item id. The action bar title is
     * left unchanged.
     */
    private void logChangeItem(String id, String name) {
        Bundle params = new Bundle();
        params.putString("user_udid", sharedPreferences.userDeviceId().get());
        params.putString("userId", pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id: null);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "entry");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        pvpPlayerAnalyticsHelper.setItemId(id);
        pvpPlayerAnalyticsHelper.setVideoName(name);
        pvpPlayerAnalyticsHelper.logEvent("cclk");

    }

    private int getCurrentItemPlayingPosition(ArrayList<PvpChannelScheduleItem> data) {
        // Current time in server seconds. For example, a device at 1,000,000 s with an offset of
        // 30 gives 999,970.
        long now = System.currentTimeMillis()/1000 - pvpHelper.getServerTimeOffset();
        int pos = 0;
        for (PvpChannelScheduleItem item : data) {
            // Both bounds are strict, so an item that starts or ends exactly now does not match.
            if (item.getStartTimeFromSchedule() < now && item.getEndTimeFromSchedule() > now) {
                return pos;
            }
            ++pos;
        }
        // No match returns 0, the same value as when the first item is playing.
        return 0;
    }

}
