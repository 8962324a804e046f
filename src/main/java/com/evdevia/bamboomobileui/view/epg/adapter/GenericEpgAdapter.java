/*
 * Builds the EPG program grid as a vertical list of rows, one per channel. Each row holds a nested
 * horizontal ObservableRecyclerView whose GenericProgramsAdapter shows that channel's events. All
 * nested lists share one RecycledViewPool and the same Subject. Every bind gives the row a new
 * LinearLayoutManager and a new program adapter, sized and oriented according to the EpgMode. In
 * horizontal mode a row without an EPG label is scrolled so the current time lines up, by
 * converting the time since the live event began into pixels through timeSlot. Focus and click
 * queries from program items are passed straight through to the GenericEpgAdapterListener.
 */
package com.evdevia.bamboomobileui.view.epg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.view.epg.model.EPGChannel;
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent;
import com.evdevia.bamboomobileui.view.epg.observable.ObservableRecyclerView;
import com.evdevia.bamboomobileui.view.epg.observable.Subject;
import com.evdevia.bamboomobileui.view.epg.utils.Utils;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.pvpclient.models.PvpHelper;

import java.util.ArrayList;

public class GenericEpgAdapter extends RecyclerView.Adapter<GenericEpgAdapter.EpgViewHolder> implements GenericProgramsAdapter.GenericProgramsAdapterListener {

    /**
     * Holds one event list per channel; row index i matches channel i, and addItems appends to the
     * caller's list in place.
     */
    private ArrayList<ArrayList<EPGEvent>> channelsList;
    /**
     * A single pool shared by every nested row list, so program item views can move between rows.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private Context context;
    /**
     * Call setEpgMode before the first holder is created, because EpgViewHolder copies the mode
     * into its nested list only in its constructor.
     */
    private EPGView.EpgMode epgMode;
    private Subject subject;
    private int timeSlot;
    private GenericEpgAdapterListener listener;
    private PvpHelper pvpHelper;

    public GenericEpgAdapter(ArrayList<ArrayList<EPGEvent>> channelsList, Context ctx, GenericEpgAdapterListener listener, PvpHelper pvpHelper) {
        this.channelsList = channelsList;
        this.recycledViewPool = new RecyclerView.RecycledViewPool();
        // Reused last recycler views will be stored to this. Set the max amount.
        this.recycledViewPool.setMaxRecycledViews(R.layout.epg_vrecycler_view_item, 10);
        this.context = ctx;
        this.listener = listener;
        this.pvpHelper = pvpHelper;
        // E.g. 1000 * 60 * 30 millis = half an hour
        int epgTimeSlot = pvpHelper.getEpgTimeSlot();
        // A configured slot of 0 falls back to 1800 on TV and 900 elsewhere; multiplying by 1000
        // below gives 1,800,000 or 900,000.
        if (epgTimeSlot == 0) {
            epgTimeSlot = pvpHelper.isTvScreen() ? 1800 : 900;
        }
        this.timeSlot = 1000 * epgTimeSlot;
    }

    public void setEpgMode(EPGView.EpgMode mode) {
        this.epgMode = mode;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    @Override
    public GenericEpgAdapter.EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType, so it can be inflated directly.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        ObservableRecyclerView recyclerView = (ObservableRecyclerView) v.findViewById(R.id.horizontal_recycler_view);
        // Attaching the shared pool here lets program item views be reused across different
        // channel rows.
        recyclerView.setRecycledViewPool(this.recycledViewPool);

        // Keep the row containers out of focus so focus goes to the program items.
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
        return new EpgViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.epg_vrecycler_view_item;
    }

    @Override
    public void onBindViewHolder(GenericEpgAdapter.EpgViewHolder holder, int position) {
        // Storing the row position on the nested list marks which channel row it belongs to.
        holder.recyclerView.setTag(position);
        LogUtils.logDebug("GENERICEPGADAPTER-onbind--", String.valueOf(position));
        LinearLayoutManager layoutManager;

        // Vertical mode uses the default vertical orientation and lets the row fill its parent.
        if (epgMode == EPGView.EpgMode.Vertical) {
            layoutManager = new LinearLayoutManager(holder.itemView.getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };

            holder.recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        } else {
            layoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

            // The row width is the screen width minus the channel column; for example, a 1080 px
            // screen and a 200 px column give 880 px.
            int channelWidth = (int) ((boolean) pvpHelper.isHideChannelName() ? context.getResources().getDimension(R.dimen.epg_channel_layout_width)
             : context.getResources().getDimension(R.dimen.epg_channel_layout_width_withTitle));
            int screenWidth = pvpHelper.getScreenDimensions("width");

            holder.recyclerView.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.epg_channel_layout_height);
            holder.recyclerView.getLayoutParams().width = screenWidth - channelWidth;
        }

        // This replaces the horizontal manager set in the holder constructor, so the orientation
        // always follows the current epgMode.
        holder.recyclerView.setLayoutManager(layoutManager);

