package com.evdevia.bamboomobileui.view.epg.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;

/**
 * Holds the label of one cell of the guide's time axis.
 */
public class TimelineViewHolder extends RecyclerView.ViewHolder {

    public TextView timeView;

    public TimelineViewHolder(View itemView) {
        super(itemView);
        timeView = itemView.findViewById(R.id.epg_timeline_time);
    }
}
