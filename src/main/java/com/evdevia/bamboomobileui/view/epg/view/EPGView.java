/*
 * Builds a TV-guide grid out of pages of PvpChannel schedules: a vertical channel column, a
 * horizontal timeline, a vertical list of per-channel program rows and a now-line. initData fits
 * each channel's schedule into the startOfEpg..endOfEpg window, turns it into EPGData, merges it
 * into the data already held and calls showEpgData, which rebuilds the row lists and attaches the
 * adapters. afterViews must run first, so that the three RecyclerViews have layout managers and
 * scroll coupling. Scroll listeners keep the channel and program lists aligned and convert
 * horizontal pixel scroll into a time stored in the shared Subject, which the epg adapter also
 * holds. On TV screens, D-pad calls move a vertical/horizontal focus pair that the adapters read
 * back through the listener callbacks, and further pages requested through EpgLoadListener arrive
 * through addPvpChannels.
 */
package com.evdevia.bamboomobileui.view.epg.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.common.collect.Maps;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.epg.BambooDataService;
import com.evdevia.bamboomobileui.view.epg.adapter.GenericChannelsAdapter;
import com.evdevia.bamboomobileui.view.epg.adapter.GenericEpgAdapter;
import com.evdevia.bamboomobileui.view.epg.adapter.GenericProgramsAdapter;
import com.evdevia.bamboomobileui.view.epg.adapter.GenericTimelineAdapter;
import com.evdevia.bamboomobileui.view.epg.listener.EPGClickListener;
import com.evdevia.bamboomobileui.view.epg.listener.PaginationScrollListener;
import com.evdevia.bamboomobileui.view.epg.model.EPGChannel;
import com.evdevia.bamboomobileui.view.epg.model.EPGData;
import com.evdevia.bamboomobileui.view.epg.model.EPGDataImpl;
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent;
import com.evdevia.bamboomobileui.view.epg.model.TimelineModel;
import com.evdevia.bamboomobileui.view.epg.observable.Subject;
import com.evdevia.bamboomobileui.view.epg.observable.TouchListedRecyclerView;
import com.evdevia.bamboomobileui.view.epg.utils.EPGUtil;
import com.evdevia.bamboomobileui.view.epg.utils.Utils;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serves as both the channel/event click listener and the GenericEpgAdapter listener, so the
 * adapters call back into this view for clicks, for selection and for the current focus state.
 */
public class EPGView extends RelativeLayout implements EPGClickListener, GenericEpgAdapter.GenericEpgAdapterListener {

    /**
     * Period of the mobile now-line refresh posted in afterViews, which is one minute.
     */
    private static final int NOW_INDICATOR_UPDATE_DELAY = 60 * 1000; // 1000 ms = 1 sec
    /**
     * Delay before focus is restored after TV clicks and page loads; the scroll-sync listeners use
     * FOCUS_UPDATE_DELAY / 25, which is 10 ms in integer division.
     */
    private static final int FOCUS_UPDATE_DELAY = 250;
    /**
     * Minimum gap in ms between two D-pad presses that handleDpad acts on; any quicker press is
     * dropped.
     */
    public static final int THROTTLE_DELAY = 175;

    /**
     * Page size sent to EpgLoadListener.loadEpgItems; a first page with fewer channels than this
     * is treated as the last one.
     */
    public static final int EPG_ITEMS_PER_PAGE = 10;

    BambooUiUtils uiUtils;

    private GenericEpgAdapter epgAdapter;
    private GenericTimelineAdapter genericTimelineAdapter;
    private GenericChannelsAdapter channelsAdapter;

    private PvpHelper pvpHelper;

    private ChangeChannelListener epgClickListener;
    private EpgLoadListener epgLoadListener;

    /**
     * The Handlers are created during construction, so the view must be built on a thread with a
     * Looper; each one posts one of the Runnables below.
     */
    private Handler nowIndicatorHandler = new Handler();
    private Handler tvChannelsFocusHandler = new Handler();
    private Handler tvEpgFocusHandler = new Handler();
    private Runnable nowIndicatorUpdater;
    private Runnable tvChannelsFocusUpdater;
    private Runnable tvEpgFocusUpdater;
    /**
     * Read by the PaginationScrollListener installed in afterViews: loadMore sets isLoading and
     * addPvpChannels clears it.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private ProgressBar currentEventProgressBar;

    /**
     * Shared scroll state that holds the timeline's current time, the system time and horizontal
     * offsets; setEpgAdapter hands it to the epg adapter.
     */
    private Subject subject = new Subject();

    public EPGData epgData = null;
    private EpgMode epgMode = EpgMode.Horizontal;
    public boolean isLive;
    /**
     * Window bounds in seconds; buildView and alignSchedule multiply by 1000 wherever they compare
     * them with millisecond values.
     */
    public long startOfEpg;
    public long endOfEpg;

    /**
     * Static, so every EPGView instance shares one page counter; loadMore pre-increments it before
     * each request.
     */
    public static int pageNumber = 1;

    /**
     * Length of one timeline column in milliseconds after defineTimeSLot has run.
     */
    private int timeSlot;
    /**
     * Defaults in seconds: 1800 / 2 = 900 (15 minutes) on mobile and 1800 (30 minutes) on TV;
     * defineTimeSLot multiplies the chosen value by 1000.
     */
    public static final int DEFAULT_TIME_SLOT = 1800 / 2;
    public static final int DEFAULT_TIME_SLOT_TV = 1800;

    /**
     * Parallel lists indexed by row: header channel i goes with event row programsList.get(i), and
     * timelineList holds the start time of each column.
     */
    private ArrayList<EPGChannel> headerChannelsList;
    private ArrayList<TimelineModel> timelineList;
    private ArrayList<ArrayList<EPGEvent>> programsList;
    public List<PvpChannel> pvpChannels;
    /**
     * Channel being played. channelClicked takes its live program index from it, and
     * onEventClicked compares it with the clicked event's channel by reference.
     */
    public PvpChannel currentChannel;

    /**
     * Together with selectedChannelPosition, this locates selectedEvent in programsList; -1 means
     * that no program has been selected yet.
     */
    public int selectedProgramPosition = -1;
    private int selectedChannelPosition = 0;
    /**
     * The prev* fields keep the focus from the last handled D-pad press, so that cell can be
     * redrawn without focus.
     */
    private int prevVerticalFocusPosition = -1;
    private int prevHorizontalFocusPosition = -1;

    private int verticalFocusPosition = 0;
    /**
     * -1 means focus is on the channel column and not on any program cell.
     */
    private int horizontalFocusPosition = -1; // set Initial position

    private int screenWidth;
    /**
     * Time of the last D-pad press that was acted on; it stays 0 until the first press.
     */
    private long dpadThrottleTimestamp = 0;

    /**
     * Attached on TV to the inner RecyclerView of the focused row; that row's horizontal scroll
     * moves the timeline and advances the Subject time.
     */
    private RecyclerView.OnScrollListener tvShowScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The tag is compared with verticalFocusPosition as a row index. A listener still
            // attached to a row that has lost vertical focus removes itself and leaves the
            // timeline untouched.
            if ((int)recyclerView.getTag() != verticalFocusPosition) {
                recyclerView.removeOnScrollListener(this);
                return;
            }

            // Moves the timeline by the same dx and passes dx, with the focused row index, to the
            // Subject.
            timeline_recycler_view.scrollBy(dx, 0);
            subject.setStateWithout(verticalFocusPosition, dx);

            // The absolute pixel distance is converted to milliseconds, then added for rightward
            // scroll or subtracted for leftward scroll; a negative dx therefore moves the current
            // time back.
            float dxMs = dx;
            if (dx < 0) {
                dxMs *= -1;
            }

            double timeMillis = Utils.convertPxToMilliseconds(timeSlot, dxMs, pvpHelper.isTvScreen(), getContext());
            if (dx > 0) {
                timeMillis = subject.getCurrentTime() + timeMillis;
            } else {
                timeMillis = subject.getCurrentTime() - timeMillis;
            }

