/*
 * Player overlay that shows the current channel's logo, number and programme, hosts the full
 * programme guide and a TV guide view, and forwards remote-control keys and channel picks. It
 * keeps the channel list, the current channel with its index in that list, and indexes of the live
 * and catch-up programme within that channel's schedule. updateInfo is the hub: it selects the
 * channel at currentChannelIndex, then finds the schedule item that covers the server-corrected
 * current time or takes the catch-up index, and writes that item to the views. Channel choices
 * from the guide come back through onChannelClicked and reach the host activity only if it
 * implements BambooPlayerOverlayListener.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.epg.listener.EPGClickListener;
import com.evdevia.bamboomobileui.view.epg.model.EPGChannel;
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.epg.view.TvGuideView;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpEntry;

import org.androidannotations.annotations.AfterViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class BambooPlayerOverlayFragment extends Fragment implements EPGClickListener {

    private View contentView;
    ImageView epg_current_channel_logo;
    TextView epg_current_channel_number, epg_full_loading_text;
    TextView epg_current_item_name, epg_current_item_time, epg_current_item_desc;
    ProgressBar epg_current_item_progress;
    public EPGView epg_full_channel_list;
    public TvGuideView tvGuideView;
    RelativeLayout epg_full_container;
    RelativeLayout epg_single_container;
    /**
     * Index into channels; updateInfo switches currentChannel to the channel at this position
     * whenever their ids differ.
     */
    public int currentChannelIndex = 0;
    /**
     * Position of the shown programme in the current channel's schedule items. It equals the list
     * size when no item covers the time, and the "no information" text is shown in that case.
     */
    public int currentItemIndex = 0;
    /**
     * Zero means live viewing; a positive value overrides the computed live item in updateInfo.
     */
    public int catchupItemIndex = 0;
    FrameLayout player_overlay_container;
    BambooUiUtils uiUtils;
    RecyclerView channel_schedule_recycler_view;

    public void setCurrentChannel(PvpChannel currentChannel) {
        this.currentChannel = currentChannel;
    }

    public PvpChannel getCurrentChannel() {
        return  currentChannel;
    }

    public List<PvpChannelScheduleItem> getScheduleItems() {
        return currentChannel.getScheduleItems();
    }

    public void showScheduleItems() {
        updateInfo();
        loadEpg();
    }

    /**
     * The list passed in is not read; the items always come from currentChannel.
     */
    public void setScheduleItems(ArrayList<PvpChannelScheduleItem> channelScheduleItems) {
        updateInfo();
        loadEpg();
    }

    public long getScheduleItemOffset() {
        // Seconds elapsed since the current item began, measured on the server's clock. For
        // example, now 10,000 s, offset 100, scheduleStartTime 9,000 and startTime 300 give 10,000
        // − 100 − 9,300 = 600. It needs a current channel and an item at currentItemIndex,
        // otherwise it throws.
        return System.currentTimeMillis() / 1000L - pvpHelper.getServerTimeOffset() - (currentChannel.getScheduleItems().get(currentItemIndex).scheduleStartTime + currentChannel.getScheduleItems().get(currentItemIndex).startTime);
    }

    public void setEPGView(EPGView newEpg) {
        epg_full_channel_list = newEpg;
    }

    public void displayTvGuideVIew(TvGuideView tvGuideView) {
        if (tvGuideView == null) {
            return;
        }

        this.tvGuideView = tvGuideView;

        tvGuideView.setTvGuideViewShowing(true);
        tvGuideView.reorderSelectedPosition();
        epg_full_container.setVisibility(View.GONE);
        epg_single_container.setVisibility(View.GONE);
        channel_schedule_recycler_view.setVisibility(View.GONE);

        // A view can have only one parent, so the guide is detached from its old parent first;
        // adding it while it is still attached elsewhere would throw.
        ViewGroup owner = (ViewGroup) tvGuideView.getParent();
        if (owner != null) {
            owner.removeView(tvGuideView);
        }

        player_overlay_container.addView(tvGuideView);
        // The params are read after addView because only then are they FrameLayout params. Gravity
        // pins the guide to the bottom edge.
        FrameLayout.LayoutParams tvGuideViewLayoutParams = (FrameLayout.LayoutParams) tvGuideView.getLayoutParams();
        tvGuideViewLayoutParams.gravity = Gravity.BOTTOM;

        tvGuideView.invalidate();
        tvGuideView.refreshViews();
    }

    public void setChannels(ArrayList<PvpChannel> newChannels) {
        // The list is stored as given, not copied.
        channels = newChannels;

        if (epg_full_loading_text != null && epg_full_loading_text.getVisibility() != View.GONE) {
            uiUtils.fadeOut(epg_full_loading_text);
        }

        // The index is looked up again because the current channel may sit at a different position
        // in the new list.
        updateCurrentChannelIndex();
    }

    public List<PvpChannel> getChannels() {
        return channels;
    }

    void updateCurrentChannelIndex() {
        // Matches by id, so a different object for the same channel still counts. A null current
        // channel or list makes the lookup throw; the exception is caught and the index keeps its
        // old value.
        try {
            for (int i=0; i< channels.size(); i++) {
                if (channels.get(i).getId().equals(currentChannel.getId())) {
                    currentChannelIndex = i;
                    return;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Finds the schedule item that was airing when catch-up viewing began, catchupDuration seconds
     * ago.
     */
    public void updateCatchupItemIndex(long catchupDuration) {
        int calculatedCatchupItemIndex = 0;
        if (catchupDuration > 0 && pvpHelper != null) {
            long currentTime = System.currentTimeMillis() / 1000L - pvpHelper.getServerTimeOffset();
            long timeWhenStartedWatchingCatchup = currentTime - catchupDuration;
            // For example, server time 1,000 and a duration of 300 give 700; items running 0–500
            // and 500–900 then give index 1. If no item covers the moment, the index ends at the
            // list size.
            for (PvpChannelScheduleItem item : currentChannel.getScheduleItems()) {
                // An item covers the moment if it started at or before it and either its entry
                // duration or its scheduled end reaches past it.
                boolean doesItemContainTimeWhenWeStartedWatchingIt = item.getStartTimeFromSchedule() <= timeWhenStartedWatchingCatchup && (item.getStartTimeFromSchedule() + ((PvpEntry)item.entry).duration > timeWhenStartedWatchingCatchup || item.getEndTimeFromSchedule() > timeWhenStartedWatchingCatchup);
                if (doesItemContainTimeWhenWeStartedWatchingIt) {
                    break;
                }
                calculatedCatchupItemIndex++;
            }

            catchupItemIndex = calculatedCatchupItemIndex;
        } else {
            // A zero or negative duration, or no helper, means live viewing.
            catchupItemIndex = 0;
        }
    }

    /**
     * Each key handler does nothing until an EPG view has been set.
     */
    public void dpadLeft() {
        if (epg_full_channel_list != null) {
            epg_full_channel_list.dpadLeft();
        }
    }

    public void dpadRight() {
        if (epg_full_channel_list != null) {
            epg_full_channel_list.dpadRight();
        }
    }

    public void dpadUp() {
        if (epg_full_channel_list != null) {
            epg_full_channel_list.dpadUp();
        }
    }

    public void dpadDown() {
        if (epg_full_channel_list != null) {
            epg_full_channel_list.dpadDown();
        }
    }

    public void enter() {
        if (epg_full_channel_list != null) {
            epg_full_channel_list.dpadCenter();
        }
    }

    private PvpChannel currentChannel;
    private List<PvpChannelScheduleItem> scheduleItems = new ArrayList<>();
    private List<PvpChannel> channels = new ArrayList<>();

    private static Timer updateProgressTimer;
    private static TimerTask updateProgressTimerTask;

    public Context context;
    PvpHelper pvpHelper;
    PvpColors pvpColors;

    public BambooPlayerOverlayFragment() {
        // Required empty public constructor

    }

    public  static BambooPlayerOverlayFragment newInstance(Context context) {
        BambooPlayerOverlayFragment fragment = new BambooPlayerOverlayFragment_();
        // This context is the one Glide uses in updateInfo to load the channel logo.
        fragment.context = context;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the listener still show the overlay, but channel picks then
        // stay local and the full guide is not hidden.
        if (context instanceof BambooPlayerOverlayListener) {
            mListener = (BambooPlayerOverlayListener) context;
        }
    }

    @AfterViews
    void afterViews() {
        // Translucency applies to the whole fragment view; the try swallows a failure such as
        // getView returning null.
        if (pvpHelper.isEpgTransparencyEnabled()) {
            try {
                getView().setAlpha(0.75f);
            } catch (Exception ex) {}
        }
        // Primary colour with alpha 180 out of 255, about 70% opaque.
        epg_single_container.setBackgroundColor(ColorUtils.setAlphaComponent(pvpColors.getParsingColorFromConfig("primaryColor"), 180));
        if (epg_full_channel_list != null) {
            // Detached before adding, for the same one-parent rule as in displayTvGuideVIew. Focus
            // then goes to its channel list so that key presses land there.
            ViewGroup parent = (ViewGroup)epg_full_channel_list.getParent();
            if (parent != null) {
                parent.removeView(epg_full_channel_list);
            }
            epg_full_container.addView(epg_full_channel_list);
            epg_full_channel_list.channels_recycler_view.requestFocus();
        }
        setCustomFontsIfNeed();
        setupList();
    }

    private void setCustomFontsIfNeed() {
        // When custom fonts are enabled, all five texts use the "400" font.
        if (pvpHelper.isCustomFontsEnabled()) {
            epg_current_channel_number.setTypeface(pvpHelper.getCustomFont("400"));
            epg_current_item_name.setTypeface(pvpHelper.getCustomFont("400"));
            epg_current_item_time.setTypeface(pvpHelper.getCustomFont("400"));
            epg_current_item_desc.setTypeface(pvpHelper.getCustomFont("400"));
            epg_full_loading_text.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }

    public void setupList() {
        updateInfo();
        loadEpg();
    }

    void updateInfo() {
        updateInfo(true);
    }

    void updateInfo(boolean updateCurrentEntryInfo) {
        // The loading text is hidden once any channel is known.
        if (channels.size() > 0 && epg_full_loading_text != null) {
            epg_full_loading_text.setVisibility(View.GONE);
        }

        // Without the helper there is no server offset or locale, so nothing past this point can
        // run.
        if (pvpHelper == null) {
            return;
        }

        long currentTime = System.currentTimeMillis() / 1000L - pvpHelper.getServerTimeOffset();
        // True when currentChannelIndex lies inside the list and the channel there is not already
        // current, or no channel is current yet. The current channel then follows the index.
        boolean isNotLastChannelInList = (channels.size() > currentChannelIndex) && (currentChannel == null || !currentChannel.getId().equals(channels.get(currentChannelIndex).getId()));
        if (isNotLastChannelInList) {
            currentChannel = channels.get(currentChannelIndex);
        }

        if (currentChannel != null) {
            // The logo loads only while the full guide is hidden. Its URL carries the view's
            // current pixel height and width, which are 0 if the view hasn't been laid out yet.
            if (epg_current_channel_logo != null && epg_full_container.getVisibility() != View.VISIBLE) {
                int w = epg_current_channel_logo.getWidth();
                int h = epg_current_channel_logo.getHeight();
                Glide.with(context)
                        .load(currentChannel.entry.thumbnailUrl + "/height/" + h + "/width/" + w + "/type/5")
                        .apply((new RequestOptions())
                                .fitCenter())
                        .into(epg_current_channel_logo);

            }
            // A channel number of "0" counts as no number and leaves the previous text in place.
            if (epg_current_channel_number != null && !currentChannel.getChannelNumberStr().equals("0")) {
                epg_current_channel_number.setText(currentChannel.getChannelNumberStr());
            }
        }

        // The live lookup runs only when requested and outside catch-up. With
        // updateCurrentEntryInfo false and no catch-up, currentItemIndex keeps its value.
        boolean isNotCatchup = updateCurrentEntryInfo && catchupItemIndex == 0;
        if (isNotCatchup) {
            currentItemIndex = 0;
            if (currentChannel != null) {
                for (PvpChannelScheduleItem item : currentChannel.getScheduleItems()) {
                    // Same coverage test as in updateCatchupItemIndex, applied to the current
                    // time.
                    if (item.getStartTimeFromSchedule() <= currentTime && (item.getStartTimeFromSchedule() + ((PvpEntry)item.entry).duration > currentTime || item.getEndTimeFromSchedule() > currentTime)) {
                        break;
                    }
                    currentItemIndex++;
                }
            }
        } else if (catchupItemIndex > 0) {
            currentItemIndex = catchupItemIndex;
        }

        // An index past the end of the schedule falls to the else branch, which shows the "no
        // information" text.
        if (currentChannel != null && currentChannel.getScheduleItems() != null && currentChannel.getScheduleItems().size() > currentItemIndex) {
            TimeZone timeZone = TimeZone.getDefault();
            PvpChannelScheduleItem item = currentChannel.getScheduleItems().get(currentItemIndex);
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", pvpHelper.getCurrentLocale());

            if (epg_current_item_name != null) {
                epg_current_item_name.setText(item.entry.name);
            }
            if (epg_current_item_desc != null) {
                epg_current_item_desc.setText(item.entry.description);
            }
            if (epg_current_item_time != null) {
                // Schedule times are in seconds and are multiplied by 1000 for Date. The date uses
                // the device's default locale and the times use the helper's locale, giving text
                // such as "dd/MM/yyyy | 20:00 - 21:00".
                epg_current_item_time.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date(item.getStartTimeFromSchedule() * 1000L)) + " | " + timeFormatter.format(new Date(item.getStartTimeFromSchedule() * 1000L)) + " - " + timeFormatter.format(new Date(item.getEndTimeFromSchedule() * 1000L)));
            }
            if (epg_current_item_progress != null) {
                // Only future and finished items get a fixed progress value; an item that is
                // airing keeps whatever value the bar already has.
                if (item.getStartTimeFromSchedule() > currentTime) {
                    epg_current_item_progress.setProgress(0);
                    if (this.epg_full_channel_list != null) {
                        this.epg_full_channel_list.setCurrentEventProgressBar(epg_current_item_progress);
                    }
                } else if (item.getEndTimeFromSchedule() < currentTime) {
                    epg_current_item_progress.setProgress(epg_current_item_progress.getMax());
                    if (this.epg_full_channel_list != null) {
                        this.epg_full_channel_list.setCurrentEventProgressBar(epg_current_item_progress);
                    }
                }
            }
        } else {
            if (epg_current_item_name != null) {
                epg_current_item_name.setText(getString(R.string.player_overlay_not_information));
            }
            if (epg_current_item_desc != null) {
                epg_current_item_desc.setText("");
            }
            if (epg_current_item_time != null) {
                epg_current_item_time.setText("");
            }
        }
    }

    void loadEpg() {

        if (epg_full_container != null && epg_full_container.getVisibility() == View.VISIBLE) {
        } else {
        }

    }

    public void switchChannelWithNumber(int channelNumber) {
        // The first channel with that number wins; when nothing matches, index and views stay
        // unchanged.
        for (int i=0; i<channels.size(); i++) {
            if (channels.get(i).getChannelNumber() == channelNumber) {
                currentChannelIndex = i;
                updateInfo();
                break;
            }
        }
    }

    public boolean isChangeChannel() {
        // True when the overlay's channel is not the same object as the playing channel and its
        // name differs from the playing channel's name or the playing live entry's name. It throws
        // if currentChannel is null and either of those is set.
        return currentChannel != uiUtils.getCurrentlyPlayingChannel() &&
                (
                        (uiUtils.getCurrentlyPlayingChannel() != null &&
                        !uiUtils.getCurrentlyPlayingChannel().name.equals(currentChannel.name)) ||
                                (uiUtils.getCurrentlyPlayingLiveEntry() != null &&
                                !uiUtils.getCurrentlyPlayingLiveEntry().name
                                .equals(currentChannel.name))
                );
    }

    private PvpChannel bambooChannelFromEpgChannel(EPGChannel epgChannel) {
        PvpChannel pvpChannel = null;

        if (channels != null) {
            // The loop doesn't stop at a match, so with duplicate channel numbers the last one
            // wins; the result is null when nothing matches.
            for (PvpChannel channel : channels) {
                if (channel.getChannelNumber() == epgChannel.getChannelNumber()) {
                    pvpChannel = channel;
                }
            }
        }

        return  pvpChannel;
    }

    public void showFullEpg() {
        if (epg_full_container != null) {
            epg_full_container.setVisibility(View.VISIBLE);
        }
    }

    public void hideFullEpg() {
        if (epg_full_container != null) {
            epg_full_container.setVisibility(View.GONE);
        }
    }

    public void toggleFullEpg() {
        if (epg_full_container != null) {
            // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
            if (epg_full_container.getVisibility() == View.VISIBLE) {
                epg_full_container.setVisibility(View.GONE);
            } else {
                epg_full_container.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface BambooPlayerOverlayListener {
        void onChannelClicked(PvpChannel channelItem);
    }

    private BambooPlayerOverlayListener mListener;

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so no callback reaches an activity the fragment has left.
        mListener = null;
        if (tvGuideView != null) {
            tvGuideView.setTvGuideViewShowing(false);
        }
    }

    @Override
    public void onChannelClicked(int channelIndex, EPGChannel epgChannel) {
        // channelIndex is not read; the channel is found by its number and is null if that number
        // is not in channels.
        currentChannel = bambooChannelFromEpgChannel(epgChannel);
        updateCurrentChannelIndex();

        if (mListener != null) {
            hideFullEpg();
            mListener.onChannelClicked(currentChannel);
        }
    }

    @Override
    public void updateSelectedEvent(int previousPosition, int position, EPGEvent epgEvent) {
        // Selecting an event acts as a click on that event's channel.
        onChannelClicked(previousPosition, epgEvent.getChannel());
    }
}
