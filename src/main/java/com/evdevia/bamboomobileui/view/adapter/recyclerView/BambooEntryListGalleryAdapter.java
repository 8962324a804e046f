/*
 * Binds a list of PvpEntry items to gallery rows, each showing a thumbnail, a title, a media-type
 * icon and label, and a date, tinted with the category colour. Callers assign the public fields
 * and call setEntries. Each bind reads those fields at that moment, so later changes only reach
 * rows bound afterwards. A row click goes to itemClickedListener if one is set. Otherwise the
 * entry list, nav item and category name are stored in shared BambooUiUtils state, and the hosting
 * BambooGalleryActivity is asked to show the play page.
 */
package com.evdevia.bamboomobileui.view.adapter.recyclerView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaltura.client.enums.KalturaMediaType;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpEntryInfo;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BambooEntryListGalleryAdapter extends RecyclerView.Adapter<BambooEntryListGalleryAdapter.ViewHolder> {
    public PvpCategory category;
    public BambooEntryListRecyclerViewAdapter.BambooListItemFocusListener itemFocusListener;
    public BambooEntryListRecyclerViewAdapter.OnItemClickedListener itemClickedListener;
    /**
     * Passed to uiUtils.setCurrentNavItem when a row opens the player; this adapter never reads
     * its contents.
     */
    public HashMap<String,Object> navItem = new HashMap();
    public BambooVodFragment.ViewType type = BambooVodFragment.ViewType.CATEGORY;
    /**
     * Starts as an empty list, so getItemCount returns 0 until setEntries is called.
     */
    private List<PvpEntry> entries = new ArrayList<PvpEntry>();
    private Context context;
    private PvpHelper helper;
    private PvpColors pvpColors;
    private PvpLocalizationHelper localizationHelper;
    private BambooUiUtils uiUtils;

    /**
     * Looks up the shared helper instances once, so bind does not repeat the lookups for every
     * row.
     */
    public BambooEntryListGalleryAdapter(Context context) {
        this.context = context;
        this.helper = PvpHelper_.getInstance_(context);
        this.pvpColors = PvpColors_.getInstance_(context);
        this.localizationHelper = PvpLocalizationHelper_.getInstance_(context);
        this.uiUtils = BambooUiUtils_.getInstance_(context);
    }

    /**
     * Stores the caller's list reference without copying it and without notifying the
     * RecyclerView, so the caller must trigger a refresh itself.
     */
    public void setEntries(List<PvpEntry> entries) {
        this.entries = entries;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_gallery_type, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(entries.get(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView entryDateWrapper;
        private AppCompatImageView entryImage;
        private AppCompatTextView entryTitle;
        private AppCompatImageView entryTypeImage;
        private AppCompatTextView entryTypeText;
        private AppCompatTextView entryDateText;
        private View divider;

        public ViewHolder(View itemView) {
            super(itemView);

            this.entryDateWrapper = itemView.findViewById(R.id.entry_date_wrapper);
            this.entryImage = itemView.findViewById(R.id.list_gallery_image);
            this.entryTitle = itemView.findViewById(R.id.list_gallery_title);
            this.entryTypeImage = itemView.findViewById(R.id.list_gallery_entry_type);
            this.entryTypeText = itemView.findViewById(R.id.list_gallery_entry_type_text);
            this.entryDateText = itemView.findViewById(R.id.entry_date_text);

            this.divider = itemView.findViewById(R.id.divider);
        }

        public void bind(PvpEntry entry) {

            String dateWrapperColor = "";
            Uri thumbnailUrl = null;
            int mediaTypeImage = R.drawable.ic_video_entry;
            String mediaType = "";
            int nameColor = 0;
            String entryTitleString = "";
            int entryDate;
            String entryDateString = "";

            // Row colour comes from the category colour, falling back to the configured
            // buttonPrimaryColor when there is no category or its colour is empty.
            if(category != null) {
                dateWrapperColor = category.getColor();
            }
            if(TextUtils.isEmpty(dateWrapperColor)) {
                dateWrapperColor = pvpColors.getColorHexStringFromConfig("buttonPrimaryColor");
            }
            // Color.parseColor needs a string such as "#FF8800" and throws
            // IllegalArgumentException for an unparseable value.
            entryDateWrapper.setColorFilter(Color.parseColor(dateWrapperColor));
            divider.setBackgroundColor(Color.parseColor(dateWrapperColor));

            // Thumbnails are requested at 800x800 on TV screens and at 200x200 elsewhere.
            if(helper.isTvScreen()){
                thumbnailUrl = entry.generateThumbnailURL(context, 800, 800, 5);
            }else{
                thumbnailUrl = entry.generateThumbnailURL(context,200,200,5);
            }

            // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
            Glide.with(context)
                    .load(thumbnailUrl.toString())
                    .apply(new RequestOptions().fitCenter())
                    .into(entryImage);

            // Only AUDIO gets the audio icon and label; every other media type keeps the video
            // defaults set above.
            if(KalturaMediaType.AUDIO == entry.mediaType) {
                mediaType = localizationHelper.localizedString(itemView.getResources().getString(R.string.entry_type_audio));
                mediaTypeImage = R.drawable.ic_audio_entry;
            } else {
                mediaType = localizationHelper.localizedString(itemView.getResources().getString(R.string.entry_type_video));
            }

            entryTypeImage.setImageResource(mediaTypeImage);

            // One configured primary colour is shared by the title, the type icon tint and the
            // type text.
            nameColor = pvpColors.getParsingColorFromConfig("primaryColor");
            entryTitle.setTextColor(nameColor);
            entryTypeImage.setImageTintList(ColorStateList.valueOf(nameColor));
            entryTypeText.setTextColor(nameColor);

            // A "label" entry in the info's unknown properties overrides the name. For example, a
            // label "Episode 3" is shown instead of entry.name, while a null or empty label falls
            // back to the name.
            String label = null;
            PvpEntryInfo info = entry.info;
            if (info != null && info.hasUnknownProperties()) {
                label= (String) info.getUnknownProperties().get("label");
            }

            entryTitleString = TextUtils.isEmpty(label)? entry.name : label;
            entryTitle.setText(entryTitleString);
            entryTypeText.setText(mediaType);

            // Timestamps are in seconds, and startDate wins only when positive. For example,
            // startDate 0 with createdAt 1700000000 uses createdAt, and multiplying by 1000L in
            // long arithmetic gives 1700000000000 ms without int overflow.
            entryDate = entry.startDate > 0 ? entry.startDate : entry.createdAt;
            // Locale.ENGLISH keeps the digits and format fixed whatever the device locale is.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            entryDateString = formatter.format(new Date(entryDate * 1000L));
            entryDateText.setText(entryDateString);

            // Set custom fonts
            if (helper.isCustomFontsEnabled()) {
                // All three text views use the custom font weight "600".
                entryTitle.setTypeface(helper.getCustomFont("600"));
                entryTypeText.setTypeface(helper.getCustomFont("600"));
                entryDateText.setTypeface(helper.getCustomFont("600"));
            }

            // The position is read when the click happens rather than captured at bind time, so
            // moved rows report their current index. NO_POSITION clicks are ignored because they
            // occur while the row is being removed or laid out.
            itemView.setOnClickListener(view -> {
                if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if(itemClickedListener != null) {
                    itemClickedListener.itemClicked(getAdapterPosition(), view);
                }else {
                    startPlayerMode(getAdapterPosition());
                }
            });
            // The focus callback is installed only on TV screens, where rows receive focus through
            // remote navigation.
            if(helper.isTvScreen()) {
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(itemFocusListener != null) {
                            // The focus change is reported after a 100 ms delay, on a Handler tied
                            // to the current thread's looper.
                            new Handler().postDelayed(() -> itemFocusListener.itemfocusChanged(hasFocus), 100);
                        }
                    }
                });
            }
        }

        // Opening play screen
        public void startPlayerMode(int pos) {
            // This cast throws ClassCastException if the adapter was built with a context other
            // than BambooGalleryActivity.
            BambooGalleryActivity galleryActivity = (BambooGalleryActivity) context;

            // Start item activity animation
            if (localizationHelper.isRtl() && localizationHelper.isRtlEnabled()) {
                galleryActivity.overridePendingTransition(R.anim.trans_slide_in_right, R.anim.trans_slide_out_right);
            } else {
                galleryActivity.overridePendingTransition(R.anim.trans_slide_in_left, R.anim.trans_slide_out_left);
            }

            openPlayActivity(pos);
        }

        private void openPlayActivity(int pos) {
            // Shared state is set before the play page is shown, so that page can read the chosen
            // entry, the list and the nav item.
            uiUtils.setCurrentNavItem(navItem);
            // Fetching current playing entry
            PvpEntry currentEntry = entries.get(pos);
            uiUtils.setCurrentlyPlayingEntry(currentEntry);
            // This is the adapter's own list reference, so later setEntries calls on the caller's
            // side change what uiUtils holds.
            uiUtils.currentCategoryItems = entries;

            // The category name is resolved in the current language, and is an empty string when
            // there is no category.
            if(category != null) {
                uiUtils.currentCategoryName = category.getCategoryName(localizationHelper.getLanguage());
            }else{
                uiUtils.currentCategoryName = "";
            }

            BambooGalleryActivity galleryActivity = (BambooGalleryActivity) context;
            // Show play page fragment
            galleryActivity.showPlayPageFragment(true);

            // The action bar title uses getName(context), not the label override shown in the row.
            if(currentEntry != null && currentEntry.name != null) {
                galleryActivity.setActionbarTitle(currentEntry.getName(context));
            }
        }
    }
}
