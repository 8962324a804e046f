/*
 * Shows a list of channels as thumbnail cards in a RecyclerView, with different focus, sizing and
 * selection behaviour on TV screens and on mobile. setChannels stores the list and writes a
 * thumbnail URL into each channel entry. onBindViewHolder loads a thumbnail with Glide, wires
 * focus and click listeners, and on mobile sizes each card to a full-width 16:9 box. When a card
 * gains focus it is enlarged and bordered, the hosting BambooGalleryActivity is told the selected
 * channel, and after a delay the name starts scrolling. A click passes the channel list and
 * navItem to the shared BambooUiUtils and asks the activity to show the play page, so the context
 * must be a BambooGalleryActivity.
 */
package com.evdevia.bamboomobileui.view.adapter.recyclerView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.HashMap;
import java.util.List;

public class BambooChannelListRecyclerViewAdapter extends RecyclerView.Adapter<BambooChannelListRecyclerViewAdapter.ViewHolder> {
    public static PvpMeta meta;
    /**
     * Static, so it is shared by every instance; it holds the adapter position of the most
     * recently clicked card.
     */
    public static int currentItemPosition;
    public BambooEntryListRecyclerViewAdapter.OnItemClickedListener itemClickedListener;
    /**
     * Called with true 100 ms after any card gains focus, and only if set.
     */
    public BambooEntryListRecyclerViewAdapter.BambooListItemFocusListener itemFocusListener;
    private List<PvpChannel> pvpChannels;
    /**
     * Layout resource id used by onCreateViewHolder; setInflatedLayout must be called before the
     * first view is created, because the default is 0.
     */
    private int inflatedLayout;
    /**
     * Not reassigned in this class, so on TV only the row at position 0 is marked selected during
     * binding.
     */
    private int selectedPos = 0;
    /**
     * Written on focus loss as well as focus gain, so it holds the position from whichever focus
     * event ran last; updateMarquee compares against it after its delay.
     */
    public int currentlyInFocus = 0;
    /**
     * Null until onAttachedToRecyclerView runs, which is why the scroll on focus of row 0 is
     * guarded.
     */
    private RecyclerView recyclerView;

    PvpLocalizationHelper localizationHelper;

    /**
     * Handed to uiUtils.setCurrentNavItem when playback starts.
     */
    public HashMap<String, Object> navItem = new HashMap<>();
    Context context;

    PvpHelper helper;

    PvpColors pvpColors;

    BambooUiUtils uiUtils;

    private BambooUiHelper uiHelper;

