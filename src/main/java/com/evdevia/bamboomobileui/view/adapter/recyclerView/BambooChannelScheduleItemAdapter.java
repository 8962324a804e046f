/*
 * Lists a channel's schedule items as cards that show a start time, a name, an optional thumbnail
 * and a "now" label on the item currently airing. Clicks are reported through a static
 * BambooChannelScheduleItemAdapterInterface. The constructor sets it when the context implements
 * it, so the most recently set listener is shared by every instance. setScheduleItems replaces the
 * list without notifying the RecyclerView. Focus changes restyle each card's border and scale it,
 * and row 0 asks for focus on bind while focusEnabled is true.
 */
package com.evdevia.bamboomobileui.view.adapter.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BambooChannelScheduleItemAdapter extends RecyclerView.Adapter<BambooChannelScheduleItemAdapter.ViewHolder> {

    /**
     * Starts empty; setScheduleItems may replace it with null, which getItemCount treats as 0
     * items.
     */
    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<>();

    /**
     * Static, so the last value set is used by every adapter. It must be set before any row is
     * clicked, because the click listener calls it without a null check.
     */
    static BambooChannelScheduleItemAdapter.BambooChannelScheduleItemAdapterInterface bambooChannelScheduleItemAdapterInterface;

    PvpColors pvpColors;

    BambooUiUtils uiUtils;

    private BambooUiHelper uiHelper;

    PvpHelper helper;

    Context context;
    /**
     * When true, each bind of row 0 requests focus for that row's wrapper.
     */
    public boolean focusEnabled = true;

    public BambooChannelScheduleItemAdapter(Context context) {
        this.context = context;
        helper = PvpHelper_.getInstance_(context);
        pvpColors = PvpColors_.getInstance_(context);
        uiUtils = BambooUiUtils_.getInstance_(context);
        uiHelper = new BambooUiHelper(context);
        // Works like an instanceof check on the context's runtime class.
        if (BambooChannelScheduleItemAdapter.BambooChannelScheduleItemAdapterInterface.class.isAssignableFrom(this.context.getClass())) {
            setBambooChannelScheduleItemAdapterInterface((BambooChannelScheduleItemAdapterInterface) this.context);
        }
    }

    public void setBambooChannelScheduleItemAdapterInterface(BambooChannelScheduleItemAdapterInterface bambooCategoryListAdapterInterface) {
        this.bambooChannelScheduleItemAdapterInterface = bambooCategoryListAdapterInterface;
    }

    @Override
    public BambooChannelScheduleItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.bamboo_channel_schedule_card_view, viewGroup, false);

        return new BambooChannelScheduleItemAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BambooChannelScheduleItemAdapter.ViewHolder viewHolder, final int position) {

        PvpChannelScheduleItem item = scheduleItems.get(position);

        // Uses 24-hour HH:mm in the helper's current locale, and is created anew on each bind.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", helper.getCurrentLocale());
        // Current time in seconds, corrected by the server offset; for example, 10000500 ms gives
        // 10000 s, and an offset of 20 gives 9980.
        long currentTimeInSec = System.currentTimeMillis() / 1000 - helper.getServerTimeOffset();

        // Both bounds are strict, so an item is not labelled "now" at the exact second it starts
        // or ends.
        if (item.getStartTimeFromSchedule() < currentTimeInSec && item.getEndTimeFromSchedule() > currentTimeInSec) {
            viewHolder.channel_schedule_item_now_label.setVisibility(View.VISIBLE);
        } else {
            viewHolder.channel_schedule_item_now_label.setVisibility(View.GONE);
        }
        viewHolder.channel_schedule_item_now_label.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));
        viewHolder.channel_schedule_item_now_label.setBackground(uiHelper.getBorderDrawable());

        viewHolder.channel_schedule_item_wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // Schedule times are in seconds; multiplying by 1000L does the arithmetic in long
        // milliseconds, as Date expects.
        viewHolder.channel_schedule_item_time.setText(sdf.format(new Date(item.getStartTimeFromSchedule() * 1000L)));

        viewHolder.channel_schedule_item_name.setText(item.entry.name);
        viewHolder.channel_schedule_item_cv.setCardElevation(0);
        if (helper.isTvScreen()) {
            // On TV the border uses the configured background and primary colours; elsewhere the
            // helper's default border is used.
            viewHolder.channel_schedule_item_container.setBackground(uiHelper.getBorderDrawable(pvpColors.getColorHexStringFromConfig("backgroundColor"), pvpColors.getColorHexStringFromConfig("primaryColor")));
        } else {

            viewHolder.channel_schedule_item_container.setBackground(uiHelper.getBorderDrawable());
        }

        viewHolder.channel_schedule_item_time.setTextColor(pvpColors
                .getParsingColorFromConfig("primaryTextColor"));
        viewHolder.channel_schedule_item_name.setTextColor(pvpColors
                .getParsingColorFromConfig("primaryTextColor"));

        // A thumbnail URL loads the image and lets the card wrap it; without one, a recycled row's
        // old image is cleared.
        if (item.entry.thumbnailUrl != null) {
            viewHolder.channel_schedule_item_cv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.channel_schedule_item_image.setVisibility(View.VISIBLE);
            // A 100x100 size and a type of 5 are appended to the thumbnail URL as path segments.
            Glide.with(context).load(item.entry.thumbnailUrl + "/height/100/width/100/type/5")
                    .into(viewHolder.channel_schedule_item_image);
        } else {
            Glide.with(context).clear(viewHolder.channel_schedule_item_image);
        }

        viewHolder.channel_schedule_item_wrapper.setOnFocusChangeListener((view, isInFocus) -> {

            System.out.println(position +" focus change : "+isInFocus);

            // Gives the background colour an alpha of 220 out of 255, which is mostly opaque.
            int transparentColor = ColorUtils.setAlphaComponent(pvpColors.getParsingColorFromConfig("backgroundColor"), 220);
            if (isInFocus) {
                // %08X writes the colour as eight uppercase hex digits in ARGB order, so an alpha
                // of 220 always begins with DC. The border takes the primary colour only while the
                // card is focused.
                viewHolder.channel_schedule_item_container.setBackground(uiHelper.getBorderDrawable(String.format("#%08X", (transparentColor)), pvpColors.getColorHexStringFromConfig("primaryColor")));
                viewHolder.itemView.animate().scaleX(1.15f).scaleY(1.15f).setDuration(150);
            } else {
                viewHolder.channel_schedule_item_container.setBackground(uiHelper.getBorderDrawable(String.format("#%08X", (transparentColor)), "#00FFFFFF"));
                viewHolder.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
            }
        });
        // Runs on every bind of row 0, including rebinds after scrolling back to it.
        if (position == 0 && focusEnabled) {
            viewHolder.channel_schedule_item_wrapper.requestFocus();
        }

        if (helper.isCustomFontsEnabled()) {
            viewHolder.channel_schedule_item_time.setTypeface(helper.getCustomFont("400"));
            viewHolder.channel_schedule_item_name.setTypeface(helper.getCustomFont("400"));
            viewHolder.channel_schedule_item_now_label.setTypeface(helper.getCustomFont("700"));
        }
    }

    /**
     * Holds the card's views by id, and its click listener is attached once, when the holder is
     * created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView channel_schedule_item_cv;
        TextView channel_schedule_item_now_label;
        ImageView channel_schedule_item_image;
        LinearLayout channel_schedule_item_wrapper;
        RelativeLayout channel_schedule_item_container;
        TextView channel_schedule_item_time;
        TextView channel_schedule_item_name;

        ViewHolder(View itemView) {
            super(itemView);
            channel_schedule_item_cv = itemView.findViewById(R.id.channel_schedule_item_cv);
            channel_schedule_item_image = itemView.findViewById(R.id.channel_schedule_item_image);
            channel_schedule_item_wrapper = itemView.findViewById(R.id.channel_schedule_item_wrapper);
            channel_schedule_item_time = itemView.findViewById(R.id.channel_schedule_item_time);
            channel_schedule_item_name = itemView.findViewById(R.id.channel_schedule_item_name);
            channel_schedule_item_now_label = itemView.findViewById(R.id.channel_schedule_item_now_label);
            channel_schedule_item_container = itemView.findViewById(R.id.channel_schedule_item_container);

            final View.OnClickListener listener = view -> {
                // Read at click time, so it reflects moves since binding; it may be
                // RecyclerView.NO_POSITION (-1) while the row is being removed, and that value is
                // passed through unchanged.
                final int position = getAdapterPosition();
                bambooChannelScheduleItemAdapterInterface.clickOnChannelScheduleItem(position);
            };
            channel_schedule_item_wrapper.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return scheduleItems == null ? 0 : scheduleItems.size();
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger
     * the refresh.
     */
    public void setScheduleItems(ArrayList<PvpChannelScheduleItem> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it does not follow an item when the list changes.
        return position;
    }

    /**
     * Implemented by the host that handles clicks; it receives the clicked row's adapter position.
     */
    public interface BambooChannelScheduleItemAdapterInterface {
        void clickOnChannelScheduleItem(int position);
    }
}
