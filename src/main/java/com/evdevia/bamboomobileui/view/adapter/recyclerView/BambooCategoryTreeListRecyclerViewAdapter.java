/*
 * Drives the outer vertical list of a browse screen, turning one mixed content list into rows
 * whose shape depends on the view type: per-category horizontal carousels, an image slider, one
 * card per category, or a single row that hosts a channel, live, gallery, list or grid adapter.
 * onBindViewHolder picks a bind method from the type and the item class. Carousel and slider rows
 * fetch missing entries through the entry model and update the holder from the callback on the UI
 * thread, while watch-history rows are spliced into the list after a separate history fetch. On TV
 * screens it also moves D-pad focus between rows, using the root RecyclerView captured on attach
 * and the per-level focus history kept by the UI utilities. Navigation actions cast the context to
 * BambooGalleryActivity.
 */
package com.evdevia.bamboomobileui.view.adapter.recyclerView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.Transformers.DefaultTransformer;
import com.faltenreich.skeletonlayout.Skeleton;
import com.faltenreich.skeletonlayout.SkeletonLayoutUtils;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.models.BambooFocusHistoryModel;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bamboomobileui.view.item.BambooCustomPlaceHolder;
import com.evdevia.bamboomobileui.view.item.BambooCustomSliderLayout;
import com.evdevia.bamboomobileui.view.item.BambooDescriptionAnimation;
import com.evdevia.bamboomobileui.view.item.BambooSliderLayout;
import com.evdevia.bamboomobileui.view.item.CustomTextSliderView;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpEventModel;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserHistoryModel;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Uses one ViewHolder class for every row. setInflatedLayout must be called before the
 * RecyclerView creates its first holder, because onCreateViewHolder inflates that layout id for
 * every view type.
 */
