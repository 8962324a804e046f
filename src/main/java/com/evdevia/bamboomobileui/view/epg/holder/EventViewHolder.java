/*
 * Holds the views of one EPG event row, looking each up once by ID in the constructor so binding
 * code can fill the thumbnail, title, time and description without searching the layout again.
 */
package com.evdevia.bamboomobileui.view.epg.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent;

public class EventViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnailView;
    public TextView title;
    public ViewGroup root;
    public ViewGroup subRoot;
    /**
     * The constructor never sets this, so it stays null until the binding code stores the row's
     * event.
     */
    public EPGEvent event;
    public TextView tvTime;
    public TextView description;

    public EventViewHolder(View itemView) {
        super(itemView);
        thumbnailView = (ImageView) itemView.findViewById(R.id.event_item_thumbnail);
        root = (ViewGroup) itemView.findViewById(R.id.event_item_root_view);
        subRoot = (ViewGroup) itemView.findViewById(R.id.event_item_sub_root_view);
        title = (TextView) itemView.findViewById(R.id.program_title);
        tvTime = (TextView) itemView.findViewById(R.id.tv_epgitem_time);
        description = (TextView) itemView.findViewById(R.id.program_description);
    }
}
