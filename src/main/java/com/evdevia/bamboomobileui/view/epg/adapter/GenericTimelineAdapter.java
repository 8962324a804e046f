/*
 * Shows the guide's time ruler, binding each timeline entry as a clock time formatted "hh:mm a" in
 * the device's default locale. The item layout is picked once per view holder, with a separate
 * layout for TV screens. Custom fonts are applied at bind time when the helper enables them.
 */
package com.evdevia.bamboomobileui.view.epg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.view.epg.holder.TimelineViewHolder;
import com.evdevia.bamboomobileui.view.epg.model.TimelineModel;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GenericTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TimelineModel> timeList;
    private PvpHelper pvpHelper;
    private EPGView.EpgMode epgMode;
    private PvpColors pvpColors;
    private SimpleDateFormat dateFormat;

    /**
     * The list is stored by reference, so the adapter reflects the caller's later changes only
     * after a notify call.
     */
    public GenericTimelineAdapter(ArrayList<TimelineModel> list, PvpHelper pvpHelper, PvpColors pvpColors, EPGView.EpgMode epgMode) {
        this.timeList = list;
        this.pvpHelper = pvpHelper;
        this.pvpColors = pvpColors;
        this.epgMode = epgMode;
        this.dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return timeList.size();
    }

    public TimelineModel getItem(int position) {
        return timeList.get(position);
    }

    public List<TimelineModel> getList() {
        return timeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not used, so every item uses the same layout, chosen only by TV
        // or phone.
        View v = LayoutInflater.from(parent.getContext()).inflate(pvpHelper.isTvScreen() ? R.layout.epg_timeline_item_tv : R.layout.epg_timeline_item, parent, false);
        return new TimelineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimelineModel model = getItem(position);
        TimelineViewHolder timelineHolder = (TimelineViewHolder) holder;

        // Date treats the model time as milliseconds since the epoch, so the time must be stored
        // in milliseconds.
        Date date = new Date(model.getTime());
        timelineHolder.timeView.setText(dateFormat.format(date));

        if (pvpHelper.isCustomFontsEnabled())
            timelineHolder.timeView.setTypeface(pvpHelper.getCustomFont("400"));
    }
}