            subject.setCurrentTime((long) timeMillis);
            subject.setSystemTime(System.currentTimeMillis());

            // The time label then shows the day of the new current time.
            current_time.setText(EPGUtil.getEPGdayName((long) timeMillis, pvpHelper.isAmericanFormat()));

            updateNowIndicator();
        }
    };

    /**
     * The one event whose selected flag is true; it changes only through setSelectedEvent.
     */
    private EPGEvent selectedEvent = null;
    /**
     * On mobile in horizontal mode, each list mirrors the other's scroll. The target list's own
     * listener is removed around scrollBy, so the mirrored scroll does not call back into this
     * listener and loop.
     */
    private RecyclerView.OnScrollListener epgMobileScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (epgMode == EpgMode.Horizontal) {
                channels_recycler_view.removeOnScrollListener(channelsMobileScrollListener);
                channels_recycler_view.scrollBy(dx, dy);
                channels_recycler_view.addOnScrollListener(channelsMobileScrollListener);
            }
        }
    };

    /**
     * Mirror of epgMobileScrollListener, going from the channel column to the program grid.
     */
    private RecyclerView.OnScrollListener channelsMobileScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (epgMode == EpgMode.Horizontal) {
                epg_recycler_view.removeOnScrollListener(epgMobileScrollListener);
                epg_recycler_view.scrollBy(dx, dy);
                epg_recycler_view.addOnScrollListener(epgMobileScrollListener);
            }
        }
    };

    /**
     * On TV, moves the program list by the channel column's dy, then after a 10 ms debounce snaps
     * it to the channel column's exact offset so that drift between the two lists is removed.
     */
    private RecyclerView.OnScrollListener tvChannelsScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            epg_recycler_view.scrollBy(0, dy);

            // The Runnable is created once and reused, which lets removeCallbacks cancel a pending
            // correction before the next one is posted.
            if (tvChannelsFocusUpdater == null) {
                tvChannelsFocusUpdater = () -> {
                    int recyclerViewOffset = recyclerView.computeVerticalScrollOffset();

                    if (recyclerViewOffset != epg_recycler_view.computeVerticalScrollOffset()) {
                        LinearLayoutManager manager = (LinearLayoutManager) epg_recycler_view.getLayoutManager();

                        if (manager != null) {
                            // Position 0 with a negative offset equal to the channel column's
                            // scroll offset puts the program list at the same absolute offset; for
                            // example, an offset of 300 px gives scrollToPositionWithOffset(0,
                            // -300).
                            manager.scrollToPositionWithOffset(0, -recyclerViewOffset);
                        }
                    }
                };
            }
            tvChannelsFocusHandler.removeCallbacks(tvChannelsFocusUpdater);
            tvChannelsFocusHandler.postDelayed(tvChannelsFocusUpdater, FOCUS_UPDATE_DELAY / 25);
        }
    };

    /**
     * Counterpart of tvChannelsScrollListener, driven by the program list; scrollChannelsTo
     * removes it while the channels scroll so the two lists do not drive each other.
     */
    private RecyclerView.OnScrollListener tvEpgScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            channels_recycler_view.scrollBy(0, dy);

            if (tvEpgFocusUpdater == null) {
                tvEpgFocusUpdater = () -> {
                    int recyclerViewOffset = recyclerView.computeVerticalScrollOffset();

                    if (channels_recycler_view.computeVerticalScrollOffset() != recyclerViewOffset) {
                        LinearLayoutManager manager = (LinearLayoutManager) channels_recycler_view.getLayoutManager();

                        if (manager != null) {
                            manager.scrollToPositionWithOffset(0, -recyclerViewOffset);
                        }
                    }
                };
            }
            tvEpgFocusHandler.removeCallbacks(tvEpgFocusUpdater);
            tvEpgFocusHandler.postDelayed(tvEpgFocusUpdater, FOCUS_UPDATE_DELAY / 25);
        }
    };

    /**
     * True while D-pad focus is on the channel column; isEpgFocused reports the inverse to the
     * adapters.
     */
    private boolean isChannelFocused;
    /**
     * Both constructors only fetch the PvpHelper. The child views and pvpColors are not assigned
     * in this class and have to be set before afterViews.
     */
    public EPGView(Context context) {
        super(context);

        pvpHelper = PvpHelper_.getInstance_(context);
    }

    public EPGView(Context context, AttributeSet attrs) {
        super(context, attrs);

        pvpHelper = PvpHelper_.getInstance_(context);
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    /**
     * Returns 0 and does not fail when headerChannelsList is still null before the first
     * buildView.
     */
    public int channelCount() {
        try {
            return headerChannelsList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Folds receivedData into originalData one channel at a time: getOrCreateChannel finds or adds
     * the matching channel, and each received event is appended to it. A null originalData starts
     * from an empty insertion-ordered map, so channel order follows arrival, and a null
     * receivedData returns the original as it is. Any Throwable is logged, and whatever has been
     * merged by then is returned.
     */
    private EPGData mergeEPGData(EPGData originalData, EPGData receivedData) {
        try {
            if (originalData == null) {
                LinkedHashMap<EPGChannel, List<EPGEvent>> data = Maps.newLinkedHashMap();
                originalData = new EPGDataImpl(data);
            }

            if (receivedData != null) {
                for (int i = 0; i < receivedData.getChannelCount(); i++) {
                    EPGChannel receivedChannel = receivedData.getChannel(i);
                    EPGChannel channel = originalData.getOrCreateChannel(receivedChannel);

                    for (int j = 0; j < receivedChannel.getEvents().size(); j++) {
                        channel.addEvent(receivedChannel.getEvents().get(j));
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.logDebug("EXCEPTION", e.getMessage());
        }

        return originalData;
    }

    /**
     * Uses the configured slot length in seconds, falls back to the mode default when that value
     * is 0, and stores the result in milliseconds; for example, 0 on TV gives 1800 * 1000 =
     * 1800000.
     */
    private void defineTimeSLot() {
        timeSlot = pvpHelper.getEpgTimeSlot();
        if (timeSlot == 0) {
            timeSlot = pvpHelper.isTvScreen() ? DEFAULT_TIME_SLOT_TV : DEFAULT_TIME_SLOT;
        }

        timeSlot = timeSlot * 1000;
    }

    /**
     * Rebuilds the header, program and timeline lists from the merged epgData. Channel i is paired
     * with pvpChannels.get(i), so both must be in the same order and pvpChannels must be at least
     * as long.
     */
    private void buildView() {
        timelineList = new ArrayList<>();
        headerChannelsList = new ArrayList<>();
        programsList = new ArrayList<>();

        for (int i = 0; i < epgData.getChannelCount(); i++) {
            EPGChannel channel = epgData.getChannel(i);

            headerChannelsList.add(channel);
            // A channel flagged hasEpgLabel shows only its first event, as a single cell; any
            // other channel shows all of its aligned events.
            programsList.add(pvpChannels.get(i).hasEpgLabel() ? new ArrayList<>(channel.getEvents().subList(0, 1)) : new ArrayList<>(channel.getEvents()));
        }

        // One channel on a non-TV screen switches to vertical mode; nothing in this class sets the
        // mode back to Horizontal.
        if (headerChannelsList != null && headerChannelsList.size() == 1 && !pvpHelper.isTvScreen()) {
            epgMode = EpgMode.Vertical;
        }

        if (epgMode == EpgMode.Horizontal) {
            // Horizontal mode makes one timeline column per slot from start to end and leaves out
            // a final partial slot. For example, a 2-hour window with 1800000 ms slots gives 4
            // columns, at 0, 30, 60 and 90 minutes.
            long startTime = startOfEpg * 1000;
            long endTime = endOfEpg * 1000;

            for (long time = startTime; time <= endTime - timeSlot; time += timeSlot) {
                TimelineModel item = new TimelineModel();
                item.setTime(time);
                timelineList.add(item);
            }
        } else {
            // In vertical mode the timeline entries are the start times of the single channel's
            // events.
            for (int i = 0; i < programsList.get(0).size(); i++) {
                EPGEvent event = programsList.get(0).get(i);

                TimelineModel item = new TimelineModel();
                item.setTime(event.getStart());
                timelineList.add(item);
            }
        }
    }

    /**
     * Selects the program at programRow in the selected channel's row. A label channel always uses
     * cell 0, and an index past the end of the row is ignored.
     */
    public void selectEvent(int programRow) {
        if (currentChannel == null) {
            return;
        }

        if (currentChannel.hasEpgLabel()) {
            programRow = 0;
        } else {
            if (programRow >= programsList.get(selectedChannelPosition).size()) {
                return;
            }
        }

        EPGEvent event = programsList.get(selectedChannelPosition).get(programRow);
        updateSelectedEvent(selectedChannelPosition, programRow, event);
    }

    /**
     * oldChannelPos and oldProgPos become the new selection. The previous pair is saved first, so
     * the old cell is redrawn unselected and the new cell selected. When the selection has not
     * changed, nothing happens.
     */
    @Override
    public void updateSelectedEvent(int oldChannelPos, int oldProgPos, EPGEvent event) {
        if (oldChannelPos != selectedChannelPosition || selectedProgramPosition != oldProgPos) {
            int oldChannel = selectedChannelPosition;
            int oldProgram = selectedProgramPosition;

            selectedChannelPosition = oldChannelPos;
            selectedProgramPosition = oldProgPos;

            LogUtils.logDebug("SELECTEDEVENTCHANGED-->UPDATESELECTEDEVENT",event.getTitle());
            setSelectedEvent(event);

            listenFocusedShowScrollForTv(false);
            // updateTvShowAdapter takes the row index first and the cell index second.
            updateTvShowAdapter(oldChannel, oldProgram, false);
            updateTvShowAdapter(oldChannelPos, oldProgPos, true);
        }
    }

    /**
     * Adapters are created only on the first call. Later calls rebuild the lists, reapply the
     * layout and reattach the same epgAdapter.
     */
    public void showEpgData() {
        buildView();

        if (epgAdapter == null) {
            epgAdapter = new GenericEpgAdapter(programsList, getContext(), this, pvpHelper);
            genericTimelineAdapter = new GenericTimelineAdapter(timelineList, pvpHelper, pvpColors, epgMode);
            channelsAdapter = new GenericChannelsAdapter(headerChannelsList, getContext(), this, pvpHelper);

            if (pvpHelper.isTvScreen()) {
                // On TV, the channel adapter asks this view whether the channel column has focus
                // and which row is focused.
                channelsAdapter.setFocusListener(new GenericChannelsAdapter.FocusChangeListener() {
                    @Override
                    public boolean isChannelFocused() {
                        return isChannelFocused;
                    }

                    @Override
                    public int getFocusedChannelPosition() {
                        return verticalFocusPosition;
                    }
                });
            }
        }

        int deviceHeight = pvpHelper.getDeviceRealHeight();
        // Vertical mode hides the timeline, the now-line and the channel column, and shows a
        // header with the single channel's name and logo. Its layout manager reports that it
        // cannot scroll vertically.
        if (epgMode == EpgMode.Vertical) {
            LinearLayoutManager manager = new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            epg_now_lineView.setVisibility(GONE);
            timeline_recycler_view.setVisibility(GONE);
            channels_recycler_view.setVisibility(GONE);

            current_time.setVisibility(VISIBLE);
            epg_recycler_view.setLayoutManager(manager);
            wrapper_current_item_details.setVisibility(VISIBLE);

            EPGChannel epgChannel = headerChannelsList.get(0);
            String channelName = epgChannel.getName();
            String channelImage = epgChannel.getImageURL();

            tv_epgview_currentitem.setText(channelName);
            tv_epgview_currentitem.setTextColor(pvpColors.getParsingColorFromConfig("epgTextColor"));
            Glide.with(getContext()).load(channelImage).into(iv_epgview_current);
        } else {
            ((androidx.recyclerview.widget.SimpleItemAnimator) channels_recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);
            channels_recycler_view.setAdapter(channelsAdapter);

            setTimelineAdapter(genericTimelineAdapter);

            // The program area gets the screen width minus the channel column, and that column's
            // width depends on whether channel names are hidden.
            float channelsWidth = getResources().getDimension(R.dimen.epg_channel_layout_width_withTitle);
            if (pvpHelper.isHideChannelName()) {
                channelsWidth = getResources().getDimension(R.dimen.epg_channel_layout_width);
            }

            int layoutWidth = pvpHelper.getScreenDimensions("width") - ((int) channelsWidth);
            // On TV, both lists are sized to show at most four channel rows; for example, 6
            // channels give 4 row heights and 2 channels give 2.
            if (pvpHelper.isTvScreen()) {
                int deviceHeightAltered = (int) getResources().getDimension(R.dimen.epg_channel_layout_height);
                int layoutHeight;

                if (headerChannelsList.size() <= 4) {
                    layoutHeight = deviceHeightAltered * headerChannelsList.size();
                } else {
                    layoutHeight = deviceHeightAltered * 4;
                }

                LogUtils.logDebug("TOTAL_HEIGHT-->", String.valueOf(layoutHeight));

                channels_recycler_view.getLayoutParams().height = layoutHeight;
                epg_recycler_view.getLayoutParams().height = layoutHeight;

                epg_recycler_view.getLayoutParams().width = layoutWidth;
            } else {
                // On mobile, both lists get 80% of the device height plus 200 dp of bottom
                // padding; with clipToPadding off, rows are still drawn while they scroll through
                // that padding.
                int altered = (int) (deviceHeight * 0.8);
                int bottomOffset = pvpHelper.convertDpToPixel(200);

                epg_recycler_view.getLayoutParams().width = layoutWidth;
                epg_recycler_view.getLayoutParams().height = altered;

                channels_recycler_view.getLayoutParams().height = altered;

                epg_recycler_view.setPadding(0, 0, 0, bottomOffset);
                channels_recycler_view.setPadding(0, 0, 0, bottomOffset);
                epg_recycler_view.setClipToPadding(false);
                channels_recycler_view.setClipToPadding(false);
            }
        }

        // The adapter's mode is set before the adapter is attached, so rows bind with the current
        // mode.
        epgAdapter.setEpgMode(epgMode);
        setEpgAdapter(epgAdapter);
    }

    /**
     * Gives the channel column and the time label the same dimension-based width that showEpgData
     * subtracts from the screen width; any failure is ignored.
     */
    private void validateEpgChannelViewWidth() {
        try {
            LogUtils.logDebug("EPGVIEW-->", "validateEpgChannelViewWidth");
            ViewGroup.LayoutParams layoutParams = channels_recycler_view.getLayoutParams();

            float channelWidth = getResources().getDimension(R.dimen.epg_channel_layout_width_withTitle);
            if (pvpHelper.isHideChannelName()) {
                channelWidth = getResources().getDimension(R.dimen.epg_channel_layout_width);
            }

            int finalWidth = (int) channelWidth;
            current_time.getLayoutParams().width = finalWidth;
            layoutParams.width = finalWidth;
        } catch (Exception e) {
        }
    }

    /**
     * Moves to the next channel as though it had been clicked. Nothing happens on the last
     * channel, and errors such as a null list are swallowed.
     */
    public void nextChannel() {
        try {
            int newPos = selectedChannelPosition + 1;

            if (newPos < headerChannelsList.size()) {
                onChannelClicked(newPos, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops at the first channel; otherwise it behaves like a click on the previous channel.
     */
    public void prevChannel() {
        if (selectedChannelPosition == 0) {
            return;
        }

        int newPos = selectedChannelPosition - 1;
        onChannelClicked(newPos, null);
    }

    /**
     * Marks playback as live and selects the channel's currently playing program. currentChannel
     * must already point at this channel, because the program index comes from currentChannel
     * while the event comes from headerChannelsList. The old and new cells are then redrawn, and
     * when askEndlessPlay is set the timeline is brought back to now if needed. Any failure, such
     * as an index outside the event list, is logged.
     */
    public void channelClicked(int channelPosition, boolean askEndlessPlay) {
        try {
            LogUtils.logDebug("EPGVIEW-->", "channelClicked");
            isLive = true;
            EPGChannel epgChannel = headerChannelsList.get(channelPosition);

            int lastSelectedChannelPos = selectedChannelPosition;
            selectedChannelPosition = channelPosition;

            int lastProgramPosition = selectedProgramPosition;
            // The playing index is computed with the server time offset.
            selectedProgramPosition = currentChannel.getCurrentItemPlayingPosition(pvpHelper.getServerTimeOffset());

            EPGEvent event = epgChannel.getEvents().get(selectedProgramPosition);
            setSelectedEvent(event);

            listenFocusedShowScrollForTv(false);
            updateTvShowAdapter(lastSelectedChannelPos, lastProgramPosition, false);
            updateTvShowAdapter(channelPosition, selectedProgramPosition, true);

            if (askEndlessPlay) {
                scrollToNowIfNeed();
            }
        } catch (Exception e) {
            LogUtils.logError("EPGVIEW-->", e.toString());
        }
    }

    /**
     * Adds or removes tvShowScrollListener on the inner row RecyclerView of the vertically focused
     * channel. Each row view must be a LinearLayout whose first child is that RecyclerView. Non-TV
     * screens and rows that are not laid out are skipped.
     */
    private void listenFocusedShowScrollForTv(boolean listen) {
        if (!pvpHelper.isTvScreen()) return;

        LinearLayoutManager mMainLayoutManager = (LinearLayoutManager) epg_recycler_view.getLayoutManager();
        if (null == mMainLayoutManager) return;

        LinearLayout oldFocusedLinearLayout = (LinearLayout) mMainLayoutManager.findViewByPosition(verticalFocusPosition);
        if (null == oldFocusedLinearLayout) return;

        RecyclerView oldFocusedRecyclerView = (RecyclerView) oldFocusedLinearLayout.getChildAt(0);
        if (oldFocusedRecyclerView != null) {
            if (listen) {
                oldFocusedRecyclerView.addOnScrollListener(tvShowScrollListener);
            } else {
                oldFocusedRecyclerView.removeOnScrollListener(tvShowScrollListener);
            }
        }
    }

    /**
     * The first argument is a row index in epg_recycler_view and the second is a cell index inside
     * that row. Label rows and single-cell rows are redrawn whole through epgAdapter; any other
     * row notifies only the one cell. Rows that are not laid out are skipped.
     */
    private void updateTvShowAdapter(int oldProgramPosition, int oldChildPosition, boolean notifyProgram) {
        LogUtils.logDebug("EPGVIEW-->", "updateTvShowAdapter");
        // selectedEvent must be set before this is called; both callers call setSelectedEvent
        // first.
        if (notifyProgram && selectedEvent.getChannel().pvpChannel.hasEpgLabel()) {
            epgAdapter.notifyItemChanged(oldProgramPosition);
        } else {
            LinearLayoutManager mMainLayoutManager = (LinearLayoutManager) epg_recycler_view.getLayoutManager();
            if (null == mMainLayoutManager) return;

            LinearLayout prevLinearLayout = (LinearLayout) mMainLayoutManager.findViewByPosition(oldProgramPosition);
            if (null == prevLinearLayout) return;


            RecyclerView prevRecyclerView = (RecyclerView) prevLinearLayout.getChildAt(0);
            if (prevRecyclerView != null && prevRecyclerView.getAdapter() != null) {
                if (prevRecyclerView.getAdapter().getItemCount() > 1) {
                    prevRecyclerView.getAdapter().notifyItemChanged(oldChildPosition);
                } else {
                    epgAdapter.notifyItemChanged(oldProgramPosition);
                }
            }
        }
    }

    /**
     * Leaves the timeline as it is when the column of the current time, less one and clamped at 0,
     * lies strictly inside the visible range. Otherwise it resyncs through syncEpg, which aligns
     * to the selected event's start. Errors, such as a missing timeline adapter, are ignored.
     */
    private void scrollToNowIfNeed() {
        try {
            LogUtils.logDebug("EPGVIEW-->", "scrollToNowIfNeed");
            ArrayList<TimelineModel> timeItems = (ArrayList<TimelineModel>) ((GenericTimelineAdapter) timeline_recycler_view.getAdapter()).getList();
            // Timeline position of the current time
            int initialPostion = Utils.getInitialPositionInTimelineList(System.currentTimeMillis(), timeItems);
            // Steps back one column and clamps at 0; for example, index 5 becomes 4, and index 0
            // stays 0.
            initialPostion = Math.max(0, initialPostion - 1);

            LinearLayoutManager manager = (LinearLayoutManager) timeline_recycler_view.getLayoutManager();
            if (manager != null && initialPostion > manager.findFirstVisibleItemPosition() && initialPostion < manager.findLastVisibleItemPosition()) {
                return;
            }
            syncEpg();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps, for each channel, only the schedule items that fall in startOfEpg..endOfEpg (in
     * seconds) and sets alignedStartTime/alignedEndTime so that the kept cells cover the window.
     * An item that crosses the start or the end stays only when at least half a slot of it lies
     * inside. An item inside the window stays and starts at the previous kept item's schedule end.
     * A channel with no item kept keeps its original list, and the PvpChannel objects are changed
     * in place.
     */
    private List<PvpChannel> alignSchedule(List<PvpChannel> pvpChannels) {
        LogUtils.logDebug("EPGVIEW-->", "alignSchedule");

        long timeFrom = startOfEpg;
        long timeTo = endOfEpg;

        for (PvpChannel channel : pvpChannels) {
            List<PvpChannelScheduleItem> sceduleItems = new ArrayList<>();
            for (PvpChannelScheduleItem item : channel.getScheduleItems()) {
                long itemStartTime = item.getStartTimeFromSchedule();
                long itemEndTime = item.getEndTimeFromSchedule();

                if (itemStartTime <= timeFrom && itemEndTime > timeFrom) {

                    long intersectionTime = itemEndTime - timeFrom;
                    // For example, with an 1800000 ms slot, an item ending 1000 s after the window
                    // start gives 1000 * 1000 = 1000000 >= 900000 and is kept, while one ending
                    // 600 s in gives 600000 and is dropped.
                    if (intersectionTime * 1000 >= timeSlot / 2) {
                        sceduleItems.add(item);
                    }
                } else if (itemStartTime >= timeFrom) {
                    // An item that starts inside the window and ends by its end is always kept.
                    if (itemStartTime <= timeTo && itemEndTime <= timeTo) {
                        if (sceduleItems.size() > 0) {
                            PvpChannelScheduleItem lastAligned = sceduleItems.get(sceduleItems.size() - 1);
                            long tp = lastAligned.getEndTimeFromSchedule();
                            item.alignedStartTime = (int) tp;
                        }
                        sceduleItems.add(item);
                    } else if (itemStartTime <= timeTo && itemEndTime >= timeTo) {
                        long intersectionTime = timeTo - itemStartTime;
                        if (intersectionTime * 1000 >= timeSlot / 2) {
                            if (sceduleItems.size() > 0) {
                                PvpChannelScheduleItem lastAligned = sceduleItems.get(sceduleItems.size() - 1);
                                long tp = lastAligned.getEndTimeFromSchedule();
                                item.alignedStartTime = (int) tp;
                            }
                            sceduleItems.add(item);
                        }
                    }
                }
            }
            if (sceduleItems.size() > 0) {
                // Stretches the first and last kept items out to the window edges.
                sceduleItems.get(0).alignedStartTime = (int) timeFrom;
                sceduleItems.get(sceduleItems.size() - 1).alignedEndTime = (int) timeTo;
                channel.setScheduleItems(sceduleItems);
            }
        }
        return pvpChannels;
    }

    /**
     * Replaces the channel list with a page and builds the grid. The first time channels are
     * present, the first channel becomes current and is selected, and focus goes to the channel
     * column. isLastPage is set when this list already holds totalCount channels or when it is
     * smaller than a full page.
     */
    public void setPvpChannels(List<PvpChannel> pvpChannels, int pageNum, int totalCount) {
        LogUtils.logDebug("EPGVIEW-->", "setPvpChannels");
        pageNumber = pageNum;

        if (pvpChannels.size() == totalCount) {
            isLastPage = true;
        }

        this.pvpChannels = pvpChannels;
        initData();
        if (epgData.getChannelCount() > 0) {
            if (currentChannel == null) {
                currentChannel = pvpChannels.get(0);
                channelClicked(0, false);
                channels_recycler_view.requestFocus();
            }
        }

        if (pvpChannels.size() < EPG_ITEMS_PER_PAGE) {
            isLastPage = true;
        }
    }

    /**
     * Appends another page: it aligns the page's schedules with the timeSlot set by an earlier
     * initData, clears the loading state, appends to pvpChannels, merges into epgData and passes
     * only the new header and program rows to the adapters. Reaching totalCount marks the last
     * page, and an empty last page returns once the progress bar is hidden. On TV, the channel
     * view that had focus before the update is focused again after FOCUS_UPDATE_DELAY.
     */
    public void addPvpChannels(List<PvpChannel> items, int totalCount) {
        View prevFocusedView = channels_recycler_view.getFocusedChild();

        items = alignSchedule(items);

        isLoading = false;
        epg_progress_bar.setVisibility(GONE);

        if ((items.size() + pvpChannels.size()) == totalCount) {
            isLastPage = true;

            if (items.isEmpty()) {
                return;
            }
        }

        pvpChannels.addAll(items);

        EPGDataImpl newEpgData = new EPGDataImpl(BambooDataService.getChannelData(items));

        epgData = mergeEPGData(epgData, newEpgData);

        ArrayList<ArrayList<EPGEvent>> newProgramsList = new ArrayList<>();
        // A local list, separate from the field with the same name; the new rows go only to the
        // adapters.
        ArrayList<EPGChannel> headerChannelsList = new ArrayList<>();

        for (int i = 0; i < newEpgData.getChannelCount(); i++) {
            EPGChannel channel = newEpgData.getChannel(i);

            headerChannelsList.add(channel);
            // Same label rule as in buildView; items.get(i) must follow the same order as the new
            // channels.
            newProgramsList.add(items.get(i).hasEpgLabel() ? new ArrayList<>(channel.getEvents().subList(0, 1)) : new ArrayList<>(channel.getEvents()));
        }

        channelsAdapter.addItems(headerChannelsList);
        epgAdapter.addItems(newProgramsList);

        if (pvpHelper.isTvScreen()) {
            new Handler().postDelayed(() -> {
                if (prevFocusedView != null) {
                    prevFocusedView.requestFocus();
                }
            }, FOCUS_UPDATE_DELAY);
        }
    }

    /**
     * Keeps exactly one event flagged as selected by clearing the previous event before setting
     * the new one; event must not be null.
     */
    public void setSelectedEvent(EPGEvent event) {
        if (selectedEvent != null) {
            LogUtils.logDebug("SETSELECTEDEVENT--false",selectedEvent.getTitle());
            selectedEvent.selected = false;
        }
        selectedEvent = event;
        selectedEvent.selected = true;
        LogUtils.logDebug("SETSELECTEDEVENT--true",selectedEvent.getTitle());
    }

    @Override
    public EPGEvent getSelectedEvent() {
        return this.selectedEvent;
    }

    /**
     * Looks up the schedule item at selectedProgramPosition in the selected event's channel, and
     * returns null when nothing is selected or the index is out of range.
     */
    public PvpChannelScheduleItem getSelectedEventItem() {
        try {
            return this.selectedEvent.getChannel().pvpChannel.getScheduleItems().get(selectedProgramPosition);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records the width that updateNowIndicator uses to hide the now-line past the right edge.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        screenWidth = w;
    }

    /**
     * Must run after the child views are assigned and before any data is shown. It sets both
     * Subject clocks to now, gives the three lists their layout managers and installs the scroll
     * coupling. On mobile, a self-reposting one-minute task moves the now-line and the timeline
     * drives the Subject; on TV, the timeline cannot take focus and row scrolls move it instead.
     * Both modes get the pagination listener.
     */
    public void afterViews() {
        subject.setSystemTime(System.currentTimeMillis());
        subject.setCurrentTime(System.currentTimeMillis());

        if (!pvpHelper.isTvScreen()) {
            nowIndicatorUpdater = new Runnable() {
                @Override
                public void run() {
                    subject.setSystemTime(System.currentTimeMillis());
                    updateNowIndicator();

                    // Posts itself again, so it runs every minute until onDetachedFromWindow
                    // removes it.
                    nowIndicatorHandler.postDelayed(this, NOW_INDICATOR_UPDATE_DELAY);
                }
            };

            nowIndicatorHandler.postDelayed(nowIndicatorUpdater, NOW_INDICATOR_UPDATE_DELAY);
        }

        LinearLayoutManager timelineManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager mainManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager channelsManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        timeline_recycler_view.setLayoutManager(timelineManager);
        epg_recycler_view.setLayoutManager(mainManager);
        channels_recycler_view.setLayoutManager(channelsManager);

        validateEpgChannelViewWidth();

        if (pvpHelper.isTvScreen()) {
            timeline_recycler_view.setFocusable(false);
        } else {
            timeline_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Calls with dx == 0 are ignored; otherwise the same pixel-to-millisecond
                    // conversion as in tvShowScrollListener moves the Subject time forward or
                    // back.
                    if (dx == 0) return;

                    subject.setState(dx);

                    double timeMillis = Utils.convertPxToMilliseconds(timeSlot, dx > 0 ? dx : -dx, pvpHelper.isTvScreen(), getContext());
                    timeMillis = dx > 0 ? subject.getCurrentTime() + timeMillis : subject.getCurrentTime() - timeMillis;

                    subject.setCurrentTime((long) timeMillis);
                    subject.setSystemTime(System.currentTimeMillis());

                    current_time.setText(EPGUtil.getEPGdayName((long) timeMillis, pvpHelper.isAmericanFormat()));

                    updateNowIndicator();
                }
            });

            epg_recycler_view.addOnScrollListener(epgMobileScrollListener);
            channels_recycler_view.addOnScrollListener(channelsMobileScrollListener);
            // In horizontal mode, touches on the program grid are also sent to the timeline, so a
            // drag on the grid scrolls the timeline too.
            epg_recycler_view.setTouchListener(new TouchListedRecyclerView.Callback() {
                @Override
                public void onDispatchTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                    if (epgMode == EpgMode.Horizontal) {
                        timeline_recycler_view.dispatchTouchEvent(e);
                    }
                }
            });
        }

        // Requests the next page after pre-incrementing the static pageNumber; isLoading is
        // reported as true until addPvpChannels clears it.
        epg_recycler_view.addOnScrollListener(new PaginationScrollListener(mainManager) {
            @Override
            protected void loadMore() {
                if (epgLoadListener != null && epg_recycler_view.getAdapter() != null) {
                    isLoading = true;
                    epg_progress_bar.setVisibility(VISIBLE);
                    epgLoadListener.loadEpgItems(EPG_ITEMS_PER_PAGE, ++pageNumber);
                }
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        current_time.setText(EPGUtil.getEPGdayName(subject.getSystemTime(), pvpHelper.isAmericanFormat()));

        if (pvpHelper.isCustomFontsEnabled()) {
            current_time.setTypeface(pvpHelper.getCustomFont("400"));
            tv_epgview_currentitem.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }

    /**
     * Order matters: the slot length must be set before alignSchedule runs, because it compares
     * overlaps with timeSlot.
     */
    public void initData() {
        defineTimeSLot();
        pvpChannels = alignSchedule(pvpChannels);
        setData(new EPGDataImpl(BambooDataService.getChannelData(pvpChannels)));
    }

    /**
     * Merges and does not replace, so channels already in epgData keep their events and have the
     * new ones appended.
     */
    void setData(EPGData newEpgData) {
        this.epgData = mergeEPGData(epgData, newEpgData);

        showEpgData();
    }

    /**
     * Places the now-line at the channel column width plus the pixel distance from the timeline's
     * current time to the system time. A negative distance hides both now views; a distance from 0
     * up to the screen width positions the line and, in horizontal mode, shows it again; a
     * position at or past screenWidth hides the line view. For example, a 200 px column and a 300
     * px distance put the line at x = 500.
     */
    private void updateNowIndicator() {
        float diff = (float) subject.getSystemTime() - subject.getCurrentTime();
        float epgScale = Utils.epgScale(getContext(), diff, timeSlot, pvpHelper.isTvScreen());
        if ((channels_recycler_view.getWidth() + epgScale) < channels_recycler_view.getWidth()) {
            epg_now_line.setVisibility(View.INVISIBLE);
            epg_now_lineView.setVisibility(View.INVISIBLE);
        }

        if ((channels_recycler_view.getWidth() + epgScale) >= channels_recycler_view.getWidth() && epgScale < screenWidth) {
            if (epg_now_lineView.getVisibility() == View.INVISIBLE) {
                if (epgMode == EpgMode.Horizontal) {
                    epg_now_line.setVisibility(View.VISIBLE);
                    epg_now_lineView.setVisibility(View.VISIBLE);
                }
            }

            epg_now_lineView.setX(channels_recycler_view.getWidth() + epgScale);
        }

        if (channels_recycler_view.getWidth() + epgScale >= screenWidth) {
            epg_now_lineView.setVisibility(INVISIBLE);
        }
    }

    public void setEPGClickListener(ChangeChannelListener epgClickListener) {
        this.epgClickListener = epgClickListener;
    }

    public void setEPGLoadListener(EpgLoadListener epgLoadListener) {
        this.epgLoadListener = epgLoadListener;
    }

    public void setCurrentEventProgressBar(ProgressBar progressBar) {
        this.currentEventProgressBar = progressBar;
    }

    /**
     * Attaches the timeline and sets the Subject's current time to the column just before the one
     * that holds the system time, clamped at 0. It then scrolls that column to the left edge.
     * timeItems must not be empty.
     */
    private void setTimelineAdapter(GenericTimelineAdapter adapter) {
        timeline_recycler_view.setAdapter(adapter);

        ArrayList<TimelineModel> timeItems = (ArrayList<TimelineModel>) adapter.getList();
        int initialPostion = Utils.getInitialPositionInTimelineList(subject.getSystemTime(), timeItems);
        subject.setCurrentTime(timeItems.get(Math.max(0, initialPostion - 1)).getTime());

        if (!pvpHelper.isTvScreen()) {
            updateNowIndicator();
        }

        LinearLayoutManager manager = (LinearLayoutManager) timeline_recycler_view.getLayoutManager();

        if (manager != null) {
            int initialPosition = Math.max(0, initialPostion - 1);
            manager.scrollToPositionWithOffset(initialPosition, 0);
        }
    }

    private void setEpgAdapter(GenericEpgAdapter adapter) {
        epg_recycler_view.setAdapter(adapter);
        adapter.setSubject(subject);
        ((androidx.recyclerview.widget.SimpleItemAnimator) epg_recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);

        if (!pvpHelper.isTvScreen()) {
            updateNowIndicator();
        }

        if (epgMode == EpgMode.Horizontal) {
            epg_recycler_view.setNestedScrollingEnabled(false);
        }
    }

    /**
     * The program grid counts as focused whenever the channel column is not.
     */
    @Override
    public boolean isEpgFocused() {
        return !isChannelFocused;
    }

    @Override
    public int getFocusedTvShowPosition() {
        return horizontalFocusPosition;
    }

    @Override
    public int getFocusedChannelPosition() {
        return verticalFocusPosition;
    }

    /**
     * Compares by name, so currentChannel must be set; two channels with the same name both match.
     */
    @Override
    public boolean isCurrentlySelectedChannel(EPGChannel channel) {
        return TextUtils.equals(channel.getName(), currentChannel.name);
    }

    /**
     * Makes the channel at position current, selects its live program, brings the timeline to now
     * if needed and tells the ChangeChannelListener; the channel argument is not used. On TV,
     * focus returns to the channel view after FOCUS_UPDATE_DELAY. Exceptions, including a missing
     * listener, are swallowed.
     */
    @Override
    public void onChannelClicked(int position, EPGChannel channel) {
        try {
            PvpChannel testChannel = pvpChannels.get(position);

            if (testChannel != null) {
                currentChannel = testChannel;

                channelClicked(position, true);
                epgClickListener.onChangeChanelClicked(position, testChannel);
            }

            if (pvpHelper.isTvScreen()) {
                new Handler().postDelayed(() -> {
                    View channelView = channels_recycler_view.getLayoutManager().findViewByPosition(position);
                    if (channelView != null) {
                        channelView.requestFocus();
                    }
                },FOCUS_UPDATE_DELAY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A click on an event of the current channel does nothing unless catch-up is enabled. With
     * catch-up on and a channel without a label, an event at or after the playing one switches to
     * live, while an earlier event plays as catch-up from its start and is selected with isLive
     * false. In every other case the event's channel is tuned live, and on TV horizontal focus
     * moves to the live cell.
     */
    @Override
    public void onEventClicked(int position, EPGEvent event) {
        try {

            PvpChannel channel = event.getChannel().pvpChannel;

            if (currentChannel == channel) {
                boolean catchUpTv = pvpHelper.getCatchUpEnabled();
                if (!catchUpTv) return;
            }

            currentChannel = channel;
            // indexOf finds the channel through equals in pvpChannels and returns -1 when it is
            // absent.
            int channelPos = pvpChannels.indexOf(channel);

            int currentPlayingPosition = currentChannel.getCurrentItemPlayingPosition(pvpHelper.getServerTimeOffset());

            if (!currentChannel.hasEpgLabel() && pvpHelper.getCatchUpEnabled()) {
                if (position >= currentPlayingPosition) {
                    channelClicked(channelPos, true);
                    epgClickListener.onChangeChanelClicked(channelPos, currentChannel);

                    if (pvpHelper.isTvScreen()) {
                        horizontalFocusPosition = currentPlayingPosition;
                    }
                } else {
                    isLive = false;
                    LogUtils.logDebug("SELECTEDEVENTCHANGED-->EVENTCLICKED", event.getTitle());
                    updateSelectedEvent(channelPos, position, event);
                    epgClickListener.onChangeChanelItemClicked(currentChannel, position, event.getStart());
                }
            } else {
                channelClicked(channelPos, true);
                epgClickListener.onChangeChanelClicked(channelPos, currentChannel);

                if (pvpHelper.isTvScreen()) {
                    horizontalFocusPosition = currentPlayingPosition;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the one-minute now-line task that afterViews starts; on TV that task is never posted.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!pvpHelper.isTvScreen()) {
            nowIndicatorHandler.removeCallbacks(nowIndicatorUpdater);
        }
    }

    /**
     * These view references are public and are not assigned in this class; all of them must be set
     * before afterViews, which uses them directly.
     */
    public ProgressBar epg_progress_bar;
    public View epg_now_lineView;
    public TextView current_time;
    public RecyclerView timeline_recycler_view;
    public RecyclerView channels_recycler_view;
    public TouchListedRecyclerView epg_recycler_view;

    public LinearLayout wrapper_current_item_details;
    public ImageView iv_epgview_current;
    public TextView tv_epgview_currentitem;

    /**
     * Used by the timeline adapter and for the vertical header's text color; it is not assigned in
     * this class.
     */
    PvpColors pvpColors;

    public View epg_now_line;
    public RelativeLayout epg_main_container;
    public LinearLayout container_rvs;

    /**
     * On TV, 100 ms after attach, resyncs the timeline, puts vertical focus on the selected
     * channel with the channel column focused, and redraws both lists. This is skipped when no
     * data has been shown yet.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isChannelFocused = true;

        if (pvpHelper.isTvScreen()) {
            new Handler().postDelayed(() -> {
                if (channelsAdapter == null || epg_recycler_view.getAdapter() == null) {
                    return;
                }
                subject.setSystemTime(System.currentTimeMillis());

                syncEpg();

                int newVerticalFocus = selectedChannelPosition;
                verticalFocusPosition = newVerticalFocus;
                horizontalFocusPosition = -1;
                isChannelFocused = true;

                channels_recycler_view.smoothScrollToPosition(newVerticalFocus);
                channelsAdapter.notifyDataSetChanged();
                epg_recycler_view.getAdapter().notifyDataSetChanged();

            }, 100L);
        }
    }

    /**
     * Scrolls the timeline so the column before the one holding the selected event's start sits at
     * the left, and makes that column's time the Subject time; for example, a start in column 6
     * gives column 5. Errors such as no selected event are ignored, and the Subject is left
     * unchanged.
     */
    private void syncTimeline() {
        try {
            ArrayList<TimelineModel> timeItems = (ArrayList<TimelineModel>) ((GenericTimelineAdapter) timeline_recycler_view.getAdapter()).getList();
            int initialPostion = Utils.getInitialPositionInTimelineList(selectedEvent.getStart(), timeItems);

            int pos = Math.max(0, initialPostion - 1);

            LinearLayoutManager manager = (LinearLayoutManager) timeline_recycler_view.getLayoutManager();
            if (manager != null) {
                manager.scrollToPositionWithOffset(pos, 0);
            }

            subject.setCurrentTime(timeItems.get(pos).getTime());
        } catch (Exception e) {
        }
    }

    /**
     * Converts the timeline jump made by syncTimeline into pixels and passes them to the Subject;
     * delta is the new time minus the old time, so a jump back gives a negative offset.
     */
    private void syncEpg() {
        listenFocusedShowScrollForTv(false);

        long oldTime = subject.getCurrentTime();
        syncTimeline();
        long newTime = subject.getCurrentTime();

        long deltaTime = newTime - oldTime;

        int delta = (int) Utils.epgScale(getContext(), deltaTime, timeSlot, pvpHelper.isTvScreen());

        subject.setState(delta);
        updateNowIndicator();
    }

    public void dpadLeft() {
        handleDpad(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    public void dpadRight() {
        handleDpad(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    public void dpadUp() {
        handleDpad(KeyEvent.KEYCODE_DPAD_UP);
    }

    public void dpadDown() {
        handleDpad(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    public void dpadCenter() {
        handleDpad(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * Central D-pad handler for TV. Left and right move horizontalFocusPosition, where -1 means
     * the channel column; up and down move verticalFocusPosition; center activates the focused
     * channel or program. After the move, vertical focus is clamped to the channel count. Then one
     * of three things happens: the channel list scrolls, focus jumps to the nearest program in the
     * new row, or the focused row scrolls to the new cell. Old and new cells are redrawn
     * afterwards.
     */
    private void handleDpad(int keyCode) {
        long currentTimestamp = System.currentTimeMillis();

        // The first press sets the timestamp to its own time, passes the check below and is
        // handled. For presses at 1000 and 1100 ms, the second comes 100 < 175 ms later and is
        // dropped without moving the timestamp.
        if (dpadThrottleTimestamp == 0) {
            dpadThrottleTimestamp = currentTimestamp;
        }

        if (dpadThrottleTimestamp != currentTimestamp) {
            if ((currentTimestamp - dpadThrottleTimestamp) < THROTTLE_DELAY) {
                return;
            }
        }

        dpadThrottleTimestamp = currentTimestamp;

        boolean isUpOrDown = false;
        boolean isUp = false;

        listenFocusedShowScrollForTv(false);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left from the first program, or from the channel column, sends focus back to the
                // channel column.
                if (horizontalFocusPosition > 0) {
                    isChannelFocused = false;
                    horizontalFocusPosition--;
                } else {
                    isChannelFocused = true;
                    horizontalFocusPosition = -1;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                isChannelFocused = false;
                // Right from the channel column only marks the grid as focused; the position stays
                // -1 and is resolved later to the row's first visible cell.
                if (horizontalFocusPosition != -1) {
                    horizontalFocusPosition++;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                verticalFocusPosition--;
                isUpOrDown = true;
                isUp = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                verticalFocusPosition++;
                isUpOrDown = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Center on the channel column tunes that channel; on a program it clicks the
                // event, and an out-of-range index resets focus to -1.
                if (isChannelFocused) {
                    EPGChannel channel = headerChannelsList.get(verticalFocusPosition);
                    onChannelClicked(verticalFocusPosition, channel);
                } else {
                    if (verticalFocusPosition == -1 || horizontalFocusPosition == -1) {
                        return;
                    }
                    if (verticalFocusPosition >= programsList.size()) {
                        verticalFocusPosition = -1;
                        prevVerticalFocusPosition = -1;
                        return;
                    }
                    List<EPGEvent> items = programsList.get(verticalFocusPosition);
                    if (horizontalFocusPosition >= items.size()) {
                        horizontalFocusPosition = -1;
                        prevHorizontalFocusPosition = -1;
                        return;
                    }

                    EPGEvent epgEvent = items.get(horizontalFocusPosition);
                    onEventClicked(horizontalFocusPosition, epgEvent);
                    updateTvShowFocus(verticalFocusPosition, horizontalFocusPosition);
                    updateTvShowFocus(prevVerticalFocusPosition, prevHorizontalFocusPosition);

                    prevVerticalFocusPosition = verticalFocusPosition;
                    prevHorizontalFocusPosition = horizontalFocusPosition;
                }
                return;
        }

        LogUtils.logDebug("DPAD","channelfocused--"+isChannelFocused+"-horizontalPosition->"+horizontalFocusPosition+"-VerticalPosition->"+verticalFocusPosition);

        // Clamps vertical focus to 0..item count - 1; for example, down on the last of 10 channels
        // leaves it at 9.
        if (verticalFocusPosition < 0) {
            verticalFocusPosition = 0;
        }

        LinearLayoutManager channelsLayoutManager = (LinearLayoutManager) channels_recycler_view.getLayoutManager();

        if (verticalFocusPosition > channelsLayoutManager.getItemCount() - 1) {
            verticalFocusPosition = channelsLayoutManager.getItemCount() - 1;
        }

        // With the channel column focused, only the channel list scrolls, and the program cell
        // that had focus before is redrawn without it.
        if (isChannelFocused) {
            scrollChannelsTo(verticalFocusPosition, isUp);
            updateTvShowFocus(prevVerticalFocusPosition, prevHorizontalFocusPosition);
        } else if (isUpOrDown) {
            scrollChannelsTo(verticalFocusPosition, isUp);
            horizontalFocusPosition = defineNextFocus(verticalFocusPosition);

            LinearLayoutManager nextLayoutManager = getRowManagerByPosition(verticalFocusPosition);
            if (nextLayoutManager != null) {
                int first = nextLayoutManager.findFirstVisibleItemPosition();
                int last = nextLayoutManager.findLastVisibleItemPosition();

                if (horizontalFocusPosition < first) {
                    horizontalFocusPosition = first;
                } else if (horizontalFocusPosition > last) {
                    horizontalFocusPosition = last;
                }
            }
            notifyEpgView(verticalFocusPosition, prevVerticalFocusPosition);
        } else {
            // Left or right inside the grid clamps the cell index into the row and attaches
            // tvShowScrollListener so the row's scroll moves the timeline. It then resolves -1 to
            // the first visible cell and smooth-scrolls the row to that cell.
            if (horizontalFocusPosition < -1) {
                horizontalFocusPosition = -1;
            }

            LinearLayoutManager manager = getRowManagerByPosition(verticalFocusPosition);
            if (manager != null) {
                final int itemCount = manager.getItemCount();

                if (horizontalFocusPosition > itemCount - 1) {
                    horizontalFocusPosition = itemCount - 1;
                } else {
                    // A single-cell row always focuses cell 0 and redraws the whole grid.
                    if (itemCount == 1) {
                        horizontalFocusPosition = 0;
                        epg_recycler_view.getAdapter().notifyDataSetChanged();
                    }
                }

                listenFocusedShowScrollForTv(true);

                if (horizontalFocusPosition == -1) {
                    horizontalFocusPosition = manager.findFirstVisibleItemPosition();
                }

                RecyclerView recyclerView = getRecyclerByPosition(verticalFocusPosition);
                recyclerView.smoothScrollToPosition(horizontalFocusPosition);
            }

            updateTvShowFocus(verticalFocusPosition, horizontalFocusPosition);
            updateTvShowFocus(prevVerticalFocusPosition, prevHorizontalFocusPosition);
        }

        // The prev* fields store this press's focus so the next press can redraw that cell without
        // focus.
        prevVerticalFocusPosition = verticalFocusPosition;
        prevHorizontalFocusPosition = horizontalFocusPosition;

        // The channel item at the focused row is redrawn to show its focus state.
        if (verticalFocusPosition != verticalFocusPosition) {
            channelsAdapter.notifyItemChanged(verticalFocusPosition);
            channelsAdapter.notifyItemChanged(prevVerticalFocusPosition);
        } else {
            channelsAdapter.notifyItemChanged(verticalFocusPosition);
        }
    }

    /**
     * Redraws the rows that had and now have focus; failures such as a missing adapter are
     * ignored.
     */
    private void notifyEpgView(int verticalFocusPosition, int prevVerticalFocusPosition) {
        try {
            epg_recycler_view.getAdapter().notifyItemChanged(prevVerticalFocusPosition);
            epg_recycler_view.getAdapter().notifyItemChanged(verticalFocusPosition);
        } catch (Exception e) {
        }
    }

    /**
     * Scrolls the channel list to the new row, and the program list follows through
     * tvChannelsScrollListener. tvEpgScrollListener is detached so the program list's movement
     * does not drive the channels back, and the channel listener is removed before it is added so
     * it is never registered twice. Nothing happens when the row has not changed.
     */
    private void scrollChannelsTo(int position, boolean fast) {
        if (position == prevVerticalFocusPosition) return;

        epg_recycler_view.removeOnScrollListener(tvEpgScrollListener);
        channels_recycler_view.removeOnScrollListener(tvChannelsScrollListener);
        channels_recycler_view.addOnScrollListener(tvChannelsScrollListener);
        channels_recycler_view.smoothScrollToPosition(position);

        // A 1 px nudge in the direction of travel, upward when moving up, after the smooth scroll
        // starts.
        if (fast) {
            channels_recycler_view.scrollBy(0, -1);
        } else {
            channels_recycler_view.scrollBy(0, 1);
        }

        channels_recycler_view.getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns the inner RecyclerView of a row that is laid out. When the row is not laid out it
     * returns null and, as a side effect, moves focus back to the channel column.
     */
    private RecyclerView getRecyclerByPosition(int position) {
        LinearLayoutManager manager = (LinearLayoutManager) epg_recycler_view.getLayoutManager();
        LinearLayout verticalChild = (LinearLayout) manager.findViewByPosition(position);

        if (verticalChild == null) {
            horizontalFocusPosition = -1;
            isChannelFocused = true;
            return null;
        }

        return (RecyclerView) verticalChild.getChildAt(0);
    }

    private LinearLayoutManager getRowManagerByPosition(int position) {
        RecyclerView recyclerView = getRecyclerByPosition(position);

        if (recyclerView == null) return null;

        return (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    /**
     * Redraws one program cell so it picks up the current focus state; -1 on either axis, or a row
     * that is not laid out, does nothing.
     */
    private void updateTvShowFocus(int verticalPosition, int horizontalPosition) {
        if (verticalPosition == -1 || horizontalPosition == -1) {
            return;
        }

        RecyclerView recyclerView = getRecyclerByPosition(verticalPosition);
        if (recyclerView == null) return;

        recyclerView.getAdapter().notifyItemChanged(horizontalPosition);
    }

    /**
     * Picks the cell in row position whose start time is closest to where focus was in the
     * previous row. The reference is the previously focused event's start, or the last event's
     * start when the index runs past the end; for a single-cell previous row it is the time of the
     * middle visible timeline column. The smallest absolute difference wins, and the earlier cell
     * wins a tie: a 10:15 reference against starts at 10:00 and 10:30 picks 10:00. A row that is
     * not laid out returns the previous index, and a single-cell target row returns 0.
     */
    private int defineNextFocus(int position) {
        if (getRecyclerByPosition(position) == null) return prevHorizontalFocusPosition;

        if (getRecyclerByPosition(position).getAdapter().getItemCount() == 1) {
            return 0;
        }

        if (getRecyclerByPosition(prevVerticalFocusPosition) == null)
            return prevHorizontalFocusPosition;

        long from = 0;

        if (getRecyclerByPosition(prevVerticalFocusPosition).getAdapter().getItemCount() == 1) {
            LinearLayoutManager manager = (LinearLayoutManager) timeline_recycler_view.getLayoutManager();
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            // Middle of the visible columns by integer division; for example, columns 3..8 give 5.
            int pos = (first + last) / 2;
            from = genericTimelineAdapter.getItem(pos).getTime();
        } else {
            GenericProgramsAdapter adapter = (GenericProgramsAdapter) getRecyclerByPosition(prevVerticalFocusPosition).getAdapter();
            from = prevHorizontalFocusPosition >= adapter.getArrayList().size()
                    ? adapter.getArrayList().get(adapter.getArrayList().size() - 1).getStart()
                    : adapter.getArrayList().get(prevHorizontalFocusPosition).getStart();

        }

        int result = 0;
        long delta = Long.MAX_VALUE;
        GenericProgramsAdapter adapter = (GenericProgramsAdapter) getRecyclerByPosition(position).getAdapter();

        for (EPGEvent e : adapter.getArrayList()) {
            long start = e.getStart();

            if (Math.abs(start - from) < delta) {
                result = adapter.getArrayList().indexOf(e);
                delta = Math.abs(start - from);
            }
        }

        return result;
    }

    /**
     * Horizontal is the full grid; Vertical, which buildView chooses for a single channel on
     * mobile, lists that channel's events from top to bottom.
     */
    public enum EpgMode {
        Horizontal,
        Vertical;
    }

    /**
     * onChangeChanelClicked reports a live channel switch; onChangeChanelItemClicked reports
     * catch-up of an earlier event, together with its start time.
     */
    public interface ChangeChannelListener {
        void onChangeChanelClicked(int position, PvpChannel channel);
        void onChangeChanelItemClicked(PvpChannel channel, int position, long timeStamp);
    }

    /**
     * Called by pagination with the page size and the new page number; this class takes further
     * pages through addPvpChannels.
     */
    public interface EpgLoadListener {
        void loadEpgItems(int pageLimit, int pageNumber, Long... args);
    }
}
