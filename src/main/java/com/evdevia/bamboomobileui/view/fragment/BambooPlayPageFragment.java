/*
 * Shows a preview header for the item selected in a gallery, which may be a channel, a category, a
 * live entry or an on-demand entry. Each public setter fills the title, description, thumbnail,
 * type badge and duration or watch progress, and for entries with a trailer URL hands it to the
 * preview player. A channel triggers an asynchronous schedule request; its callback drops finished
 * programs, and updateChannelScheduleItem then picks up to three of them for a horizontal list.
 * The setters rely on the views and player created in afterViews, and showHidePreview defers to
 * the hosting gallery activity whenever its full play page is visible. The player is stopped on
 * pause and released when the view is destroyed.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.kaltura.client.enums.KalturaMediaType;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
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

@EFragment(R.layout.fragment_bamboo_play_page)
public class BambooPlayPageFragment extends Fragment implements PvpChannelModelCallback {

    /**
     * Has no methods; onAttach only checks that the hosting context implements it.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    @ViewById
    FrameLayout root;

    @ViewById(R.id.preview_player)
    PlayerView preview_player;

    @Bean
    PvpLocalizationHelper pvpLocalizationHelper;

    @Bean
    PvpColors pvpColors;

    @ViewById(R.id.entry_thumbnail)
    ImageView entryBackground;

    @ViewById(R.id.entry_title)
    TextView entryTitle;

    @ViewById(R.id.entry_desc)
    TextView entryDesc;

    @ViewById(R.id.gradient_overlay)
    FrameLayout gradientOverlay;

    @Bean
    PvpChannelModel channelModel;

    @Bean
    PvpHelper helper;
    @Bean
    BambooUiUtils uiUtils;

    @ViewById (R.id.pb_content_preview)
    LinearProgressIndicator pb_content_preview;

    /**
     * Built in afterViews around both the PlayerView and the thumbnail, so the player can swap
     * between video and still image.
     */
    private BambooPreviewPlayer bambooPreviewPlayer;

    @ViewById (R.id.entry_type_container)
    RelativeLayout entry_type_container;

    @ViewById (R.id.entry_type_icon)
    ImageView entry_type_icon;

    @ViewById(R.id.channel_schedule_recycler_view)
    RecyclerView channel_schedule_recycler_view;

    @ViewById (R.id.entry_time_text)
    TextView entry_time_text;

    @ViewById (R.id.entry_type_live_now_indicator)
    TextView entry_type_live_now_indicator;

    @ViewById (R.id.entry_type_text)
    TextView entry_type_text;

    @ViewById (R.id.entrypage_duration)
    TextView entrypage_duration;

    /**
     * Holds a reference to displayedScheduleItems, which is cleared and refilled in place and then
     * re-announced to this adapter.
     */
    private BambooChannelScheduleItemAdapter channelScheduleItemAdapter;
    LinearLayoutManager linearLayoutManager;

    private PvpChannel pvpChannel;
    private PvpCategory pvpCategory;
    private PvpEntry pvpEntry;
    private PvpLiveEntry pvpLiveEntry;
    /**
     * Programs from the last schedule response for the current channel, with programs that ended
     * before the response arrived already removed.
     */
    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<>();
    /**
     * Upper bound on how many schedule items updateChannelScheduleItem puts in the list.
     */
    private final int NUM_OF_DISPLAYED_EPG_ITEMS = 3;
    /**
     * Same list instance that the adapter renders.
     */
    private ArrayList<PvpChannelScheduleItem> displayedScheduleItems = new ArrayList<>();
    /**
     * Recomputed by setLiveEntry and setEntry from the current navigation item on every call.
     */
    private boolean showMediaType = false;

    @ViewById (R.id.play_page_fragment_now_container)
    RelativeLayout play_page_fragment_now_container;

    @ViewById (R.id.container_duration_info)
    LinearLayout container_duration_info;

    public BambooPlayPageFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the generated subclass; a plain BambooPlayPageFragment would never get its views and
     * beans injected.
     */
    public static BambooPlayPageFragment newInstance() {
        BambooPlayPageFragment fragment = new BambooPlayPageFragment_();
        return fragment;
    }

    @AfterViews
    void afterViews() {
        LogUtils.logDebug("TVTHEME_TYPE", "PlayPageFragment");
        // Must exist before any setter runs, because every setter stops, hides or feeds this
        // player.
        bambooPreviewPlayer = new BambooPreviewPlayer(getContext(), preview_player, entryBackground);

        // The gradient colour comes from configuration, so it is built in code rather than in the
        // layout.
        initGradientFromConfig();

        // All five text views share the same custom font, requested by weight "400".
        if (helper.isCustomFontsEnabled()) {
            entryTitle.setTypeface(helper.getCustomFont("400"));
            entryDesc.setTypeface(helper.getCustomFont("400"));
            entry_type_live_now_indicator.setTypeface(helper.getCustomFont("400"));
            entry_type_text.setTypeface(helper.getCustomFont("400"));
            entry_time_text.setTypeface(helper.getCustomFont("400"));
        }

        entryTitle.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        entryDesc.setTextColor(pvpColors.getParsingColorFromConfig("secondaryTextColor"));
        entrypage_duration.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        // SRC_IN keeps the shape of the progress drawable and replaces only its colour with the
        // configured primary colour.
        pb_content_preview.getProgressDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"), PorterDuff.Mode.SRC_IN);
        entry_type_live_now_indicator.setText(pvpLocalizationHelper.localizedString("On Air"));

        // Stays hidden until a schedule response yields at least one program to show.
        play_page_fragment_now_container.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        channel_schedule_recycler_view.setLayoutManager(linearLayoutManager);

        channelScheduleItemAdapter = new BambooChannelScheduleItemAdapter(getActivity());
        // Schedule cards in this header are display only and take no focus.
        channelScheduleItemAdapter.focusEnabled = false;
        // Hands over the shared list reference, so later in-place changes only need a
        // notifyDataSetChanged.
        channelScheduleItemAdapter.setScheduleItems(displayedScheduleItems);
        channel_schedule_recycler_view.setAdapter(channelScheduleItemAdapter);

        if ((pvpLocalizationHelper.isRtl() && pvpLocalizationHelper.isRtlEnabled())
                || helper.isForceRtl()) {
            entryBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            entryBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Casting to double before dividing keeps the fraction; for example a resource value of 60
        // gives 0.6, where integer division would give 0.
        double percentage = ((double)getResources().getInteger(R.integer.preview_layout_percent) / 100);

        ViewGroup.LayoutParams params = root.getLayoutParams();
        // For example a screen height of 1080 at 0.6 gives a header height of 648 pixels.
        params.height = (int)(helper.getScreenDimensions("height") * percentage);

        // Adds 25 pixels of left padding and no other padding.
        root.setPadding(25,0,0,0);
        root.setLayoutParams(params);


        ViewGroup.LayoutParams thumbnailParams = entryBackground.getLayoutParams();
        int videoContainerHeight = (int)(helper.getScreenDimensions("heigth")*percentage);
        // For example a screen width of 1920 at 0.6 gives a thumbnail width of 1152.
        int videoContainerWidth = (int)(helper.getScreenDimensions("width")*percentage);
        thumbnailParams.height = videoContainerHeight;
        thumbnailParams.width = videoContainerWidth;

        // The player is 100 pixels wider than the thumbnail and as tall.
        preview_player.getLayoutParams().width = videoContainerWidth + 100;
        preview_player.getLayoutParams().height = videoContainerHeight;




        entryBackground.setLayoutParams(thumbnailParams);
    }

    /**
     * Callable before the views are injected, in which case it does nothing.
     */
    public void setVisibilityChannelScheduleRecyclerView(boolean visible)
    {
        if (channel_schedule_recycler_view != null) {
            channel_schedule_recycler_view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private final String TAG = "BAMBOOPLAYPAGE--";

    /**
     * Shows both the duration text and its container; callers that don't want a duration hide both
     * themselves.
     */
    private void setDuration(String item_duration){
        LogUtils.logDebug(TAG, "item duration-->" + item_duration);
        entrypage_duration.setText(item_duration);
        entrypage_duration.setVisibility(View.VISIBLE);
        container_duration_info.setVisibility(View.VISIBLE);
    }

    /**
     * max and current must be in the same units, since they set the bar's range and position
     * directly; the text is only the label beside it. If any step throws, the bar is hidden
     * instead.
     */
    public void setupUserHistoryProgress(int max,int current, String HISTORYINMINUTE){
        try {
            LogUtils.logDebug(TAG, "HISTORYINMINUTE-->" + HISTORYINMINUTE);
            setDuration(HISTORYINMINUTE);
            showUserProgressSeekBar();

            pb_content_preview.setMax(max);
            pb_content_preview.setProgress(current);
        } catch (Exception e){
            LogUtils.logDebug(TAG, e.toString());
            if (pb_content_preview != null) {
                pb_content_preview.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Exceptions, such as a null bar before the views are injected, are ignored.
     */
    public void showUserProgressSeekBar() {
        try {
            pb_content_preview.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Exceptions, such as a null bar before the views are injected, are ignored.
     */
    public void hideUserProgressSeekbar(){
        try {
            pb_content_preview.setVisibility(View.GONE);
        } catch(Exception e){

        }
    }

    /**
     * A null channel leaves the header as it is. Any exception inside the try ends the update
     * silently, leaving whatever fields were already set.
     */
    public void setPvpChannel(PvpChannel pvpChannel) {
        if (pvpChannel==null) return;
        try {
            bambooPreviewPlayer.stopPlayer();
            // Stored before the schedule request so that channelScheduleRequestSuccess can compare
            // the responding channel against it.
            this.pvpChannel = pvpChannel;
            showHidePreview(View.VISIBLE);
            hideUserProgressSeekbar();

            entryTitle.setText(this.pvpChannel.entry.name);
            // Expects the channel's entry to be a PvpLiveEntry; any other type throws here and the
            // rest of the update is skipped.
            entryDesc.setText(((PvpLiveEntry) this.pvpChannel.entry).description);
            entrypage_duration.setVisibility(View.GONE);

            bambooPreviewPlayer.stopPlayer();
            uiUtils.fadeIn(root);

            System.out.println("Getting schedule for channel: " + this.pvpChannel.getId());
            // Asynchronous; the result comes back through channelScheduleRequestSuccess or
            // channelRequestFail on this fragment.
            channelModel.getScheduleForChannel(this.pvpChannel, this);

            Glide
                .with(getActivity()).load(this.pvpChannel.entry.thumbnailUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(entryBackground);

            gradientOverlay.setVisibility(View.VISIBLE);
            entry_type_container.setVisibility(View.GONE);

            container_duration_info.setVisibility(View.GONE);
            LogUtils.logDebug("SETITEM--CHANNEL" + "--PLAYPAGEFRAGMENT", this.pvpChannel.name);
        } catch (Exception e){}
    }

    /**
     * The progress bar is hidden even when the category is null and the method returns early.
     */
    public void setPvpCategory(PvpCategory pvpCategory) {
        try {
            hideUserProgressSeekbar();
            if (pvpCategory == null) return;

            bambooPreviewPlayer.stopPlayer();
            // Categories have no trailer, so the video surface is hidden as well as stopped.
            bambooPreviewPlayer.hidePreviewView();
            this.pvpCategory = pvpCategory;
            showHidePreview(View.VISIBLE);

            // The name is chosen for the current UI language.
            entryTitle.setText(this.pvpCategory.getCategoryName(pvpLocalizationHelper.getLanguage()));
            entryDesc.setText(this.pvpCategory.getCategoryDescription());
            entry_time_text.setVisibility(View.GONE);

            container_duration_info.setVisibility(View.GONE);
            uiUtils.fadeIn(root);

            entrypage_duration.setVisibility(View.GONE);
            // Uses the category's own thumbnail only when the info map exists, has the key and the
            // value is non-null; otherwise it falls back to a placeholder.
            if (this.pvpCategory.info != null && this.pvpCategory.info.containsKey("thumbnailUrl") && this.pvpCategory.info.get("thumbnailUrl") != null) {
                Glide
                        .with(getActivity()).load(this.pvpCategory.info.get("thumbnailUrl"))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(entryBackground);
            } else {
                int placeholderImage = helper.getAppresources(getContext(), "placeholder");
                // A negative id is treated as no configured placeholder, and the bundled app logo
                // is shown instead.
                if (placeholderImage < 0) {
                    Glide
                            .with(getContext()).load(R.drawable.app_logo)
                            .apply(new RequestOptions().fitCenter())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(entryBackground);
                } else {
                    Glide
                            .with(getContext()).load(placeholderImage)
                            .apply(new RequestOptions().fitCenter())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(entryBackground);
                }
            }

            gradientOverlay.setVisibility(View.VISIBLE);
            entry_type_container.setVisibility(View.GONE);
            LogUtils.logDebug("SETITEM--PVPCATEGORY" + "--PLAYPAGEFRAGMENT", this.pvpCategory.name);
        } catch (Exception e){}
    }

    /**
     * Stops playback whenever the fragment leaves the foreground; a null player means afterViews
     * never ran.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.bambooPreviewPlayer != null) {
            this.bambooPreviewPlayer.stopPlayer();
        }
    }

    /**
     * Releases the player's resources before the view hierarchy it draws into is torn down.
     */
    @Override
    public void onDestroyView() {
        if (this.bambooPreviewPlayer != null) {
            this.bambooPreviewPlayer.release();
        }
        super.onDestroyView();
    }

    /**
     * A null entry leaves the header unchanged. On an exception the catch hides the type badge and
     * the live indicator, so stale values from an earlier item are not left showing.
     */
    public void setLiveEntry(PvpLiveEntry pvpLiveEntry) {
        if (pvpLiveEntry == null) return;
        try {
            this.pvpLiveEntry = pvpLiveEntry;

            hideUserProgressSeekbar();

            showHidePreview(View.VISIBLE);

            // Current time in seconds, shifted by the server offset; for example a device time of
            // 1000 seconds and an offset of 20 gives 980.
            long current_time = System.currentTimeMillis()/1000 - helper.getServerTimeOffset();

            entryTitle.setText(this.pvpLiveEntry.getName(getContext()));
            entryDesc.setText(this.pvpLiveEntry.getDescription(getActivity()));
            uiUtils.fadeIn(root);
            entrypage_duration.setVisibility(View.GONE);

            // Appends size path segments to the thumbnail URL to ask for a 1280 by 720 image.
            Glide
                    .with(getActivity()).load(this.pvpLiveEntry.thumbnailUrl + "/width/1280/height/720/type/5")
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(entryBackground);
            bambooPreviewPlayer.stopPlayer();

            // The flag comes from the current navigation item's map; a missing item, a missing key
            // or a null value all give false.
            Boolean showMediaTypeValue = uiUtils.currentNavItem != null ? (Boolean) uiUtils.currentNavItem.get("showMediaType") : Boolean.FALSE;
            showMediaType = showMediaTypeValue != null && showMediaTypeValue;

            if (showMediaType) {
                entry_type_container.setVisibility(View.VISIBLE);
                String entry_type = pvpLocalizationHelper.localizedString(
                        PvpMapHelper.getValueForKeyPath(uiUtils.currentNavItem, "mediaTypeTitles.live", "Live"));
                entry_type_icon.setImageResource(R.drawable.live_entry_menu_icon);
                // startDate is in seconds; zero or a negative value means no start time to show.
                int startDateValue = this.pvpLiveEntry.startDate;
                if (startDateValue > 0) {
                    entry_time_text.setVisibility(View.VISIBLE);
                    // The long literal makes the multiplication happen in long arithmetic, so
                    // large second counts do not overflow int when turned into milliseconds.
                    String formattedDate =  new SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm", pvpLocalizationHelper.getLocale()).format(new Date(startDateValue * 1000L));
                    entry_time_text.setText(formattedDate);
                }
                else {
                    entry_time_text.setVisibility(View.GONE);
                }
                entry_type_text.setText(entry_type);

            }
            else {
                entry_type_container.setVisibility(View.GONE);
            }

            // Live only while now is strictly inside the window; with start 100 and end 200, now
            // 150 shows the indicator but now 200 does not.
            if ((this.pvpLiveEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH)
                    && (this.pvpLiveEntry.startDate < current_time)
                    && (this.pvpLiveEntry.endDate > current_time)) {
                entry_type_live_now_indicator.setVisibility(View.VISIBLE);
            }
            else {
                entry_type_live_now_indicator.setVisibility(View.GONE);
            }

            gradientOverlay.setVisibility(View.VISIBLE);
            LogUtils.logDebug("SETITEM--LIVEENTRY" + "--PLAYPAGEFRAGMENT", this.pvpLiveEntry.name);
        } catch (Exception e){
            LogUtils.logError("SETITEM-->" + "PLAYPAGEFRAGMENT", e.toString());
            if (entry_type_container != null) {
                entry_type_container.setVisibility(View.GONE);
            }
            if (entry_type_live_now_indicator != null) {
                entry_type_live_now_indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null entry leaves the header unchanged; any exception inside is only logged.
     */
    public void setEntry(PvpEntry pvpEntry) {
        if (pvpEntry == null) return;
        try {
            this.pvpEntry = pvpEntry;

            showHidePreview(View.VISIBLE);

            long currentTime = System.currentTimeMillis()/1000 - helper.getServerTimeOffset();

            entryTitle.setText(this.pvpEntry.getName(getContext()));
            entryDesc.setText(this.pvpEntry.getDescription(getContext()));
            uiUtils.fadeIn(root);

            // With watch history, the bar's maximum is the entry duration and its position is the
            // last watched point, and the label shows the remaining time; without history, the
            // label is "Live" for live media or the duration in minutes.
            if(this.pvpEntry.getLastWatchDuration(getContext())>0) {
                setupUserHistoryProgress(this.pvpEntry.duration, this.pvpEntry.getLastWatchDuration(getContext()).intValue(), this.pvpEntry.getRemainingDuration(getContext()));
            } else {
                hideUserProgressSeekbar();
                if(this.pvpEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH) {
                    setDuration("Live");
                } else{
                    setDuration(this.pvpEntry.getDurationInMinutes(getContext()));
                }
            }

            Glide.with(getActivity()).load(this.pvpEntry.thumbnailUrl + "/height/720/width/1280/type/5")
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(entryBackground);
            // A trailer URL for this instance starts a preview; a null or empty URL stops and
            // hides the video so only the thumbnail remains.
            String previewUrl = pvpEntry.getTrailerUrl(helper.getInstanceID());
            if(previewUrl!=null && !previewUrl.isEmpty()){
                bambooPreviewPlayer.setPreviewUrl(previewUrl);
            }
            else{
                bambooPreviewPlayer.stopPlayer();
                bambooPreviewPlayer.hidePreviewView();
            }

            Boolean showMediaTypeValue = uiUtils.currentNavItem != null ? (Boolean) uiUtils.currentNavItem.get("showMediaType") : Boolean.FALSE;
            showMediaType = showMediaTypeValue != null && showMediaTypeValue;

            if (showMediaType) {
                entry_type_container.setVisibility(View.VISIBLE);
                String entry_type = pvpLocalizationHelper.localizedString(
                        PvpMapHelper.getValueForKeyPath(uiUtils.currentNavItem, "mediaTypeTitles.entry", "VOD"));
                entry_type_icon.setImageResource(R.drawable.vod_menu_icon);
                if (this.pvpEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH) {
                    entry_type = pvpLocalizationHelper.localizedString(
                            PvpMapHelper.getValueForKeyPath(uiUtils.currentNavItem, "mediaTypeTitles.live", "Live"));
                    entry_type_icon.setImageResource(R.drawable.live_entry_menu_icon);
                }
                int startDateValue = this.pvpEntry.startDate;
                if (startDateValue > 0) {
                    entry_time_text.setVisibility(View.VISIBLE);
                    String formattedDate =  new SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm", pvpLocalizationHelper.getLocale()).format(new Date(startDateValue * 1000L));
                    entry_time_text.setText(formattedDate);
                }
                else {
                    entry_time_text.setVisibility(View.GONE);
                }
                entry_type_text.setText(entry_type);

            }
            else {
                entry_type_container.setVisibility(View.GONE);
            }

            // Uses the same strict start and end window as setLiveEntry.
            if ((this.pvpEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH)
                    && (this.pvpEntry.startDate < currentTime)
                    && (this.pvpEntry.endDate > currentTime)) {
                entry_type_live_now_indicator.setVisibility(View.VISIBLE);
            }
            else {
                entry_type_live_now_indicator.setVisibility(View.GONE);
            }
            gradientOverlay.setVisibility(View.VISIBLE);
            LogUtils.logDebug("SETITEM--ENTRY" + "--PLAYPAGEFRAGMENT", this.pvpEntry.name);
        } catch (Exception e){
            LogUtils.logError("SETITEM-->" + "PLAYPAGEFRAGMENT", e.toString());
        }
    }

    /**
     * Rebuilds the displayed list from scheduleItems and must run after scheduleItems is filled.
     * Because && binds tighter than ||, an item is skipped when it is in the future with nothing
     * shown yet, or when both its start plus duration and its end time are at or before now.
     */
    void updateChannelScheduleItem() {
        displayedScheduleItems.clear();
        long currentTime = System.currentTimeMillis()/1000 - helper.getServerTimeOffset();
        int channelProgramIndex = 0;
        boolean hasDisplayedItem = false;
        // With now at 1000: A (start 900, end 1100) is shown, then B (start 1100) is shown because
        // an item is already displayed. If A were missing, B would be skipped, and so would every
        // later item, since nothing has been displayed yet.
        for (PvpChannelScheduleItem item : scheduleItems) {
            // the first displayed item must already have started; finished items are always skipped
            if (item.getStartTimeFromSchedule() > currentTime && !hasDisplayedItem
                    || item.getStartTimeFromSchedule() + ((PvpEntry) item.entry).duration <= currentTime
                    && item.getEndTimeFromSchedule() <= currentTime) {
                continue;
            }
            channelProgramIndex++;
            displayedScheduleItems.add(item);

            // Stops as soon as the third item is added.
            if (channelProgramIndex == NUM_OF_DISPLAYED_EPG_ITEMS) {
                break;
            }
            hasDisplayedItem = true;
        }
        // An empty result hides both the list and the now container, so no empty header section
        // remains.
        if (displayedScheduleItems != null && displayedScheduleItems.size() > 0) {
            channel_schedule_recycler_view.setVisibility(View.VISIBLE);
            play_page_fragment_now_container.setVisibility(View.VISIBLE);
        } else {
            channel_schedule_recycler_view.setVisibility(View.GONE);
            play_page_fragment_now_container.setVisibility(View.GONE);
        }
        // Passes the same list again and then redraws it after the in-place changes.
        channelScheduleItemAdapter.setScheduleItems(displayedScheduleItems);
        channelScheduleItemAdapter.notifyDataSetChanged();
        uiUtils.fadeIn(root);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * ShapeDrawable calls resize whenever the overlay's size changes, so the gradient always
     * follows the current width.
     */
    private void initGradientFromConfig() {
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                if ((pvpLocalizationHelper.isRtl() && pvpLocalizationHelper.isRtlEnabled())
                || helper.isForceRtl()) {
                    // Right to left: transparent at the left edge, reaching the background colour
                    // at 20% of the width; CLAMP keeps the solid colour beyond that. At width 1000
                    // the fade covers pixels 0 to 200.
                    return new LinearGradient(width * 0.2f, 0, 0, 0,
                        pvpColors.getParsingColorFromConfig("backgroundColor"),
                        Color.TRANSPARENT, Shader.TileMode.CLAMP);
                } else {
                    // Left to right: solid background colour up to 60% of the width, fading to
                    // transparent at the right edge. At width 1000 the fade covers pixels 600 to
                    // 1000.
                    return new LinearGradient(width * 0.6f, 0, width, 0,
                        pvpColors.getParsingColorFromConfig("backgroundColor"),
                            Color.TRANSPARENT, Shader.TileMode.CLAMP);
                }
            }
        };
        // A rectangle-shaped PaintDrawable paints the shader across the overlay's full bounds.
        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());
        paint.setShaderFactory(shaderFactory);
        gradientOverlay.setBackground(paint);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()

                    + " must implement BambooPlayerOverlayListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Hides the header and stops the preview as the fragment leaves its host.
        showHidePreview(View.GONE);
    }

    @Override
    public void channelScheduleRequestSuccess(PvpChannel channel) {
        System.out.println("got schedule, displaying the currently playing item");
        // Drops responses for any channel other than the one last passed to setPvpChannel, so a
        // late reply cannot overwrite a newer selection.
        if (pvpChannel == null || !channel.getId().equals(pvpChannel.getId())) return;
        scheduleItems.clear();
        long currentTime = System.currentTimeMillis()/1000 - helper.getServerTimeOffset();
        for (PvpChannelScheduleItem item : channel.getScheduleItems()) {
            LogUtils.logDebug("PLAYPAGEFRAGMENT__CURRENTTIME--","CurrentTime-->" +currentTime + "--schedulestarttime-->"+item.getStartTimeFromSchedule() + "--Duration-->" +(((PvpEntry) item.entry).duration)+ "--endtime-->"+item.getEndTimeFromSchedule());
            // Strict comparisons here keep an item that ends exactly at now;
            // updateChannelScheduleItem then skips it with its <= test.
            if (item.getStartTimeFromSchedule() + ((PvpEntry) item.entry).duration < currentTime && item.getEndTimeFromSchedule() < currentTime) {
                continue;
            }
            scheduleItems.add(item);
        }
        updateChannelScheduleItem();
    }

    /**
     * Only logs, leaving the currently displayed schedule list as it was.
     */
    @Override
    public void channelRequestFail() {
        System.out.println("failed to get the channel schedule");
    }

    /**
     * Required by PvpChannelModelCallback; takes no action.
     */
    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {

    }

    /**
     * Required by PvpChannelModelCallback; takes no action.
     */
    @Override
    public void channelRequestSuccess(PvpChannel channel) {

    }

    /**
     * Required by PvpChannelModelCallback; takes no action.
     */
    @Override
    public void channelEpgRequestSuccess(ArrayList<PvpChannel> channels, int total) {

    }

    /**
     * Fades the header out only when no category is passed or the first one has an empty name;
     * otherwise it leaves the header as it is.
     */
    public void setCategoryHeaderSelection(PvpCategory ... category) {
        if ((category.length > 0) && !category[0].name.isEmpty()) {
            return;
        }
        uiUtils.fadeOut(root);
    }

    /**
     * While the activity's play page fragment is visible, the requested visibility is overridden
     * with GONE after asking the activity to restore its video player. Exceptions, including a
     * host that is not a BambooGalleryActivity or a null activity, are ignored.
     */
    public void showHidePreview(int visibility) {
        try{
            BambooGalleryActivity bambooGalleryActivity = (BambooGalleryActivity) getActivity();
            if (bambooGalleryActivity.getPlayPageActivityFragment() != null
                    && bambooGalleryActivity.getPlayPageActivityFragment().isVisible()) {
                bambooGalleryActivity.restoreVideoPlayerState();
                visibility = View.GONE;
            }
            if (entryTitle != null) {
                entryTitle.setVisibility(visibility);
            }
            if (entryDesc != null) {
                entryDesc.setVisibility(visibility);
            }

            if(entrypage_duration!=null){
                entrypage_duration.setVisibility(visibility);
            }

            if (entryBackground != null) {
                entryBackground.setVisibility(visibility);
            }
            this.root.setVisibility(visibility);

            // Hiding also stops any preview and collapses the now container, so no audio or
            // schedule header remains behind a hidden header.
            if(visibility == View.GONE) {
                if (bambooPreviewPlayer != null) {
                    bambooPreviewPlayer.stopPlayer();
                }

                if (play_page_fragment_now_container.getVisibility() == View.VISIBLE) {
                    play_page_fragment_now_container.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {

        }
    }
}