    /**
     * Shared helpers come from the generated getInstance_ accessors, while uiHelper is a new
     * instance per adapter.
     */
    public BambooChannelListRecyclerViewAdapter(Context context) {
        this.context = context;
        helper = PvpHelper_.getInstance_(context);
        pvpColors = PvpColors_.getInstance_(context);
        uiUtils = BambooUiUtils_.getInstance_(context);
        uiHelper = new BambooUiHelper(context);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context);
    }

    /**
     * Mutates each channel's entry in place; a null list is accepted and leads to an item count of
     * 0. notify calls are not made here, so the caller must refresh the view. onBindViewHolder
     * builds its own URL on every bind rather than reading these values.
     */
    public void setChannels(List<PvpChannel> pvpChannels) {
        this.pvpChannels = pvpChannels;
        if (pvpChannels != null) {
            for (PvpChannel pvpChannel : pvpChannels) {
                if (helper.isTvScreen()) {
                    pvpChannel.entry.thumbnailUrl = pvpChannel.entry.generateThumbnailURL(context, 2560, 1440, 5).toString();
                } else {
                    pvpChannel.entry.thumbnailUrl = pvpChannel.entry.generateThumbnailURL(context, 800, 450, 5).toString();
                }
            }
        }
    }

    public void setInflatedLayout(int inflatedLayout) {
        this.inflatedLayout = inflatedLayout;
    }

    @Override
    public BambooChannelListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //inflate the layout file
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(inflatedLayout, viewGroup, false);
        // Inflated with attachToRoot false, so RecyclerView adds the view itself.
        return new BambooChannelListRecyclerViewAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BambooChannelListRecyclerViewAdapter.ViewHolder holder, int position) {

        // Reset on every bind because holders are recycled and may still carry another row's
        // state.
        holder.wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        holder.itemView.setSelected(selectedPos == position && helper.isTvScreen());
        holder.entryName.setText(pvpChannels.get(position).name);

        Uri uri = null;
        if (helper.isTvScreen()) {
            // TV binds request 1920x1080, while setChannels stores 2560x1440 for TV.
            uri = pvpChannels.get(position).entry.generateThumbnailURL(context, 1920, 1080, 5);
        } else {
            uri = pvpChannels.get(position).entry.generateThumbnailURL(context, 800, 450, 5);
        }

        Glide.with(context).load(uri.toString()).apply(new RequestOptions().fitCenter()).into(holder.thumbnail);
        // Forwards inner clicks to the wrapper, so the whole card goes through the single wrapper
        // click handler below.
        holder.innerWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.wrapper.callOnClick();
            }
        });

        // Captures position from bind time rather than the live adapter position.
        holder.wrapper.setOnFocusChangeListener((view, isInFocus) -> {

            currentlyInFocus = position;
            boolean focus = isInFocus;
            if (isInFocus) {
                holder.borderView.setBackground(uiHelper.getBorderDrawable());
                holder.itemView.animate().scaleX(1.07f).scaleY(1.07f).setDuration(150);

                ((BambooGalleryActivity) context).updateSelectedChannel(pvpChannels.get(position));

                // Focusing the first card scrolls the list back to its start, so that row is fully
                // in view.
                if (position == 0) {
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
                if (itemFocusListener != null) {
                    // A no-argument Handler posts to the looper of the current thread, which is
                    // the UI thread during binding.
                    final Handler backgroundHandler = new Handler();
                    backgroundHandler.postDelayed(() -> {
                        itemFocusListener.itemfocusChanged(true);
                    }, 100);
                }
            } else {
                // The alpha of 00 makes the border fully transparent, which hides it while keeping
                // the drawable in place.
                holder.borderView.setBackground(uiHelper.getBorderDrawable("#00FFFFFF"));
                holder.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
            }

            // The name scrolls only when the card is focused on a TV screen; all other cases clear
            // the selection at once.
            updateMarquee(holder.entryName, focus && helper.isTvScreen() ? true : false, position);
        });

        // Runs on every bind of row 0 on TV, including a rebind after scrolling back. The 200 ms
        // delay gives the view time to attach before it asks for focus.
        if (position == 0 && helper.isTvScreen()) {
            final Handler backgroundHandler = new Handler();
            backgroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.wrapper.requestFocus();
                }
            }, 200);
        }
        holder.wrapper.setOnClickListener(v -> {
            // Read at click time so inserts or removals since binding are taken into account;
            // NO_POSITION means the row is being removed or the layout is pending.
            int clickedPosition = holder.getAdapterPosition();
            if (clickedPosition == RecyclerView.NO_POSITION) {
                return;
            }
            currentItemPosition = clickedPosition;
            startPlayerMode(currentItemPosition);
        });

        if (!helper.isTvScreen()) {
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

            // These casts require the card's parent to hand out margin params, the thumbnail to
            // sit in a RelativeLayout and the wrapper to be the direct child of the RecyclerView.
            ViewGroup.MarginLayoutParams cardViewParams =
                    (ViewGroup.MarginLayoutParams) holder.cv.getLayoutParams();

            RelativeLayout.LayoutParams thumbParams =
                    (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            thumbParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            thumbParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            //set thumbnail margin
            thumbParams.topMargin = 2;
            holder.thumbnail.setLayoutParams(thumbParams);

            cardViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // Gives a 16:9 card at full screen width; for example, a width of 1080 gives 9 * 1080
            // / 16 = 607 after integer division.
            int cardViewHeight = 9 * screenWidth / 16;
            cardViewParams.height = cardViewHeight;
            if (helper.getThemeType() == 2) {
                // For theme type 2, the card gets 30 dp side margins and 15 dp vertical margins,
                // and a corner radius of 70 pixels.
                cardViewParams.setMargins(helper.convertDpToPixel(30), helper.convertDpToPixel(15), helper.convertDpToPixel(30), helper.convertDpToPixel(15));
                holder.cv.requestLayout();
                holder.cv.setRadius(70);
            }
            holder.cv.setLayoutParams(cardViewParams);

            RecyclerView.LayoutParams wrapperParams =
                    (RecyclerView.LayoutParams) holder.wrapper.getLayoutParams();
            wrapperParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wrapperParams.setMargins(0, 0, 0, 0);
            holder.wrapper.setLayoutParams(wrapperParams);

            holder.entryName.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            // The config value must be a Boolean, because it is cast and unboxed once the key is
            // present.
            if (helper.getConfig().mobile.containsKey("disableGalleryEntryDetails") && (boolean) helper.getConfig().mobile.get("disableGalleryEntryDetails")) {
                holder.entryName.setVisibility(View.GONE);
            }

            // Requires mainContainer to sit inside a FrameLayout.
            FrameLayout.LayoutParams mainRelativeLayoutParams =
                    (FrameLayout.LayoutParams) holder.mainContainer.getLayoutParams();

            mainRelativeLayoutParams.setMargins(0, 0, 0, 0);
            mainRelativeLayoutParams.setMarginStart(0);

            holder.mainContainer.setLayoutParams(mainRelativeLayoutParams);

            holder.itemView.requestLayout();
            holder.wrapper.setClickable(true);
        }

        // Applied on every screen type, after the mobile-only sizing.
        holder.cv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // An alpha of 160 out of 255 gives a semi-opaque black strip behind the name.
        holder.entryName.setBackgroundColor(ColorUtils
                .setAlphaComponent(Color.BLACK, 160));
        holder.entryName.setTextColor(pvpColors
                .getParsingColorFromConfig("primaryTextColor"));
        if (helper.isCustomFontsEnabled()) {
            holder.entryName.setTypeface(helper.getCustomFont("400"));
        }
    }

    /**
     * Caches the card's views by id, so every id must exist in the layout given to
     * setInflatedLayout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        ImageView thumbnail;
        RelativeLayout container;
        RelativeLayout mainContainer;
        LinearLayout wrapper;
        LinearLayout innerWrapper;
        TextView entryName;
        View borderView;

        ViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            wrapper = itemView.findViewById(R.id.wrapper_layout);
            innerWrapper = itemView.findViewById(R.id.wrapper_inner_content);
            entryName = itemView.findViewById(R.id.entry_name);
            container = itemView.findViewById(R.id.entry_cv_container);
            mainContainer = itemView.findViewById(R.id.entry_cv_main_container);
            borderView = itemView.findViewById(R.id.border_view);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return pvpChannels == null ? 0 : pvpChannels.size();
    }

    /**
     * A TextView marquee runs only while it is selected. After one second the name is selected
     * only if this row is still currentlyInFocus; for example, if focus moves from 2 to 5 within
     * that second, the check for row 2 finds 5 and deselects it.
     */
    private void updateMarquee(TextView textView, boolean focus, int position) {
        if (focus) {
            final Handler backgroundHandler = new Handler();
            backgroundHandler.postDelayed(() -> {
                if (currentlyInFocus == position) {
                    textView.setSelected(true);
                } else {
                    textView.setSelected(false);
                }
            }, 1000);
        } else {
            textView.setSelected(false);
        }

    }

    /**
     * Does no bounds check, so position must be valid for the current list. The channel, the whole
     * list and navItem are stored in uiUtils before the play page is shown.
     */
    public void startPlayerMode(int position) {

        BambooGalleryActivity bambooGalleryActivity =
                (BambooGalleryActivity) context;

        PvpChannel channel = pvpChannels.get(position);

        uiUtils.setCurrentlyPlayingChannel(channel);
        uiUtils.currentCategoryItems = pvpChannels;
        uiUtils.setCurrentNavItem(navItem);

        // Right-hand slide animations are used only when the locale is right-to-left and RTL
        // support is enabled; otherwise the left-hand pair is used.
        if (localizationHelper.isRtl() && localizationHelper.isRtlEnabled()) {
            bambooGalleryActivity.overridePendingTransition(R.anim.trans_slide_in_right, R.anim.trans_slide_out_right);
        } else {
            bambooGalleryActivity.overridePendingTransition(R.anim.trans_slide_in_left, R.anim.trans_slide_out_left);
        }
        bambooGalleryActivity.showPlayPageFragment(true);
        if (channel != null && channel.name != null) {
            bambooGalleryActivity.setActionbarTitle(channel.name);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move.
        return position;
    }
}
