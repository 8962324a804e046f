/*
 * Shows one channel row of program guide events in a RecyclerView, with one item per event. Each
 * bound item shows the channel's guide label or the event title. Its background comes from
 * configured colors, chosen by whether the channel and program are selected and, on TV, by guide
 * focus. Its width is scaled from the event duration in horizontal mode, or fills the row with a
 * start time and thumbnail in vertical mode. Selection and focus are read from the listener only
 * while binding, so a change shows only after the affected items are rebound. Clicks go back to
 * the listener with the item position, and on phones a long press opens an info popup.
 */
package com.evdevia.bamboomobileui.view.epg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.epg.holder.EventViewHolder;
import com.evdevia.bamboomobileui.view.epg.model.EPGChannel;
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent;
import com.evdevia.bamboomobileui.view.epg.utils.Utils;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.epg.view.EpgItemInfoPopup;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GenericProgramsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int PROGRESS_UPDATE_DELAY = 60000;
    private ArrayList<EPGEvent> listItems;
    private Context context;
    private int rowPosition;

    private GenericProgramsAdapterListener listener;
    private PvpHelper pvpHelper;
    SharedPreferences_ sharedPreferences;
    private EPGView.EpgMode epgMode;
    private EpgItemInfoPopup epgItemInfoPopup;
    private BambooUiHelper uiHelper;
    Balloon balloon;
    private PvpColors pvpColors;
    private BambooUiUtils bambooUiUtils;
    private PvpLocalizationHelper pvpLocalizationHelper;
    private SimpleDateFormat dateFormat;

    /**
     * Starts as the configured slot length in seconds and holds milliseconds after the
     * constructor; it is passed with each event's duration to Utils.epgScale to size horizontal
     * items.
     */
    private int timeSlot;
    private Handler progressBarHandler = new Handler();
    private Runnable progressUpdater;

    private boolean epgLongPress = false;

    /**
     * Keeps the given list object itself, not a copy, so later changes by the caller are seen by
     * the adapter; every item is then redrawn.
     */
    public void setLists(ArrayList<EPGEvent> listItems) {
        this.listItems = listItems;
        this.notifyDataSetChanged();
    }

    /**
     * The adapter calls onEventClicked from click handlers and queries the selection and focus
     * methods during each bind to choose item backgrounds.
     */
    public interface GenericProgramsAdapterListener {
        void onEventClicked(int position, EPGEvent epgEvent);
        int getFocusedChannelPosition();
        int getFocusedTvShowPosition();
        boolean isEpgFocused();
        boolean isCurrentlySelectedChannel(EPGChannel epgChannel);
        EPGEvent getSelectedEvent();
    }

    /**
     * The pos argument is this row's index, compared on TV with the focused channel position to
     * decide which item is highlighted.
     */
    public GenericProgramsAdapter(int pos, ArrayList<EPGEvent> list, Context context, GenericProgramsAdapterListener listener, PvpHelper pvpHelper, EPGView.EpgMode epgMode) {
        this.rowPosition = pos;
        this.listItems = list;
        this.context = context;
        this.epgMode = epgMode;
        this.uiHelper = new BambooUiHelper(context);
        this.listener = listener;
        this.pvpHelper = pvpHelper;
        this.sharedPreferences = new SharedPreferences_(context);
        this.epgItemInfoPopup = new EpgItemInfoPopup(context);
        this.pvpColors = PvpColors_.getInstance_(context);
        this.bambooUiUtils = BambooUiUtils_.getInstance_(context);
        this.pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(context);
        this.dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        this.timeSlot = pvpHelper.getEpgTimeSlot();

        // The tooltip balloon exists only in horizontal mode; the bind code touches it only under
        // the same mode check, so it is built whenever it is used.
        if (epgMode == EPGView.EpgMode.Horizontal)
            balloon = new Balloon.Builder(context)
                    .setWidthRatio(0.7f)
                    .setHeight(Integer.MIN_VALUE)
                    .setText(pvpLocalizationHelper.localizedString(context.getString(R.string.text_program_info)))
                    .setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"))
                    .setTextSize(15f)
                    .setIconDrawableResource(R.drawable.ic_info)
                    .setIconColor(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"))
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowSize(10)
                    .setAutoDismissDuration(4000L)
                    .setDismissWhenClicked(true)
                    .setDismissWhenTouchOutside(true)
                    .setArrowPosition(0.5f)
                    .setPadding(12)
                    .setCornerRadius(8f)
                    .setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 90))
                    .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
                    .build();

        // Default time slot (seconds) when none is configured, then convert to milliseconds
        if (timeSlot == 0) {
            timeSlot = pvpHelper.isTvScreen() ? 1800 : 900;
        }
        // For example, an unset slot on a phone becomes 900 s and then 900000 ms; a configured
        // 1800 becomes 1800000.
        timeSlot *= 1000;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_event_item, parent, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        EventViewHolder eventHolder = (EventViewHolder) holder;

        LogUtils.logDebug("GENERICPROGRAMSADAPTER", String.valueOf(position) + "CHANNELROW--" + rowPosition);
        EPGEvent epgEvent = listItems.get(position);
        EPGChannel epgChannel = epgEvent.getChannel();
        PvpChannel pvpChannel = epgChannel.pvpChannel;
        // The preference flag is written before the delayed show is posted, so only the first
        // qualifying bind ever schedules the tooltip; it is shown above that item 800 ms later
        // unless it is already showing.
        if (pvpHelper.showEpgInfoPopup() && !pvpHelper.isTvScreen() && epgMode == EPGView.EpgMode.Horizontal && !sharedPreferences.epgPreviewTooltip().get()) {
            sharedPreferences.epgPreviewTooltip().put(true);
            eventHolder.root.postDelayed(() -> {
                if (!balloon.isShowing())
                    balloon.showAlignTop(eventHolder.root);
            }, 800);
        }

        String thumbnailUrl = "";
        // The thumbnail is taken from the schedule item at the same index as this event; if that
        // index is out of range or an entry is null, the exception is swallowed and the thumbnail
        // stays empty.
        try {
            if (pvpChannel != null && !pvpChannel.getScheduleItems().isEmpty()) {
                PvpChannelScheduleItem item = pvpChannel.getScheduleItems().get(position);
                if (item.entry.thumbnailUrl != null) thumbnailUrl = item.entry.thumbnailUrl;
            }
        } catch (Exception ignored) {

        }

        // A channel-wide label replaces the program title and makes the item fill the row with
        // centered text.
        boolean hasEpgLabel = pvpChannel != null && pvpChannel.hasEpgLabel();

        eventHolder.description.setText(hasEpgLabel ? pvpChannel.getEpgLabel() : epgEvent.getTitle());
        eventHolder.description.setTextColor(Color.parseColor(pvpColors.getColorHexStringFromConfig("epgTextColor")));

        // The tag records the bound position, and the click handlers read it back to fetch the
        // event from the current list.
        eventHolder.itemView.setTag(position);
        eventHolder.event = epgEvent;

        // On TV only a click handler is set; phones also get a long click handler that opens the
        // info popup.
        if (pvpHelper.isTvScreen())
            eventHolder.itemView.setOnClickListener(view -> {
                int pos = (int) view.getTag();
                EPGEvent event = listItems.get(pos);
                listener.onEventClicked(pos, event);
            });
        else {
            eventHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    EPGEvent event = listItems.get(pos);
                    listener.onEventClicked(pos, event);
                }
            });
            eventHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (pvpHelper.showEpgInfoPopup()) {
                        // Returns false, leaving the long press unhandled, when the holder is no
                        // longer bound to an adapter position.
                        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;
                        EPGEvent epgEvent = listItems.get(holder.getBindingAdapterPosition());
                        epgItemInfoPopup.showEpgDialog(epgEvent, holder.getBindingAdapterPosition(), v);
                        return true;
                    }
                    return false;
                }
            });
        }

