/*
 * Supplies the fixed column of channel headers that sits beside the EPG grid. Each row shows a
 * channel logo loaded with Glide and can also show the channel name; if the logo is loading or
 * fails, a placeholder that draws the name is shown. PvpHelper flags choose the TV or phone
 * layout, decide whether the name is hidden (which also sets the row width), turn on custom fonts,
 * and enable focus highlighting. Taps reach the EPGClickListener through the position stored in
 * each item view's tag. On TV screens the FocusChangeListener is asked at bind time whether to
 * draw a border around the row.
 */
package com.evdevia.bamboomobileui.view.epg.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.view.epg.holder.HeaderChannelViewHolder;
import com.evdevia.bamboomobileui.view.epg.listener.EPGClickListener;
import com.evdevia.bamboomobileui.view.epg.model.EPGChannel;
import com.evdevia.bamboomobileui.view.item.BambooCustomPlaceHolder;
import com.evdevia.pvpclient.models.PvpHelper;

import java.util.ArrayList;
import java.util.List;

public class GenericChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The list passed to the constructor is kept, not copied, so addItems also appends to the
     * caller's list.
     */
    private List<EPGChannel> channelList;
    private Context context;
    private EPGClickListener epgClickListener;
    private PvpHelper pvpHelper;
    /**
     * On TV screens this must be set before the first bind, because onBindViewHolder calls it
     * without a null check.
     */
    private FocusChangeListener focusListener;

    public GenericChannelsAdapter(ArrayList<EPGChannel> channelList, Context ctx, EPGClickListener epgClickListener, PvpHelper pvpHelper) {
        this.channelList = channelList;
        this.context = ctx;
        this.epgClickListener = epgClickListener;
        this.pvpHelper = pvpHelper;
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    public EPGChannel getItem(int index) {
        return channelList.get(index);
    }

    /**
     * Returning the position gives every row its own view type, so a recycled holder is only
     * rebound at the same position; onCreateViewHolder ignores the value.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        if (pvpHelper.isTvScreen()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_channels_header_item_tv, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_channels_header_item, parent, false);
        }
        return new HeaderChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LogUtils.logDebug("GENERICCHANNELADAPTER--", "onbind");

        final EPGChannel channel = channelList.get(position);
        HeaderChannelViewHolder channelHolder = (HeaderChannelViewHolder) holder;

        // onClick reads this tag back to find the channel, so the tag must hold an int.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        final String imgUrl = channel.getHttpsImageURL();

        // The same placeholder serves as both the loading image and the error image, so a failed
        // logo still shows the channel name.
        BambooCustomPlaceHolder placeholder = new BambooCustomPlaceHolder(channelHolder.itemView.getContext(), channel.getName());
        placeholder.setTextSize(10);

        Glide.with(context)
                .load(imgUrl)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .listener(new RequestListener<Drawable>() {
                    // Returning false from both callbacks lets Glide carry on with its default
                    // handling, which sets the error drawable or the loaded image on the target.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.logDebug("GLIDE ERROR-->", e.getMessage());
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(channelHolder.channelLogo);

        // The two width dimensions here are the same ones GenericEpgAdapter subtracts from the
        // screen width to size program rows, so the header column and the grid stay aligned.
        if (pvpHelper.isHideChannelName()) {
            channelHolder.channelName.setVisibility(View.GONE);
            channelHolder.wrapperRootItem.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.epg_channel_layout_width);
        } else {
            channelHolder.channelName.setText(channel.getName());
            channelHolder.channelName.setVisibility(View.VISIBLE);
            channelHolder.wrapperRootItem.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.epg_channel_layout_width_withTitle);
        }

        if (pvpHelper.isTvScreen()) {
            boolean isChannelFocused = focusListener.isChannelFocused();
            int focusedChannelPosition = focusListener.getFocusedChannelPosition();

            // The adapter position, not the bind position, is compared with the focused position,
            // so a row that is moving gets the border only where it currently sits.
            if (isChannelFocused && holder.getAdapterPosition() == focusedChannelPosition) {
                channelHolder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.focusable_border_stroke));
            } else {
                // Clearing the background resource first removes a border left by an earlier bind
                // of this row before the plain color is set.
                channelHolder.itemView.setBackgroundResource(0);
                channelHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.epg_background));
            }
        }

        if (pvpHelper.isCustomFontsEnabled()) {
            channelHolder.channelName.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, not just the new ones, which also refreshes the
     * focus borders.
     */
    public void addItems(ArrayList<EPGChannel> channelList) {
        this.channelList.addAll(channelList);
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        LogUtils.logDebug("GENERICCHANNELADAPTER--?", "On clicked..");
        // The position is the one stored at the last bind, so it indexes the list as it stood
        // then.
        final int position = (int) view.getTag();
        final EPGChannel channel = channelList.get(position);
        epgClickListener.onChannelClicked(position, channel);
    }

    public void setFocusListener(FocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Implemented by the host screen to report TV focus state; it is read on each bind of a row.
     */
    @SuppressWarnings("WeakerAccess")
    public interface FocusChangeListener {
        boolean isChannelFocused();
        int getFocusedChannelPosition();
    }
}
