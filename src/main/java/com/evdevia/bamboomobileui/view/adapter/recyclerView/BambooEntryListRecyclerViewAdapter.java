/*
 * Binds a list of categories, channels, live entries or VOD entries into RecyclerView cards, and
 * drives TV remote focus, paging, lock icons and click navigation through the hosting gallery
 * activity. Callers pick the content with one of the set methods and configure the public fields
 * (type, scrollDirection, viewMoreButton, inlineMoreButton, category) before binding. getItemCount
 * turns those flags into synthetic cards before or after the real items, so adapter positions and
 * item indexes can differ by one. onBindViewHolder fills each card, sizes it for phone layouts,
 * wires focus, key and click listeners, and on TV restores focus from the navigation history kept
 * in the shared UI utilities. When the user nears the end of an entry list, fetchNextPageEntries
 * requests the next page for the current category and appends it on the UI thread; many paths cast
 * the context to BambooGalleryActivity, so it must be one.
 */
package com.evdevia.bamboomobileui.view.adapter.recyclerView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.kaltura.client.enums.KalturaMediaType;
import com.kaltura.client.types.KalturaBaseEntry;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.models.BambooFocusHistoryModel;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bamboomobileui.view.item.BambooCustomPlaceHolder;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpEntryInfo;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.evdevia.pvpclient.utils.PvpMapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BambooEntryListRecyclerViewAdapter extends RecyclerView.Adapter<BambooEntryListRecyclerViewAdapter.ViewHolder> {
    /**
     * Raw list holding whichever element type the last setter stored; binding and click handling
     * pick behaviour by comparing each element's exact runtime class, so every element is expected
     * to share one type.
     */
    private List items;
    public PvpCategory category;
    private PvpCategory parentCategory;
    /**
     * Compared with the bound index so that, on TV, the card at this index is drawn in its
     * selected state.
     */
    private int selectedPos = 0;
    public BambooListItemFocusListener itemFocusListener;
    public OnItemClickedListener itemClickedListener;
    /**
     * LIVE makes clicks and focus treat items as PvpLiveEntry, SEARCH gives the first card focus
     * on TV, and CHANNEL skips the phone card resizing.
     */
    public BambooVodFragment.ViewType type = BambooVodFragment.ViewType.CATEGORY;
    Context context;
    public String categoryName = "";
    /**
     * Row index of this adapter inside the outer list; it is passed to the focus listener on
     * up/down keys and matched against the saved navigation history when focus is restored.
     */
    public int categoryIndex;
    private int inflatedLayout;
    /**
     * When true, adapter position 0 is a "more" card for the category's children and every real
     * item sits one position later.
     */
    public boolean inlineMoreButton = false;
    /**
     * Adds a trailing "view more" card; getItemCount clears this flag itself when the category has
     * fewer than four entries.
     */
    public boolean viewMoreButton = false;
    public static PvpMeta meta;
    /**
     * Adapter position of the card that last gained focus, or -1 before any; onEntryFocusChanged
     * sets it and binding and the marquee delay read it.
     */
    public int currentlyInFocus = -1;
    public int focusedCategoryIndex;
    /**
     * Also selects which sizing, margin and loader-size branch onBindViewHolder takes.
     */
    public int scrollDirection = 1; //0 horizontal 1 vertical
    private RecyclerView recyclerView;
    private HashMap<String, Object> navItem = new HashMap();
    private boolean showMediaType = false;
    /**
     * Holder whose purchase state was last applied from a server reply; the delayed purchase check
     * only runs while this still refers to the focused holder, and losing focus clears it.
     */
    ViewHolder processViewHolder;
    public boolean isNetflixView=false;
    public boolean isPosterThumb=false;
    public boolean requestSubCategoryFocus=false;
    public boolean paidCategory=false;
    public boolean userCanPlayCategory=false;
    public ArrayList<String> categoryPackages;
    private int  VIEW_TYPE_CONTENT = 1;
    private int VIEW_TYPE_LOADER = 2;
    /**
     * Enables the watch-progress bar, which is only evaluated when a parent category has been set.
     */
    private boolean isHistoryItem = false;
    PvpHelper helper;
    PvpColors pvpColors;
    PvpEntryModel pvpEntryModel;
    PvpUserPurchaseModel pvpUserPurchaseModel;
    PvpLocalizationHelper localizationHelper;
    private BambooUiHelper uiHelper;
    BambooUiUtils uiUtils;
    /**
     * Static, so the position of the last clicked card is shared by every adapter instance.
     */
    public static int currentItemPosition;
    SharedPreferences_ sharedPreferences;

    /**
     * Resolves the shared helper singletons from the context once; only the UI helper is created
     * per adapter.
     */
    public BambooEntryListRecyclerViewAdapter(Context context) {
       this.context = context;
        helper = PvpHelper_.getInstance_(context);
        pvpColors = PvpColors_.getInstance_(context);
        uiUtils=BambooUiUtils_.getInstance_(context);
        pvpEntryModel = PvpEntryModel_.getInstance_(context);
        uiHelper = new BambooUiHelper(context);
        pvpUserPurchaseModel = PvpUserPurchaseModel_.getInstance_(context);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context);


    }
    public void setHistoryItem(boolean value){

        isHistoryItem = value;
    }
    public void setParentCategory(PvpCategory parentCategory) {
        this.parentCategory = parentCategory;
    }

    /**
     * Non-empty lists are stored by reference, not copied; a null first element fails the
     * instanceof test and leaves items unchanged, while an empty list is replaced by a fresh
     * ArrayList.
     */
    public void setChannels(List<PvpChannel> channels) {
        if (channels.size() > 0) {
            if (channels.get(0) instanceof PvpChannel) {
                items = channels;
            }
        } else {
            items = new ArrayList();
        }

    }

    /**
     * Chooses the path by the first element's type: VOD entries are filtered into a new list (no
     * notify here, so the caller must refresh), live entries are delegated to setLiveEntries, and
     * any other type leaves items as they were.
     */
    public void setEntries(List<? extends KalturaBaseEntry> entriesList) {
        if (entriesList.size() > 0) {
            if (entriesList.get(0) instanceof PvpEntry) {
                items = filterEntries(entriesList);
            }
            else if (entriesList.get(0) instanceof  PvpLiveEntry){
                setLiveEntries(entriesList);
            }
        } else {
            items = new ArrayList();
        }

    }
    /**
     * Keeps entries whose info is null or whose isPrivate flag is 0; for example flags 0, 1 and a
     * null info keep the first and third. Every element is cast to PvpEntry, so a list mixing
     * types throws a ClassCastException.
     */
    private List<PvpEntry> filterEntries(List<? extends KalturaBaseEntry> entryList){
        List<PvpEntry> entries = new ArrayList<PvpEntry>();
        for (int i = 0; i<entryList.size();i++){
            PvpEntry entry = (PvpEntry)entryList.get(i);
            if ((entry.info!=null?entry.info.isPrivate:0)==0) {
                    entries.add((PvpEntry) entryList.get(i));
            }
        }
        return entries;
    }
    /**
     * Expects a non-empty list because it reads element 0 directly; unlike setEntries it posts
     * notifyDataSetChanged to the activity's UI thread itself, so it may be called from a network
     * callback.
     */
    public void setLiveEntries(List<? extends KalturaBaseEntry> entriesList) {
        if (entriesList.get(0) instanceof PvpLiveEntry) {
            items = filterLiveEntries(entriesList);
            ((BambooGalleryActivity) context).runOnUiThread(()-> this.notifyDataSetChanged());
        } else if (entriesList.get(0) instanceof  PvpEntry){
            setEntries(entriesList);
        }
    }
    /**
     * Same privacy rule as filterEntries, applied with a cast to PvpLiveEntry.
     */
    private List<PvpLiveEntry> filterLiveEntries(List<? extends KalturaBaseEntry> entryList){
        List<PvpLiveEntry> entries = new ArrayList<PvpLiveEntry>();
        for (int i = 0; i<entryList.size();i++){
            PvpLiveEntry entry = (PvpLiveEntry)entryList.get(i);
            if ((entry.info!=null?entry.info.isPrivate:0)==0) {
                entries.add((PvpLiveEntry) entryList.get(i));
            }
        }
        return entries;
    }
    /**
     * Like setChannels, a non-empty list is stored by reference and an empty one becomes a fresh
     * list; no refresh is triggered here.
     */
    public void setCategories(List<PvpCategory> categoryList) {
        if (categoryList.size() > 0) {
            if (categoryList.get(0) instanceof PvpCategory) {
                items = categoryList;
            }
        } else {
            items = new ArrayList();
        }
    }

    /**
     * The map is kept so openPlayActivity can publish it and the media-type labels can be read
     * from it; a missing or null showMediaType key counts as false.
     */
    public void setNavItem(HashMap<String, Object> val) {
        navItem = val;
        Boolean s = (Boolean) navItem.get("showMediaType");
        showMediaType = s != null && s;
    }

    /**
     * Must be set before the first view holder is created, because every card, including the more
     * and load-more cards, inflates this one layout, which must contain the ids looked up in
     * ViewHolder.
     */
    public void setInflatedLayout(int inflatedLayout) {
        this.inflatedLayout = inflatedLayout;
    }

    @Override
    public BambooEntryListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The viewType argument is ignored; one layout serves every position.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(inflatedLayout, parent, false);
        return new BambooEntryListRecyclerViewAdapter.ViewHolder(rootView);
    }

    /**
     * Takes a position in getItemCount numbering: with 12 items, a gallery page size of 20 and 12
     * entries in the category, the count is 13 and only position 12 is the load-more card.
     */
    public boolean isLoadMoreCard(int position) {
        return viewMoreButton && position == getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(final BambooEntryListRecyclerViewAdapter.ViewHolder holder, final int position) {

        // Current time in seconds on the server clock (device time minus the server offset),
        // compared with the start and end dates of live items.
        long currentTime = (System.currentTimeMillis() / 1000) - helper.getServerTimeOffset();
        // System display metrics give the full screen width used to size phone cards below.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        Long duration = 0L;
        Long historyPosition = 0L;
    // Converts the adapter position into an index into items; with the inline more button,
    // position 0 becomes -1 (the more card) and position 3 reads items[2].
    int index = inlineMoreButton?position - 1:position;
        LogUtils.logDebug("ENTRYLISTRVADAPTER_ONBIND","Position-->"+position+"-- CategoryIndex-->"+categoryIndex);
            // The per-card loader is tinted with the configured primary text colour on every bind.
            holder.entryLoader.getIndeterminateDrawable().setColorFilter((pvpColors.getParsingColorFromConfig("primaryTextColor")), PorterDuff.Mode.MULTIPLY);
        PvpEntryInfo pvpEntryInfo=null;
        String entryId=null;

            // Only the inline more card reaches this branch; with 5 child categories its text
            // becomes "5" followed by the localized more label.
            if (index < 0) {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.entryName.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.GONE);
                if (category != null && category.children != null && category.children.size() > 0) {
                    holder.moreButton.setText(String.format("%s %s", category.children.size(), context.getString(R.string.more_btn)));
                }

            } else {
                // On TV the trailing slot is drawn as a themed "view more" button instead of an
                // item.
                if(isLoadMoreCard(index)&& helper.isTvScreen()){
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.entryName.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.GONE);

                    holder.moreButton.setBackgroundColor(pvpColors.getParsingColorFromConfig("primaryColor"));
                    holder.moreButton.setText(localizationHelper.localizedString(context.getString(R.string.view_more)));
                }
                else {
                    // Phone-only prefetch: when an entry list has more entries on the server than
                    // cards shown and this card is within 8 of the end, the next page is requested
                    // unless one is loading or the list has ended. With 20 cards, index 12 gives
                    // 20 - 12 = 8 and triggers it; any exception, such as a null category, is
                    // swallowed.
                    try {
                        if (items.get(index).getClass() == PvpEntry.class) {
                            if (category.entriesCount > getItemCount()) {
                                if(!helper.isTvScreen()) {
                                    if ((getItemCount() - index)<=8) {
                                        if (!category.entryLoading && category.entriesCount != 0 && !category.endOfList) {
                                            fetchNextPageEntries();
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception ex){

                    }
                    // Resets the views the more-card branches hide, since recycled holders keep
                    // their previous state.
                    holder.moreButton.setVisibility(View.GONE);
                    holder.entryName.setVisibility(View.VISIBLE);
                    if (isNetflixView) {
                        holder.entryName.setTextSize(13);
                    }

                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.liveNowIndicator.setText(localizationHelper.localizedString(context.getString(R.string.on_air)));
                    // Only the index matching selectedPos is marked selected, and only on TV.
                    holder.itemView.setSelected(selectedPos == index && helper.isTvScreen());
                    // Hidden by default on each bind; only the live branches below show it again.
                    holder.liveNowIndicator.setVisibility(View.GONE);
                    String url = null;
                    String posterUrl = null;
                    // Dispatch compares the exact class, so each branch sets the title, thumbnail
                    // url, poster url, entry id and entry info for its type.
                    if (items.get(index).getClass() == PvpCategory.class) {
                        PvpCategory category = (PvpCategory) items.get(index);
                        holder.entryName.setText(category.getCategoryName(localizationHelper.getLanguage()));
                        // A category thumbnail is used only when its info map holds a non-empty
                        // thumbnailUrl; the id is stringified so it can be compared with saved
                        // focus ids.
                        if (category.info != null && category.info.containsKey("thumbnailUrl") && !category.info.get("thumbnailUrl").equals("")) {
                            url = (String) category.info.get("thumbnailUrl");
                        }
                        entryId = String.valueOf(category.id);
                        posterUrl = category.posterUrlString();
                    } else if (items.get(index).getClass() == PvpLiveEntry.class) {
                        holder.entryName.setText(((PvpLiveEntry) items.get(index)).getName(context));
                        url = ((PvpLiveEntry) items.get(index)).thumbnailUrl;
                        // Live-now requires start < now < end in seconds: start 1000, end 2000 and
                        // now 1500 shows the indicator, while now 2000 does not.
                        if (((PvpLiveEntry) items.get(index)).startDate < currentTime && ((PvpLiveEntry) items.get(index)).endDate > currentTime) {
                            holder.entryTypeContainer.setVisibility(View.VISIBLE);
                            holder.liveNowIndicator.setVisibility(View.VISIBLE);
                        }
                        entryId =((PvpLiveEntry) items.get(index)).id;
                        pvpEntryInfo = ((PvpLiveEntry) items.get(index)).info;

                    } else if (items.get(index).getClass() == PvpChannel.class) {
                        PvpChannel pvpChannel = (PvpChannel) items.get(index);
                        entryId = pvpChannel.getId();
                        holder.entryName.setText(pvpChannel.name);
                        url = pvpChannel.entry.thumbnailUrl;
                    } else {
                        // Any remaining type is treated as a VOD entry; duration and last watch
                        // position feed the history progress bar below.
                        PvpEntry pvpEntry = (PvpEntry) items.get(index);
                        duration = (long) pvpEntry.duration;
                        historyPosition =pvpEntry.getLastWatchDuration(context);
                        holder.entryName.setText(((PvpEntry) items.get(index)).getName(context));
                        LogUtils.logDebug("HISTORYDATA-->","NAME--"+pvpEntry.name+"----Historyposition-->"+historyPosition +"----ishistory--->"+isHistoryItem );
                        url = ((PvpEntry) items.get(index)).thumbnailUrl;
                        posterUrl = ((PvpEntry) items.get(index)).posterUrlString();
                        // VOD entries whose media type is a live stream get the same live-now test
                        // as live entries.
                        if (pvpEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH) {
                            if (pvpEntry.startDate < currentTime && pvpEntry.endDate > currentTime) {
                                holder.entryTypeContainer.setVisibility(View.VISIBLE);
                                holder.liveNowIndicator.setVisibility(View.VISIBLE);
                            }
                        }

                        entryId =pvpEntry.id;
                        pvpEntryInfo = pvpEntry.info;
                        try{
                            // While a page is loading and the last card is bound, a centred
                            // spinner container is appended as the wrapper's second child, 25dp in
                            // horizontal rows and 40dp in vertical ones; the child-count guard
                            // stops duplicates, and on other binds a spinner left in a recycled
                            // holder is removed.
                            if ((index == getItemCount() - 1) && (category.entryLoading && category.entriesCount != 0)) {

                                LinearLayout linearLayout = new LinearLayout(context);
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                linearLayout.setGravity(Gravity.CENTER);

                                ProgressBar loader = new ProgressBar(context);// smaller loader for horizontal rows
                                int loaderSize = scrollDirection == 0 ? 25 : 40;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(helper.convertDpToPixel(loaderSize), helper.convertDpToPixel(loaderSize));
                                params.gravity = Gravity.CENTER;
                                loader.setLayoutParams(params);
                                uiUtils.setupProgressLoaderTheme(loader);
                                linearLayout.addView(loader);

                                // The wrapper orientation decides whether the spinner sits beside
                                // the card (horizontal rows) or below it.
                                holder.wrapper.setOrientation(scrollDirection == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                                if (holder.wrapper.getChildCount() < 2) {
                                    holder.wrapper.addView(linearLayout);
                                }

                            }else if(holder.wrapper.getChildCount()==2){
                                        holder.wrapper.removeViewAt(1);

                                    }

                        }catch (Exception e){

                        }

                    }


                    Context mContext = context;
                    String title = holder.entryName.getText().toString();
                    // The placeholder is built from the title already placed in entryName, so it
                    // must be created after the type branches set the text.
                    BambooCustomPlaceHolder placeHolder = new BambooCustomPlaceHolder(mContext, title);

                    try {
                        // The progress bar is only touched when a parent category is set;
                        // otherwise its visibility is left as the previous bind set it.
                        if (parentCategory != null) {
                            //Fetch history position when screen is history

                            if (isHistoryItem) {
                                // Progress is drawn against the entry duration: a duration of 600
                                // and a watch position of 150 fill a quarter of the bar. Non-entry
                                // items keep both at 0 and hide it.
                                if (historyPosition > 0) {
                                    holder.pbHistoryPosition.setVisibility(View.VISIBLE);
                                    holder.pbHistoryPosition.setMax(duration.intValue());
                                    holder.pbHistoryPosition.setProgress(historyPosition.intValue());
                                } else {
                                    holder.pbHistoryPosition.setVisibility(View.GONE);
                                }
                            } else {
                                holder.pbHistoryPosition.setVisibility(View.GONE);
                            }
                        }
                    }catch (Exception e){

                    }

                    // The same placeholder serves as the loading and the error image.
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .priority(Priority.NORMAL)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    // The poster image wins only in poster mode and when the poster url is
                    // non-empty; otherwise the thumbnail url is used.
                    if (isPosterThumb && posterUrl != null && posterUrl.length() > 0) {
                        Glide.with(context).load(posterUrl).apply(options).into(holder.thumbnail);
                    } else if (url != null) {
                        String downloadUrl = url;
                        //Adding support for full-width images
                        if (items.get(index).getClass() != PvpCategory.class) {

                            // Non-category thumbnails get a fixed height/width/type path suffix
                            // appended; category thumbnail urls are loaded unchanged.
                            downloadUrl = url + "/height/720/width/1280/type/4";

                        }
                        Glide.with(context).load(downloadUrl).apply(options).into(holder.thumbnail);
                    } else {
                        // With no url at all, the placeholder itself is loaded so the view still
                        // gets the same request options.
                        Glide.with(context).load(placeHolder).apply(options).into(holder.thumbnail);
                    }
                }
        }
        if(holder!=null){
            // Reset on each bind so a recycled wrapper never keeps an earlier background.
            holder.wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

        }

        // The border is only used on TV
        if (!helper.isTvScreen() && holder.borderView!=null) {
             holder.borderView.setVisibility(View.GONE);

        }
        // Final copies let the focus and key listeners capture the values computed in this bind.
        final int finalIndex = index;
        final PvpEntryInfo finalPvpEntryInfo1 = pvpEntryInfo;
        final String finalEntryId = entryId;

        // Focus changes are handled in onEntryFocusChanged, which needs both the adapter position
        // (for scrolling) and the item index (for the data).
        holder.wrapper.setOnFocusChangeListener((View v, boolean hasFocus) ->
                onEntryFocusChanged(position, holder, finalPvpEntryInfo1, finalEntryId, finalIndex, v, hasFocus));
        final int finalIndex1=index;
        // Up/down presses are consumed and handed to the row listener so the outer list moves
        // between rows; true is returned even if no listener is set. Left or right at the last
        // card is swallowed so focus cannot leave the row's end, with the direction depending on
        // forced RTL.
        holder.wrapper.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        try {
                            if(itemFocusListener!=null) itemFocusListener.invalidateRowFocusChange(categoryIndex, keyCode);
                              return true;
                        } catch (Exception ex) {
                        }
                    }
                    else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        if((helper.isForceRtl())&& finalIndex1 ==(getItemCount()-1)){
                            return true;
                        }
                    }
                    else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        if(!(helper.isForceRtl())&& (finalIndex1 == getItemCount()-1)){
                            return true;
                        }
                    }
                    // Other keys and all key-up events fall through to default handling.
                    return false;
                }return false;

            }
        });
        // After notifyDataSetChanged the card that had focus re-requests it 100ms later; the > 0
        // test means a focus at position 0 is not restored this way.
        if (helper.isTvScreen()) {
            if (currentlyInFocus > 0 && currentlyInFocus == index) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        holder.wrapper.requestFocus();
                    }
                }, 100);
            }
            // In a paid category every card shows a lock: open when the user bypasses purchases or
            // may play the category, closed otherwise.
            if(paidCategory){
                LogUtils.logDebug("ENTRYLISTRV", "PAID CATEGORY --> TRUE"+"--usercanplaycategory--"+userCanPlayCategory);
                holder.ivContentStatus.setVisibility(View.VISIBLE);
                if(PvpHelper_.getInstance_(context).userBypassPurchase()){
                    holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock_open));

                }
                else if(userCanPlayCategory) {
                    holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock_open));
                }
                else {
                    holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock));
                }

            }else if(pvpEntryInfo!=null){
                LogUtils.logDebug("ENTRYLISTRV", "-------------------------------");
                LogUtils.logDebug("ENTRYLISTRV", "-------------------------------");
                LogUtils.logDebug("ENTRYLISTRV", "PAID CATEGORY pvpentryinfo!=null --> TRUE"+"--ispackagelock--"+helper.isPackageLock(pvpEntryInfo)+"pvplock-->"+helper.isPpvLock(pvpEntryInfo));
                        if(helper.isPackageLock(pvpEntryInfo)|| helper.isPpvLock(pvpEntryInfo)){
                            boolean isPuchased=false;

                            if(helper.isPpvLock(pvpEntryInfo)){
                                isPuchased= helper.verifyUserPurchaseitem(pvpEntryInfo,entryId);

                            }
                            if(helper.isPackageLock(pvpEntryInfo)&& !isPuchased ) {
                                ArrayList<String>list=new ArrayList<>();
                                list.add(pvpEntryInfo.packageId);

                                boolean isPackageAccessible =helper.verifyUserPurchasePackage(list);
                                isPuchased= isPackageAccessible;
                            }
                            LogUtils.logDebug("ENTRYLISTRV", "-------------------------------");
                            LogUtils.logDebug("ENTRYLISTRV", "PAID CATEGORY pvpentryinfo!=null -->item unlocked--"+isPuchased);

                            LogUtils.logDebug("ENTRYLISTRV", "-------------------------------");
                            LogUtils.logDebug("ENTRYLISTRV", "-------------------------------");
                            holder.ivContentStatus.setVisibility(View.VISIBLE);

                            if(isPuchased){
                                holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock_open));

                            }else {
                                holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock));
                            }

                        }else {
                            holder.ivContentStatus.setVisibility(View.GONE);
                        }


                    }

            else {
                holder.ivContentStatus.setVisibility(View.GONE);

            }
            // In search results the first card takes focus after 200ms.
            if (type == BambooVodFragment.ViewType.SEARCH && index == 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        holder.wrapper.requestFocus();
                    }
                }, 200);
            }


        } else {
            // Lock icons are only shown on TV.
            holder.ivContentStatus.setVisibility(View.GONE);
        }



        // Wrapper clicks are forwarded to the inner content so both targets share one handler.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                holder.wrapperInnerContent.callOnClick();
            }
        });
        // The position is read at click time with getAdapterPosition, since items may have shifted
        // since binding; a holder with no position is ignored.
        holder.wrapperInnerContent.setOnClickListener(view -> {
            BambooGalleryActivity activity = ((BambooGalleryActivity) context);
            currentItemPosition = holder.getAdapterPosition();
            if (currentItemPosition == RecyclerView.NO_POSITION) return;
            // The load-more card opens the category in two columns with a limit of entriesCount,
            // creating the info map if needed, and moves one level deeper in the category tree.
            if (currentItemPosition == getItemCount() - 1 && viewMoreButton && category != null) {
                if (category.info == null) {
                    category.info = new HashMap<>();
                }
                category.info.put("limit", category.entriesCount);
                activity.showTwoColumn(category, new ArrayList<>(), true);
                activity.categoryTreeViewLevel++;
                return;
            }
            // Converts the clicked position into an item index, so the inline more card becomes
            // -1.
            if (inlineMoreButton) {
                currentItemPosition--;
            }
            // The inline more card shows the current category's children.
            if (currentItemPosition < 0) {
                ((BambooGalleryActivity) context).showEntriesByCategory(category.children, true);
            } else {
                // A registered click listener replaces all built-in navigation below.
                if (itemClickedListener == null) {
                    PvpCategory pvpCategory;
                    // Entries record the navigation history (tree level, row, id, position) before
                    // playing, so focus can be restored on return; status 7 entries carrying an
                    // articleLink property open a web view instead of the player.
                    if (items.get(currentItemPosition).getClass() != PvpCategory.class) {
                        if (items.get(currentItemPosition).getClass() == PvpEntry.class) {
                           PvpEntry entry = (PvpEntry)items.get(currentItemPosition);

                            uiUtils.invalidateNavigationHistory(activity.categoryTreeViewLevel,categoryIndex,String.valueOf(entry.id),currentItemPosition );
                            if(entry.status==7){
                                if(entry.info != null && entry.info.getUnknownProperties().containsKey("articleLink")){
                                    activity.showWebview(((String) entry.info.getUnknownProperties().get("articleLink")).toString(),true);
                                }else {
                                    startPlayerMode(currentItemPosition, holder);
                                }

                            }else{
                                startPlayerMode(currentItemPosition, holder);
                            }


                        } else {
                            startPlayerMode(currentItemPosition, holder);
                        }
                    } else {
                        // A paid category the user cannot play stores its packages, asks the VOD
                        // screen to refresh and opens the subscription screen, leaving the tree
                        // level unchanged.
                        pvpCategory = (PvpCategory) items.get(currentItemPosition);
                        if(paidCategory && !userCanPlayCategory ){
                            uiUtils.setCurrentCategoryPackages(categoryPackages);
                            activity.setRequestVodRefresh(true);
                            activity.loadPaidSubscriptionActivity();
                            return;

                        }
                        // History is saved at the current level before the level is incremented,
                        // so returning can find the focused child.
                        uiUtils.invalidateNavigationHistory(activity.categoryTreeViewLevel,categoryIndex,String.valueOf(pvpCategory.id),currentItemPosition);

                            activity.categoryTreeViewLevel++;
                        if(paidCategory && !userCanPlayCategory ){
                            uiUtils.setCurrentCategoryPackages(categoryPackages);


                        }
                            // A mobileViewType of two_columns wins; otherwise categories with
                            // children show those children and leaf categories open a gallery.
                            String categoryViewType = "";
                        if(pvpCategory.info!=null && pvpCategory.info.containsKey("mobileViewType") && pvpCategory.info.get("mobileViewType")!=null) {
                            categoryViewType= (String) pvpCategory.info.get("mobileViewType");
                        }

                            if (categoryViewType.equals("two_columns")) {
                                activity.showTwoColumn(pvpCategory, new ArrayList<>(), true);
                            } else if(pvpCategory.children!=null &&!pvpCategory.children.isEmpty()){
                                activity.showEntriesByCategory(pvpCategory.children, true);
                            }else{
                                activity.showGallery(pvpCategory, new ArrayList(), true);
                            }
                        if (pvpCategory != null && pvpCategory.name != null)
                            setActionbarTitle(pvpCategory.name);

                        // Only categories whose lowercased full name contains the home path update
                        // the navigation slugs and the side menu selection.
                        if (pvpCategory != null && pvpCategory.fullName != null) {
                            if (pvpCategory.fullName.toLowerCase().contains("bamboo>home>")) {
                                uiUtils.setCurrentNavigationSlugs(pvpCategory.fullName);

                                activity.notifySideMenuSelection();
                            }
                        }
                    }
                }
                else {
                    itemClickedListener.itemClicked(currentItemPosition, view);
                }
            }
        });
        // Phone-only sizing, skipped for channel lists; widths are fractions of the full screen
        // width.
        int width = dm.widthPixels;
        if (!helper.isTvScreen() && type!=BambooVodFragment.ViewType.CHANNEL) {

            // Forcing layout params
            ViewGroup.LayoutParams descLayoutParams = holder.entryName.getLayoutParams();
            ViewGroup.LayoutParams cvLayoutParams = holder.cv.getLayoutParams();

            // A 1080px-wide screen gives a 1080 x 648 card (1080 * 9 / 15) and a 1026px title.
            if (scrollDirection == 1) { // vertical

                cvLayoutParams.width = width;
                descLayoutParams.width = (int) (width * 0.95); // title width, 95% of the screen
                cvLayoutParams.height = (width * 9 / 15);

            } else if(category != null && category.isHorizontalCards() && !helper.isTvScreen()){

                GradientDrawable gradientDrawable = uiHelper.getBorderDrawable("#30FFFFFF");
                gradientDrawable.setCornerRadius(30);
                holder.cv.setBackground(gradientDrawable);
                holder.cv.setRadius(30);
                cvLayoutParams.width = (int) (width * 0.85); // this is for horizonral cards
                cvLayoutParams.height = (cvLayoutParams.width * 12 / 16);
                descLayoutParams.width = cvLayoutParams.width;

            } else if (category != null && category.isVerticalCards()) {
                holder.entryNameContainer.setBackgroundColor(pvpColors.getParsingColorFromConfig("primaryColor"));
                GradientDrawable gradientDrawable = uiHelper.getBorderDrawable("#30FFFFFF");
                gradientDrawable.setCornerRadius(30);
                holder.cv.setBackground(gradientDrawable);
                holder.cv.setRadius(30);

                cvLayoutParams.width = (int) (width * 0.80); // this is for vertical cards
                cvLayoutParams.height = (int) (cvLayoutParams.width * 1.6);
            }

            // Layout params are reassigned so the modified sizes take effect.
            holder.entryName.setLayoutParams(descLayoutParams);
            holder.cv.setLayoutParams(cvLayoutParams);

            // Forcing layout  spaces
            RecyclerView.LayoutParams vParams = (RecyclerView.LayoutParams) holder.wrapper.getLayoutParams();
            // Card spacing is reset on every bind; horizontal rows also receive an end margin
            // before the margins are zeroed.
            holder.wrapper.setPaddingRelative(0, 0, 0, 0);
            vParams.setMarginStart(0);

            if (scrollDirection == 0) {
                vParams.setMarginEnd(10);

            }
            vParams.setMargins(0, 0, 0, 0);

            // Cards in vertical lists stretch to the list width.
            if (scrollDirection != 0) {
                vParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            holder.wrapper.setLayoutParams(vParams);

            FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) holder.mainContainer.getLayoutParams();
            fParams.setMargins(0, 0, 0, 0);
            fParams.setMarginStart(0);
            fParams.setMarginEnd(0);
            holder.mainContainer.setLayoutParams(fParams);

            // Restores the title that the more-card branches may have hidden, unless this card
            // shows the more button.
            if (holder.moreButton.getVisibility() != View.VISIBLE) {
                holder.entryName.setVisibility(View.VISIBLE);
            }
        }

        //Forcing image size for android stick to ensure image is not small in any case
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        // Fills the card in both directions; the theme branch below can override these sizes.
        rParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;



        // Vertical lists and rows without a category name get a 2px top margin on the thumbnail.
        if (scrollDirection == 1 || categoryName.length() == 0) {
            rParams.topMargin = 2;
        }

        if (!helper.isTvScreen() && scrollDirection == 1) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.cv.getLayoutParams();
            ViewGroup.LayoutParams descLayoutParams = holder.entryName.getLayoutParams();

            // Theme type 2 on phone vertical lists: card width is the screen width minus 2dp,
            // height is width / 16 * 9 with integer division first, so 1076 gives 67 * 9 = 603.
            // The thumbnail is 10px narrower than the card.
            if(helper.getThemeType() == 2){
                marginParams.setMargins(helper.convertDpToPixel(2), helper.convertDpToPixel(10), helper.convertDpToPixel(2), 0);
                int calCulatedCVWidth = helper.getScreenDimensions("width") - helper.convertDpToPixel(2);
                int calculatedCVHeight = calCulatedCVWidth / 16 * 9;
                holder.cv.setRadius(80);
                marginParams.height = calculatedCVHeight;
                holder.cv.setLayoutParams(marginParams);
                rParams.width = calCulatedCVWidth - 10;
                rParams.height = calculatedCVHeight;
                descLayoutParams.width = calCulatedCVWidth;
            }

        } else if (!helper.isTvScreen() && scrollDirection == 0) {
            // Horizontal rows use a corner radius of 18 for theme type 2 and square corners
            // otherwise.
            if(helper.getThemeType()==2){
                holder.cv.setRadius(18);
            }else {
                holder.cv.setRadius(0);
            }
        }

        holder.thumbnail.setLayoutParams(rParams);

        //Show Title on Cardview Background
        try{
        // Card layouts on phones draw the title on a transparent background (vertical cards also
        // tint its container); other layouts use black at alpha 5 of 255.
        if(category != null && (category.isVerticalCards() || category.isHorizontalCards())&& !helper.isTvScreen()){
            if(category.isVerticalCards()){
                holder.entryNameContainer.setBackgroundColor(pvpColors.getParsingColorFromConfig("primaryColor"));
            }
            holder.entryName.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
        }else{
            holder.entryName.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 5));

        }}catch (Exception ignore){

        }

        // Netflix-style poster categories show no title.
        if(category!=null && category.isPosterNetflix()){
            holder.entryName.setVisibility(View.GONE);
        }
        holder.entryName.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        // Dark backgrounds get a text shadow of radius 2; radius 0 disables it.
        int shadow = 0;
        if (pvpColors.isBackgroundDark()) {
            shadow = 2;
        }
        holder.entryName.setShadowLayer(shadow, 1, 2, Color.BLACK);
        // Themed on every bind, since focus changes alter the more button background.
        holder.moreButton.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 50));
        holder.moreButton.setTextColor(pvpColors.getParsingColorFromConfig("secondaryHighlightColor"));
        holder.entryTypeIcon.setColorFilter(pvpColors.getParsingColorFromConfig("listItemTextColor"));
        holder.entryTypeText.setTextColor(pvpColors.getParsingColorFromConfig("listItemTextColor"));
        holder.entryTimeText.setTextColor(pvpColors.getParsingColorFromConfig("listItemTextColor"));


        //Theming history progress bar
        if(holder.pbHistoryPosition!=null) {
            // The history bar is tinted with the primary colour whenever the layout provides it.
            holder.pbHistoryPosition.getProgressDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"), PorterDuff.Mode.SRC_IN);
        }

        //If showMediaType is true it will show the entry type icon and description
        if (showMediaType) {
            //Gradient for the entry type container background (not applied)
            GradientDrawable.Orientation bgGradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
            int[] bgGradientColors = new int[]{Color.BLACK, ContextCompat.getColor(context, R.color.transparent)};
            GradientDrawable bgGradientDrawable = new GradientDrawable(bgGradientOrientation, bgGradientColors);
            // With showMediaType set, each card shows a type label and icon: the VOD title from
            // navItem's mediaTypeTitles.entry key path, defaulting to "VOD", replaced by the live
            // title for channels, live entries and live-stream entries.
            holder.entryTypeContainer.setVisibility(View.VISIBLE);

            //Defaults, entry type title and entry type icon
            String entryType = "VOD";
            entryType=localizationHelper.localizedString((String) PvpMapHelper.getValueForKeyPath(navItem, "mediaTypeTitles.entry", "VOD"));
            holder.entryTypeIcon.setImageResource(R.drawable.vod_menu_icon);

            // if data is channel or entry and mediaType is live or entry is live entry
            // change the type text and icon
            if(index >= 0 && (items.get(index).getClass() == PvpChannel.class ||
                    items.get(index).getClass() == PvpLiveEntry.class ||
                    items.get(index).getClass() == PvpEntry.class && ((PvpEntry) items.get(index)).mediaType == KalturaMediaType.LIVE_STREAM_FLASH)){
                entryType=localizationHelper.localizedString((String) PvpMapHelper.getValueForKeyPath(navItem, "mediaTypeTitles.live", "Live"));
                holder.entryTypeIcon.setImageResource(R.drawable.live_entry_menu_icon);
            }
            // Only live and VOD entries carry a start date; categories, channels and the inline
            // more card keep 0 and hide the time text.
            int startDate = 0;
            if(index >= 0 && items.get(index).getClass() == PvpLiveEntry.class) {
                startDate =((PvpLiveEntry) items.get(index)).startDate;
            }
            else if (index >= 0 && items.get(index).getClass() == PvpEntry.class)
            {
                startDate =((PvpEntry) items.get(index)).startDate;
            }

            if(startDate > 0) {
                holder.entryTimeText.setVisibility(View.VISIBLE);
                String myFormat = "EEEE, dd MMMM yyyy, HH:mm";
                Locale loc = localizationHelper.getLocale();
                SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, loc);

                // The seconds value is multiplied by 1000L so the millisecond product is computed
                // as a long and cannot overflow an int.
                Date d = new Date(startDate * 1000L);
                String date = dateFormat.format(d);

                holder.entryTimeText.setText(date);
            }
            else {
                holder.entryTimeText.setVisibility(View.GONE);
            }
            // Type icon and label sit on the background colour at 40 transparency.
            holder.entryTypeIcon.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 40));
            holder.entryTypeIcon.setVisibility(View.VISIBLE);
            holder.entryTypeText.setVisibility(View.VISIBLE);
            holder.entryTypeText.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 40));
            holder.entryTypeText.setText(entryType);
        } else {
            //else Hide the entry type container.
            holder.entryTypeIcon.setVisibility(View.GONE);
            // Without media types the container stays visible only for live-now items, as set by
            // the type branches above.
            holder.entryTypeText.setVisibility(View.GONE);
            holder.entryTimeText.setVisibility(View.GONE);
            //If data is a live item and having a "Live Now" flag than show the entry type container.
            if(holder.liveNowIndicator.getVisibility() == View.VISIBLE){
                holder.entryTypeContainer.setVisibility(View.VISIBLE);
            }
            else {
                holder.entryTypeContainer.setVisibility(View.GONE);
            }
        }

        //Transparent card background
        holder.cv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

        // On TV, focus is restored from navigation history for the current tree level; catIndex
        // stays -1 when no history exists or reading it fails.
        String focusedItemId = "";
        int catIndex=-1;
        //Restore the focused item from the navigation history
        if (helper.isTvScreen()) {

        BambooGalleryActivity activity = ((BambooGalleryActivity) context);
        BambooFocusHistoryModel historyModel = null;
            try {
                historyModel = uiUtils.getNavigationHistory(activity.categoryTreeViewLevel);
                if (historyModel != null) {
                    catIndex = historyModel.getCategoryIndex();
                    focusedItemId = historyModel.getChildFocusedItemId();
                    int focusedItemPosition = historyModel.getChildFocusedPosition();
                }
            }
            catch (Exception ex){
            }
            // First-time focus goes to position 0 of row 0 when there is no history, no
            // subcategory focus request and the listener reports initial focus not yet taken; the
            // listener is then told so this happens once.
            boolean isInitialFocusChanged = itemFocusListener!=null?itemFocusListener.getInitialFocusState():false;
            if(catIndex==-1 && categoryIndex==0 && position ==0 && !requestSubCategoryFocus && !isInitialFocusChanged){
                LogUtils.logDebug("FOCUSEDID_TESTING-->1","focusid--"+focusedItemId+"--CATEGORYDINDEX-->"+catIndex+"--INITIALFOCUS-->"+isInitialFocusChanged );
                requestItemFocus(holder.wrapper, 100,1);
                if (itemFocusListener != null) itemFocusListener.onInitialFocusChanged(true);

            }else if((focusedItemId!=null && !focusedItemId.isEmpty()) || catIndex!=categoryIndex){

                if((catIndex==categoryIndex)&& (entryId!=null && focusedItemId.equalsIgnoreCase(entryId))) {
                    LogUtils.logDebug("FOCUSEDID_TESTING-->3","focusid--"+focusedItemId+"--CATEGORYDINDEX-->"+catIndex+"--INITIALFOCUS-->"+isInitialFocusChanged );

                    requestItemFocus(holder.wrapper, 0,3);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            uiUtils.removeFocusHistory(activity.categoryTreeViewLevel);

                        }
                    }, 500);
                }


            }else {
                // Reached only when no id is saved and the row matches; every such bind calls
                // this, but requestItemFocus ignores repeats of condition 2.
                LogUtils.logDebug("FOCUSEDID_TESTING-->2","focusid--"+focusedItemId+"--CATEGORYDINDEX-->"+catIndex+"--INITIALFOCUS-->"+isInitialFocusChanged );

                requestItemFocus(holder.wrapper, 0,2);
            }

        }

        // Custom fonts use weight 400 for labels and 700 for titles.
        if(helper.isCustomFontsEnabled()) {
            holder.liveNowIndicator.setTypeface(helper.getCustomFont("400"));
            holder.entryTypeText.setTypeface(helper.getCustomFont("400"));
            holder.entryTimeText.setTypeface(helper.getCustomFont("400"));
            holder.entryName.setTypeface(helper.getCustomFont("700"));
            holder.moreButton.setTypeface(helper.getCustomFont("400"));
            if (category != null && (category.isHorizontalCards() || category.isVerticalCards()) && !helper.isTvScreen()) {
                holder.entryName.setTypeface(helper.getCustomFont("700"));
            }
        }

        // The wrapper is made visible at the end of each bind.
        holder.wrapper.setVisibility(View.VISIBLE);
        LogUtils.logDebug("ENTRYLISTBIND", position + "==== category index==" +  catIndex);

    }



    /**
     * On TV with a view-more card, paging is left to the two-column page, so nothing is fetched
     * here.
     */
    private void fetchNextPageEntries() {
        if (viewMoreButton && helper.isTvScreen()) {
            return;
        }
        // Sort order comes from the category's sortBy, falling back to the parent category's; the
        // entry filter is merged on top.
        HashMap<String, Object> additionalData = null;
        if (category.info != null && category.info.containsKey("sortBy")) {
            additionalData = new HashMap();
            additionalData.put("orderBy", category.info.get("sortBy"));
        }

        if (additionalData == null && parentCategory != null && parentCategory.info != null && parentCategory.info.containsKey("sortBy")) {
            if (additionalData == null) {
                additionalData = new HashMap();
            }
            additionalData.put("orderBy", parentCategory.info.get("sortBy"));
        }
        int currentPage = category.entryCurrentPage;
        // The loading flag is raised before the request so later binds and focus changes do not
        // start duplicate fetches.
        category.entryLoading = true;
        // Reads the shared uiUtils.currentNavItem, not this adapter's navItem field.
        Map<String, Object> navItem = uiUtils.currentNavItem;
        if(navItem.containsKey("entryFilter") && navItem.get("entryFilter")!=null){
            if (additionalData == null) {
                additionalData = new HashMap();
            }
            additionalData.putAll((HashMap<String,Object>)navItem.get("entryFilter"));
        }
        // Requests page currentPage + 1; with entryCurrentPage at 2, page 3 is fetched.
        pvpEntryModel.getEntriesByCategory(String.valueOf(category.id), currentPage + 1, (HashMap) additionalData, new PvpEntryModelCallback() {
            @Override
            public void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta meta) {

            }

            @Override
            public void entryRequestFail() {
                // Only the loading flag is cleared, so a later bind or focus change can retry the
                // same page.
                category.entryLoading = false;
            }

            @Override
            public void entryRequestSuccess(PvpEntry entry) {

            }

            @Override
            public void entryRequestSuccess(List<PvpEntry> entries) {
                // Private entries are dropped before counting, so a page made only of private
                // entries also ends the list.
                List<PvpEntry> filtreredList = new ArrayList<>();
                filtreredList = filterEntries(entries);
                try {

                    category.entryLoading = false;
                    // An empty page marks the end of the list; entriesCount then becomes the
                    // number actually loaded, which stops the count-based prefetch checks.
                    category.entryCurrentPage = currentPage + 1;
                    if (filtreredList.size() == 0) {
                        category.endOfList = true;
                    }
                    if (category.entries != null) {
                        category.entries.addAll(filtreredList);
                    }
                    if (category.endOfList) {
                        category.entriesCount = category.entries.size();
                    }
                }catch (Exception ex){

                }
                // The callback may arrive off the UI thread, so the items update and the
                // notification are posted to the activity's UI thread.
                final List<PvpEntry> newEntries = filtreredList;
                ((BambooGalleryActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Items grow by the same filtered page on the UI thread, followed by a
                        // full refresh.
                        items.addAll(newEntries);
                        BambooEntryListRecyclerViewAdapter.this.notifyDataSetChanged();
                    }
                });

            }
        });
    }
    /**
     * Condition code of the last focus request, used to drop repeated requests.
     */
    int lastRequestFocusCondition=0;
    /**
     * When no isCategoryFocused value is passed, a request with the same condition code as the
     * previous one is ignored; passing any value bypasses that check. Two calls with condition 2
     * in a row run once, while 3 then 2 run both. Focus is requested in a posted Handler message.
     */
    public void requestItemFocus(LinearLayout view, int wait, int from_condition, boolean... isCategoryFocused) {
        LogUtils.logDebug("REQUESTFOCUS","CONDITION "+from_condition);

        if (isCategoryFocused != null && isCategoryFocused.length == 0 && lastRequestFocusCondition == from_condition) {
            return;
        }
        lastRequestFocusCondition = from_condition;

            new Handler().post(() -> {
                view.requestFocus();
            });

    }

    /**
     * Selection of the TextView, which drives marquee scrolling, is applied after one second only
     * if this card is still the focused position; losing focus deselects at once.
     */
    private void updateMarquee(TextView view, boolean focused, int pos) {
        if (focused) {
            new Handler().postDelayed(() -> {
                view.setSelected(currentlyInFocus == pos);
            }, 1000);
        } else {
            view.setSelected(false);
        }
    }

    /**
     * Any failure, such as a context of another type, is swallowed.
     */
    private void setActionbarTitle(String s) {
        try {
            BambooGalleryActivity activity = ((BambooGalleryActivity) context);
            activity.setActionbarTitle(s);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the RecyclerView for scrolling in onEntryFocusChanged and turns off change animations
     * so refreshes redraw cards in place.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

    }

    /**
     * Shifts ids by one whenever either more button is enabled, so position 0 gets id -1.
     */
    @Override
    public long getItemId(int position) {
        return  position - (inlineMoreButton || viewMoreButton ? 1 : 0);
    }

    /**
     * Implemented by the outer list to coordinate focus across rows.
     */
    public interface BambooListItemFocusListener {
        void itemfocusChanged(boolean hasFocus);
        void onInitialFocusChanged(boolean hasFocus);
        boolean getInitialFocusState();
         void invalidateRowFocusChange(int categoryIndex,int keyCode);

    }

    public interface OnItemClickedListener {
        void itemClicked(int position, View view);
    }

    /**
     * Counts real items only, without the synthetic more or load-more cards.
     */
    public int getActualItemsCount() {
        if (items == null)
            return 0;

        return items.size();
    }

    /**
     * With view more enabled and a page size of 20: 12 items in a 12-entry category give 13; a
     * 3-entry category clears viewMoreButton and gives its 3 items; 25 items are capped at 21. The
     * inline more button adds one card.
     */
    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        if (viewMoreButton) {
            if (items.size() < helper.getGalleryPageSize()) {
                if (category.entriesCount < 4) { // fewer than 4 entries: no view more button
                    viewMoreButton = false;
                    return items.size();
                }else{
                    return items.size() + 1; // +1 is for loading more card so increasing count +1

                }
            } else {
                return helper.getGalleryPageSize() + 1; // +1 is for loading more card so increasing count +1
            }
        } else if (inlineMoreButton) {
            return items.size() + 1;
        }
        return items.size();
    }

    /**
     * The slide direction follows RTL only when the language is RTL and RTL is enabled; the
     * transition is set before the play page is opened.
     */
    public void startPlayerMode(final int position, final ViewHolder holder) {
        BambooGalleryActivity activity = ((BambooGalleryActivity) context);
            if (localizationHelper.isRtl() && localizationHelper.isRtlEnabled()) {
                activity.overridePendingTransition(R.anim.trans_slide_in_right, R.anim.trans_slide_out_right);
            } else {
                activity.overridePendingTransition(R.anim.trans_slide_in_left, R.anim.trans_slide_out_left);
            }
            openPlayActivity(position);
    }

    /**
     * The adapter's navItem becomes the shared current nav item, then the entry, the full item
     * list, category and packages are handed to uiUtils before the play page is shown.
     */
    private void openPlayActivity(final int position) {
        uiUtils.currentNavItem=navItem;
        boolean enableHistory =false;
        if(uiUtils.currentNavItem.containsKey("enableHomepageHistory")){
            enableHistory=(boolean) uiUtils.currentNavItem.get("enableHomepageHistory");
        }
        // Live lists hand over a PvpLiveEntry; other lists hand over a PvpEntry with its category
        // and localized category name.
        if (type == BambooVodFragment.ViewType.LIVE) {
            PvpLiveEntry entry = (PvpLiveEntry)items.get(position);
            String name = "";
            if (entry.name != null) {
                name = entry.getName(context);
            }
            uiUtils.setCurrentlyPlayingLiveEntry(entry);
            uiUtils.currentCategoryItems=items;
        } else {
            // Any exception in this block is swallowed, and the play page is still shown
            // afterwards.
            try{
                PvpEntry entry =(PvpEntry) items.get(position) ;
                String name = "";
                if (entry.name != null) {
                    name = entry.getName(context);
                }
                uiUtils.setCurrentlyPlayingEntry(entry);
                uiUtils.currentCategoryItems=items;
                uiUtils.setCurrentCategory(category);

                if (category != null) {
                    uiUtils.currentCategoryName = category.getCategoryName(localizationHelper.getLanguage());
                } else {
                    uiUtils.currentCategoryName = "";
                }
                long startFrom = entry.info.watchTime;
                if (entry.info != null) {
                  int  watchState = entry.info.watchState;
                }

            }
            catch (Exception ex){

            }


        }

        // Packages are stored for every list type before the play page opens.
        uiUtils.setCurrentCategoryPackages(categoryPackages);

        ((BambooGalleryActivity) context).showPlayPageFragment(true);

    }


    /**
     * Looks up each card's views once when the holder is created; a layout without one of these
     * ids leaves that field null, which the code only tolerates for borderView and the history
     * bar.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ImageView thumbnail;
        TextView entryName;
        LinearLayout wrapper;
        LinearLayout wrapperInnerContent;
        ProgressBar pbHistoryPosition;
        TextView moreButton;
        RelativeLayout container;
        RelativeLayout mainContainer;
        ImageView entryTypeIcon;
        TextView entryTypeText;
        TextView entryTimeText;
        RelativeLayout entryTypeContainer;
        TextView liveNowIndicator;
        ImageView ivContentStatus;
        View borderView;
        ProgressBar entryLoader;
        RelativeLayout entryNameContainer;
        public ViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            wrapper = (LinearLayout) itemView.findViewById(R.id.wrapper_layout);
            wrapperInnerContent= (LinearLayout) itemView.findViewById(R.id.wrapper_inner_content);
            pbHistoryPosition= itemView.findViewById(R.id.pb_history_position);
            entryName = (TextView) itemView.findViewById(R.id.entry_name);
            moreButton = itemView.findViewById(R.id.entry_cv_more_btn);
            container = (RelativeLayout) itemView.findViewById(R.id.entry_cv_container);
            mainContainer = (RelativeLayout) itemView.findViewById(R.id.entry_cv_main_container);
            entryTypeIcon = itemView.findViewById(R.id.entry_type_icon);
            entryTypeText = itemView.findViewById(R.id.entry_type_text);
            entryTimeText = itemView.findViewById(R.id.entry_time_text);
            entryTypeContainer = itemView.findViewById(R.id.entry_type_container);
            liveNowIndicator = itemView.findViewById(R.id.entry_type_live_now_indicator);
            ivContentStatus=(ImageView) itemView.findViewById(R.id.entry_card_content_lock);
            borderView = itemView.findViewById(R.id.border_view);
        	entryLoader=itemView.findViewById(R.id.entry_card_progress);
            entryNameContainer=itemView.findViewById(R.id.entry_name_wrapper);
        }
    }

    /**
     * On focus gain it records the position, handles TV prefetching and lock icons, tells the
     * activity which item is selected, scales the card up and notifies the row listener; on loss
     * it scales the card back and resets the border and more button. Both cases scroll the list to
     * the position.
     */
    public void onEntryFocusChanged(int position, ViewHolder holder, PvpEntryInfo entryInfo, String entryId, int index, View v, boolean hasFocus) {
        if (hasFocus) {
            currentlyInFocus = position;
            // TV work is skipped for the load-more card; the prefetch here uses a strict < 8 on
            // the adapter position, unlike the <= 8 index test in phone binding.
            if(helper.isTvScreen() && !isLoadMoreCard(currentlyInFocus)){
                uiUtils.closeKeyboard(context);
                if (index >= 0 && items.get(index).getClass() == PvpEntry.class) {
                    if (category != null && category.entriesCount > getItemCount()) {

                        if (!category.entryLoading && (getItemCount() - position) < 8  && !category.endOfList) {
                            fetchNextPageEntries();
                        }
                    }
                }
                if(paidCategory){
                    holder.ivContentStatus.setVisibility(View.VISIBLE);
                    if(userCanPlayCategory) {
                        holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock_open));
                    }
                    else {
                        holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock));
                    }

                }
                else if(entryInfo !=null){
                    // Only the open state is applied here; a closed icon is left as binding set
                    // it.
                    boolean isPuchased=false;

                    if(helper.isPpvLock(entryInfo)){
                        isPuchased= helper.verifyUserPurchaseitem(entryInfo,entryId);

                    }
                    if(helper.isPackageLock(entryInfo)&& !isPuchased) {
                        ArrayList<String>list=new ArrayList<>();
                        list.add(entryInfo.packageId);

                        boolean isPackageAccessible =helper.verifyUserPurchasePackage(list);

                        isPuchased= isPackageAccessible;
                    }

                    if(isPuchased){
                        holder.ivContentStatus.setVisibility(View.VISIBLE);
                        holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock_open));

                    }
                    if( !helper.isItemPurchaseFetched(entryInfo,entryId)){  // purchase state of this item not fetched yet
                        if( helper.isPpvLock(entryInfo) || helper.isPackageLock(entryInfo)){
                            // The server check waits 700ms and runs only if processViewHolder
                            // still equals this holder; it is cleared before the request so the
                            // same holder is not checked twice in a row.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if(processViewHolder!=null && processViewHolder.equals(holder)) {
                                        try {
                                            processViewHolder = null;

                                            // The request body maps "item" to a single-entry list
                                            // holding this entry id.
                                            HashMap<String, ArrayList<String>> items = new HashMap<>();
                                            ArrayList<String> inputList = new ArrayList<>();
                                            inputList.add(entryId);
                                            items.put("item", inputList);
                                            pvpUserPurchaseModel.verifyUserPurchasedItemsRequestwithResponse(items, entryId, new PvpUserPurchaseModel.PvpUserPurchaseModelCallback() {

                                                @Override
                                                public void onError(String requestType) {


                                                }

                                                @Override
                                                public void onSuccess(Boolean value, String requestType) {
                                                    ((BambooGalleryActivity)context).runOnUiThread(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The reply changes the icon only when sign-in is
                                                                    // required and the user is logged in, and that
                                                                    // holder becomes processViewHolder again.
                                                                    if (helper.isSignInRequired() && helper.isUserLoggedIn()) {

                                                                        processViewHolder = holder;
                                                                        if (!value) {
                                                                            holder.ivContentStatus.setVisibility(View.VISIBLE);

                                                                            holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock));
                                                                        } else {
                                                                            holder.ivContentStatus.setVisibility(View.VISIBLE);
                                                                            holder.ivContentStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_lock_open));
                                                                        }
                                                                    }

                                                                }
                                                            }
                                                    );


                                                }
                                            });
                                        } catch (Exception e) {
                                            // Failures while building or sending the request are
                                            // only logged.
                                            LogUtils.logDebug("errorgettingitempurchase-->", String.valueOf(e.getStackTrace()));
                                        }
                                    }
                                }},700);
                        }
                    }

                }
                else{
                    holder.ivContentStatus.setVisibility(View.GONE);

                }

            }

            // The selected item is passed to the activity by type; in LIVE lists it is cast to
            // PvpLiveEntry.
            if (index >= 0 && !isLoadMoreCard(index)) {

                if (items.get(index).getClass() == PvpCategory.class) {
                    ((BambooGalleryActivity)context).updateSelectedPvpCategory( ((PvpCategory)items.get(index)));
                } else if(type == BambooVodFragment.ViewType.LIVE) {
                    ((BambooGalleryActivity)context).updateSelectedLiveEntry(((PvpLiveEntry)items.get(index)));
                }else {
                    ((BambooGalleryActivity)context).updateSelectedEntry((PvpEntry) items.get(index));
                }

                updateMarquee(holder.entryName, hasFocus && helper.isTvScreen(), position);
            }
            // The card's loader is hidden when it gains focus.
            holder.entryLoader.setVisibility(View.GONE);

            if (holder.borderView != null) {
                holder.borderView.setBackground(uiHelper.getBorderDrawable());
            }


            // Focused cards grow by 3% over 150ms.
            holder.itemView.animate().scaleX(1.03f).scaleY(1.03f).setDuration(150);
            // A focused load-more card gets the primary colour at 50 transparency, and on TV the
            // preview is hidden.
            if(isLoadMoreCard(currentlyInFocus)) {
                holder.moreButton.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 50));
                if(helper.isTvScreen()){
                    ((BambooGalleryActivity)context).hidePreview();
                }

            }
            // The row listener hears about the focus change 100ms later.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (itemFocusListener != null) {
                    itemFocusListener.itemfocusChanged(hasFocus);
                }
            }, 100);

        }else {
            // Losing focus stops any pending purchase check for this holder from running.
            processViewHolder=null;
            if (holder.borderView != null) {
                holder.borderView.setBackground(uiHelper.getBorderDrawable("#00FFFFFF"));
            }
            holder.itemView.animate().scaleX(1).scaleY(1).setDuration(150);
            holder.moreButton.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor",50));
        }
        // Scrolls to the card's adapter position on both focus gain and loss.
        recyclerView.smoothScrollToPosition(position);
        if(position==0){
            if(recyclerView!=null){
                recyclerView.smoothScrollToPosition(position);
            }
        }

    }

}