// Check if the current channel is the currently selected one
        boolean isCurrentlySelectedChannel = listener.isCurrentlySelectedChannel(epgChannel);

// Check if the current event is the selected event
        boolean isSelectedProgram = epgEvent.isSelected();

// Apply the background based on channel selection and program highlighting
        if ((hasEpgLabel && isCurrentlySelectedChannel) || (isCurrentlySelectedChannel && isSelectedProgram)) {
// Log for debugging
            LogUtils.logDebug("SELECTED_PROGRAM-->", "SelectedChannel--" + isCurrentlySelectedChannel + "-- Selected PRgram--" + isSelectedProgram + "--position--" + position + "---name-->" + epgEvent.getTitle());

// Apply the selected background for highlighted state
            eventHolder.subRoot.setBackground(uiHelper.getDrawable(pvpColors.getColorHexStringFromConfig("epgHighlightColor")));
            eventHolder.root.setBackgroundColor(Color.parseColor(pvpColors.getColorHexStringFromConfig("epgBackgroundColor")));

        } else {
// Apply the primary color when not selected
            eventHolder.subRoot.setBackground(uiHelper.getDrawable(pvpColors.getColorHexStringFromConfig("epgPrimaryColor")));
            eventHolder.root.setBackgroundColor(Color.parseColor(pvpColors.getColorHexStringFromConfig("epgBackgroundColor")));
        }




        // On TV, highlight the item if it is the focused program in the focused row
        if (pvpHelper.isTvScreen()) {
            boolean isFocused = listener.isEpgFocused();
            int focusedHotx = listener.getFocusedTvShowPosition();
            int focusedRoty= listener.getFocusedChannelPosition();

            // This overrides the root background chosen above; for example, with focus on channel
            // 3 and show 2, only the item at adapter position 2 in the adapter whose row is 3 is
            // highlighted.
            boolean isHighlighted = isFocused && focusedRoty == rowPosition && ((holder.getAdapterPosition() == focusedHotx));


            if (isHighlighted)
                eventHolder.root.setBackground(uiHelper.getDrawable(pvpColors.getColorHexStringFromConfig("epgTextColor")));
            else
                eventHolder.root.setBackgroundColor(Color.parseColor(pvpColors.getColorHexStringFromConfig("epgBackgroundColor")));
        }

        // Adjust layout for epg label, vertical mode, or normal mode
        ViewGroup.LayoutParams params = eventHolder.itemView.getLayoutParams();
        // For a horizontal event running 30 minutes, the duration is 1800000 ms and is scaled
        // against timeSlot, for example 900000 ms for an unset phone slot.
        if (hasEpgLabel) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            eventHolder.description.setGravity(Gravity.CENTER);
        } else if (epgMode == EPGView.EpgMode.Vertical) {
            eventHolder.tvTime.setVisibility(View.VISIBLE);
            Date date = new Date(epgEvent.getStart());
            eventHolder.tvTime.setText(dateFormat.format(date));
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // The thumbnail is hidden again when there is no URL, because a recycled holder may
            // still show an earlier image.
            if (!thumbnailUrl.isEmpty()) {
                eventHolder.thumbnailView.setVisibility(View.VISIBLE);
                String finalThumbnailUrl = thumbnailUrl;
                new Handler().post(() -> Picasso.with(eventHolder.thumbnailView.getContext()).load(finalThumbnailUrl).into(eventHolder.thumbnailView));
            } else {
                eventHolder.thumbnailView.setVisibility(View.GONE);
            }
        } else {
            long durationInMillis = (epgEvent.getEnd() - epgEvent.getStart());
            params.width = (int) Utils.epgScale(context, durationInMillis, timeSlot, pvpHelper.isTvScreen());
            eventHolder.description.setGravity(Gravity.CENTER_VERTICAL);
        }

        eventHolder.itemView.setLayoutParams(params);

        // Custom font application
        PvpHelper pvpHelper = PvpHelper_.getInstance_(context);
        if (pvpHelper.isCustomFontsEnabled()) {
            eventHolder.title.setTypeface(pvpHelper.getCustomFont("400"));
            eventHolder.description.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }

    /**
     * Stores the raw coordinates on a down event. On an up event it always returns true and
     * consumes it, even when the info popup is showing. Down, move and other actions return false.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float startX, startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogUtils.logDebug("MOTIONEVENT--", String.valueOf(event.getAction()));
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtils.logDebug("MOTIONEVENT--", "Action down");
                    startX = event.getRawX();
                    startY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.logDebug("MOTIONEVENT--", "Action move");
                    break;
                case MotionEvent.ACTION_UP:
                    LogUtils.logDebug("MOTIONEVENT--", "Action up");

                    if (epgItemInfoPopup != null) {
                        if (epgItemInfoPopup.isShowing()) {
                            return true;
                        }
                    }

                    float endX = event.getRawX();
                    float endY = event.getRawY();
                    isClick(startX, endX, startY, endY);

                    return true;

            }
            return false;
        }

        // Counts the gesture as a click only if it moved at most 10 pixels on each axis; for
        // example, from (100,100) to (108,112) the Y difference is 12, so it returns false.
        private boolean isClick(float startX, float endX, float startY, float endY) {
            float differenceX = Math.abs(startX - endX);
            float differenceY = Math.abs(startY - endY);
            if (differenceX > 10 || differenceY > 10) {
                return false;
            }
            return true;
        }
    };

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    /**
     * Returns the live list held by the adapter, so changes to it affect what is bound.
     */
    public ArrayList<EPGEvent> getArrayList() {
        return listItems;
    }


    /**
     * Does the same as setLists: it keeps the list object and redraws every item.
     */
    public void setItems(ArrayList<EPGEvent> list) {
        this.listItems = list;
        notifyDataSetChanged();
    }

}
