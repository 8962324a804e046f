/*
 * Finds the logo, name and wrapper views once, when the holder is created, so later uses of the
 * holder reuse them instead of searching the item again. A field is null if the item layout lacks
 * its id.
 */
package com.evdevia.bamboomobileui.view.epg.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;

/**
 * Holds the views of one channel header of the guide's channel column.
 */
public class HeaderChannelViewHolder extends RecyclerView.ViewHolder {

    public ImageView channelLogo;
    public TextView channelName;
    public View wrapperRootItem;

    public HeaderChannelViewHolder(View itemView) {
        super(itemView);
        channelLogo = itemView.findViewById(R.id.epg_channel_logo);
        channelName = itemView.findViewById(R.id.epg_channel_name);
        wrapperRootItem = itemView.findViewById(R.id.epg_channel_wrapper);
    }
}
