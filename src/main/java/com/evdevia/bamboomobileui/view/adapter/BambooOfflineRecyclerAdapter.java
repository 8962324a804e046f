/*
 * Shows downloaded entries in a RecyclerView: each row gets a thumbnail loaded from the entry's
 * local path and the entry's name, styled from the color config, and a tap passes the entry to
 * Listener. The adapter keeps the list it was given and reads its size and items on every call, so
 * changes to that list appear once the caller notifies the adapter.
 */
package com.evdevia.bamboomobileui.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.db.entity.DownloadedEntry;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;

import java.util.List;

public class BambooOfflineRecyclerAdapter extends RecyclerView.Adapter<BambooOfflineRecyclerAdapter.OfflineViewHolder> {

    private PvpColors pvpColors;
    /**
     * Held by reference, not copied, so the caller's changes to the list change what the adapter
     * reports.
     */
    private List<DownloadedEntry> fetchedAllVideos;
    private Context context;

    private Listener listener;

    public BambooOfflineRecyclerAdapter(Context context, List<DownloadedEntry> fetchedAllVideos, Listener listener) {
        this.context = context;
        this.fetchedAllVideos = fetchedAllVideos;
        this.listener = listener;
        this.pvpColors = PvpColors_.getInstance_(context);

    }

    @Override
    public OfflineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bamboo_offline_item, parent, false);
        return new OfflineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfflineViewHolder holder, int position) {
        holder.bind(fetchedAllVideos.get(position));
    }

    @Override
    public int getItemCount() {
        return fetchedAllVideos.size();
    }


    public class OfflineViewHolder extends RecyclerView.ViewHolder {

        private TextView entryName;
        private ImageView thumbnail;

        public OfflineViewHolder(View itemView) {
            super(itemView);
            setupViews(itemView);
        }

        private void setupViews(View itemView) {
            // A radius of 0 removes the shadow layer on light backgrounds; dark backgrounds get a
            // black shadow with radius 2 and offset (1, 2).
            int textShadowRadius = 0;
            boolean isDarkBackground = pvpColors.isBackgroundDark();
            if (isDarkBackground) {
                textShadowRadius = 2;
            }

            // Views are found and styled once per holder, because the colors and font do not
            // depend on the entry being bound.
            thumbnail = itemView.findViewById(R.id.thumbnail);
            entryName = itemView.findViewById(R.id.entry_name);
            entryName.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 100));
            entryName.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
            entryName.setShadowLayer(textShadowRadius, 1, 2, Color.BLACK);

            setCustomFontsIfNeed(entryName);
        }


        public void bind(final DownloadedEntry entry) {

            Glide.with(context).load(entry.getThumbnailLocalPath()).apply(new RequestOptions().fitCenter()).into(thumbnail);

            entryName.setText(entry.getName());

            // The click listener is replaced on every bind, so a recycled row reports the entry it
            // now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOfflineVideoClicked(entry);
                }
            });
        }

        /**
         * When custom fonts are off, the typeface from the layout stays.
         */
        private void setCustomFontsIfNeed(TextView view) {
            PvpHelper pvpHelper = PvpHelper_.getInstance_(context);
            if (pvpHelper.isCustomFontsEnabled()) {
                view.setTypeface(pvpHelper.getCustomFont("400"));
            }
        }
    }


    /**
     * Receives the entry of the row the user tapped.
     */
    public interface Listener {
        void onOfflineVideoClicked(DownloadedEntry entry);
    }
}
