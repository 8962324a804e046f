/*
 * Shows a preview panel for whichever gallery item is focused: a plain entry, a category, a
 * channel or a live entry, each set through its own setter, which fills the title, description,
 * duration or watch progress, background thumbnail and trailer preview. For live-stream entries,
 * filterEntrySchedule matches the entry name against the known channels plus channels fetched on
 * demand, and updateChannelScheduleItem shows up to two current or upcoming schedule items. If no
 * channel matches, a delayed fetch runs, and channelRequestSuccess caches the result and filters
 * again with a force flag so it doesn't fetch a second time. The injected views and beans must be
 * bound before afterViews creates the preview player and schedule adapter, which the setters then
 * use. onPause stops the player, onDestroyView releases it and onDetach hides the panel.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.kaltura.client.enums.KalturaMediaType;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooChannelScheduleItemAdapter;
import com.evdevia.bambooplayer.BambooPreviewPlayer;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpMapHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@EFragment(R.layout.bamboo_gallery_entry_fragment)
public class BambooGalleryEntryFragment extends Fragment implements PvpChannelModelCallback {

    @ViewById(R.id.entry_title)
    TextView entry_title;

    @ViewById(R.id.entry_desc)
    TextView entry_desc;

    @ViewById(R.id.entrypage_duration)
    TextView entrypage_duration;

    @ViewById(R.id.entry_type_live_now_indicator)
    TextView  entry_type_live_now_indicator;

    @ViewById(R.id.entry_background)
    ImageView entry_background;

    @ViewById(R.id.preview_player)
    PlayerView preview_player;

    @ViewById(R.id.fragment_bamboo_play_page_id)
    LinearLayout fragment_bamboo_play_page_id;

    @ViewById(R.id.play_page_fragment_now_container)
    RelativeLayout play_page_fragment_now_container;


    @ViewById(R.id.channel_schedule_recycler_view)
    RecyclerView channel_schedule_recycler_view;

    @ViewById(R.id.pb_content_preview)
    LinearProgressIndicator pb_content_preview;

    @ViewById(R.id.container_duration_info)
    LinearLayout container_duration_info;

    @Bean
    BambooUiUtils uiUtils;

    @Bean
    PvpColors pvpColors;

    @Bean
    PvpHelper helper;

    /**
     * Set in onAttach from the host context and cleared in onDetach; the interface has no methods,
     * so nothing is ever called on it.
     */
    private OnFragmentInteractionListener mListener;

    private BambooPreviewPlayer bambooPreviewPlayer;

    /**
     * Items of the matched channel that have not yet ended; filled by filterEntrySchedule or
     * channelScheduleRequestSuccess and read by updateChannelScheduleItem to pick what is
     * displayed.
     */
    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<>();
    private BambooChannelScheduleItemAdapter channelScheduleItemAdapter;
    /**
     * Cap on how many schedule items the horizontal list shows at once.
     */
    private final int NUM_OF_DISPLAYED_EPG_ITEMS = 2;
    /**
     * The list instance the adapter normally shows; updateChannelScheduleItem clears and refills
     * it in place, then hands it back to the adapter.
     */
    private ArrayList<PvpChannelScheduleItem> displayedScheduleItems = new ArrayList<>();

    /**
     * Each of these four holds the last item passed to its setter; pvpChannel also decides which
     * schedule responses channelScheduleRequestSuccess accepts.
     */
    private PvpChannel pvpChannel;
    private PvpLiveEntry pvpLiveEntry;
    private PvpCategory pvpCategory;
    private PvpEntry pvpEntry;

    private boolean showMediaType = true;

    @Bean
    PvpChannelModel channelModel;

    @Bean
    PvpLocalizationHelper pvpLocalizationHelper;



    /**
     * Instantiates the generated subclass with the trailing underscore, since that subclass is
     * what performs the view and bean injection and calls afterViews.
     */
    public static BambooGalleryEntryFragment newInstance() {
        BambooGalleryEntryFragment fragment = new BambooGalleryEntryFragment_();
        return fragment;
    }

    /**
     * Has no methods; a host activity must implement it only because onAttach throws otherwise.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Runs once the annotated views and beans are injected, so the player and adapter built here
     * exist before any setter is called from outside.
     */
    @AfterViews
    void afterViews() {

        LogUtils.logDebug("TVTHEME_TYPE", "GalleryEntryFragment");

        bambooPreviewPlayer = new BambooPreviewPlayer(getContext(),preview_player,entry_background);

        initFragmentData();
        initFragmentDesign();
        setChannelSchedule();
        setCustomFontsIfNeed();

        // The resource integer is a percentage; for example 40 gives 0.4, so on a screen 2000 px
        // high the panel becomes 800 px tall.
        double preview_layout_height_percent = getResources().getInteger(R.integer.preview_layout_percent) / 100.0;

        ViewGroup.LayoutParams params = fragment_bamboo_play_page_id.getLayoutParams();

        params.height = (int) (helper.getScreenDimensions("height") * preview_layout_height_percent);
        fragment_bamboo_play_page_id.setLayoutParams(params);

        fragment_bamboo_play_page_id.setPadding(0x19,0x0,0,0);

        // The background image is scaled by the same percentage in both directions, so its size
        // follows the screen's proportions.
        ViewGroup.LayoutParams preview_container_params = entry_background.getLayoutParams();

        preview_container_params.height = (int) (helper.getScreenDimensions("heigth") * preview_layout_height_percent);
        preview_container_params.width = (int) (helper.getScreenDimensions("width") * preview_layout_height_percent);

        entry_background.setLayoutParams(preview_container_params);

    }


    /**
     * Applies one custom typeface to all four text views, and only when the helper reports custom
     * fonts enabled; otherwise the layout's fonts stay.
     */
    private void setCustomFontsIfNeed() {
        if(helper.isCustomFontsEnabled()) {
            entry_title.setTypeface(helper.getCustomFont("400"));
            entry_desc.setTypeface(helper.getCustomFont("400"));
            entrypage_duration.setTypeface(helper.getCustomFont("400"));
            entry_type_live_now_indicator.setTypeface(helper.getCustomFont("400"));
        }
    }

    /**
     * Channels fetched by fetchChannel because no entry matched them in uiUtils.channels; searched
     * together with those and deduplicated by id in channelRequestSuccess.
     */
    private List<PvpChannel> tempChannels;

    /**
     * Resets the fetched-channel cache; it is called only from afterViews, so the cache lives as
     * long as the views do.
     */
    void initFragmentData() {
        tempChannels = new ArrayList<>();

        if(entry_type_live_now_indicator != null)
            entry_type_live_now_indicator.setText(pvpLocalizationHelper.localizedString("On Air"));
    }

    /**
     * Any exception, such as a missing color key, silently skips all remaining steps, including
     * hiding the now container.
     */
    void initFragmentDesign() {
        try {
            if (entry_title != null)
                entry_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));

            if (entry_desc != null)
                entry_desc.setTextColor(pvpColors.getParsingColorFromConfig("secondaryTextColor"));

            entrypage_duration.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));

            pb_content_preview.getProgressDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"), PorterDuff.Mode.SRC_IN);

            // The now container starts hidden and is shown only once a live entry's channel is
            // matched or a schedule has items to display.
            play_page_fragment_now_container.setVisibility(View.GONE);

        }catch (Exception e) {}
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener
        // interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BambooPlayerOverlayListener");
        }
    }

    @Override
    public void onDetach() {
        // Hides the whole panel and stops the player via showHidePreview, then hides the progress
        // bar with a null-safe check, since views may already be gone.
        super.onDetach();
        showHidePreview(View.GONE);
        hidePreviewProgressBar();
        mListener = null;
    }


    LinearLayoutManager linearLayoutManager;


    /**
     * Builds a horizontal, non-focusable schedule list whose adapter is bound to
     * displayedScheduleItems, so later in-place changes only need notifyDataSetChanged.
     */
    void setChannelSchedule() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        channel_schedule_recycler_view.setLayoutManager(linearLayoutManager);
        channelScheduleItemAdapter = new BambooChannelScheduleItemAdapter(getActivity());
        channelScheduleItemAdapter.focusEnabled = false;
        channelScheduleItemAdapter.setScheduleItems(displayedScheduleItems);
        channel_schedule_recycler_view.setAdapter(channelScheduleItemAdapter);
    }

    public void setVisibilityChannelScheduleRecyclerView(boolean show)
    {
        if(channel_schedule_recycler_view != null)
            channel_schedule_recycler_view.setVisibility((show) ? View.VISIBLE : View.GONE);
    }


    private PvpEntry focusedEntry;

    /**
     * Passing any forcemode argument, even false, only suppresses the delayed channel fetch when
     * no channel matches. Exceptions are swallowed, leaving the list in whatever state it reached.
     */
    public void filterEntrySchedule(PvpEntry entry, Boolean ... forcemode)
    {
        try {
            // Converts device time to server seconds; for example 5,000,500 ms gives 5,000 s, and
            // an offset of 20 gives 4,980.
            long nowS = (System.currentTimeMillis() / 1000) - helper.getServerTimeOffset();
            // Recorded before any check so the delayed fetch and channelRequestSuccess can tell
            // which entry is still focused.
            focusedEntry = entry;

            if (entry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH) {

                String entry_name = entry.name;

                // Copies the shared channel list before appending tempChannels, so the uiUtils
                // list itself is not extended.
                List<PvpChannel> aChannels = new ArrayList<>(uiUtils.channels);
                aChannels.addAll(tempChannels);

                PvpLiveEntry liveEntry = PvpLiveEntry.initFromEntry(entry);
                System.out.println(liveEntry);

                boolean res = false;

                for (PvpChannel channel : aChannels) {
                    // Channels are matched to the entry by exact name, and the first match wins
                    // because of the break below.
                    if (channel.name.equals(entry_name)) {
                        res = true;

                        // Empties the old schedule and points the adapter at the empty list, so a
                        // channel without items shows no stale rows; updateChannelScheduleItem
                        // later rebinds displayedScheduleItems.
                        scheduleItems.clear();
                        channelScheduleItemAdapter.setScheduleItems(scheduleItems);
                        channelScheduleItemAdapter.notifyDataSetChanged();

                        pvpChannel = channel;

                        List<PvpChannelScheduleItem> items = channel.getScheduleItems();

                        if (items.size() > 0) {

                            for (PvpChannelScheduleItem item : items) {
                                // Keeps an item unless both its start plus duration and its end
                                // are at or before now; start 100, duration 50, end 150: at now
                                // 160 it is dropped, at 140 kept.
                                if (!(item.getStartTimeFromSchedule() + ((PvpEntry)item.entry).duration <= nowS && item.getEndTimeFromSchedule() <= nowS))
                                    scheduleItems.add(item);
                            }
                            updateChannelScheduleItem();
                        }
                        break;
                    }
                }

                // On any match the panel, the now container and the list are shown and no fetch is
                // scheduled.
                if (res) {
                    uiUtils.fadeIn(fragment_bamboo_play_page_id);
                    uiUtils.fadeIn(play_page_fragment_now_container);
                    setVisibilityChannelScheduleRecyclerView(true);
                    return;
                }

                // Callers that pass the force flag, such as channelRequestSuccess, stop here so an
                // unmatched result cannot trigger another fetch.
                if (forcemode.length > 0)
                    return;

                // Channel not known yet: fetch it if the entry is still focused after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The entry captured by the runnable is compared with the entry focused
                        // one second later, so rapid scrolling sends no request for entries
                        // already passed.
                        if (entry.id == focusedEntry.id) {
                            fetchChannel(entry);
                        }
                    }
                },1000);

                // The list stays hidden while the fetch is pending; the rerun from
                // channelRequestSuccess shows it on a match.
                setVisibilityChannelScheduleRecyclerView(false);

            } else
                setVisibilityChannelScheduleRecyclerView(false);

        } catch (Exception e) {}
    }

    /**
     * The result arrives in channelRequestSuccess or channelRequestFail, because this fragment is
     * passed as the callback.
     */
    private void fetchChannel(PvpEntry entry) {
        channelModel.getChannel(entry.id, this, true,true);
    }

    /**
     * The response is handled in channelScheduleRequestSuccess, which ignores it unless its id
     * matches pvpChannel.
     */
    public void fetchChannelSchedule(PvpChannel channel) {
        channelModel.getScheduleForChannel(channel, this);
    }


    /**
     * A null entry leaves the panel unchanged; otherwise text, progress, thumbnail, schedule, live
     * indicator and trailer are set in turn, and any exception silently stops the remaining steps.
     */
    public void setEntry(PvpEntry pvpEntry) {

        if (pvpEntry == null)
            return;

        try {
            this.pvpEntry = pvpEntry;

            showHidePreview(View.VISIBLE);

            long nowS = (System.currentTimeMillis() / 1000) - helper.getServerTimeOffset();

            if (entry_title != null)
                entry_title.setText(this.pvpEntry.getName(getContext()));
            if (entry_desc != null)
                entry_desc.setText(this.pvpEntry.getDescription(getContext()));

            // With a saved watch position the progress bar and remaining time are shown; otherwise
            // the bar is hidden and the full duration in minutes is shown.
            if (this.pvpEntry.getLastWatchDuration(getContext()) > 0L) {
                setupUserHistoryProgress(this.pvpEntry.duration, this.pvpEntry.getLastWatchDuration(getContext()).intValue(), this.pvpEntry.getRemainingDuration(getContext()));
            } else {
                hideUserPlaybackProgress();
                setDuration(this.pvpEntry.getDurationInMinutes(getContext()));
            }

            // Hidden first so that only filterEntrySchedule, on a live-stream match, shows the
            // schedule again.
            channel_schedule_recycler_view.setVisibility(View.GONE);
            uiUtils.fadeIn(fragment_bamboo_play_page_id);

            // Loads the 1280x720 thumbnail variant 300 ms later on the main thread, unless the
            // fragment has left its activity by then. It reads pvpEntry when it runs, so a newer
            // setEntry within the delay loads the newer entry's thumbnail.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    Glide
                            .with(getActivity())
                            .load(BambooGalleryEntryFragment.this.pvpEntry.thumbnailUrl + "/height/720/width/1280/type/5")
                            .into(entry_background);
                }
            },300);

            // A missing nav item, a missing key or a null value all give false.
            Boolean showMediaTypeValue = (uiUtils.currentNavItem != null) ? (Boolean) uiUtils.currentNavItem.get("showMediaType") : Boolean.FALSE;
            showMediaType = (showMediaTypeValue != null && showMediaTypeValue);

            filterEntrySchedule(this.pvpEntry);

            if (showMediaType) {
                pvpLocalizationHelper.localizedString(PvpMapHelper.getValueForKeyPath(uiUtils.currentNavItem,"mediaTypeTitles.entry","VOD"));

                if (this.pvpEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH) {
                    pvpLocalizationHelper.localizedString(PvpMapHelper.getValueForKeyPath(uiUtils.currentNavItem,"mediaTypeTitles.live","Live"));
                }

                if (this.pvpEntry.startDate > 0) {
                    long date_long = (long) this.pvpEntry.startDate * 1000L;
                    new SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm", pvpLocalizationHelper.getLocale()).format(new Date(date_long));
                }


            }

            // The On Air label shows only for live streams strictly between start and end: start
            // 1000, end 2000 shows it at now 1500 but not at 2000.
            if ((this.pvpEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH) &&
                    (this.pvpEntry.startDate < nowS) && ((this.pvpEntry.endDate > nowS))) {

                entry_type_live_now_indicator.setVisibility(View.VISIBLE);
                entry_type_live_now_indicator.setText(pvpLocalizationHelper.localizedString("On Air"));
            } else
                entry_type_live_now_indicator.setVisibility(View.GONE);

            LogUtils.logDebug("SETITEM--ENTRY--GALLERYENTRYFRAGMENT", this.pvpEntry.name);

            // A non-empty trailer id starts the preview player; otherwise any playing preview is
            // stopped and its view hidden, so the thumbnail stays visible.
            String trailerId = pvpEntry.getTrailerUrl(helper.getInstanceID());

            if(trailerId != null && !trailerId.isEmpty())
                bambooPreviewPlayer.setPreviewUrl(trailerId);
            else {
                bambooPreviewPlayer.stopPlayer();
                bambooPreviewPlayer.hidePreviewView();
            }

        } catch (Exception e) {}

    }

    /**
     * Null categories are ignored. The thumbnail comes from the category's info map if present;
     * otherwise from the app placeholder resource, or app_logo when the helper returns a negative
     * id.
     */
    public void setPvpCategory(PvpCategory category) {

        if (category == null)
            return;
        try {
            pvpCategory = category;
            // Progress is hidden before hideDurationView so that call also hides
            // container_duration_info.
            hideUserPlaybackProgress();
            showHidePreview(View.VISIBLE);
            hideDurationView();

            entry_title.setText(pvpCategory.getCategoryName(pvpLocalizationHelper.getLanguage()));
            entry_desc.setText(pvpCategory.getCategoryDescription(pvpLocalizationHelper.getLanguage()));
            uiUtils.fadeIn(fragment_bamboo_play_page_id);

            if (pvpCategory.info != null && pvpCategory.info.containsKey("thumbnailUrl") && pvpCategory.info.get("thumbnailUrl") != null) {
                Glide.with(getActivity()).load(pvpCategory.info.get("thumbnailUrl")).into(entry_background);
            } else {
                int appresourceID = helper.getAppresources(this.getContext(),"placeholder");
                if (appresourceID < 0)
                    Glide.with(this.getContext()).load(R.drawable.app_logo).apply(new RequestOptions().fitCenter()).into(entry_background);
                else
                    Glide.with(this.getContext()).load(appresourceID).apply(new RequestOptions().fitCenter()).into(entry_background);
            }
            LogUtils.logDebug("SETITEM--PVPCATEGORY--GALLERYENTRYFRAGMENT", pvpCategory.name);

        } catch (Exception e) {}
    }

    /**
     * Null channels are ignored; the schedule is requested here and shown later by
     * channelScheduleRequestSuccess once pvpChannel's id matches.
     */
    public void setPvpChannel(PvpChannel channel) {

        if (channel == null)
            return;

        try {

            pvpChannel = channel;
            hideUserPlaybackProgress();
            showHidePreview(View.VISIBLE);
            hideDurationView();

            if (entry_title != null)
                entry_title.setText(pvpChannel.entry.getName(getContext()));
            if (entry_desc != null)
                entry_desc.setText(pvpChannel.entry.getDescription(getContext()));
            // The fade runs only when uiUtils and the now container are both present.
            if (uiUtils != null && play_page_fragment_now_container != null)
                uiUtils.fadeIn(fragment_bamboo_play_page_id);

            fetchChannelSchedule(pvpChannel);
            Glide.with(getActivity()).load(channel.entry.thumbnailUrl).into(entry_background);

            LogUtils.logDebug("SETITEM--CHANNEL--GALLERYENTRYFRAGMENT", pvpChannel.name);

        } catch (Exception e) {}

    }

    /**
     * Unlike the other setters, a failure here is logged and the On Air label is hidden, instead
     * of being swallowed silently.
     */
    public void setLiveEntry(PvpLiveEntry liveEntry) {

        if (liveEntry == null)
            return;
        try {

            pvpLiveEntry = liveEntry;
            // hideDurationView runs before the progress bar is hidden, so container_duration_info
            // is hidden only if the bar was already gone.
            hideDurationView();
            showHidePreview(View.VISIBLE);
            hideUserPlaybackProgress();

            long nowS = (System.currentTimeMillis() / 1000) - helper.getServerTimeOffset();

            entry_title.setText(pvpLiveEntry.getName(getContext()));
            entry_desc.setText(pvpLiveEntry.getDescription(getContext()));
            uiUtils.fadeIn(fragment_bamboo_play_page_id);

            // Requests the 1280x720 thumbnail immediately, not after a delay as setEntry does.
            Glide
                    .with(getActivity())
                    .load(pvpLiveEntry.thumbnailUrl + "/width/1280/height/720/type/5")
                    .into(entry_background);


            Boolean showMediaTypeValue = (uiUtils.currentNavItem != null) ? (Boolean) uiUtils.currentNavItem.get("showMediaType") : Boolean.FALSE;
            showMediaType = (showMediaTypeValue != null && showMediaTypeValue);

            if (showMediaType) {
                pvpLocalizationHelper.localizedString(PvpMapHelper.getValueForKeyPath(uiUtils.currentNavItem,"mediaTypeTitles.live","Live"));

                if (pvpLiveEntry.startDate > 0) {
                    long date_long = (long) pvpLiveEntry.startDate * 1000L;
                    new SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm", pvpLocalizationHelper.getLocale()).format(new Date(date_long));
                }

            }

            if ((pvpLiveEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH) &&
                    (pvpLiveEntry.startDate < nowS) && ((pvpLiveEntry.endDate > nowS))){
                entry_type_live_now_indicator.setVisibility(View.VISIBLE);
                entry_type_live_now_indicator.setText(pvpLocalizationHelper.localizedString(getString(R.string.on_air)));
            }
            else
                entry_type_live_now_indicator.setVisibility(View.GONE);


            LogUtils.logDebug("SETITEM--LIVEENTRY--GALLERYENTRYFRAGMENT", pvpLiveEntry.name);

        } catch (Exception e) {
            LogUtils.logError("SETITEM-->" + "GALLERYENTRYFRAGMENT", e.toString());
            if (entry_type_live_now_indicator != null) {
                entry_type_live_now_indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a View visibility constant for the text views and background; GONE also clears the
     * duration text, stops the player and hides the now container, while VISIBLE neither restarts
     * the player nor shows the container.
     */
    public void showHidePreview(final int show) {

        try {
            if (entry_title != null)
                entry_title.setVisibility(show);

            if (entry_desc != null)
                entry_desc.setVisibility(show);

            if (entrypage_duration != null) {
                entrypage_duration.setVisibility(show);
                if(show == View.GONE)
                    entrypage_duration.setText("");
            }

            if (entry_background != null) {
                entry_background.setVisibility(show);
            }

            if (show == View.GONE) {
                if(bambooPreviewPlayer != null)
                    bambooPreviewPlayer.stopPlayer();

                if (play_page_fragment_now_container.getVisibility() == View.VISIBLE)
                    play_page_fragment_now_container.setVisibility(View.GONE);

            }
        } catch (Exception e) {}
    }

    /**
     * Stops playback when the fragment pauses; the player object is kept for reuse after resume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(bambooPreviewPlayer != null)
            bambooPreviewPlayer.stopPlayer();

    }

    /**
     * Releases the player before the views are destroyed, since it was built around preview_player
     * and entry_background.
     */
    @Override
    public void onDestroyView() {
        if(bambooPreviewPlayer != null)
            bambooPreviewPlayer.release();
        super.onDestroyView();
    }

    /**
     * Rebuilds displayedScheduleItems from scheduleItems and shows or hides the list and now
     * container depending on whether anything was picked.
     */
    void updateChannelScheduleItem() {

        displayedScheduleItems.clear();

        long nowS = (System.currentTimeMillis() / 1000) - helper.getServerTimeOffset();

        // Upcoming items are skipped until a current one has been shown; ended items are always skipped
        boolean hasShownItem = false;
        int count = 0;
        // Trace with now 100: A ended, B started at 90 and ends 130, C starts 130, D starts 160. A
        // is skipped, B is added, which permits upcoming items, then C is added and the cap of 2
        // stops the loop. With no current item, every upcoming one is skipped and nothing shows.
        for (PvpChannelScheduleItem scheduleItem : scheduleItems) {
            if (((scheduleItem.getStartTimeFromSchedule() > nowS) && !hasShownItem)
                    || (scheduleItem.getStartTimeFromSchedule() + ((com.evdevia.pvpclient.objects.PvpEntry)scheduleItem.entry).duration <= nowS && scheduleItem.getEndTimeFromSchedule() <= nowS))
                continue;

            count++;
            displayedScheduleItems.add(scheduleItem);
            if (count == NUM_OF_DISPLAYED_EPG_ITEMS)
             break;
            hasShownItem = true;
        }

        if (displayedScheduleItems.size() > 0) {
            channel_schedule_recycler_view.setVisibility(View.VISIBLE);
            play_page_fragment_now_container.setVisibility(View.VISIBLE);
        } else {
            channel_schedule_recycler_view.setVisibility(View.GONE);
            play_page_fragment_now_container.setVisibility(View.GONE);
        }

        // Rebinds the adapter to displayedScheduleItems, undoing the switch to scheduleItems made
        // in filterEntrySchedule.
        channelScheduleItemAdapter.setScheduleItems(displayedScheduleItems);
        channelScheduleItemAdapter.notifyDataSetChanged();
    }

    /**
     * A null channel is ignored; otherwise it is cached once by id and the currently focused entry
     * is filtered again with the force flag, so the response can also serve a different entry
     * focused meanwhile.
     */
    @Override
    public void channelRequestSuccess(PvpChannel channel) {

        if(channel != null) {

            boolean found = false;
            for (int i = 0;i < tempChannels.size();i++) {
                if (tempChannels.get(i).getId().equals(channel.getId()))
                    found = true;
            }

            if (!found)
                tempChannels.add(channel);

            filterEntrySchedule(focusedEntry,false);

        }
    }

    /**
     * Required by the callback interface; list responses are not used here.
     */
    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {

    }

    /**
     * Required by the callback interface; EPG responses are not used here.
     */
    @Override
    public void channelEpgRequestSuccess(ArrayList<PvpChannel> entry, int index) {

    }

    /**
     * Applied only when pvpChannel is set and has the same id, so late responses for a previously
     * shown channel are dropped; ended items are filtered as in filterEntrySchedule.
     */
    @Override
    public void channelScheduleRequestSuccess(PvpChannel channel) {

        if (pvpChannel != null) {
            if (channel.getId().equals(pvpChannel.getId())) {
                scheduleItems.clear();
                long nowS = (System.currentTimeMillis() / 1000) - helper.getServerTimeOffset();

                for (PvpChannelScheduleItem item : channel.getScheduleItems()) {
                    if (item.getStartTimeFromSchedule() + ((com.evdevia.pvpclient.objects.PvpEntry)item.entry).duration <= nowS && item.getEndTimeFromSchedule() <= nowS)
                        continue;
                    scheduleItems.add(item);
                }
                updateChannelScheduleItem();
            }
        }

    }

    /**
     * Only logs; tempChannels is unchanged, so focusing the same entry again issues a new request.
     */
    @Override
    public void channelRequestFail() {
        System.out.println("failed to get the channel schedule");
    }


    private void hideUserPlaybackProgress() {
        pb_content_preview.setVisibility(View.GONE);
    }

    /**
     * An empty string hides the duration view instead of showing blank text; this method does not
     * make container_duration_info visible.
     */
    private void setDuration(String duration) {
        if (duration.length() > 0) {
            entrypage_duration.setText(duration);
            entrypage_duration.setVisibility(View.VISIBLE);
        } else {
            hideDurationView();
        }
    }

    /**
     * The duration container is hidden only when the progress bar is already gone, so callers must
     * hide progress first to collapse it.
     */
    private void hideDurationView() {
        entrypage_duration.setVisibility(View.GONE);
        entrypage_duration.setText("");
        if (pb_content_preview.getVisibility() == View.GONE)
            container_duration_info.setVisibility(View.GONE);
    }

    /**
     * Bar max is the entry duration and progress the last position; duration 3600 with position
     * 900 fills a quarter. Failure hides the bar.
     */
    private void setupUserHistoryProgress(int duration, int last_position, String remainDuration) {
        try {
            setDuration(remainDuration);
            pb_content_preview.setVisibility(View.VISIBLE);
            pb_content_preview.setMax(duration);
            pb_content_preview.setProgress(last_position);
        } catch (Exception e) {
            pb_content_preview.setVisibility(View.GONE);
        }
    }

    /**
     * Null-checked because it runs from onDetach, when views may not be bound.
     */
    private void hidePreviewProgressBar() {
        if (pb_content_preview != null)
            pb_content_preview.setVisibility(View.GONE);
    }

    /**
     * No argument or a null array fades the panel out and hides the list; a first category with a
     * non-empty name fades it in and shows the list; an empty name changes nothing. Exceptions are
     * swallowed.
     */
    public void setCategoryHeaderSelection(PvpCategory ... category) {
        try {

            if(category == null || category.length == 0){
                uiUtils.fadeOut(fragment_bamboo_play_page_id);
                setVisibilityChannelScheduleRecyclerView(false);
                return;
            }

            if (category[0].name.length() > 0) {
                uiUtils.fadeIn(fragment_bamboo_play_page_id);
                setVisibilityChannelScheduleRecyclerView(true);
            }

        } catch (Exception e) {}
    }



}