        // Rows with no events get neither setList nor initialScroll.
        if (channelsList.get(position).size() > 0) {
            // The first event's channel decides the flag: a channel with an EPG label gives
            // scrollable true, and one without gives false.
            boolean emptyEpg = !((EPGEvent)channelsList.get(position).get(0)).getChannel().pvpChannel.hasEpgLabel();
            holder.setList(holder.getAdapterPosition(), channelsList.get(position), !emptyEpg, this);
            holder.initialScroll(!emptyEpg);
        }
    }

    @Override
    public int getItemCount() {
        return channelsList.size();
    }

    /**
     * Only the new range is announced, so existing rows are not rebound.
     */
    public void addItems(ArrayList<ArrayList<EPGEvent>> programList) {
        // Just adding all the lists.
        LogUtils.logDebug("GENERICEPGADAPTER", "items added");
        int prevSize = this.channelsList.size();
        this.channelsList.addAll(programList);
        notifyItemRangeInserted(prevSize, programList.size());
    }

    /**
     * Each callback below forwards unchanged to the constructor's listener, so program rows read
     * the host's focus and selection state.
     */
    @Override
    public boolean isEpgFocused() {
        return listener.isEpgFocused();
    }

    @Override
    public int getFocusedTvShowPosition() {
        return listener.getFocusedTvShowPosition();
    }

    @Override
    public int getFocusedChannelPosition() {
        return listener.getFocusedChannelPosition();
    }

    @Override
    public EPGEvent getSelectedEvent() {
        return listener.getSelectedEvent();
    }

    @Override
    public boolean isCurrentlySelectedChannel(EPGChannel channel) {
        return listener.isCurrentlySelectedChannel(channel);
    }

    @Override
    public void onEventClicked(int position, EPGEvent currentEvent) {
        listener.onEventClicked(position, currentEvent);
    }

    /**
     * The constructor reads subject and epgMode from the enclosing adapter at creation time.
     */
    public class EpgViewHolder<T extends EPGEvent> extends RecyclerView.ViewHolder {
        public ObservableRecyclerView recyclerView;
        private GenericProgramsAdapter horizontalAdapter;

        public EpgViewHolder(View itemView) {
            super(itemView);
            recyclerView = (ObservableRecyclerView) itemView.findViewById(R.id.horizontal_recycler_view);
            recyclerView.setSubject(subject);
            recyclerView.setEpgMode(epgMode);
            recyclerView.setItemAnimator(null);
            // This horizontal manager only lasts until onBindViewHolder installs its own.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        public void setList(int position, final ArrayList<EPGEvent> events, boolean scrollable, GenericProgramsAdapter.GenericProgramsAdapterListener listener) {
            LogUtils.logDebug("GENERICEPGADAPTER", "set list called");

            // A new program adapter is created on every bind, replacing the row's previous one.
            this.horizontalAdapter = new GenericProgramsAdapter(position, events, context, listener, pvpHelper, epgMode);
            recyclerView.setAdapter(this.horizontalAdapter);
            recyclerView.setSubject(subject);

            if (epgMode == EPGView.EpgMode.Horizontal) {
                // suppressLayout(true) freezes layout and scrolling, so in horizontal mode rows
                // whose channel has an EPG label stay fixed.
                recyclerView.suppressLayout(scrollable);
            } else {
                // Vertical mode: scroll to the selected item
                int selectedPosition = events.indexOf(Iterables.tryFind(events, new Predicate<EPGEvent>() {
                    @Override
                    public boolean apply(EPGEvent epgEvent) {
                        return epgEvent.isSelected();
                    }
                }).orNull());
                // The scroll waits 300 ms and is then posted again, and the -10 offset places the
                // selected item 10 px past the start edge.
                recyclerView.postDelayed(() -> {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    recyclerView.post(() -> linearLayoutManager.scrollToPositionWithOffset(selectedPosition, -10));
                }, 300);
            }
        }

        public void initialScroll(boolean scrollable) {
            try {
                final ArrayList<EPGEvent> events = ((GenericProgramsAdapter) recyclerView.getAdapter()).getArrayList();
                // The position is whichever index Utils picks for the subject's current time
                // within this row's events.
                final int position = Utils.getInitialPositionInList(subject.getCurrentTime(), events);
                long startTime = events.get(position).getStart();
                // delay is the time elapsed since that event's start. epgScale turns it into
                // pixels using timeSlot.
                long delay = subject.getCurrentTime() - startTime;

                float initialX = Utils.epgScale(context, delay, timeSlot, pvpHelper.isTvScreen());
                // A scrollable row gets 0 and is not scrolled at all; otherwise the negative
                // offset shifts the event left by the time elapsed since it began, e.g. 600,000 ms
                // for an event that started ten minutes ago.
                int scrollToX = scrollable == true ? 0 : -(int) initialX;

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                LogUtils.logDebug("GENERICEPGADAPTER--INITIAL SCROLL-->", String.valueOf(position));

                if (epgMode == EPGView.EpgMode.Horizontal) {
                    // A zero offset skips the post entirely, and vertical rows are never moved
                    // here.
                    if (linearLayoutManager != null && scrollToX != 0)
                        recyclerView.post(() -> linearLayoutManager.scrollToPositionWithOffset(position, scrollToX));
                }
            } catch (Exception ex) {
                // Failures during the initial scroll are ignored.
            }
        }
    }

    /**
     * Implemented by the host to report focus and selection state and to receive event clicks
     * forwarded from program rows.
     */
    @SuppressWarnings("WeakerAccess")
    public interface GenericEpgAdapterListener {
        boolean isEpgFocused();
        int getFocusedTvShowPosition();
        int getFocusedChannelPosition();
        EPGEvent getSelectedEvent();
        boolean isCurrentlySelectedChannel(EPGChannel currentChannel);
        void onEventClicked(int position, EPGEvent currentEvent);
    }
}