public class BambooCategoryTreeListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final String TAG = "CATEGORYTREELISTRVADAPTER";

    /**
     * getItemViewType returns these, but onCreateViewHolder does not read the value, so header and
     * item rows share one layout and one holder class.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    Context context;
    private BambooVodFragment.ViewType type;

    /**
     * Configuration map of the navigation item. setNavItem reads the title styling options from
     * it, getItemViewType checks its "header" key, and it is handed to every child adapter and to
     * the UI utilities when playback starts.
     */
    private HashMap<String, Object> navItem = new HashMap<>();
    private boolean centerSectionTitles = false;
    private boolean capitalizeSectionTitles = false;
    private boolean hasHeader = false;
    private PvpLocalizationHelper localizationHelper;

    /**
     * Hex color strings from the nav item. Null means the configured primaryTextColor for the
     * title text and a transparent title background.
     */
    private String sectionTitleColor = null;
    private String sectionTitleBgColor = null;
    /**
     * Replaced by the category list that the history fetch returns in loadUserHistory.
     */
    private ArrayList<PvpCategory> historyData = new ArrayList<>();
    /**
     * Copied into each child adapter built during binding, so item clicks in any nested list reach
     * this one listener.
     */
    public BambooEntryListRecyclerViewAdapter.OnItemClickedListener itemClickedListener;

    /**
     * Told when a row title or one of its cards gains focus on TV. bindTwoColViewHolder also uses
     * its presence as the gate for scrolling the grid.
     */
    private OnCategoryFocuslistener categoryItemFocusListener;

    /**
     * When true, checkUserHistory adds no history rows and filled category rows hide their title
     * wrapper.
     */
    private boolean playPage = false;
    /**
     * Bottom padding in pixels for vertical lists, applied with clipToPadding off so the last
     * items can scroll past the inset.
     */
    private int bottomInsetPadding = 0;
    /**
     * One flag shared by the focus listeners of every child adapter, so an initial-focus state set
     * through one row is read back by all other rows.
     */
    private boolean initialFocus = false;

    public void setPlayPage(boolean playPage) {
        this.playPage = playPage;
    }

    /**
     * Implemented by the host and also reused as the two-column adapter's item focus callback,
     * where position is a grid item index instead of a row index.
     */
    public interface OnCategoryFocuslistener{
        void onCategoryItemFocused(int position, boolean hasFocus);
    }

    /**
     * Reflects the enableHomepageHistory flag read in checkUserHistory. It is set back to false
     * when the history fetch fails.
     */
    public boolean getUserHistoryAvailable()
    {
        return this.userHistoryAvailable;
    }

    public void setCategoryItemFocusListener(OnCategoryFocuslistener categoryItemFocusListener) {
        this.categoryItemFocusListener = categoryItemFocusListener;
    }

    /**
     * Category whose children this adapter shows. It is copied into child adapters and serves as a
     * fallback sort source and as placeholder text.
     */
    private PvpCategory parentCategory;

    /**
     * Mixed list of PvpCategory, PvpEntry, PvpChannel or live items, depending on type. Several
     * bind methods replace this reference with a fresh copy, and history loading inserts items
     * into it or swaps items in it.
     */
    private ArrayList<?> contents;
    /**
     * Captured in onAttachedToRecyclerView. The D-pad handlers look up sibling rows through it by
     * adapter position.
     */
    private RecyclerView rootRecyclerView;
    private BambooUiHelper uiHelper;
    private BambooUiUtils uiUtils;
    private PvpEntryModel pvpEntryModel;
    private PvpColors_ pvpColors;

    /**
     * Latest history categories chosen by loadUserHistory. Each stays null until a history fetch
     * returns a category of that kind.
     */
    private Object historyContinueWatching;
    private Object historyWatchAgain;

    private PvpTokenModel_ pvpTokenModel;

    /**
     * Layout resource for every row, set through setInflatedLayout. It is zero until then.
     */
    private int inflatedLayout;

    /**
     * Only the first value of the optional trailing playPage flag is used. The singletons are
     * resolved before checkUserHistory runs, because that call needs the UI utilities and the
     * token model.
     */
    public BambooCategoryTreeListRecyclerViewAdapter(Context context, ArrayList<?> contents, BambooVodFragment.ViewType type, boolean... playPage)
    {
        super();
        this.context = context;
        this.type = type;
        this.contents = contents;
        this.uiUtils = BambooUiUtils_.getInstance_(this.context);
        this.pvpEntryModel = PvpEntryModel_.getInstance_(this.context);
        this.pvpTokenModel = PvpTokenModel_.getInstance_(this.context);
        this.pvpColors = PvpColors_.getInstance_(this.context);
        this.uiHelper = new BambooUiHelper(this.context);

        if(playPage.length > 0)
        {
            this.playPage = playPage[0];
        }
        // May insert history placeholder rows at index 1 and at the end of contents when the
        // conditions in checkUserHistory hold.
        checkUserHistory();
    }

    /**
     * Maps category ids to adapter objects of any type.
     */
    private HashMap<Integer, Object> adapterMap = new HashMap<>();

    /**
     * Returns null both for an id that is absent and for an id mapped to null.
     */
    Object getAdapter(Integer categoryID)
    {
        return adapterMap.containsKey(categoryID) ? adapterMap.get(categoryID) : null;
    }

    /**
     * Drops any existing mapping first and then stores the new object, so each id keeps at most
     * one entry.
     */
    private void addAdapter(Integer categoryID, Object adapterObj)
    {
        if(getAdapter(categoryID) != null)
        {
            adapterMap.remove(categoryID);
        }

        adapterMap.put(categoryID, adapterObj);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates inflatedLayout without attaching it to the parent. The holder then
        // looks up every optional sub-view, whether or not this layout contains it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(this.inflatedLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            ViewHolder viewHolder = (ViewHolder)holder;
            // The title color comes from sectionTitleColor and falls back to the configured
            // primaryTextColor. Category rows that show a title later overwrite it with
            // primaryColor.
            viewHolder.categoryName.setTextColor(Color.parseColor(this.sectionTitleColor == null ? PvpColors_.getInstance_(this.context).getColorHexStringFromConfig("primaryTextColor") : this.sectionTitleColor));
            viewHolder.categoryName.setTextAlignment(this.centerSectionTitles ? View.TEXT_ALIGNMENT_CENTER : View.TEXT_ALIGNMENT_TEXT_START);
            // Converts the configured integer size from sp to pixels with the display metrics and
            // passes that float to setTextSize.
            viewHolder.categoryName.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger(R.integer.categoryname_title_size), this.context.getResources().getDisplayMetrics()));
            viewHolder.categoryNameWrapper.setBackgroundColor(this.sectionTitleBgColor == null ? Color.TRANSPARENT : Color.parseColor(this.sectionTitleBgColor));

            viewHolder.moreButton.setTextColor(PvpColors_.getInstance_(this.context).getParsingColorFromConfig("primaryTextColor"));
            // The more button and the pager indicator start hidden on every bind. The slider path
            // shows the indicator again when it builds slides.
            viewHolder.moreButton.setVisibility(View.GONE);
            viewHolder.customPagerIndicator.setVisibility(View.GONE);
            viewHolder.moreButton.setBackground(this.uiHelper.getSelectableItemDrawable());


            // The first row gets 10 dp of vertical padding around its title. On TV the branch
            // below replaces it with 20 dp top and 10 dp bottom for every row.
            if(position == 0)
            {
                int padding = PvpHelper_.getInstance_(this.context).convertDpToPixel(10);
                viewHolder.categoryNameWrapper.setPadding(0, padding, 0, padding);
            }


            LogUtils.logDebug("BAMBOOCATEGORYTREELISTRECYCLERVIEWADAPTER", String.valueOf(position) + "Type-->"+this.type);

            if(!this.getPvpHelper().isTvScreen())
            {
                // Off TV, the nested list is stretched to the full screen width, read through the
                // helper in pixels.
                ViewGroup.LayoutParams entryListLayoutParams = viewHolder.entryList.getLayoutParams();
                entryListLayoutParams.width = this.getPvpHelper().getScreenDimensions("width");
                viewHolder.entryList.setLayoutParams(entryListLayoutParams);

                ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams)viewHolder.entryList.getLayoutParams());

                boolean addedMargin = this.contents.get(position).getClass() == PvpCategory.class && (((PvpCategory)this.contents.get(position)).isVerticalCards() || ((PvpCategory)this.contents.get(position)).isHorizontalCards()) && !this.getPvpHelper().isTvScreen();

                marginLayoutParams.setMargins(0, 0, 0, addedMargin ? 10 : 10);
                viewHolder.entryList.setLayoutParams((marginLayoutParams));
            }
            else
            {
                // On TV, title padding is 20 dp above and 10 dp below.
                int padding = PvpHelper_.getInstance_(this.context).convertDpToPixel(20);
                int bottomPadding = PvpHelper_.getInstance_(this.context).convertDpToPixel(10);
                viewHolder.categoryNameWrapper.setPadding(0, padding, 0, bottomPadding);
                ViewGroup.LayoutParams entryListLayoutParams = viewHolder.entryList.getLayoutParams();
                entryListLayoutParams.width = this.getPvpHelper().getScreenDimensions("width");
            }


            switch (this.type)
            {
                case CATEGORY:
                    // && binds tighter than ||, so the slider test passes on any non-TV screen, or
                    // on TV only for row 0 with the TV slider enabled. The item must also be a
                    // category whose info maps mobileViewType to "slider". Example: on a phone, a
                    // slider category at row 3 becomes a slider; on TV the same row becomes a
                    // carousel.
                    if((this.getPvpHelper().isTvScreen() && this.getPvpHelper().tvSliderEnabled() && position==0 || !this.getPvpHelper().isTvScreen()) && this.contents.get(position).getClass() != PvpEntry.class && ((PvpCategory)this.contents.get(position)).info != null && ((PvpCategory)this.contents.get(position)).info.containsKey("mobileViewType") && ((PvpCategory)this.contents.get(position)).info.get("mobileViewType") != null &&((PvpCategory)this.contents.get(position)).info.get("mobileViewType").equals("slider"))
                    {
                        bindSliderViewHolder(viewHolder, position);
                    }
                    else if(this.contents.get(0).getClass() != PvpEntry.class)
                    {
                        bindCategoryViewHolder(viewHolder, position);
                    }
                    else
                    {
                        bindGalleryViewHolder(viewHolder, position);
                    }
                    break;
                // CHANNEL, LIVE, LIST, GALLERY, TWO_COLUMNS and SEARCH have a single row (see
                // getItemCount), which holds the whole list in a nested adapter.
                case CHANNEL:
                    bindChannelViewHolder(viewHolder, position);
                    break;
                case LIVE:
                    bindLiveViewHolder(viewHolder, position);
                    break;
                case ONE_COLUMN:
                    bindSingleColumnViewHolder(viewHolder, position);
                    break;
                case TWO_COLUMNS:
                    bindTwoColViewHolder(viewHolder, position);
                    break;
                case LIST:
                    bindListGalleryViewHolder(viewHolder, position);
                    break;
                case GALLERY:
                    bindGalleryViewHolder(viewHolder, position);
                    break;
                // Search results reuse the grid binding.
                case SEARCH:
                    bindTwoColViewHolder(viewHolder, position);
                    break;
            }
        } catch (Exception ex) {

            LogUtils.logError("CATEGORYTREERECYLERADAPTER--Error", ex.getMessage());
        }
    }

    /**
     * Walks up from the row above currentPosition and returns the first row whose item view is
     * untagged or tagged with something other than "empty". Row 0 returns 0. If every scanned row
     * is empty, the result is currentPosition - 1. Example: rows 1 and 2 are tagged empty and
     * current is 3, so i=2 and i=1 are skipped and 0 is returned.
     */
    public int getPrevFocusRowPosition(int currentPosition)
    {
        int nextPosition = currentPosition;

        if(currentPosition == 0)
        {
            return nextPosition;
        }

        nextPosition = currentPosition - 1;

        for(int i= nextPosition; i>=0; i--)
        {
            // Reads the holder currently bound at that position in the root list. A row gets the
            // "empty" tag when a category row collapses because it has no entries.
            ViewHolder parentHolder = (ViewHolder)this.rootRecyclerView.findViewHolderForAdapterPosition(i);

            if(parentHolder.itemView.getTag()== null)
            {
                nextPosition = i;
                break;
            }

            if(!parentHolder.itemView.getTag().equals("empty"))
            {
                nextPosition = i;
                break;
            }
        }
        return nextPosition;

    }

    /**
     * Scans down from the row after currentPosition for the first row that is not tagged "empty".
     * On the last row the scan starts at currentPosition itself. If all following rows are empty,
     * the row right after currentPosition is returned. Example: five rows, current 1, row 2 empty
     * and row 3 untagged gives 3.
     */
    public int getNextFocusPosition(int currentPosition) {

        int nextPosition = currentPosition;

        if(this.contents.size() > currentPosition+1)
        {
            nextPosition = currentPosition+1;
        }

        for(int i=nextPosition; i < this.contents.size(); i++)
        {
            ViewHolder parentHolder = (ViewHolder)this.rootRecyclerView.findViewHolderForAdapterPosition(i);

            if(parentHolder.itemView.getTag()== null)
            {
                nextPosition = i;
                break;
            }

            if(!parentHolder.itemView.getTag().equals("empty"))
            {
                nextPosition = i;
                break;
            }
        }
        return nextPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the header type only for row 0, and only when the nav item has a non-null
        // "header" value.
        return position == 0 && (this.navItem.get("header") != null) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /**
     * Runs the history check again, then 100 ms later rebinds the row recorded for the current
     * tree level, or row 0 when nothing is recorded. Failures are ignored, including a context
     * that is not the gallery activity.
     */
    public void onResume()
    {
        checkUserHistory();

        try
        {
            int treeViewLevel = ((BambooGalleryActivity)this.context).categoryTreeViewLevel;
            BambooFocusHistoryModel focusModel = this.uiUtils.getNavigationHistory(treeViewLevel);

            int currentItem = focusModel != null ?  focusModel.getCategoryIndex() : 0;

            // The Handler posts to the looper of the thread that calls onResume, and the rebind
            // waits a fixed 100 ms.
            new Handler().postDelayed(() -> {

                notifyItemChanged(currentItem);
            },100);

        }
        catch (Exception ex)
        {

        }

    }

    public void setRefreshContents(boolean refreshContents)
    {
        this.refreshContents = refreshContents;
    }

    private boolean refreshContents = false;
    private boolean userHistoryAvailable = false;
    /**
     * Inserts placeholder categories into a copy of contents: continue watching at index 1 and
     * watch again at the end. This happens only when the current nav item has
     * enableHomepageHistory set to true, the fragment back stack is empty, this is not a play page
     * and the user is logged in. loadUserHistory later swaps the placeholders for real history
     * categories.
     */
    public void checkUserHistory()
    {
        // Stays -1 when the context is not the gallery activity. That blocks the history rows,
        // because the check below needs exactly 0.
        int backStackCount = -1;

        try
        {
            backStackCount = ((BambooGalleryActivity)this.context).getSupportFragmentManager().getBackStackEntryCount();
        }
        catch (Exception ex)
        {

        }

        try
        {
            if(this.uiUtils.currentNavItem.containsKey("enableHomepageHistory") && backStackCount == 0  && !this.playPage)
            {
                LogUtils.logDebug("CATEGORYTREELISTRVADAPTER--FETCH", "GET USER HISTORY");

                // The cast throws if the flag is not a Boolean. The catch below logs it and leaves
                // userHistoryAvailable unchanged.
                this.userHistoryAvailable = (boolean)this.uiUtils.currentNavItem.get("enableHomepageHistory");

                if(this.pvpTokenModel.isLoggedIn() && userHistoryAvailable)
                {
                    ArrayList<Object> transferContents = new ArrayList<>();

                    transferContents.addAll(this.contents);
                    // With an empty contents list, inserting at index 1 throws
                    // IndexOutOfBoundsException, which is logged and leaves contents as it was.
                    // With a single item, the placeholder lands after that item and watch again
                    // follows it.
                    transferContents.add(1, new PvpCategory("history_continue_watching"));
                    transferContents.add(new PvpCategory("history_watch_again"));

                    this.contents = transferContents;
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.logError("CATEGORYTREELISTRVADAPTER--Exception ", ex.getMessage());
        }
    }

    public void setParentCategory(PvpCategory category)
    {
        this.parentCategory = category;
    }

    public void setLocalizationHelper(PvpLocalizationHelper localizationHelper)
    {
        this.localizationHelper = localizationHelper;
    }

    /**
     * Acts only after a slider has been bound at row 0, and only when the requested state differs
     * from the current one; it then rebinds row 0. On TV, setupSliderData hides the slider while
     * the flag is false.
     */
    public void setHeaderSliderVisibility(boolean isVisible)
    {
        LogUtils.logDebug("HEADER SLIDER VISIBILITY", String.valueOf(isVisible));

        if(headerSliderAvailable)
        {
            if(isVisible != this.showHeaderSlider)
            {
                this.showHeaderSlider = isVisible;
                notifyItemChanged(0);
            }
        }
    }

    /**
     * Takes pixels. The value is read at bind time, so rows already bound keep the old padding
     * until they are bound again.
     */
    public void setInsetPadding(int padding)
    {
        bottomInsetPadding = padding;
    }

    /**
     * Publishes this adapter's nav item as current, asks the activity to check the category
     * subscription for the item, and sets the action bar title from the channel, live entry or
     * entry name. A non-null object of any other class fails the PvpEntry cast.
     */
    public void startPlayerMode(PvpCategory category, Object contentObj)
    {
        this.uiUtils.setCurrentNavItem(navItem);
        BambooGalleryActivity galleryActivity = (BambooGalleryActivity)this.context;
        galleryActivity.verifyCategorySubscription(category, contentObj);

        if(contentObj != null)
        {
            String entryName = contentObj.getClass() == PvpChannel.class ? ((PvpChannel)contentObj).name : contentObj.getClass() == PvpLiveEntry.class ? ((PvpLiveEntry)contentObj).name : ((PvpEntry)contentObj).name;
            galleryActivity.setActionbarTitle(entryName);
        }
    }

    /**
     * Builds one horizontal carousel row for the category at position. A new child adapter is
     * created on every bind and given a card layout by the category style. It is filled from
     * children, from loaded entries, or from an asynchronous fetch shown behind a skeleton. Rows
     * with nothing to show collapse to zero size and are tagged "empty" so D-pad moves skip them.
     * Paid categories get lock or unlock icons, and the title becomes the focus and click target
     * that opens the category.
     */
    public void bindCategoryViewHolder(ViewHolder viewHolder, int position)
    {
        try
        {
            LogUtils.logDebug("CATEGORYTREERVADAPTER_BIND", "Bind CategoryViewHolder");

            viewHolder.sliderLayout.setVisibility(View.GONE);
            viewHolder.singleCategoryWrapper.setVisibility(View.GONE);
            viewHolder.entryList.setVisibility(View.VISIBLE);

            // Shallow copy: the list is new but the PvpCategory objects are shared, so flags set
            // through it, such as entriesRefreshed, also change the items in contents.
            ArrayList updatedContent = new ArrayList<>();
            updatedContent.addAll(this.contents);

            viewHolder.linearLayoutManager = new LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false);
            viewHolder.entryList.setLayoutManager(viewHolder.linearLayoutManager);

            viewHolder.entryListRecyclerViewAdapter = new BambooEntryListRecyclerViewAdapter(this.context);
            viewHolder.entryListRecyclerViewAdapter.type = this.type;
            viewHolder.entryListRecyclerViewAdapter.setNavItem(this.navItem);
            viewHolder.entryListRecyclerViewAdapter.scrollDirection = OrientationHelper.HORIZONTAL;
            viewHolder.entryListRecyclerViewAdapter.itemClickedListener = this.itemClickedListener;

            // TV only: child cards report focus changes and ask this adapter to move focus between
            // rows.
            if(this.getPvpHelper().isTvScreen())
            {
                viewHolder.entryList.setItemAnimator(null);
                viewHolder.entryListRecyclerViewAdapter.itemFocusListener = new BambooEntryListRecyclerViewAdapter.BambooListItemFocusListener() {
                    @Override
                    public void itemfocusChanged(boolean hasFocus) {

                        // Only gaining focus is forwarded, with true and the position this row was
                        // bound at.
                        if(hasFocus)
                        {
                            if(BambooCategoryTreeListRecyclerViewAdapter.this.categoryItemFocusListener != null)
                            {
                                BambooCategoryTreeListRecyclerViewAdapter.this.categoryItemFocusListener.onCategoryItemFocused(position, true);
                            }

                        }
                    }

                    @Override
                    public void invalidateRowFocusChange(int currentPosition, int type) {

                        if(type == KeyEvent.KEYCODE_DPAD_DOWN)
                        {
                            // Stored so that a later bind of that row can recognise it as the
                            // focus target (see the pendingHeaderFocus check).
                            currentFocusRow = getNextFocusPosition(currentPosition);
                            ViewHolder nextRow = (ViewHolder) rootRecyclerView.findViewHolderForAdapterPosition(currentFocusRow);

                            if(nextRow.entryListRecyclerViewAdapter != null)
                            {
                                nextRow.entryListRecyclerViewAdapter.focusedCategoryIndex = currentFocusRow;
                            }

                            nextRow.categoryNameWrapper.requestFocus();

                            LogUtils.logError("TESTING_DEBUG", "INVALIDATEROWFOCUSCHANGED KEYPAD_DOWN---position-->"+position+"-->NEXT_FOCUS--"+currentFocusRow);
                        }
                        else if(type == KeyEvent.KEYCODE_DPAD_UP)
                        {
                            currentFocusRow = currentPosition;
                            ViewHolder nextRow = (ViewHolder) rootRecyclerView.findViewHolderForAdapterPosition(currentFocusRow);
                            nextRow.categoryNameWrapper.requestFocus();
                            LogUtils.logError("TESTING_DEBUG", "INVALIDATEROWFOCUSCHANGED KEYPAD_UP---position--->"+position+"-->CURRENT_FOCUS--"+currentFocusRow);
                        }



                    }

                    @Override
                    public void onInitialFocusChanged(boolean isInitialFocus) {
                        initialFocus = isInitialFocus;
                    }

                    @Override
                    public boolean getInitialFocusState() {
                        return initialFocus;
                    }
                };

            }

            // Default card layout and flags. The checks below switch to the poster, vertical or
            // horizontal card layout.
            boolean isHorizontalCards = false;
            boolean isPortraitView = false;
            boolean enableViewMore = false;
            int entryLayout = R.layout.bamboo_entry_card_view;

            // History rows are loaded by loadUserHistory rather than by category id. The first
            // bind of a placeholder shows a skeleton, starts the history fetch and returns early,
            // leaving the rest of the row unbound until the fetch refreshes the adapter.
            if(userHistoryAvailable && pvpTokenModel.isLoggedIn() )
            {
                if((((PvpCategory)this.contents.get(position)).isHistoryItem))
                {
                    PvpCategory currentItem = (PvpCategory)this.contents.get(position);

                    // loadUserHistory sets entriesRefreshed to true and entryLoading to false on
                    // the real history categories, so this branch is skipped when they are bound.
                    if(!currentItem.entryLoading && !currentItem.entriesRefreshed)
                    {
                        ((PvpCategory)this.contents.get(position)).entryLoading = true;
                        viewHolder.skeletonLayout = SkeletonLayoutUtils.applySkeleton(viewHolder.entryList, entryLayout);
                        this.uiHelper.setupSkeletonTheme(viewHolder.skeletonLayout);
                        ((PvpCategory)updatedContent.get(position)).entriesRefreshed = true;

                        viewHolder.skeletonLayout.showSkeleton();
                        loadUserHistory();
                        return;
                    }
                }
            }

            // The poster style takes priority over the card styles and also applies on TV. The
            // vertical and horizontal card layouts are used only off TV.
            if(((PvpCategory)updatedContent.get(position)).isPosterNetflix())
            {
                entryLayout = R.layout.bamboo_entry_poster_carousel;
                isPortraitView = true;
            }
            else if(((PvpCategory)updatedContent.get(position)).isVerticalCards() && !this.getPvpHelper().isTvScreen())
            {
                entryLayout = R.layout.bamboo_entry_vertical_card_view;
                isPortraitView = true;
            }
            else if(((PvpCategory)updatedContent.get(position)).isHorizontalCards() && !this.getPvpHelper().isTvScreen())
            {
                entryLayout = R.layout.bamboo_entry_horizontal_card_view;
                isHorizontalCards = true;
            }

            if(!this.getPvpHelper().isTvScreen())
            {
                viewHolder.categoryNameWrapper.getLayoutParams().width = this.getPvpHelper().getScreenDimensions("width");
            }

            viewHolder.entryListRecyclerViewAdapter.setInflatedLayout(entryLayout);
            viewHolder.entryListRecyclerViewAdapter.categoryName = ((PvpCategory)updatedContent.get(position)).getCategoryName(this.localizationHelper.getLanguage());

            if(this.parentCategory != null)
            {
                viewHolder.entryListRecyclerViewAdapter.setParentCategory(this.parentCategory);
            }

            viewHolder.entryListRecyclerViewAdapter.setHistoryItem(((PvpCategory)updatedContent.get(position)).isHistoryItem);

            if(this.uiUtils.currentNavItem.containsKey("type") && ((String)this.uiUtils.currentNavItem.get("type")).equalsIgnoreCase("userhistory"))
            {
                viewHolder.entryListRecyclerViewAdapter.setHistoryItem(true);
            }

            viewHolder.entryListRecyclerViewAdapter.category = (PvpCategory)updatedContent.get(position);
            PvpCategory currentCategory = (PvpCategory)updatedContent.get(position);
            try
            {
                // View more is offered on TV for leaf categories whose entry count exceeds one
                // gallery page. Example: a page size of 20 and entriesCount 35 enables it;
                // entriesCount 20 does not. Exceptions from these lookups are ignored and leave it
                // off.
                if((currentCategory.children == null || currentCategory.children.size() == 0) &&  ((currentCategory.entries != null && currentCategory.entries.size() > 0) || currentCategory.entriesCount > 0) && this.getPvpHelper().isTvScreen())
                {
                    if(currentCategory.entriesCount > this.getPvpHelper().getGalleryPageSize()) {

                        LogUtils.logDebug("VIEWMOREBUTTONENABLED-->", ((PvpCategory)updatedContent.get(position)).name);
                        enableViewMore = true;
                        viewHolder.entryListRecyclerViewAdapter.viewMoreButton = true;
                    }
                }
            } catch (Exception ignored) { }

            // The plain-card flag is set only when neither the portrait nor the horizontal card
            // style was chosen.
            viewHolder.entryListRecyclerViewAdapter.isNetflixView = !isHorizontalCards && !isPortraitView;
            viewHolder.entryListRecyclerViewAdapter.isPosterThumb = isPortraitView;

            viewHolder.entryList.setAdapter(viewHolder.entryListRecyclerViewAdapter);

            ArrayList paidPackages = null;

            boolean isPaidCategory = false;
            boolean userCanPlay = false;
            // A non-empty packages list in info marks the category as paid.
            // verifyUserPurchasePackage then decides whether this user holds one of those
            // packages.
            if(((PvpCategory)updatedContent.get(position)).info != null && ((PvpCategory)updatedContent.get(position)).info.get("packages") != null )
            {
                paidPackages = (ArrayList<Object>)((PvpCategory)updatedContent.get(position)).info.get("packages");

                if(paidPackages.size() > 0)
                {
                    isPaidCategory = true;

                    viewHolder.entryListRecyclerViewAdapter.paidCategory = true;
                    viewHolder.entryListRecyclerViewAdapter.categoryPackages = paidPackages;

                    userCanPlay = PvpHelper_.getInstance_(this.context).verifyUserPurchasePackage(paidPackages);

                    LogUtils.logDebug("CATEGORYTREELISTRECYCLERVIEWADAPTER-->PAIDCATEGORY", "PAIDCATEGORY-->"+isPaidCategory +"-->USERCANPLAY"+userCanPlay);
                }
                else
                {
                    isPaidCategory = false;
                    viewHolder.entryListRecyclerViewAdapter.categoryPackages = null;
                }
            }

            // Free categories hide both lock icons here, before the title section runs.
            if(!isPaidCategory)
            {
                viewHolder.lockButton.setVisibility(View.GONE);
                viewHolder.unlockButton.setVisibility(View.GONE);
            }

            // Children take priority over entries. If both are empty or missing, the list stays
            // empty and the fetch or collapse branches below apply.
            ArrayList children = new ArrayList<>();

            if(((PvpCategory)updatedContent.get(position)).children != null && ((PvpCategory)updatedContent.get(position)).children.size() > 0)
            {
                children.addAll(((PvpCategory)updatedContent.get(position)).children);
            }
            else if(((PvpCategory)updatedContent.get(position)).entries != null)
            {
                children.addAll(((PvpCategory)updatedContent.get(position)).entries);
            }


            // The class of the first element decides which kind of data the child adapter
            // receives, and the whole list is handed over as that kind.
            if(children.size() > 0 && children.get(0).getClass() == PvpChannel.class)
            {
                viewHolder.entryListRecyclerViewAdapter.setChannels(children);

            }
            else if(children.size() > 0 && children.get(0).getClass() == PvpCategory.class)
            {
                viewHolder.entryListRecyclerViewAdapter.setCategories(children);
            }
            else
            {
                PvpCategory category = (PvpCategory)updatedContent.get(position);

                // Only a category with a non-null, empty children list that has not been fetched
                // yet gets a skeleton and a fetch. A null children list never starts a fetch here.
                if(category.children != null && category.children.size() == 0 && !category.entriesRefreshed)
                {
                    viewHolder.skeletonLayout = SkeletonLayoutUtils.applySkeleton(viewHolder.entryList, entryLayout);
                    this.uiHelper.setupSkeletonTheme(viewHolder.skeletonLayout);
                    ((PvpCategory)updatedContent.get(position)).entriesRefreshed = true;

                    viewHolder.skeletonLayout.showSkeleton();

                    // Sort order comes from the category's own sortBy, else the parent category's
                    // sortBy, else the nav item's entryFilter map copied whole. Example: the
                    // category has no sortBy but the parent has one, so orderBy takes the parent's
                    // value and entryFilter is not read.
                    HashMap<String, Object> filterSortEntries = new HashMap<>();


                    if(((PvpCategory)updatedContent.get(position)).info != null && ((PvpCategory)updatedContent.get(position)).info.containsKey("sortBy"))
                    {
                        filterSortEntries.put("orderBy", ((PvpCategory)updatedContent.get(position)).info.get("sortBy"));
                    }

                    if(filterSortEntries.size() == 0 && this.parentCategory != null)
                    {
                        if(this.parentCategory.info != null && this.parentCategory.info.containsKey("sortBy"))
                        {
                            filterSortEntries.put("orderBy", this.parentCategory.info.get("sortBy"));
                        }
                    }

                    if(filterSortEntries.size() == 0)
                    {
                        if(this.uiUtils.currentNavItem.containsKey("entryFilter") && this.uiUtils.currentNavItem.get("entryFilter") != null)
                        {
                            filterSortEntries.putAll((HashMap) this.uiUtils.currentNavItem.get("entryFilter"));
                        }
                    }

                    // The result arrives in the callback of fetchCategoryEntries, which fills this
                    // holder's child adapter and removes the skeleton. entriesRefreshed is already
                    // true, so a rebind before then does not start a second fetch.
                    fetchCategoryEntries(position, updatedContent, viewHolder, VIEWHOLDER_CATEGORY, filterSortEntries);
                }
                else if((category.children != null && category.children.size() == 0 && category.entriesRefreshed && children.size() == 0) || category.emptyData)
                {
                    viewHolder.containerWrapper.setVisibility(View.GONE);
                    viewHolder.containerWrapper.getLayoutParams().height = 0;
                    viewHolder.containerWrapper.getLayoutParams().width = 0;


                    viewHolder.categoryNameWrapper.setVisibility(View.GONE);
                    viewHolder.itemView.setTag("empty");
                    viewHolder.categoryName.setVisibility(View.GONE);

                }
                else
                {
                    // Entries are already present, so the carousel is filled and the container
                    // restored to wrap its content. A recycled holder may still carry the
                    // collapsed size left by an empty row.
                    viewHolder.entryListRecyclerViewAdapter.setEntries(children);

                    try
                    {
                        viewHolder.containerWrapper.setVisibility(View.VISIBLE);
                        viewHolder.containerWrapper.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        viewHolder.containerWrapper.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;

                        // On a play page, rows show their cards without the category title.
                        if(playPage)
                        {
                            viewHolder.categoryNameWrapper.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception ex)
                    {

                    }



                }
            }


            viewHolder.entryListRecyclerViewAdapter.notifyDataSetChanged();
            // Only the title wrapper takes focus. The text and the outer container forward their
            // clicks to it instead.
            viewHolder.categoryNameWrapper.setFocusable(true);
            viewHolder.categoryName.setFocusable(false);
            viewHolder.focusableContainer.setFocusable(false);

            PvpHelper helper = PvpHelper_.getInstance_(this.context);
            if(helper.isCustomFontsEnabled())
            {
                viewHolder.categoryName.setTypeface(helper.getCustomFont("700"));
                viewHolder.moreButton.setTypeface(helper.getCustomFont("400"));
                viewHolder.bypass.setTypeface(helper.getCustomFont("400"));
            }

            // The title appears only when the category has an entries or children list and its
            // localized name is non-empty. Otherwise the title views keep whatever state the
            // holder already had.
            if(((PvpCategory)updatedContent.get(position)).entries != null || ((PvpCategory)updatedContent.get(position)).children != null)
            {

                String categoryName = ((PvpCategory)updatedContent.get(position)).getCategoryName(this.localizationHelper.getLanguage());

                String localizedCategoryName = this.localizationHelper.localizedString(categoryName);

                if(this.capitalizeSectionTitles)
                {
                    localizedCategoryName = localizedCategoryName.toUpperCase();
                }

                PvpCategory currentCategoryItem = (PvpCategory)updatedContent.get(position);

                if(!TextUtils.isEmpty(localizedCategoryName))
                {
                    if(isPaidCategory)
                    {
                        // Users whose role bypasses purchases see the bypass label, but the lock
                        // icon still follows userCanPlay.
                        boolean isRoleBypass = PvpHelper_.getInstance_(this.context).userBypassPurchase();
                        if(isRoleBypass)
                        {
                            viewHolder.bypass.setVisibility(View.VISIBLE);
                        }

                        if(!userCanPlay)
                        {
                            viewHolder.lockButton.setVisibility(View.VISIBLE);
                            ArrayList<Object> finalPaidPackages = paidPackages;
                            // Saves this category's packages in the UI utilities before opening
                            // the paid subscription screen.
                            viewHolder.lockButton.setOnClickListener(view -> {

                                BambooGalleryActivity context = ((BambooGalleryActivity)this.context);
                                this.uiUtils.setCurrentCategoryPackages(finalPaidPackages);
                                context.loadPaidSubscriptionActivity();
                            });
                        }
                        else
                        {
                            viewHolder.lockButton.setVisibility(View.GONE);
                            viewHolder.entryListRecyclerViewAdapter.userCanPlayCategory = true;
                            viewHolder.unlockButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        viewHolder.lockButton.setVisibility(View.GONE);
                        viewHolder.unlockButton.setVisibility(View.GONE);
                    }



                    viewHolder.categoryName.setText(localizedCategoryName);
                    viewHolder.categoryName.setVisibility(View.VISIBLE);
                    viewHolder.categoryName.setTextColor(PvpColors_.getInstance_(this.context).getParsingColorFromConfig("primaryColor"));
                    viewHolder.categoryNameWrapper.setVisibility(View.VISIBLE);


                    // Focuses the title again 50 ms after binding, when this row is the recorded
                    // focus row and a header focus is pending. The flag is cleared first, so this
                    // fires only once.
                    if(helper.isTvScreen() && position == currentFocusRow && pendingHeaderFocus)
                    {
                        pendingHeaderFocus = false;

                        new Handler().postDelayed(() -> {
                            viewHolder.categoryNameWrapper.requestFocus();
                        }, 50);
                    }


                    // enableViewMore is reassigned above, so an effectively final copy is needed
                    // for the click lambda.
                    Boolean finalEnableViewMore = enableViewMore;
                    viewHolder.categoryName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewHolder.categoryNameWrapper.callOnClick();
                        }
                    });

                    viewHolder.focusableContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            viewHolder.categoryNameWrapper.callOnClick();
                        }
                    });

                    // Clicking opens the category. The position and the updatedContent snapshot
                    // are captured at bind time.
                    viewHolder.categoryNameWrapper.setOnClickListener(view -> categoryNameClicked(viewHolder, position, updatedContent, finalEnableViewMore));

                    viewHolder.categoryName.setFocusable(false);

                    viewHolder.categoryNameWrapper.setOnFocusChangeListener((v, hasFocus) -> categoryNameFocused(viewHolder, position, currentCategoryItem, hasFocus));

                }
            }

            viewHolder.moreButton.setVisibility(View.GONE);

            // Tells the child adapter which outer row it belongs to, then restores scroll position
            // and focus if the navigation history points at this row.
            viewHolder.entryListRecyclerViewAdapter.categoryIndex = position;
            restoreEntryListAdapterState(position, viewHolder, ((PvpCategory)updatedContent.get(position)).id);


            LogUtils.logError("CATEGORYTREELISTRECYCLERADAPTER- bindComplete", viewHolder.categoryName.getText().toString()+"--position--"+position);
        }
        catch (Exception ex)
        {
            LogUtils.logError("CATEGORYTREELISTRECYCLERADAPTER- exception", ex.getMessage());
        }



    }

    /**
     * Opens the children of the category at position through the gallery activity.
     */
    private void showCategoryChildren(ArrayList<Object> updatedContent, int position, View view)
    {
        BambooGalleryActivity galleryActivity = (BambooGalleryActivity)this.context;
        galleryActivity.showEntriesByCategory(((PvpCategory)updatedContent.get(position)).children, true);
    }

    /**
     * Animates the title size over 300 ms between the normal and focused integer resources, each
     * converted from sp to pixels. While the title has focus, it installs a key listener: UP moves
     * focus to the cards of the previous non-empty row, and DOWN moves it into this row's own
     * cards. Losing focus removes the listener and shrinks the title back.
     */
    private void categoryNameFocused(ViewHolder holder, int position, PvpCategory currentCategoryItem, boolean hasFocus)
    {
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger(R.integer.categoryname_title_size), this.context.getResources().getDisplayMetrics());
        int growSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger(R.integer.categoryname_title_focused_size), this.context.getResources().getDisplayMetrics());


        ValueAnimator animator;
        if (hasFocus) {

            animator = ValueAnimator.ofFloat(defaultSize, growSize);
            try
            {
                ((BambooGalleryActivity)this.context).updateSelectedPvpCategory(currentCategoryItem);
            }
            catch (Exception ex)
            {

            }


            // Reports this row with hasFocus false, whereas focus coming from the child adapter's
            // cards reports true.
            if(this.categoryItemFocusListener != null)
            {
                this.categoryItemFocusListener.onCategoryItemFocused(position, false);
            }

            holder.categoryNameWrapper.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    LogUtils.logDebug("KEYPRESS-->CATEGORYNAMEWRAPPER", String.valueOf(keyCode));

                    try
                    {
                        // Reads the live adapter position rather than the captured one, so the
                        // handler follows rows that have shifted, for example after history rows
                        // are inserted.
                        int currentAdapterPosition = holder.getBindingAdapterPosition();
                        switch(event.getAction())
                        {
                            case KeyEvent.ACTION_DOWN:
                                if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
                                {
                                    // At row 0, UP is left unconsumed so that normal focus search
                                    // handles it.
                                    if(currentAdapterPosition == 0)
                                    {
                                        return false;
                                    }

                                    // Skips rows tagged "empty", then marks the target row on its
                                    // child adapter before moving focus there.
                                    int prevFocusRow = getPrevFocusRowPosition(currentAdapterPosition);
                                    LogUtils.logError("TESTING_DEBUG", "ONKEY KEYPAD_UP-->POSITION-->"+position+" --PREVPOSITION-->"+prevFocusRow+"--rvchildcount--"+rootRecyclerView.getChildCount());
                                    ViewHolder parentViewHolder = (ViewHolder) rootRecyclerView.findViewHolderForAdapterPosition(prevFocusRow);

                                    if(parentViewHolder.entryListRecyclerViewAdapter != null)
                                    {

                                        parentViewHolder.entryListRecyclerViewAdapter.focusedCategoryIndex = prevFocusRow;
                                    }

                                    // Returns the previous row to its first card and focuses that
                                    // card when its view exists. Otherwise it scrolls the root
                                    // list to the row, forces the row visible and opaque, and
                                    // leaves the key unconsumed so default focus search continues.
                                    parentViewHolder.entryList.scrollToPosition(0);

                                    if(parentViewHolder.entryList != null && parentViewHolder.entryList.getChildAt(0) != null)
                                    {
                                        parentViewHolder.entryList.getChildAt(0).requestFocus();
                                        return true;
                                    }
                                    else
                                    {
                                        rootRecyclerView.scrollToPosition(prevFocusRow);
                                        parentViewHolder.itemView.setVisibility(View.VISIBLE);
                                        parentViewHolder.itemView.setAlpha(1);
                                        return false;
                                    }

                                }
                                else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                                {
                                    LogUtils.logError("TESTING_DEBUG", "ONKEY KEYPAD_DOWN-->position"+position+ "--->FOCUSED ROW-->"+currentAdapterPosition);

                                    // DOWN from a title enters this row's own cards: the carousel
                                    // scrolls back to its start, its first attached child takes
                                    // focus, and the row is recorded on the child adapter.
                                    ViewHolder parentViewHolder = (ViewHolder) rootRecyclerView.findViewHolderForAdapterPosition(currentAdapterPosition);

                                    parentViewHolder.entryList.smoothScrollToPosition(0);
                                    parentViewHolder.entryList.getChildAt(0).requestFocus();
                                    parentViewHolder.entryListRecyclerViewAdapter.focusedCategoryIndex = currentAdapterPosition;




                                    return true;
                                }
                                break;

                            // Key-up for UP or DOWN reaches the check after the switch and is
                            // consumed, matching the consumed key-down. Any other key-up falls
                            // through to false.
                            case KeyEvent.ACTION_UP:
                                break;

                            default:
                                // other key actions are not consumed
                                LogUtils.logError("TESTING_DEBUG", "ONKEY RETURNED-->FALSE"+position+"-->KEYCODE"+keyCode);
                                return false;
                        }



                        if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                            return true;
                    }
                    catch (Exception ex)
                    {
                        LogUtils.logError("CATEGORYTREERVADAPTER_EXCEPTION", ex.toString());
                    }



                    LogUtils.logError("TESTING_DEBUG", "ONKEY RETURNED-->FALSE"+position+"-->KEYCODE"+keyCode);
                    return false;
                }
            });
        } else {
            animator = ValueAnimator.ofFloat(growSize, defaultSize);
            holder.categoryNameWrapper.setOnKeyListener(null);
        }
        // Both directions take 300 ms, and each animation frame sets the interpolated float as the
        // text size.
        animator.setDuration(300);
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            holder.categoryName.setTextSize(value);
        });

        animator.start();
    }

    /**
     * Navigates one level deeper from a row title. With view more, the category's info gets a
     * limit equal to entriesCount and opens as a two-column grid. Otherwise children open as a
     * category list, and a leaf opens in the view type given by its mobileViewType. The second
     * path also records the row in the navigation history at the current level before raising the
     * level, so returning to this level can restore focus. Exceptions are swallowed.
     */
    private void categoryNameClicked(ViewHolder holder, int position, ArrayList<PvpCategory> updatedContent, Boolean enableViewMore)
    {

        try {
            BambooGalleryActivity galleryActivity = ((BambooGalleryActivity)this.context);
            PvpCategory selectedCategory = updatedContent.get(position);
            if(enableViewMore)
            {
                if(selectedCategory.info == null)
                {
                    selectedCategory.info = new HashMap<>();
                }

                // Example: entriesCount 35 puts limit 35 into the category's own info map, so the
                // change stays on the shared category object.
                selectedCategory.info.put("limit", selectedCategory.entriesCount);
                galleryActivity.showTwoColumn(selectedCategory, new ArrayList<>(), true);
                // The view-more path raises the tree level without writing a navigation history
                // record.
                galleryActivity.categoryTreeViewLevel++;
            }
            else
            {
                if(selectedCategory.children != null &&  selectedCategory.children.size() > 0)
                {
                    galleryActivity.showEntriesByCategory(selectedCategory.children, true);
                }
                else
                {

                    AppCompatImageView imgView = null;

                    BambooVodFragment.ViewType currentViewType = getBambooVodFragment(selectedCategory);
                    // Only the list view type gets a shared-element image, named after the row
                    // position, for example "4_image" for row 4.
                    if(currentViewType == BambooVodFragment.ViewType.LIST)
                    {
                        ViewCompat.setTransitionName(holder.singleCategoryImg, position+"_image");
                        imgView = holder.singleCategoryImg;
                    }


                    // The fragment receives a copy of the category's entries, not the list itself.
                    galleryActivity.showVodFragment(selectedCategory, new ArrayList<>(selectedCategory.entries), currentViewType, true, imgView);
                }

                galleryActivity.setActionbarTitle((selectedCategory).getCategoryName(this.localizationHelper.getLanguage()));

                // Records the tree level, row index, category id and a child position of 0 before
                // the level is raised, so the record belongs to the level being left.
                this.uiUtils.invalidateNavigationHistory(galleryActivity.categoryTreeViewLevel, position, String.valueOf(selectedCategory.id), 0);

                this.uiUtils.setCurrentNavigationSlugs(selectedCategory.fullName);

                galleryActivity.notifySideMenuSelection();
                galleryActivity.categoryTreeViewLevel++;


            }
        }
        catch (Exception ex)
        {

        }



    }

    /**
     * Looks up the focus record for the activity's current tree level. If it names this row, the
     * nested list scrolls to the recorded child, and when the recorded item id equals categoryID
     * the title takes focus after 300 ms. Example on TV: a recorded child position of 8 exceeds
     * the threshold of 5 and scrolls; position 3 stays at the start. Callers pass -1 when no
     * category id applies.
     */
    private void restoreEntryListAdapterState(int position, ViewHolder viewHolder, int categoryID)
    {
        int treeViewLevel = ((BambooGalleryActivity)this.context).categoryTreeViewLevel;
        BambooFocusHistoryModel focusModel = this.uiUtils.getNavigationHistory(treeViewLevel);

        if(focusModel != null)
        {
            if(position == focusModel.getCategoryIndex())
            {
                int listItemThreshold = this.getPvpHelper().isTvScreen() ? 5 : 2;
                if(focusModel.getChildFocusedPosition() > listItemThreshold)
                {
                    viewHolder.entryList.scrollToPosition(focusModel.getChildFocusedPosition());
                }

                if(String.valueOf(categoryID).equalsIgnoreCase(focusModel.getChildFocusedItemId()))
                {
                    new Handler().postDelayed(() -> {
                        viewHolder.categoryNameWrapper.requestFocus();
                    }, 300);
                }

                // Hands the same record back to the UI utilities once this row has used it.
                this.uiUtils.updateNavigationHistory(focusModel);
            }
        }
    }

    /**
     * Returns false unless a slider was bound at row 0. When shouldHandleHeaderSliderUpdate
     * accepts the position, it posts scroll and focus events for the slider on the default
     * EventBus, shows the slider and returns true.
     */
    private boolean handleHeaderState(int position)
    {
        if(!this.headerSliderAvailable)
        {
            return false;
        }
        else
        {
            if(shouldHandleHeaderSliderUpdate(position))
            {
                EventBus.getDefault().post(new PvpEventModel(1,"event_item_view_scroll", "event_id_view_slider"));
                EventBus.getDefault().post(new PvpEventModel(true, "event_focus_state_changed", "event_id_view_slider"));
                setHeaderSliderVisibility(true);
                return true;
            }
            else
            {
                return false;
            }
        }
    }


    /**
     * Maps info.mobileViewType to a view type: two_columns, one_column, video_list and gallery
     * each have their own type. Missing info, a null value or any other string, including
     * "slider", gives CATEGORY.
     */
    private BambooVodFragment.ViewType getBambooVodFragment(PvpCategory category)
    {
        BambooVodFragment.ViewType currentViewType = BambooVodFragment.ViewType.CATEGORY;

        if(category.info != null)
        {
            if(category.info.get("mobileViewType") != null )
            {
                if(category.info.get("mobileViewType").equals("two_columns"))
                {
                    currentViewType = BambooVodFragment.ViewType.TWO_COLUMNS;
                }
                else if(category.info.get("mobileViewType").equals("one_column"))
                {
                    currentViewType = BambooVodFragment.ViewType.ONE_COLUMN;
                }
                else if(category.info.get("mobileViewType").equals("video_list"))
                {
                    currentViewType = BambooVodFragment.ViewType.LIST;
                }
                else if(category.info.get("mobileViewType").equals("gallery"))
                {
                    currentViewType = BambooVodFragment.ViewType.GALLERY;
                }
            }
        }
        return currentViewType;
    }

    /**
     * Set once a slider row is bound at position 0. It enables setHeaderSliderVisibility and
     * handleHeaderState.
     */
    private boolean headerSliderAvailable = false;
    private ViewHolder headerSliderViewHolder;
    /**
     * Slider height in pixels from the latest setupSliderData call.
     */
    private int headerSliderHeight = 0;
    /**
     * Read only for row 0 on TV. When false, the slider and its indicator are hidden.
     */
    private boolean showHeaderSlider = true;
    /**
     * Tell the fetch callback which kind of row it must update.
     */
    private final int VIEWHOLDER_SLIDER = 1;
    private final int VIEWHOLDER_CATEGORY = 2;
    private final int VIEWHOLDER_GALLERY = 3;
    private List<HashMap<String, Object>> categoryDataQueue = new ArrayList<>();

    /**
     * Binds a rotating slider for the category at position. Children fill it directly; otherwise
     * cached entries are used, or a fetch starts. In the fetch case the slider is first set up
     * with no slides and rebuilt later by the fetch callback. Row 0 registers itself as the header
     * slider.
     */
    public void bindSliderViewHolder(ViewHolder holder, int position)
    {
        LogUtils.logDebug("CATEGORYTREERVADAPTER_BIND", "Bind SliderViewHolder");

        ArrayList updatedContent = new ArrayList<>();
        updatedContent.addAll(this.contents);

        if(position == 0)
        {
            this.headerSliderAvailable = true;
            this.headerSliderViewHolder = holder;
        }

        uiUtils.setupProgressLoaderTheme(holder.categoryItemLoader);

        List<Object> categoryEntries = new ArrayList<>();
        if(((PvpCategory)updatedContent.get(position)).children != null && ((PvpCategory)updatedContent.get(position)).children.size() > 0)
        {
            categoryEntries.addAll(((PvpCategory)updatedContent.get(position)).children);
        }
        else
        {
            if(!((PvpCategory)updatedContent.get(position)).entriesRefreshed)
            {
                // The fetch is asynchronous, so setupSliderData below still runs with the empty
                // list.
                getCategoryEntries(holder,position,updatedContent);
            }
            else
            {
                categoryEntries.addAll(((PvpCategory)updatedContent.get(position)).entries);
            }
        }

        setupSliderData(position,categoryEntries,holder,updatedContent);
    }

    /**
     * Shows the row's loader and fetches entries for a slider row. When the nav item's entryFilter
     * is present it replaces the whole map, dropping the category's sortBy. On the carousel path
     * entryFilter is only a fallback.
     */
    private void getCategoryEntries(ViewHolder holder, int position ,ArrayList<PvpCategory> categoryData) {

        holder.categoryItemLoader.setVisibility(View.VISIBLE);

        HashMap<String, Object> filterSortActions = new HashMap<>();

        if(categoryData.get(position).info != null && categoryData.get(position).info.containsKey("sortBy"))
        {
            filterSortActions.put("orderBy", categoryData.get(position).info.get("sortBy"));
        }

        if(this.uiUtils.currentNavItem.containsKey("entryFilter") && this.uiUtils.currentNavItem.get("entryFilter") != null)
        {
            filterSortActions = new HashMap<>((HashMap) this.uiUtils.currentNavItem.get("entryFilter"));
        }

        fetchCategoryEntries(position,categoryData,holder,VIEWHOLDER_SLIDER, filterSortActions);

    }

    /**
     * Requests the current page of entries for the category, drops private ones, stores the result
     * on the category and updates the holder on the UI thread according to viewHolderType. The
     * filter is optional: a missing or null map becomes an empty one. A failed request resets
     * entriesRefreshed so the next bind fetches again.
     */
    private void fetchCategoryEntries(int position,ArrayList<PvpCategory> categoryData, ViewHolder holder, int viewHolderType, HashMap... entriesFilter) {

        PvpCategory category = categoryData.get(position);

        HashMap orderByParams = entriesFilter.length > 0 ? (HashMap)entriesFilter[0] : null;

        orderByParams = orderByParams == null ? new HashMap<>() : orderByParams;

        // Sends the category id as a string, together with the category's own current page number.
        pvpEntryModel.getEntriesByCategory(String.valueOf(category.id), category.entryCurrentPage, orderByParams, new PvpEntryModelCallback() {
            @Override
            public void entryRequestSuccess(PvpEntry entry) {

            }

            @Override
            public void entryRequestSuccess(List<PvpEntry> entries) {
                try
                {
                    categoryData.get(position).entriesRefreshed = true;

                    // Keeps entries whose info is missing or has isPrivate equal to 0. Example:
                    // four entries where one has isPrivate 1 leave three, and entriesCount becomes
                    // 3, overwriting the previous count.
                    List filteredEntries = new ArrayList<>();
                    for (int i =0; i<entries.size(); i++) {
                        PvpEntry entry = entries.get(i);
                        int entryPrivate = entry.info != null ? entry.info.isPrivate : 0;
                        if (entryPrivate == 0) {
                            filteredEntries.add(entry);
                        }
                    }

                    categoryData.get(position).entries = filteredEntries;
                    categoryData.get(position).entriesCount = filteredEntries.size();

                    ((BambooGalleryActivity)BambooCategoryTreeListRecyclerViewAdapter.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.categoryItemLoader.setVisibility(View.GONE);
                            switch (viewHolderType)
                            {
                                // Slider rows are rebuilt from the filtered list and collapse to
                                // zero size when it is empty. Otherwise the container fills the
                                // width on TV and wraps its content elsewhere.
                                case VIEWHOLDER_SLIDER:
                                    setupSliderData(position, filteredEntries, holder, categoryData);
                                    if(filteredEntries.size() == 0)
                                    {
                                        holder.containerWrapper.setVisibility(View.GONE);
                                        holder.containerWrapper.getLayoutParams().width = 0;
                                        holder.containerWrapper.getLayoutParams().height = 0;
                                    }
                                    else
                                    {
                                        holder.containerWrapper.setVisibility(View.VISIBLE);

                                        if(getPvpHelper().isTvScreen())
                                        {
                                            holder.containerWrapper.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        }
                                        else
                                        {
                                            holder.containerWrapper.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        }

                                        holder.containerWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    }

                                    break;
                                // Carousel rows receive the entries, the skeleton from
                                // bindCategoryViewHolder is switched back to the real content, and
                                // the row collapses and gets the "empty" tag when nothing is left.
                                case VIEWHOLDER_CATEGORY:

                                    if(holder == null)
                                    {
                                        return;
                                    }

                                    holder.entryListRecyclerViewAdapter.setEntries(filteredEntries);
                                    holder.entryListRecyclerViewAdapter.notifyDataSetChanged();
                                    holder.skeletonLayout.showOriginal();

                                    if(filteredEntries.size() == 0)
                                    {
                                        holder.containerWrapper.setVisibility(View.GONE);
                                        holder.containerWrapper.getLayoutParams().width = 0;
                                        holder.containerWrapper.getLayoutParams().height = 0;
                                        holder.itemView.setTag("empty");
                                    }
                                    break;
                            }
                        }
                    });

                } catch (Exception e) {
                    LogUtils.logDebug("CATEGORYTREELISTRVADAPTERFetch Category Entries..Exception", "Position" + position);
                }
            }

            @Override
            public void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta metaData) {

            }

            @Override
            public void entryRequestFail() {
                // Clearing entriesRefreshed lets a later bind retry. Only carousel rows swap the
                // skeleton back, because slider rows use the progress loader instead.
                categoryData.get(position).entriesRefreshed = false;

                ((BambooGalleryActivity)BambooCategoryTreeListRecyclerViewAdapter.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.categoryItemLoader.setVisibility(View.GONE);
                        if(viewHolderType == VIEWHOLDER_CATEGORY)
                        {
                            holder.skeletonLayout.showOriginal();
                        }
                    }
                });

            }
        });
    }

    /**
     * Rebuilds the slides of a row from at most five items. The slider is 16:9 of the screen width
     * on phones, and 16:5 at 95% of the width on TV; the division by 16 is integer division and
     * happens first. Example: a width of 1080 gives 1080/16 = 67 and a height of 603; on TV a
     * width of 1920 gives a height of 600 and a width of 1824. The first item's class picks
     * channel, category or entry slides, and rows after 0 show a clickable title.
     */
    private void setupSliderData(int position, List<Object> category, ViewHolder sliderViewHolder, ArrayList<PvpCategory> updatedContent)
    {
        if(category.size() > 5)
        {
            // subList returns a view over the first five items, so everything below works on those
            // five.
            category = category.subList(0, 5);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)sliderViewHolder.sliderLayout.getLayoutParams();
        PvpHelper_ helper = PvpHelper_.getInstance_(this.context);

        // Queries the activity's expanded-slider state only for row 0, and only when its first
        // item has a poster URL.
        if(position == 0 && category.size() > 0 && (category.get(0) instanceof PvpEntry && ((PvpEntry)category.get(0)).posterUrlString() != null || category.get(0) instanceof PvpCategory && ((PvpCategory) category.get(0)).posterUrlString() != null))
        {
            if(this.context instanceof BambooGalleryActivity)
            {
                ((BambooGalleryActivity)this.context).isSliderExpanded();
            }
        }

        int sliderWidth = helper.getScreenDimensions("width");
        int sliderHeight = sliderWidth / 16 * 9;

        // Old slides are removed first, so repeated binds, including the rebuild from the fetch
        // callback, do not stack duplicates.
        sliderViewHolder.sliderLayout.removeAllSliders();

        sliderViewHolder.containerWrapper.setVisibility(View.VISIBLE);
        sliderViewHolder.sliderLayout.setVisibility(View.VISIBLE);
        sliderViewHolder.entryList.setVisibility(View.GONE);

        try
        {
            // Row 0 is the header slider and shows no title. Later slider rows show the category's
            // raw name rather than the localized one, and a click on the title opens the category
            // without view more.
            if(position > 0)
            {
                sliderViewHolder.categoryNameWrapper.setVisibility(View.VISIBLE);
                sliderViewHolder.categoryName.setVisibility(View.VISIBLE);
                sliderViewHolder.categoryName.setText(updatedContent.get(position).name);

                if(helper.isCustomFontsEnabled())
                {
                    sliderViewHolder.categoryName.setTypeface(helper.getCustomFont("700"));
                }

                sliderViewHolder.categoryName.setTextColor(PvpColors_.getInstance_(this.context).getParsingColorFromConfig("primaryColor"));

                sliderViewHolder.categoryNameWrapper.setOnClickListener(view -> categoryNameClicked(sliderViewHolder, position, updatedContent, false));
            }
            else
            {
                sliderViewHolder.categoryName.setText("");
                sliderViewHolder.categoryName.setVisibility(View.GONE);
                sliderViewHolder.categoryNameWrapper.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {

        }

        if(helper.isTvScreen())
        {
            // Example: a TV width of 1920 gives 1920/16*5 = 600 for the height, and the width
            // drops by 96 to 1824.
            sliderHeight = sliderWidth / 16 * 5;
            sliderWidth -= sliderWidth * 5 / 100;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            sliderViewHolder.sliderLayout.setGravity(Gravity.CENTER);

            ViewGroup.LayoutParams containerLayoutParams = sliderViewHolder.containerWrapper.getLayoutParams();
            containerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            sliderViewHolder.containerWrapper.setLayoutParams(containerLayoutParams);
        }

        this.headerSliderHeight = sliderHeight;

        // With the header slider switched off on TV, the method returns with no slides and hidden
        // views. setHeaderSliderVisibility(true) rebinds row 0 to rebuild it.
        if(!this.showHeaderSlider && headerSliderAvailable && position == 0 && helper.isTvScreen())
        {
            sliderViewHolder.sliderLayout.setVisibility(View.GONE);
            sliderViewHolder.customPagerIndicator.setVisibility(View.GONE);

            return;
        }

        layoutParams.height = this.headerSliderHeight;
        layoutParams.width = sliderWidth;

        // The class of the first item decides the slide builder for the whole list. An empty list
        // adds no slides.
        if(category.size() > 0 && category.get(0).getClass() == PvpChannel.class)
        {

            for (PvpChannel channel : (List<PvpChannel>)(List)category) {

                CustomTextSliderView channelView = this.getPvpChannelView(channel,  updatedContent.get(position));
                sliderViewHolder.sliderLayout.addSlider(channelView);
            }
        }
        else if(category.size() > 0 && category.get(0).getClass() == PvpCategory.class)
        {

            for (PvpCategory pvpCategory : (List<PvpCategory>)(List)category) {

                CustomTextSliderView categoryView = this.getPvpCategoryView(pvpCategory, position, false);
                sliderViewHolder.sliderLayout.addSlider(categoryView);
            }
        }
        else
        {
            for (PvpEntry dataEntry : (List<PvpEntry>)(List)category) {

                CustomTextSliderView entryView = this.getPvpEntryView(dataEntry, updatedContent.get(position), position, false);
                sliderViewHolder.sliderLayout.addSlider(entryView);
            }
        }

        // A single slide stops auto-cycling, disables swiping and hides the indicator. Two or more
        // slides get a bottom-centered indicator.
        boolean isSingleSlider = category.size() == 1;

        if(isSingleSlider)
        {
            sliderViewHolder.sliderLayout.stopAutoCycle();

        }
        else
        {
            sliderViewHolder.sliderLayout.setPresetIndicator(BambooCustomSliderLayout.PresetIndicators.Center_Bottom);

        }


        sliderViewHolder.sliderLayout.allowScroll(!isSingleSlider);
        PagerIndicator.IndicatorVisibility indicatorVisibility = isSingleSlider ? PagerIndicator.IndicatorVisibility.Invisible : PagerIndicator.IndicatorVisibility.Visible;

        if(this.getPvpHelper().isTvScreen())
        {
            // On TV, row 0 takes focus only when there is no focus record for the current level
            // (headerIndex -1). Returning to a level with a recorded row therefore does not pull
            // focus to the slider.
            int headerIndex;

            try
            {
                BambooGalleryActivity galleryActivity = (BambooGalleryActivity)this.context;
                BambooFocusHistoryModel focusModel = this.uiUtils.getNavigationHistory(galleryActivity.categoryTreeViewLevel);
                headerIndex = focusModel == null ?  -1 : focusModel.getCategoryIndex();
            }
            catch (Exception ex)
            {
                headerIndex = -1;
            }

            if(headerIndex == -1 && position == 0)
            {
                sliderViewHolder.sliderLayout.requestFocus();
                EventBus.getDefault().post(new PvpEventModel(true, "event_focus_state_changed", "event_id_view_slider"));
            }

            // Slides advance every 5000 ms on TV and every 3000 ms elsewhere.
            sliderViewHolder.sliderLayout.setDuration(5000);
            sliderViewHolder.sliderLayout.setTvScreen(true);

        }
        else
        {
            sliderViewHolder.sliderLayout.setDuration(3000);
        }

        sliderViewHolder.sliderLayout.setVisibility(View.VISIBLE);
        sliderViewHolder.sliderLayout.setPagerTransformer(false, new DefaultTransformer());
        sliderViewHolder.sliderLayout.setCustomAnimation(new BambooDescriptionAnimation());

        sliderViewHolder.customPagerIndicator.setVisibility(View.VISIBLE);
        // Indicator dots are 5 dp, or 7 dp when selected, in the configured primaryColor, with
        // gray for unselected dots.
        sliderViewHolder.customPagerIndicator.setDefaultIndicatorSize(5, 5, PagerIndicator.Unit.DP);
        sliderViewHolder.customPagerIndicator.setDefaultSelectedIndicatorSize(7, 7, PagerIndicator.Unit.DP);
        sliderViewHolder.customPagerIndicator.setDefaultIndicatorColor(this.pvpColors.getParsingColorFromConfig("primaryColor"), Color.GRAY);

        sliderViewHolder.sliderLayout.setCustomIndicator(sliderViewHolder.customPagerIndicator);
        sliderViewHolder.sliderLayout.setIndicatorVisibility(indicatorVisibility);
    }

    /**
     * Looks up the helper singleton on every call instead of caching it.
     */
    public PvpHelper getPvpHelper()
    {
        return PvpHelper_.getInstance_(this.context);
    }

    /**
     * Builds a collapsed slide for a channel from its entry's thumbnail. On TV a click sets the
     * activity's slider-click flag, and on any screen it starts playback of the channel within the
     * row's category.
     */
    private CustomTextSliderView getPvpChannelView(PvpChannel pvpChannel, PvpCategory pvpCategory)
    {
        // Appends a fixed height, width and type path to a non-empty thumbnail URL. An empty URL
        // stays an empty string.
        String thumbnailUrl = !TextUtils.isEmpty(pvpChannel.entry.thumbnailUrl) ? pvpChannel.entry.thumbnailUrl+"/height/720/width/1280/type/5" : "";

        CustomTextSliderView view = new CustomTextSliderView(this.context)
                .setExpanded(false)
                .setCollapsedUrl(thumbnailUrl)
                .setTitleText(pvpChannel.name);

        view.setOnSliderClickListener(baseSliderView -> {

            BambooGalleryActivity activity = (BambooGalleryActivity)this.context;
            if(this.getPvpHelper().isTvScreen())
            {
                activity.sliderClickedPlayerMode = true;
            }


            startPlayerMode(pvpCategory, pvpChannel);
        });

        // The bundle carries the display name under the "extra" key.
        view.bundle(new Bundle());
        view.getBundle()
                .putString("extra", pvpChannel.name);


        return view;
    }

    /**
     * Builds a slide for a child category, using the expanded poster only in row 0. A click opens
     * the category's children when it has any. Otherwise it opens a two-column grid for
     * two_columns, or a gallery with a copy of its entries, which is empty when entries is null.
     */
    private CustomTextSliderView getPvpCategoryView(PvpCategory pvpCategory, int position, boolean isFullScreen)
    {
        String expandedUrl = position == 0 && pvpCategory.posterUrlString() != null ? pvpCategory.posterUrlString() : "";
        String thumbnailUrl = !TextUtils.isEmpty(pvpCategory.getThumbnailUrl()) ? pvpCategory.getThumbnailUrl() : "";

        CustomTextSliderView view = new CustomTextSliderView(this.context)
                .setExpanded(isFullScreen)
                .setCollapsedUrl(thumbnailUrl)
                .setExpandedUrl(expandedUrl)
                .setColorPallet(pvpCategory.getColor())
                .setTitleText((pvpCategory).getCategoryName(this.localizationHelper.getLanguage()))
                .setSecondTitleText((pvpCategory).getBroadcaster())
                .setDescriptionText((pvpCategory).getCategoryDescription())
                .setSecondDescriptionText((pvpCategory).getBroadcastTime());

        view.setOnSliderClickListener(baseSliderView -> {

            BambooGalleryActivity activity = (BambooGalleryActivity)this.context;
            if(this.getPvpHelper().isTvScreen())
            {
                activity.sliderClickedPlayerMode = true;
            }


            if(pvpCategory.children.size() > 0)
            {

                activity.showEntriesByCategory(pvpCategory.children, true);
            }
            else
            {

                if(pvpCategory.info != null && pvpCategory.info.containsKey("mobileViewType") && pvpCategory.info.get("mobileViewType") != null && pvpCategory.info.get("mobileViewType").equals("two_columns"))
                {
                    activity.showTwoColumn(pvpCategory, new ArrayList<>(), true);
                }
                else
                {
                    if(pvpCategory.entries == null)
                    {
                        activity.showGallery(pvpCategory, new ArrayList<>(), true);
                    }
                    else
                    {
                        activity.showGallery(pvpCategory, new ArrayList<>(pvpCategory.entries), true);
                    }



                }


            }
        });

        view.bundle(new Bundle());
        view.getBundle()
                .putString("extra", pvpCategory.getCategoryName());



        return view;
    }

    /**
     * Builds a slide for an entry with title, broadcaster, duration, description and broadcast
     * time, colored by the row's category. The poster is used only in row 0, and the thumbnail
     * gets the same sizing path as channel slides. A click starts playback of the entry within
     * that category.
     */
    private CustomTextSliderView getPvpEntryView(PvpEntry dataEntry, PvpCategory category, int position, boolean isFullScreen)
    {
        String expandedUrl = position == 0 && dataEntry.posterUrlString() != null ?  dataEntry.posterUrlString() : "";
        String thumbnailUrl = !TextUtils.isEmpty(dataEntry.thumbnailUrl) ? dataEntry.thumbnailUrl+"/height/720/width/1280/type/5" : "";


        CustomTextSliderView view = new CustomTextSliderView(this.context)
                .setExpanded(isFullScreen)
                .setExpandedUrl(expandedUrl)
                .setCollapsedUrl(thumbnailUrl)
                .setColorPallet(category.getColor())
                .setTitleText(dataEntry.getName(this.context))
                .setSecondTitleText(dataEntry.getBroadcaster())
                .setDurationText(dataEntry.getDurationInMinutes(this.context))
                .setDescriptionText(dataEntry.getDescription(this.context))
                .setSecondDescriptionText(dataEntry.getBroadcastTime());

        view.setOnSliderClickListener(baseSliderView -> {

            if(this.getPvpHelper().isTvScreen())
            {
                BambooGalleryActivity activity = (BambooGalleryActivity)this.context;
                activity.sliderClickedPlayerMode = true;
            }

            startPlayerMode(category, dataEntry);
        });

        view.bundle(new Bundle());
        view.getBundle()
                .putString("extra", dataEntry.name);


        return view;
    }

    /**
     * Target row of the latest DPAD_DOWN or DPAD_UP move reported by a child adapter. Binding
     * compares against it to focus that row's title again.
     */
    private int currentFocusRow = 0;
    /**
     * Must be true, together with a matching currentFocusRow, for bindCategoryViewHolder to focus
     * a title again. It is cleared when used.
     */
    private boolean pendingHeaderFocus = false;


    /**
     * Returns true for rows 0 and 1. A later row also passes when every category between it and
     * row 1 has entriesCount 0, checked by recursing one row up at a time. Example: row 3 with
     * rows 2 and 1 empty recurses to 2 and then to 1, and returns true; if row 2 has 5 entries the
     * answer is false. A non-category item or an exception gives false.
     */
    private boolean shouldHandleHeaderSliderUpdate(int position)
    {
        if(position <= 1)
        {
            return true;
        }
        else
        {
            try
            {
                ArrayList<Object> updatedContent = (ArrayList<Object>)this.contents;
                if(updatedContent.get(position-1) instanceof PvpCategory)
                {
                    int entryCount = ((PvpCategory)updatedContent.get(position-1)).entriesCount;

                    if(entryCount == 0)
                    {
                        return shouldHandleHeaderSliderUpdate(position-1);
                    }
                }
            }
            catch (Exception ex)
            {
                return false;
            }
        }

        return false;
    }

    /**
     * Fetches the user's history tree through the gallery activity and picks the continue-watching
     * and watch-again categories from it. They replace the placeholders from checkUserHistory, or
     * are inserted when no placeholder exists. Passing any argument refreshes only row 1 and the
     * last row; passing none refreshes everything. A failed fetch turns history off for this
     * adapter.
     */
    public void loadUserHistory(boolean... fetchUserHistory)
    {
         ((BambooGalleryActivity)this.context).fetchUserHistory(new PvpUserHistoryModel.PvpUserHistoryTreeCallback() {
            @Override
            public void userHistoryTreeSuccess(ArrayList<PvpCategory> pvpCategories) {

                historyData = pvpCategories;

                for(int h=0; h<historyData.size(); h++)
                {
                    PvpCategory category = historyData.get(h);


                    // Categories without entries are ignored. The first entry's watchState decides
                    // the kind: 1 means continue watching, and any other value or missing info
                    // means watch again. When several categories share a kind, the later one
                    // replaces the earlier.
                    if(category.entries.size() > 0)
                    {
                        if(category.entries.size() > 0) {
                            category.entriesRefreshed = true;
                            category.entryLoading = true;

                            PvpEntry currEntry = category.entries.get(0);
                            if(currEntry.info != null && currEntry.info.watchState ==1)
                            {
                                historyContinueWatching = category;
                            }
                            else
                            {
                                historyWatchAgain = category;
                            }
                        }

                    }
                }

                // The snapshot is taken before clear(), which empties the list object that
                // contents points to, so any other holder of that same list also sees it empty.
                final ArrayList<Object> updatedContent = new ArrayList<>();
                updatedContent.addAll(contents);
                contents.clear();

                // Continue watching replaces its placeholder at the placeholder's current index,
                // or is inserted at index 1 when there is none. Watch again replaces its own
                // placeholder or is appended at the end.
                int continueItem = getHistoryItemPosition(updatedContent, "history_continue_watching");
                if(historyContinueWatching != null)
                {
                    ((PvpCategory)historyContinueWatching).entriesRefreshed = true;
                    ((PvpCategory)historyContinueWatching).isHistoryItem = true;
                    ((PvpCategory)historyContinueWatching).historyType = "history_continue_watching";
                    ((PvpCategory)historyContinueWatching).entryLoading = false;

                    if(continueItem >= 0)
                    {
                        updatedContent.set(continueItem, historyContinueWatching);
                    }

                    else
                    {
                        updatedContent.add(1, historyContinueWatching);
                    }

                }

                int watchAgainItem = getHistoryItemPosition(updatedContent, "history_watch_again");
                if(historyWatchAgain != null)
                {
                    ((PvpCategory)historyWatchAgain).entriesRefreshed = true;
                    ((PvpCategory)historyWatchAgain).isHistoryItem = true;
                    ((PvpCategory)historyWatchAgain).historyType = "history_watch_again";
                    ((PvpCategory)historyWatchAgain).entryLoading = false;

                    if(watchAgainItem >= 0)
                    {
                        updatedContent.set(watchAgainItem, historyWatchAgain);
                    }
                    else
                    {
                        updatedContent.add(historyWatchAgain);
                    }
                }

                contents = updatedContent;

                ((BambooGalleryActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The partial refresh relies on continue watching sitting at row 1 and
                        // watch again at the last row.
                        if(fetchUserHistory.length > 0)
                        {
                            notifyItemChanged(1);

                            if(historyWatchAgain != null)
                            {
                                notifyItemChanged(updatedContent.size()-1);
                            }
                        }
                        else
                        {
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void userHistoryTreeFail(boolean... error) {

                // Disables the history branch in later binds of category rows.
                userHistoryAvailable = false;
            }
        });

    }

    /**
     * Returns the index of the last history category of the given type, or -1. Every item is cast
     * to PvpCategory, so the list must contain only categories.
     */
    public int getHistoryItemPosition(ArrayList<Object> contents, String historyType)
    {
        int itemPosition = -1;


        for(int i=0; i< contents.size(); i++)
        {
            PvpCategory category = (PvpCategory)contents.get(i);

            if(category.isHistoryItem && category.historyType.equals(historyType))
            {
                itemPosition = i;
            }
        }

        return itemPosition;
    }

    /**
     * Puts the whole channel list in one nested list at row 0: vertical on phones with the bottom
     * inset, horizontal on TV with 100-pixel side padding. Any other position hides its list.
     * contents is first replaced with a fresh copy.
     */
    public void bindChannelViewHolder(ViewHolder viewHolder, int position)
    {
        LogUtils.logDebug("CATEGORYTREERVADAPTER_BIND", "Bind ChannelViewHolder");


        ArrayList updatedContent = new ArrayList<>();
        updatedContent.addAll(this.contents);
        this.contents = updatedContent;

        if(position == 0)
        {

            int actualScrollDirect = !PvpHelper_.getInstance_(this.context).isTvScreen() ? OrientationHelper.VERTICAL : OrientationHelper.HORIZONTAL;
            viewHolder.linearLayoutManager = new LinearLayoutManager(context, actualScrollDirect, false);

            viewHolder.entryList.setLayoutManager(viewHolder.linearLayoutManager);

            viewHolder.channelListRecyclerViewAdapter = new BambooChannelListRecyclerViewAdapter(this.context);

            if(this.getPvpHelper().isTvScreen())
            {
                viewHolder.channelListRecyclerViewAdapter.itemFocusListener = new BambooEntryListRecyclerViewAdapter.BambooListItemFocusListener() {
                    @Override
                    public void itemfocusChanged(boolean hasFocus) {

                        if(hasFocus)
                        {
                            if(BambooCategoryTreeListRecyclerViewAdapter.this.categoryItemFocusListener != null)
                            {
                                BambooCategoryTreeListRecyclerViewAdapter.this.categoryItemFocusListener.onCategoryItemFocused(position, true);
                            }

                        }
                    }

                    @Override
                    public void invalidateRowFocusChange(int position, int type) {

                    }

                    @Override
                    public void onInitialFocusChanged(boolean isInitialFocus) {
                        initialFocus = isInitialFocus;
                    }

                    @Override
                    public boolean getInitialFocusState() {
                        return initialFocus;
                    }
                };
            }

            viewHolder.channelListRecyclerViewAdapter.itemClickedListener = this.itemClickedListener;
            viewHolder.channelListRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_card_view);
            viewHolder.entryList.setAdapter(viewHolder.channelListRecyclerViewAdapter);
            viewHolder.channelListRecyclerViewAdapter.setChannels(updatedContent);
            viewHolder.channelListRecyclerViewAdapter.notifyDataSetChanged();
            viewHolder.channelListRecyclerViewAdapter.navItem = this.navItem;

            viewHolder.categoryNameWrapper.setVisibility(View.GONE);

            if(actualScrollDirect == OrientationHelper.VERTICAL)
            {
                viewHolder.entryList.setPadding(0, 0,0, this.bottomInsetPadding);
                viewHolder.entryList.setClipToPadding(false);
            }
            else if(this.getPvpHelper().isTvScreen())
            {
                viewHolder.entryList.setPadding(100, 0,100, 0);
                viewHolder.entryList.setClipToPadding(false);
            }


        }
        else
        {
            viewHolder.entryList.setVisibility(View.GONE);
        }
    }

    /**
     * Same single-row pattern for live items: row 0 hosts an entry adapter fed through
     * setLiveEntries, vertical on phones and horizontal on TV. The title is hidden and focus
     * history is restored with no category id.
     */
    public void bindLiveViewHolder(ViewHolder viewHolder, int position)
    {
        ArrayList updatedContent = new ArrayList<>();
        updatedContent.addAll(this.contents);
        this.contents = updatedContent;

        LogUtils.logDebug("CATEGORYTREERVADAPTER_BIND", "Bind LiveViewHolder");

        if(position == 0)
        {
            int actualScrollDirect = !PvpHelper_.getInstance_(this.context).isTvScreen() ? OrientationHelper.VERTICAL : OrientationHelper.HORIZONTAL;
            viewHolder.linearLayoutManager = new LinearLayoutManager(context, actualScrollDirect, false);

            viewHolder.entryList.setLayoutManager(viewHolder.linearLayoutManager);

            viewHolder.entryListRecyclerViewAdapter = new BambooEntryListRecyclerViewAdapter(this.context);
            viewHolder.entryListRecyclerViewAdapter.type = this.type;
            viewHolder.entryListRecyclerViewAdapter.setNavItem(this.navItem);
            viewHolder.entryListRecyclerViewAdapter.itemClickedListener = this.itemClickedListener;
            viewHolder.entryListRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_card_view);
            viewHolder.entryList.setAdapter(viewHolder.entryListRecyclerViewAdapter);
            viewHolder.entryListRecyclerViewAdapter.setLiveEntries(updatedContent);
            viewHolder.entryListRecyclerViewAdapter.notifyDataSetChanged();

            viewHolder.categoryName.setFocusable(false);
            viewHolder.categoryName.setTextColor(PvpColors_.getInstance_(this.context).getParsingColorFromConfig("primaryTextColor"));
            viewHolder.categoryName.setText("");
            viewHolder.categoryName.setVisibility(View.GONE);
            viewHolder.categoryNameWrapper.setVisibility(View.GONE);

            restoreEntryListAdapterState(position, viewHolder, -1);


            if(actualScrollDirect == OrientationHelper.VERTICAL)
            {
                viewHolder.entryList.setPadding(0, 0,0, this.bottomInsetPadding);
                viewHolder.entryList.setClipToPadding(false);
            }
        }
        else
        {
            viewHolder.entryList.setVisibility(View.GONE);
        }
    }

    /**
     * Shows all of contents as entries in one nested list at row 0, scoped to parentCategory. It
     * is vertical on phones with the bottom inset and horizontal on TV, and it restores scroll
     * position from the focus history.
     */
    public void bindGalleryViewHolder(ViewHolder viewHolder, int position)
    {
        ArrayList updatedContent = new ArrayList<>();
        updatedContent.addAll(this.contents);
        this.contents = updatedContent;

        LogUtils.logDebug("CATEGORYTREERVADAPTER_BIND", "Bind GalleryViewHolder");

        if(position == 0)
        {
            viewHolder.categoryName.setFocusable(false);
            viewHolder.categoryName.setTextColor(PvpColors_.getInstance_(this.context).getParsingColorFromConfig("primaryTextColor"));
            viewHolder.categoryName.setText("");
            viewHolder.categoryName.setVisibility(View.GONE);
            viewHolder.categoryNameWrapper.setVisibility(View.GONE);

            int actualScrollDirect = !PvpHelper_.getInstance_(this.context).isTvScreen() ? OrientationHelper.VERTICAL : OrientationHelper.HORIZONTAL;
            viewHolder.linearLayoutManager =  new LinearLayoutManager(context, actualScrollDirect, false);

            viewHolder.entryList.setLayoutManager(viewHolder.linearLayoutManager);

            viewHolder.entryListRecyclerViewAdapter = new BambooEntryListRecyclerViewAdapter(this.context);
            viewHolder.entryListRecyclerViewAdapter.category = this.parentCategory;
            viewHolder.entryListRecyclerViewAdapter.type = this.type;
            viewHolder.entryListRecyclerViewAdapter.setNavItem(this.navItem);
            viewHolder.entryListRecyclerViewAdapter.scrollDirection = actualScrollDirect;
            viewHolder.entryListRecyclerViewAdapter.itemClickedListener = this.itemClickedListener;
            viewHolder.entryListRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_card_view);
            viewHolder.entryListRecyclerViewAdapter.setEntries(updatedContent);
            viewHolder.entryList.setAdapter(viewHolder.entryListRecyclerViewAdapter);
            viewHolder.entryList.setVisibility(View.VISIBLE);
            viewHolder.entryList.setNestedScrollingEnabled(true);

            if(actualScrollDirect == OrientationHelper.VERTICAL)
            {
                viewHolder.entryList.setPadding(0, 0,0, this.bottomInsetPadding);
                viewHolder.entryList.setClipToPadding(false);
            }

            restoreEntryListAdapterState(position, viewHolder, -1);
        }
        else
        {
            viewHolder.entryList.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the row with a vertical list gallery adapter over all of contents, with the bottom
     * inset applied and the title hidden.
     */
    private void bindListGalleryViewHolder(ViewHolder viewHolder, int position)
    {
        LogUtils.logDebug("CATEGORYTREERVADAPTER_BIND", "Bind ListGalleryViewHolder");

        ArrayList updatedContent = new ArrayList<>();
        updatedContent.addAll(this.contents);
        this.contents = updatedContent;

        viewHolder.linearLayoutManager = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false);

        viewHolder.entryList.setLayoutManager(viewHolder.linearLayoutManager);

        viewHolder.entryListGalleryRecyclerViewAdapter = new BambooEntryListGalleryAdapter(this.context);
        viewHolder.entryListGalleryRecyclerViewAdapter.itemClickedListener = this.itemClickedListener;
        viewHolder.entryListGalleryRecyclerViewAdapter.type = this.type;
        viewHolder.entryListGalleryRecyclerViewAdapter.category = this.parentCategory;
        viewHolder.entryListGalleryRecyclerViewAdapter.navItem = navItem;
        viewHolder.entryList.setAdapter(  viewHolder.entryListGalleryRecyclerViewAdapter);

        if(this.getPvpHelper().isTvScreen()) {
              viewHolder.entryListRecyclerViewAdapter.itemFocusListener = new BambooEntryListRecyclerViewAdapter.BambooListItemFocusListener() {
                  @Override
                  public void itemfocusChanged(boolean hasFocus) {

                      if (hasFocus) {
                          if (BambooCategoryTreeListRecyclerViewAdapter.this.categoryItemFocusListener != null) {
                              BambooCategoryTreeListRecyclerViewAdapter.this.categoryItemFocusListener.onCategoryItemFocused(position, true);
                          }
                      }
                  }

                  @Override
                  public void invalidateRowFocusChange(int currentPosition, int type) {
                      try
                      {
                          notifyItemChanged(position+1);
                      }
                      catch (Exception ex)
                      {

                      }
                  }

                  @Override
                  public void onInitialFocusChanged(boolean isInitialFocus) {
                      initialFocus = isInitialFocus;
                  }

                  @Override
                  public boolean getInitialFocusState() {
                      return initialFocus;
                  }
              };
        }

        viewHolder.entryListGalleryRecyclerViewAdapter.setEntries(updatedContent);
        viewHolder.entryListGalleryRecyclerViewAdapter.notifyDataSetChanged();
        viewHolder.categoryName.setFocusable(false);
        viewHolder.categoryName.setVisibility(View.GONE);
        viewHolder.categoryNameWrapper.setVisibility(View.GONE);

        viewHolder.entryList.setPadding(0, 0,0, this.bottomInsetPadding);
        viewHolder.entryList.setClipToPadding(false);
    }

    /**
     * Shows one card per category: a cover image half the height of a 16:9 box of the screen
     * width, the localized name, and either the broadcast time or the description. Example: a
     * width of 1080 gives 1080/16*9 = 603, halved to 301 pixels. Clicking a paid category the user
     * cannot play opens the subscription screen. Otherwise the click opens the children by view
     * type, or a gallery of entries, and records focus history before moving one level deeper.
     */
    private void bindSingleColumnViewHolder(ViewHolder viewHolder, int position)
    {
        LogUtils.logDebug("CATEGORYTREERVADAPTER_BIND", "Bind SingleColumnViewHolder");

        ArrayList<Object> updatedContent = new ArrayList<>();

        updatedContent.addAll(this.contents);

        this.contents = updatedContent;

        viewHolder.categoryNameWrapper.setVisibility(View.GONE);
        viewHolder.entryList.setVisibility(View.GONE);
        viewHolder.singleCategoryWrapper.setVisibility(View.VISIBLE);

        PvpCategory singleCategoryItem = ((PvpCategory)this.contents.get(position));
        Map<String, Object> categoryInfo = singleCategoryItem.info;

        ViewGroup.LayoutParams imageLayout = viewHolder.singleCategoryImg.getLayoutParams();
        PvpHelper_ helper = PvpHelper_.getInstance_(this.context);
        imageLayout.height = helper.getScreenDimensions("width") / 16 * 9 / 2;
        viewHolder.singleCategoryImg.setLayoutParams(imageLayout);

        // The placeholder text starts as the parent name and is replaced further down by this
        // category's name when that name is non-empty.
        String placeHolderText = this.parentCategory != null ? this.parentCategory.name : "";

        // The same placeholder drawable is shown while loading and on load errors.
        BambooCustomPlaceHolder customPlaceHolder = new BambooCustomPlaceHolder(this.context, placeHolderText);
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(customPlaceHolder)
                .error(customPlaceHolder)
                .priority(Priority.NORMAL)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontTransform();


        // Image sources are tried in order: info.coverImgUrl, then info.thumbnailUrl, then the
        // bundled app logo.
        if(categoryInfo != null && !TextUtils.isEmpty((String)categoryInfo.get("coverImgUrl")))
        {
            Glide.with(this.context)
                    .load(categoryInfo.get("coverImgUrl")).apply(requestOptions)
                    .into(viewHolder.singleCategoryImg);
        }
        else if(categoryInfo != null && !TextUtils.isEmpty((String) categoryInfo.get("thumbnailUrl")))
        {
            Glide.with(this.context)
                    .load(categoryInfo.get("thumbnailUrl")).apply(requestOptions)
                    .into(viewHolder.singleCategoryImg);
        }
        else
        {
            Glide.with(this.context)
                    .load(R.drawable.app_logo).apply(requestOptions)
                    .into(viewHolder.singleCategoryImg);
        }

        if(helper.isCustomFontsEnabled())
        {
            viewHolder.singleCategoryName.setTypeface(helper.getCustomFont("700"));
            viewHolder.singleCategoryDescription.setTypeface(helper.getCustomFont("400"));
        }

        ArrayList paidPackages;

        boolean isPaidCategory = false;
        boolean userCanPlay = false;
        if(((PvpCategory)updatedContent.get(position)).info != null && ((PvpCategory)updatedContent.get(position)).info.get("packages") != null )
        {
            paidPackages = (ArrayList<Object>)((PvpCategory)updatedContent.get(position)).info.get("packages");

            if(paidPackages.size() > 0)
            {
                isPaidCategory = true;

                viewHolder.entryListRecyclerViewAdapter.paidCategory = true;


                userCanPlay = PvpHelper_.getInstance_(this.context).verifyUserPurchasePackage(paidPackages);

                LogUtils.logDebug("CATEGORYTREELISTRECYCLERVIEWADAPTER-->PAIDCATEGORY", "PAIDCATEGORY-->"+isPaidCategory +"-->USERCANPLAY"+userCanPlay);
            }
            else
            {
                isPaidCategory = false;

            }
        }

        if(((PvpCategory)updatedContent.get(position)).entries != null || ((PvpCategory)updatedContent.get(position)).children != null) {

            String categoryName = singleCategoryItem.getCategoryName(this.localizationHelper.getLanguage());

            // The broadcast time takes priority over the description when it is non-empty.
            String categoryDescription = TextUtils.isEmpty(singleCategoryItem.getBroadcastTime()) ? singleCategoryItem.getCategoryDescription(): singleCategoryItem.getBroadcastTime();

            if(this.capitalizeSectionTitles)
            {
                categoryName = categoryName.toUpperCase();
            }

            if(!TextUtils.isEmpty(categoryName))
            {
                viewHolder.singleCategoryName.setVisibility(View.VISIBLE);
                viewHolder.singleCategoryName.setText(categoryName);
                viewHolder.singleCategoryName.setTextColor(PvpColors_.getInstance_(this.context).getParsingColorFromConfig("primaryTextColor"));
                customPlaceHolder.setText(categoryName);
            }
            else
            {
                viewHolder.singleCategoryName.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(categoryDescription))
            {
                viewHolder.singleCategoryDescription.setVisibility(View.VISIBLE);
                viewHolder.singleCategoryDescription.setText(categoryDescription);
                viewHolder.singleCategoryDescription.setTextColor(PvpColors_.getInstance_(this.context).getParsingColorFromConfig("primaryTextColor"));
            }
            else
            {
                // INVISIBLE rather than GONE keeps the description line's space in the layout.
                viewHolder.singleCategoryDescription.setVisibility(View.INVISIBLE);
            }


           viewHolder.square.setBackgroundColor(PvpColors_.getInstance_(this.context).getParsingColorFromConfig("primaryTextColor"));

            viewHolder.singleCategoryWrapper.setVisibility(View.VISIBLE);

            if(isPaidCategory && userCanPlay == false)
            {

                viewHolder.singleCategoryWrapper.setOnClickListener(view -> {

                    ((BambooGalleryActivity)this.context).loadPaidSubscriptionActivity();
                });
            }
            else
            {
                viewHolder.singleCategoryWrapper.setOnClickListener(view -> {

                    BambooGalleryActivity galleryActivity = ((BambooGalleryActivity)this.context);
                    PvpCategory selectedCategory = (PvpCategory)updatedContent.get(position);
                    // video_list opens the list gallery with a shared image transition, records
                    // history, raises the level and returns early. The other types fall through to
                    // the common history update below.
                    if(selectedCategory.children.size() > 0)
                    {
                        BambooVodFragment.ViewType currentViewType = BambooVodFragment.ViewType.CATEGORY ;
                        if(selectedCategory.info != null)
                        {
                            if(selectedCategory.info.get("mobileViewType") != null)
                            {
                                if(selectedCategory.info.get("mobileViewType").equals("two_columns"))
                                {
                                    currentViewType = BambooVodFragment.ViewType.TWO_COLUMNS;
                                }
                                else if(selectedCategory.info.get("mobileViewType").equals("one_column"))
                                {
                                    currentViewType = BambooVodFragment.ViewType.ONE_COLUMN;
                                }

                                else if(selectedCategory.info.get("mobileViewType").equals("video_list"))
                                {
                                    ViewCompat.setTransitionName(viewHolder.singleCategoryImg, position+"_image");
                                    galleryActivity.showListGallery(selectedCategory, new ArrayList<>(selectedCategory.entries), true, viewHolder.singleCategoryImg);
                                    this.uiUtils.invalidateNavigationHistory(galleryActivity.categoryTreeViewLevel, position, String.valueOf(selectedCategory.id), 0);
                                    galleryActivity.categoryTreeViewLevel++;
                                    return;
                                }
                            }
                        }

                        galleryActivity.showEntriesByCategoryByViewType(selectedCategory.children, true, currentViewType);
                    }
                    else
                    {
                        galleryActivity.showGallery(selectedCategory, new ArrayList<>(selectedCategory.entries), true);
                    }

                    this.uiUtils.invalidateNavigationHistory(galleryActivity.categoryTreeViewLevel, position, String.valueOf(selectedCategory.id), 0);
                    galleryActivity.categoryTreeViewLevel++;
                });
            }

            viewHolder.singleCategoryWrapper.setOnFocusChangeListener((v, hasFocus) ->{

                // Focus animates the name between 9 and 14 sp, converted to pixels, over 300 ms.
                int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, this.context.getResources().getDisplayMetrics());
                int growSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, this.context.getResources().getDisplayMetrics());

                ValueAnimator animator;
                if (hasFocus) {
                    animator = ValueAnimator.ofFloat(defaultSize, growSize);
                } else {
                    animator = ValueAnimator.ofFloat(growSize, defaultSize);
                }

                animator.setDuration(300);
                animator.addUpdateListener(valueAnimator -> {
                    float value = (float) valueAnimator.getAnimatedValue();
                    viewHolder.singleCategoryName.setTextSize(value);
                });
                animator.start();
            });
        }
    }

    /**
     * Builds one grid at row 0 from either entries or categories. A single category contributes
     * its entries and a single entry stands alone. A list that starts with an entry is used whole
     * as entries; any other list is shown as category tiles, which also tells the activity to hide
     * its play fragment. Other positions hide their list.
     */
    public void bindTwoColViewHolder(ViewHolder viewHolder, int position) {
        LogUtils.logDebug("CATEGORYTREERVADAPTER_BIND", "Bind TwoColumnViewHolder");

        ArrayList updatedContent = new ArrayList<>();
        ArrayList<PvpEntry> updatedEntries = new ArrayList<>();

        if(this.contents.size() == 1)
        {
            Object contentItem = this.contents.get(0);

            if(contentItem instanceof PvpCategory)
            {
                updatedEntries.addAll(((PvpCategory)contentItem).entries);
            }
            else if(contentItem instanceof PvpEntry)
            {
                updatedEntries.add((PvpEntry)contentItem);
            }
        }
        else
        {

            if(this.contents.get(0) instanceof PvpEntry)
            {
                updatedEntries.addAll((ArrayList<PvpEntry>) this.contents);
            }
            else
            {
                updatedContent.addAll((ArrayList<Object>) this.contents);
                ((BambooGalleryActivity)this.context).showPlayFragment(false);
            }
        }



        if(position == 0)
        {
            boolean isTablet = this.context.getResources().getBoolean(R.bool.isTablet);

            // Span count is 2 on phones. On TV or tablets it is 3 for entries, or ceil(n / 3) for
            // n categories, so a category grid gets one column per row of three. Example: 7
            // categories give 7/3 = 2 plus 1 for the remainder, so 3 columns; 3 categories give 1
            // column; 0 becomes 1 below.
            final int[] spanCount = {2};
            int linesCount = 0;
            if(this.getPvpHelper().isTvScreen() || isTablet)
            {
                if (updatedEntries.size() > 0)
                {
                    spanCount[0] = 3;
                }
                else
                {
                    int lastLinedEntries = updatedContent.size() % 3;
                    linesCount = updatedContent.size() / 3;

                    if (lastLinedEntries > 0)
                    {
                        linesCount += 1;
                    }

                    spanCount[0] = linesCount;
                }

            }

            // GridLayoutManager rejects a span count below 1, so an empty category list falls back
            // to one column.
            if(spanCount[0] == 0)
            {
                spanCount[0] = 1;
            }


            GridLayoutManager layoutManager = new GridLayoutManager(this.context, spanCount[0], RecyclerView.VERTICAL, false);
            viewHolder.entryList.setLayoutManager(layoutManager);

            if(this.getPvpHelper().isTvScreen())
            {
                ViewGroup.LayoutParams entryListLayoutParams = viewHolder.entryList.getLayoutParams();
                int screenWidth = this.getPvpHelper().getScreenDimensions("width");
                // On TV the grid takes 75% of the screen width. Example: 1920 minus 480 leaves
                // 1440 pixels.
                entryListLayoutParams.width = screenWidth - (int)(screenWidth * 0.25);
                viewHolder.entryList.setLayoutParams(entryListLayoutParams);
            }

            viewHolder.entryTwoColRecyclerViewAdapter = new BambooEntryTwoColRecyclerViewAdapter(this.context);
            viewHolder.entryTwoColRecyclerViewAdapter.type = this.type;
            viewHolder.entryTwoColRecyclerViewAdapter.parentCategory = this.parentCategory;
            viewHolder.entryTwoColRecyclerViewAdapter.setNavItem(this.navItem);
            viewHolder.entryTwoColRecyclerViewAdapter.itemClickedListener = this.itemClickedListener;


            if(this.getPvpHelper().isTvScreen())
            {
                viewHolder.entryTwoColRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_tv_col_card_view);

                BambooGalleryActivity galleryActivity = ((BambooGalleryActivity)this.context);
                // On TV a focused grid item is scrolled to the top of the grid 10 ms later, but
                // only when this adapter has a host focus listener. The position here is the grid
                // item index and shadows the row position.
                viewHolder.entryTwoColRecyclerViewAdapter.setItemFocusListener(new OnCategoryFocuslistener() {
                    @Override
                    public void onCategoryItemFocused(int position, boolean hasFocus)
                    {
                        if(hasFocus)
                        {
                            if(BambooCategoryTreeListRecyclerViewAdapter.this.categoryItemFocusListener != null)
                            {
                                new Handler().postDelayed(() -> {
                                    layoutManager.scrollToPositionWithOffset(position, 0);
                                }, 10);

                            }

                        }
                    }
                });

            }
            else
            {
                viewHolder.entryTwoColRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_two_col_card_view);
            }

            viewHolder.entryList.setAdapter(viewHolder.entryTwoColRecyclerViewAdapter);

            if(updatedEntries.size() > 0)
            {
                viewHolder.entryTwoColRecyclerViewAdapter.setEntries(updatedEntries);
            }
            else
            {
                viewHolder.entryTwoColRecyclerViewAdapter.setCategories(updatedContent);
            }

            viewHolder.singleCategoryWrapper.setVisibility(View.GONE);
            viewHolder.entryTwoColRecyclerViewAdapter.notifyDataSetChanged();
            viewHolder.categoryName.setFocusable(false);
            viewHolder.categoryName.setTextColor(PvpColors_.getInstance_(this.context).getParsingColorFromConfig("primaryTextColor"));
            viewHolder.categoryName.setText("");
            viewHolder.categoryName.setVisibility(View.GONE);
            viewHolder.categoryNameWrapper.setVisibility(View.GONE);

            viewHolder.entryList.setPadding(0, 0,0, this.bottomInsetPadding);
            viewHolder.entryList.setClipToPadding(false);

            PvpHelper_ helper_ = PvpHelper_.getInstance_(this.context);
            if(helper_.isCustomFontsEnabled())
            {
                viewHolder.categoryName.setTypeface(helper_.getCustomFont("700"));
            }

        }
        else
        {
            viewHolder.entryList.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the nav item and reads its title options. Missing flags count as false and missing
     * colors as null. A value of the wrong type throws inside the try, so any options after it
     * keep their previous values.
     */
    public void setNavItem(HashMap<String, Object> navItem)
    {
        this.navItem = navItem;

        try
        {
            Boolean centerSectionTitles = (Boolean)navItem.get("centerSectionTitles");
            this.centerSectionTitles = centerSectionTitles != null && centerSectionTitles;

            Boolean capitalizeSectionTitles = (Boolean)navItem.get("capitalizeSectionTitles");
            this.capitalizeSectionTitles = capitalizeSectionTitles != null && capitalizeSectionTitles;

            this.sectionTitleColor = (String)navItem.get("sectionTitleColor");
            this.sectionTitleBgColor = (String)navItem.get("sectionTitleBgColor");
        }
        catch (Exception ex)
        {

        }
    }

    public void setInflatedLayout(int actualInflatedLayout) {

        this.inflatedLayout = actualInflatedLayout;
    }

    /**
     * Returns the current list object. This may be a copy made by a bind method or by history
     * loading, not the list given to the constructor.
     */
    public ArrayList<?> getContent()
    {
        return this.contents;
    }

    @Override
    public int getItemCount() {

        // CATEGORY and ONE_COLUMN have one row per item; every other type has a single row that
        // hosts the whole list. Example: five channels under CHANNEL give a count of 1.
        if(this.contents == null)
        {
            return 0;
        }

        return this.type == BambooVodFragment.ViewType.CATEGORY || this.type == BambooVodFragment.ViewType.ONE_COLUMN ? this.contents.size() : 1;
    }

    /**
     * For CATEGORY, ONE_COLUMN and CHANNEL, newContents is appended to the current items, or
     * replaces them when refreshContents is true. LIVE and the grid, list, search and gallery
     * types always take newContents itself as the new list. No notify call is made, so the caller
     * must refresh the adapter.
     */
    public void updateContent(ArrayList<?> newContents, boolean refreshContents)
    {
        ArrayList<Object> updatedContent = new ArrayList<>();

        switch (this.type)
        {
            case CATEGORY:
            case ONE_COLUMN:
                if(!refreshContents)
                {
                    updatedContent.addAll((ArrayList<? extends Object>) this.contents);
                }


                updatedContent.addAll((ArrayList<Object>) newContents);
                this.contents = updatedContent;
                break;
            case CHANNEL:

                if(!refreshContents)
                {
                    updatedContent.addAll((ArrayList<? extends Object>) this.contents);
                }


                updatedContent.addAll((ArrayList<Object>) newContents);
                this.contents = updatedContent;
                break;
            case LIVE:
                if(!refreshContents)
                {
                    updatedContent.addAll((ArrayList<? extends Object>) this.contents);
                }


                updatedContent.addAll((ArrayList<Object>) newContents);
                this.contents = newContents;
                break;
            case TWO_COLUMNS:
            case LIST:
            case SEARCH:
            case GALLERY:
                if(!refreshContents)
                {
                    updatedContent.addAll((ArrayList<? extends Object>) this.contents);
                }


                updatedContent.addAll((ArrayList<Object>) newContents);
                this.contents = newContents;
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Keeps the hosting list for the focus helpers, which look up sibling rows by adapter
        // position.
        this.rootRecyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Bare holder that does no view lookups.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * One holder shape serves every row type. It looks up all optional parts of the row layout,
     * and each bind method shows the parts it uses and hides the rest. Only the adapter field
     * matching the bound type is set; the others keep whatever an earlier bind left there.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        RecyclerView entryList;
        RelativeLayout categoryNameWrapper;
        RelativeLayout containerWrapper;
        RelativeLayout focusableContainer;
        TextView categoryName;
        TextView moreButton;
        TextView bypass;
        ImageView lockButton;
        ImageView unlockButton;
        /**
         * Nested adapters, one per row style. The bind methods create a new one each time they
         * bind.
         */
        BambooEntryListRecyclerViewAdapter entryListRecyclerViewAdapter;
        BambooChannelListRecyclerViewAdapter channelListRecyclerViewAdapter;
        BambooEntryTwoColRecyclerViewAdapter entryTwoColRecyclerViewAdapter;
        BambooEntryListGalleryAdapter entryListGalleryRecyclerViewAdapter;
        LinearLayoutManager linearLayoutManager;

        BambooSliderLayout sliderLayout;
        PagerIndicator customPagerIndicator;

        //Single Items
        ConstraintLayout singleCategoryWrapper;
        AppCompatImageView singleCategoryImg;
        AppCompatTextView singleCategoryName;
        AppCompatTextView singleCategoryDescription;
        ProgressBar categoryItemLoader;
        View square;

        /**
         * Set when a skeleton overlays the entry list. The fetch callbacks switch it back to the
         * real content.
         */
        Skeleton skeletonLayout;

        /**
         * findViewById returns null for any part the inflated layout lacks, so the bind methods
         * used with that layout must not touch those fields.
         */
        ViewHolder(View itemView) {
            super(itemView);

            this.entryList = itemView.findViewById(R.id.entry_list_recycler_view);
            this.categoryNameWrapper = itemView.findViewById(R.id.category_name_wrapper);
            this.containerWrapper = itemView.findViewById(R.id.container_wrapper);
            this.focusableContainer = itemView.findViewById(R.id.focusContainer);
            this.categoryName = itemView.findViewById(R.id.category_name);
            this.moreButton = itemView.findViewById(R.id.category_more_btn);
            this.bypass = itemView.findViewById(R.id.category_bypass);
            this.lockButton = itemView.findViewById(R.id.category_lock_btn);
            this.unlockButton = itemView.findViewById(R.id.category_unlock_btn);

            this.sliderLayout = itemView.findViewById(R.id.slider_layout);
            this.customPagerIndicator = itemView.findViewById(R.id.custom_slider_indicator);

            this.singleCategoryWrapper = itemView.findViewById(R.id.single_category_wrapper);
            this.singleCategoryImg = itemView.findViewById(R.id.single_category_img);
            this.singleCategoryName = itemView.findViewById(R.id.single_category_name);
            this.singleCategoryDescription = itemView.findViewById(R.id.single_category_desc);

            this.categoryItemLoader = itemView.findViewById(R.id.pb_content_loader);

            this.square = itemView.findViewById(R.id.square);
        }
    }
}
