/*
 * Shows one level of a video-on-demand browser: a header and a list or grid built from a list
 * whose element type depends on a ViewType (channels, categories, entries or live entries). After
 * the views are injected, afterViews casts the content, draws the header and builds the list;
 * entry-list types with a parent category and empty content first fetch entries and build the list
 * in the success callback. setupList picks a linear tree adapter and a scroll policy per type, or
 * hands TWO_COLUMNS and SEARCH to a grid, and invalidateListViewstate swaps in an empty-state
 * view. refreshContents is set in onPause and read in onResume to reload adapters after delays.
 * EventBus registration follows the lifecycle, and a decor-view layout listener hides the player
 * while the keyboard is up in SEARCH.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaltura.client.utils.Debouncer;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.models.BambooFocusHistoryModel;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.ParallaxHeaderController;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooCategoryTreeListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryTwoColRecyclerViewAdapter;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEventModel;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment
public class BambooVodFragment extends Fragment implements PvpEntryModelCallback {


    @ViewById(R.id.vod_container)
    RelativeLayout vod_container;

    @ViewById(R.id.category_list_container_view)
    FrameLayout category_list_container_view;

    @ViewById(R.id.category_list)
    RecyclerView categoryList;

    @ViewById(R.id.container_emptydataview)
    RelativeLayout container_emptydataview;

    @ViewById(R.id.iv_empty_data_icon)
    ImageView iv_empty_data_icon;

    @ViewById(R.id.tv_empty_text)
    TextView tv_empty_text;
  @ViewById(R.id.bg_vod)
    ImageView bg_vod;
    @Bean
    BambooUiUtils uiUtils;

    @Bean
    ParallaxHeaderController parallaxHeaderController;


    @Bean
    PvpHelper pvpHelper;

    @Bean
    PvpTokenModel pvpTokenModel;


    @Bean
    PvpColors pvpColors;

    @Bean
    PvpEntryModel pvpEntryModel;

    @Bean
    PvpLocalizationHelper localizationHelper;


    BambooCategoryTreeListRecyclerViewAdapter categoryTreeListRecyclerViewAdapter;
    BambooEntryTwoColRecyclerViewAdapter twoColRecyclerViewAdapter;
    LinearLayoutManager linearLayoutManager;
    View square;
    //Styled Category Views
    @ViewById(R.id.styled_category_wrapper)
    ViewGroup styled_category_wrapper;

    @ViewById(R.id.styled_category_name)
    AppCompatTextView styled_category_name;

    //Single_Style
    @ViewById(R.id.single_category_wrapper)
    ViewGroup single_category_wrapper;

    @ViewById(R.id.single_category_img)
    AppCompatImageView single_category_img;

    @ViewById(R.id.single_category_name)
    AppCompatTextView single_category_name;

    @ViewById(R.id.single_category_desc)
    AppCompatTextView single_category_desc;

    public PvpCategory parentCategory;

    /**
     * Raw list whose element type must match type: PvpChannel for CHANNEL, PvpCategory for
     * CATEGORY and ONE_COLUMN, PvpEntry for the entry types, PvpLiveEntry for LIVE. afterViews
     * casts it unchecked into one of the four typed fields below.
     */
    public ArrayList<?> content;

    private ArrayList<PvpChannel> channels;
    private ArrayList<PvpCategory> categories;
    private ArrayList<PvpEntry> entries;

    private ArrayList<PvpLiveEntry> liveEntries;

    /**
     * Optional host callback; handleScroll reports a scroll percentage to it, and only the
     * pre-Marshmallow listener also forwards scroll-state changes.
     */
    public OnScrollListener onScrollListener;

    /**
     * Set in onPause and cleared at the end of onResume, so the reload work in onResume runs only
     * when coming back from a pause, not on the first resume.
     */
    public boolean refreshContents = false;

    public HashMap<String, Object> navItem;//For styling of Category item

    /**
     * Last adapter position reported as focused on TV; a repeat of the same position is ignored
     * and only a move to an equal or later position scrolls.
     */
    private int currentlyFocusedItemPosition = 0;

    private boolean shouldScrollListView = false;

    /**
     * Chooses which content cast, header and adapter are used; defaults to CATEGORY if newInstance
     * never sets it.
     */
    public ViewType type = ViewType.CATEGORY;

    public boolean playPage = false;

    String vodTag;

    /**
     * Passed to whichever adapter is built; onAttach fills it from the host activity when that
     * activity implements the interface, and onDetach clears it.
     */
    public BambooEntryListRecyclerViewAdapter.OnItemClickedListener itemClickedListener;

    /**
     * Values grouped by how the fragment handles them: CHANNEL, CATEGORY/ONE_COLUMN, LIST/GALLERY
     * (linear entry lists), TWO_COLUMNS/SEARCH (grid), LIVE. VERTICAL_CARDS and HORIZONTAL_CARDS
     * match no case in afterViews or setupList.
     */
    public enum ViewType {
        CHANNEL,
        CATEGORY,
        LIST,
        GALLERY,
        LIVE,
        ONE_COLUMN,
        TWO_COLUMNS,
        VERTICAL_CARDS,
        HORIZONTAL_CARDS,
        SEARCH
    }

    // Required empty public constructor
    public BambooVodFragment() {

    }

    /**
     * Builds a fragment with no parent category and an empty navItem map, so setupHeader can read
     * navItem without a null check.
     */
    public static BambooVodFragment newInstance(ArrayList<?> children, ViewType type) {
        return newInstance(null, children, type, new HashMap<>());
    }

    public static BambooVodFragment newInstance(ArrayList<?> children, ViewType type, HashMap<String, Object> navItem) {
        return newInstance(null, children, type, navItem);
    }

    /**
     * Stores the arguments in plain fields of the generated subclass rather than in a Bundle;
     * navItem is passed through as given and setupHeader reads it for LIST, so callers should not
     * pass null there.
     */
    public static BambooVodFragment newInstance(PvpCategory parentChannel, ArrayList<?> children, ViewType type, HashMap<String, Object> navItem) {
        BambooVodFragment_ fragment = new BambooVodFragment_();
        fragment.parentCategory = parentChannel;
        fragment.content = children;
        fragment.type = type;
        fragment.navItem = navItem;
        return fragment;
    }

    public void setVodTag(String vodTag) {
        this.vodTag = vodTag;
    }

    Debouncer debouncer;

    /**
     * Kept so onDestroyView can remove exactly the listener that initKeyBoardListener added to the
     * decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener pageInfoKeyboardLayoutListener;

    /**
     * Runs once the injected views exist. The keyboard listener is installed first, then content
     * is cast per type, then header, list and EventBus registration follow; setupList is skipped
     * when entries are still being fetched.
     */
    @AfterViews
    void afterViews() {

        debouncer = new Debouncer();

        boolean shouldLoadAdapter = true;
        LogUtils.logDebug("vod_fragment_state_changed->type", type.name());
        initKeyBoardListener();
        switch (type) {
            case CHANNEL:
                channels = (ArrayList<PvpChannel>) content;
                break;
            case CATEGORY:
            case ONE_COLUMN:
                categories = (ArrayList<PvpCategory>) content;
                break;
            case LIST:
            case GALLERY:
            case TWO_COLUMNS:
            case SEARCH:
                // An entry-type page with a parent category but no entries yet loads them
                // remotely; entryRequestSuccess later calls setupHeader and setupList, so the list
                // is not built here.
                if (parentCategory != null && content != null && content.size() == 0) {
                    fetchCategoryEntries();
                    shouldLoadAdapter = false;
                } else {
                    entries = (ArrayList<PvpEntry>) content;
                }
                break;
            case LIVE:
                liveEntries = (ArrayList<PvpLiveEntry>) content;
                break;
        }
        setupCustomFont();
        setupHeader();
        if (shouldLoadAdapter)
            setupList();
        registerEventListeners();
    }

    /**
     * Builds the request filter and asks pvpEntryModel for page 1 of the parent category's
     * entries, with this fragment as the callback. uiUtils.currentNavItem must be non-null here,
     * since containsKey is called on it directly.
     */
    public void fetchCategoryEntries() {
        Map<String, Object> nestedFilter = uiUtils.currentNavItem;
        HashMap filter = new HashMap<>();
        // limit is only copied when the category info also holds sortBy, because both reads sit
        // inside the sortBy check; sortBy is sent under the key orderBy.
        if (parentCategory.info != null && parentCategory.info.containsKey("sortBy")) {
            if (parentCategory.info.containsKey("sortBy")) {
                filter.put("orderBy", parentCategory.info.get("sortBy"));
            }
            if (parentCategory.info.containsKey("limit")) {
                filter.put("limit", parentCategory.info.get("limit").toString());
            }
        }

        // The nav item's entryFilter map is added last, so any key it shares with orderBy or limit
        // replaces the value taken from the category.
        if (nestedFilter.containsKey("entryFilter") && nestedFilter.get("entryFilter") != null) {
            HashMap<String, String> filters = (HashMap<String, String>) nestedFilter.get("entryFilter");
            filter.putAll(filters);
        }
        ((BambooGalleryActivity) getContext()).toggleSpinner(true);
        pvpEntryModel.getEntriesByCategory(String.valueOf(parentCategory.id), 1, filter, this);
    }

    /**
     * Keeps only entries whose info.isPrivate is 0; an entry with null info counts as 0 and is
     * kept. Example: three fetched entries with isPrivate 0, 1 and null info leave two in the
     * list.
     */
    @SuppressLint("CheckResult")
    @Override
    public void entryRequestSuccess(List<PvpEntry> fetchedEntries) {
        try {

            List<PvpEntry> availableList = new ArrayList<>();
            for (int i = 0; i < fetchedEntries.size(); i++) {
                PvpEntry entry = fetchedEntries.get(i);
                if ((entry.info != null ? entry.info.isPrivate : 0) == 0) {
                    availableList.add(fetchedEntries.get(i));
                }
            }
            entries = (ArrayList<PvpEntry>) availableList;
            // If the fragment is no longer attached, the filtered entries are stored but no views
            // are touched.
            if( getActivity() != null) {
                // runOnUiThread moves header and list building to the main thread, whichever
                // thread delivers the callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.logDebug("VODFRAGMENT--ENTRYLISTSUCCESS", "SETUPLIST");
                            setupHeader();
                            setupList();
                            ((BambooGalleryActivity) getActivity()).toggleSpinner(false);

                        } catch (Exception e) {
                            LogUtils.logError("VODFRAGMENT", e.getMessage());
                            if (getActivity() != null) {
                                ((BambooGalleryActivity) getActivity()).toggleSpinner(false);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * The remaining PvpEntryModelCallback methods are required by the interface and do nothing
     * here.
     */
    @Override
    public void entryRequestFail() {

    }

    @Override
    public void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta meta) {

    }

    @Override
    public void entryRequestSuccess(PvpEntry entry) {

    }


    /**
     * Adds a global layout listener to the activity's decor view that compares the visible window
     * height between layouts to detect the soft keyboard; the first layout only records a
     * baseline, since lastVisibleDecorViewHeight starts at 0.
     */
    private void initKeyBoardListener() {

        final View decorView = getActivity().getWindow().getDecorView();
        pageInfoKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {

                try {
                    decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                    final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                    // Only SEARCH pages react. A drop of more than 150 px counts as the keyboard
                    // opening and hides the player; a rise of more than 150 px shows it again.
                    // Example: 1800 then 1000 hides it, 1000 then 1800 shows it.
                    if (lastVisibleDecorViewHeight != 0 && type == ViewType.SEARCH) {
                        if (lastVisibleDecorViewHeight > (visibleDecorViewHeight + 150)) {
                            // keyboard pop up, hide surface
                            ((BambooGalleryActivity) getContext()).showPlayFragment(false);
                        } else if ((lastVisibleDecorViewHeight + 150) < visibleDecorViewHeight) {
                            // keyboard drop, show surface
                            ((BambooGalleryActivity) getContext()).showPlayFragment(true);
                        }
                    }


                    // The height is recorded on every layout, including for non-search types, so
                    // the next comparison is always against the previous layout.
                    lastVisibleDecorViewHeight = visibleDecorViewHeight;
                } catch (Exception e) {
                }
            }

        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(pageInfoKeyboardLayoutListener);

    }

    @Override
    public void onDestroyView() {
        // The listener lives on the activity's decor view, which outlives this fragment's view, so
        // it is removed here before the view is torn down.
        if (pageInfoKeyboardLayoutListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(pageInfoKeyboardLayoutListener);
        }
        pageInfoKeyboardLayoutListener = null;
        super.onDestroyView();
    }

    /**
     * Header
     */
    private void setupHeader() {
        // Phone ONE_COLUMN and TWO_COLUMNS pages with a parent show a tinted label; the tint comes
        // from the category's own colour string, parsed by Color.parseColor, or from
        // buttonPrimaryColor in the config when that string is empty.
        if ((ViewType.ONE_COLUMN.equals(type) || ViewType.TWO_COLUMNS.equals(type)) && parentCategory != null && !pvpHelper.isTvScreen()) {

            styled_category_wrapper.setVisibility(View.VISIBLE);
            styled_category_name.setText(parentCategory.getCategoryName(localizationHelper.getLanguage()));
            styled_category_name.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
            Drawable background = styled_category_name.getBackground();
            String color = parentCategory.getColor();
            if (!TextUtils.isEmpty(color)) {
                background.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            } else {
                background.setColorFilter(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"), PorterDuff.Mode.SRC_ATOP);
            }
        } else if (ViewType.LIST.equals(type) && parentCategory != null) {
            // LIST pages with a parent show a banner whose height is six sixteenths of the screen
            // width, using integer division. Example: width 1080 gives 1080 / 16 = 67, then 67 * 6
            // = 402 px for both wrapper and image.
            ViewGroup.LayoutParams params = single_category_wrapper.getLayoutParams();
            ViewGroup.LayoutParams imgparams = single_category_img.getLayoutParams();
            int width = pvpHelper.getScreenDimensions("width");
            params.height = (width / 16) * 6;
            imgparams.height = params.height;
            single_category_wrapper.setLayoutParams(params);
            single_category_img.setLayoutParams(imgparams);
            single_category_wrapper.setVisibility(View.VISIBLE);
            square.setBackgroundColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));

            Map<String, Object> parentData = parentCategory.info;
            // A cover image, centre-cropped, is preferred; a thumbnail is used fit-centred when no
            // cover exists; the app logo is the fallback. Both info values are cast to String
            // before the emptiness check.
            if (parentData != null && !TextUtils.isEmpty((String) parentData.get("coverImgUrl"))) {
                Glide
                        .with(getContext())
                        .load(parentData.get("coverImgUrl"))
                        .apply(new RequestOptions().centerCrop())
                        .into(single_category_img);
            } else if (parentData != null && !TextUtils.isEmpty((String) parentData.get("thumbnailUrl"))) {
                Glide
                        .with(getContext())
                        .load(parentData.get("thumbnailUrl"))
                        .apply(new RequestOptions().fitCenter())
                        .into(single_category_img);
            } else {
                single_category_img.setImageResource(R.drawable.app_logo);
            }
            String categoryName = parentCategory.getCategoryName(localizationHelper.getLanguage());
            // A non-empty broadcast time is shown in place of the category description.
            String categoryDescription = TextUtils.isEmpty(parentCategory.getBroadcastTime()) ? parentCategory.getCategoryDescription() : parentCategory.getBroadcastTime();

            // capitalizeSectionTitles is optional in navItem; a missing value leaves the name as
            // is.
            Boolean capitalize = (Boolean) navItem.get("capitalizeSectionTitles");
            if (capitalize != null && capitalize) {
                categoryName = categoryName.toUpperCase();
            }
            // An empty name or description hides its view with GONE instead of showing blank text.
            if (!TextUtils.isEmpty(categoryName)) {
                single_category_name.setText(categoryName);
                single_category_name.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
            } else {
                single_category_name.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(categoryDescription)) {
                single_category_desc.setText(categoryDescription);
                single_category_desc.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
            } else {
                single_category_desc.setVisibility(View.GONE);
            }

            if (pvpHelper.isCustomFontsEnabled()) {
                single_category_name.setTypeface(pvpHelper.getCustomFont("700"));
                single_category_desc.setTypeface(pvpHelper.getCustomFont("400"));
            }
        }

    }

    /**
     * Wrapped in one try block: any exception is logged and leaves the list as it was, with no
     * adapter attached if the failure came before setAdapter.
     */
    public void setupList() {

        try {
            float density = getResources().getDisplayMetrics().density;

            BambooGalleryActivity context = (BambooGalleryActivity) getContext();
            // Grid pages hide the preview and player to make room; every other type shows both.
            boolean twolayout = this.type.equals(ViewType.TWO_COLUMNS);
            if (twolayout) {
                context.hidePreview();
                context.showPlayFragment(false);
            } else {
                context.showPreview();
                context.showPlayFragment(true);
            }

            // The cast requires category_list_container_view to sit inside a LinearLayout; the top
            // margin is 1 dp on phones and 0 on TV.
            LinearLayout.LayoutParams categoryListParams = (LinearLayout.LayoutParams) category_list_container_view.getLayoutParams();
            categoryListParams.topMargin = pvpHelper.isTvScreen() ? 0 : pvpHelper.convertDpToPixel(1);
            categoryListParams.bottomMargin = pvpHelper.convertDpToPixel(0);
            category_list_container_view.setLayoutParams(categoryListParams);


            categoryList.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));

            // On API 23 and above the View scroll-change listener drives handleScroll; below that
            // a RecyclerView listener does the same and also forwards scroll-state changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setMarshamallowScrollListener();
            } else {
                // Clearing first stops listeners from piling up when setupList runs again, for
                // instance after entryRequestSuccess.
                categoryList.clearOnScrollListeners();
                categoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (onScrollListener != null) {
                            onScrollListener.onScrollStateChanged(newState);
                        }
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        handleScroll();
                    }
                });

            }

            FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) categoryList.getLayoutParams();

            boolean shouldScroll = false;
            // Top margin of 2.2 dp in pixels; it only survives on TV, because the phone branch
            // resets it to 0. Example: density 3 gives 6.6, rounded to 7 px.
            float listTopMargin = (float) (2.2 * density);
            float leftmargin = pvpHelper.isTvScreen() ? (18 * density) : 0;
            float rightmargin = pvpHelper.isTvScreen() ? (18 * density) : 0;
            // The parallax controller's answer is the starting point; the cases below override it,
            // and on phones CHANNEL, LIST, GALLERY and LIVE never scroll vertically.
            shouldScroll = parallaxHeaderController.canScroll();
            switch (type) {
                case CHANNEL:
                    if (!pvpHelper.isTvScreen()) {
                        shouldScroll = false;
                    }
                    categoryTreeListRecyclerViewAdapter = new BambooCategoryTreeListRecyclerViewAdapter(getActivity(), channels, type, playPage);
                    break;
                case CATEGORY:
                case ONE_COLUMN:
                    // With no categories the empty view is shown and the method returns before any
                    // adapter exists, so later callers of categoryTreeListRecyclerViewAdapter find
                    // it null.
                    if (categories == null || categories.isEmpty()) {
                        showEmptyView(true, R.drawable.ic_video_list, localizationHelper.localizedString(getString(R.string.empty_content)));
                        return;
                    }
                    categoryTreeListRecyclerViewAdapter = new BambooCategoryTreeListRecyclerViewAdapter(getActivity(), categories, type, playPage);
                    if (content != null && content.size() > 0) {
                        // Because && binds tighter than ||, the result is true exactly when the
                        // first item's class is not PvpEntry; otherwise phones turn scrolling off.
                        if (!PvpHelper_.getInstance_(getContext()).isTvScreen() && content.get(0).getClass() != PvpEntry.class && ((PvpCategory) content.get(0)).info != null && ((PvpCategory) content.get(0)).info.containsKey("mobileViewType") && ((PvpCategory) content.get(0)).info.get("mobileViewType") != null && ((PvpCategory) content.get(0)).info.get("mobileViewType").equals("slider") || content.get(0).getClass() != PvpEntry.class) {
                            shouldScroll = true;
                        } else if (!pvpHelper.isTvScreen()) {
                            shouldScroll = false;
                        }
                    }
                    break;
                // Grid types build their own GridLayoutManager and adapter in setupTwoColumnsView
                // and skip everything below.
                case TWO_COLUMNS:
                case SEARCH:
                    setupTwoColumnsView(entries);
                    return;
                case LIST:
                case GALLERY:
                    if (!pvpHelper.isTvScreen()) {
                        shouldScroll = false;
                    }
                    categoryTreeListRecyclerViewAdapter = new BambooCategoryTreeListRecyclerViewAdapter(getActivity(), entries, type, playPage);
                    break;
                case LIVE:
                    if (!pvpHelper.isTvScreen()) {
                        shouldScroll = false;
                    }
                    categoryTreeListRecyclerViewAdapter = new BambooCategoryTreeListRecyclerViewAdapter(getActivity(), liveEntries, type, playPage);
                    break;
            }

            // Decides between the list and the empty-state view before the layout manager is
            // attached.
            invalidateListViewstate();
            // Copied into an effectively final local so the anonymous layout manager can return it
            // from canScrollVertically.
            boolean finalShouldScroll = shouldScroll;
            linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return finalShouldScroll;
                }
            };

            categoryList.setLayoutManager(linearLayoutManager);

            // On phones the list height is set to the full screen height and padding is derived
            // from it; on TV the list fills its parent.
            if (!pvpHelper.isTvScreen()) {
                int height = pvpHelper.getScreenDimensions("height");
                resizeListHeight(height);
                // Twenty dp in pixels despite the name. Example: density 3 gives 60 px top
                // padding.
                int dimen15dp = (int) (density * 20);
                // One eighth of the screen height. Example: height 1920 gives 240, so a scrolling
                // list gets 480 px of bottom padding.
                int inset = (int) (height * 0.125);
                if (shouldScroll) {
                    // Turning off clipToPadding lets rows draw inside the padding while scrolling,
                    // so the large bottom padding lets the last rows scroll clear of the screen
                    // bottom.
                    categoryList.setClipToPadding(false);
                    categoryList.setPadding(0, dimen15dp, 0, inset * 2);
                } else {
                    categoryList.setPadding(0, dimen15dp, 0, 0);
                    // Non-scrolling lists leave the inset to the adapter instead of to list
                    // padding.
                    categoryTreeListRecyclerViewAdapter.setInsetPadding(inset);
                    float offsetMargin = (float) 2.5;
                    // GALLERY lists are centred and pushed down by 2.5 times the 20 dp unit, or 3
                    // times when a bottom navigation menu exists. Example: unit 60 px gives 150 or
                    // 180 px.
                    if (type == ViewType.GALLERY) {
                        List<HashMap<String, Object>> bottomNavMenu = pvpHelper.getBottomNavMenu();
                        if (bottomNavMenu != null && bottomNavMenu.size() > 0)
                            offsetMargin = (float) 3;
                        categoryList.setPadding(16, (int) ((offsetMargin) * dimen15dp), 0, 0);
                        categoryList.setClipToPadding(false);
                        ((FrameLayout.LayoutParams) categoryList.getLayoutParams()).gravity = Gravity.CENTER;
                    }
                }
                listTopMargin = 0;
            } else {
                resizeListHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            }
            listParams.setMargins(Math.round(leftmargin), Math.round(listTopMargin), Math.round(rightmargin), 0);
            categoryList.setLayoutParams(listParams);
            // The adapter receives the click listener, nav item, row layout, parent, localization
            // and play-page flag before it is attached to the list.
            categoryTreeListRecyclerViewAdapter.itemClickedListener = itemClickedListener;

            categoryTreeListRecyclerViewAdapter.setNavItem(navItem);
            categoryTreeListRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_category_list_item_view);
            categoryTreeListRecyclerViewAdapter.setParentCategory(parentCategory);
            categoryTreeListRecyclerViewAdapter.setLocalizationHelper(localizationHelper);
            categoryTreeListRecyclerViewAdapter.setPlayPage(playPage);
            if (pvpHelper.isTvScreen()) {
                // On TV a focus change scrolls the focused row to the top only when focus moves to
                // an equal or later position. Example: 2 to 5 scrolls to 5 at offset 0; 5 to 3
                // only records 3.
                categoryTreeListRecyclerViewAdapter.setCategoryItemFocusListener(new BambooCategoryTreeListRecyclerViewAdapter.OnCategoryFocuslistener() {
                    @Override
                    public void onCategoryItemFocused(int pos, boolean subview) {
                        if (currentlyFocusedItemPosition == pos) {//No change in position so don't re focus
                            return;
                        }
                        boolean shouldScroll = pos >= currentlyFocusedItemPosition; //Increasing if true
                        String log = String.valueOf(pos) + "subview--" + subview + "Should scroll-->" + shouldScroll;
                        LogUtils.logDebug("CATEGORYITEMFOCUSED", log);
                        currentlyFocusedItemPosition = pos;
                        try {

                            // Inside this TV-only listener the test reduces to type != CHANNEL, so
                            // channel lists are never scrolled by focus.
                            if (!pvpHelper.isTvScreen() || type != ViewType.CHANNEL) {
                                if (shouldScroll) {
                                    linearLayoutManager.scrollToPositionWithOffset(currentlyFocusedItemPosition, 0);
                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                });
                // On TV, item change animations are turned off for this list.
                categoryList.setItemAnimator(null);
            }

            categoryList.setAdapter(categoryTreeListRecyclerViewAdapter);
            // Runs after the adapter is set, because the controller checks the adapter's content.
            setupParallaxControllerIfNeeded();
        } catch (Exception ex) {
            LogUtils.logError("VODFRAGMENT", ex.getMessage());
        }
    }

    /**
     * Builds the grid for TWO_COLUMNS and SEARCH. The list may be one category (its entries are
     * shown), one entry, several entries, or several categories; the last case also hides the
     * player. A null or empty list leaves both lists empty.
     */
    private void setupTwoColumnsView(List list) {
        invalidateListViewstate();
        ArrayList<PvpCategory> categories = new ArrayList<>();
        ArrayList<PvpEntry> ent = new ArrayList<>();
        int categoryNumOfColums = 0;
        categoryList.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) categoryList.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        if (!pvpHelper.isTvScreen()) {
            params.leftMargin = 2;
        }
        category_list_container_view.setVisibility(View.VISIBLE);
        if (list != null && !list.isEmpty()) {

            if (list.size() == 1) {//baed on adapter fetch second level entries
                Object obj = list.get(0);
                if (obj instanceof PvpCategory) {
                    ent.addAll(((PvpCategory) obj).entries);
                } else if (obj instanceof PvpEntry) {
                    ent.add((PvpEntry) obj);
                }
            } else if (list.get(0) instanceof PvpEntry) {
                ent.addAll(list);
            } else {
                categories.addAll(list);
                ((BambooGalleryActivity) getContext()).showPlayFragment(false);
            }
        }

        // Column count and width: phone 2 columns at 95.5% of screen width, tablet 3 at 93%, TV
        // search 3, other TV grids 4 at 95%. Example: a 1080 px phone gives 1080 - 48.6 = 1031.4,
        // truncated to 1031 px.
        int screenWidth = pvpHelper.getScreenDimensions("width");
        if (!pvpHelper.isTvScreen()) {
            if (!getResources().getBoolean(R.bool.isTablet)) {
                categoryNumOfColums = 2;
                double listWidth = screenWidth - (0.045 * screenWidth);
                resizeListWidth((int) listWidth);
            } else {
                categoryNumOfColums = 3;
                double listWidth = screenWidth - (0.07 * screenWidth);
                resizeListWidth((int) listWidth);
            }
        } else {
            if (type == ViewType.SEARCH) {
                ((BambooGalleryActivity) getContext()).showPlayFragment(false);

                // This decoration clears every item's offsets to zero; it is added each time this
                // TV search branch runs.
                RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.setEmpty();
                    }
                };
                categoryList.addItemDecoration(itemDecoration);
                categoryNumOfColums = 3;
            } else {
                categoryNumOfColums = 4;
                ViewGroup.LayoutParams listParams = categoryList.getLayoutParams();
                listParams.width = (int) (screenWidth - (0.05 * screenWidth));
                ((FrameLayout.LayoutParams) categoryList.getLayoutParams()).setMargins(0, 80, 0, 0);
                categoryList.setPadding(0, 0, 0, pvpHelper.convertDpToPixel(50));
            }

        }
        GridLayoutManager screenListl = new GridLayoutManager(getContext(), categoryNumOfColums);
        // resizeListWidth and the margin edits only change the layout params object, so a layout
        // pass is requested for them to apply.
        categoryList.requestLayout();
        twoColRecyclerViewAdapter = new BambooEntryTwoColRecyclerViewAdapter(getActivity());
        if (pvpHelper.isTvScreen()) {
            twoColRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_tv_col_card_view);
            // On TV a focused grid item is first jumped to the top of the grid and then
            // smooth-scrolled to.
            twoColRecyclerViewAdapter.itemFocusListener = (position, subview) -> {
                try {
                    screenListl.scrollToPositionWithOffset(position, 0);
                    categoryList.smoothScrollToPosition(position);
                } catch (Exception e) {
                }
            };
        } else {
            twoColRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_two_col_card_view);
        }

        // Entries take precedence; categories are passed only when no entry was collected.
        if (ent.size() > 0) {
            twoColRecyclerViewAdapter.setEntries(ent);
        } else {
            twoColRecyclerViewAdapter.setCategories(categories);

        }
        twoColRecyclerViewAdapter.type = type;
        // PREVENT_WHEN_EMPTY holds back restoring the saved scroll position until the adapter has
        // items.
        twoColRecyclerViewAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        twoColRecyclerViewAdapter.itemClickedListener = itemClickedListener;
        // Only has an effect when a tree adapter already exists from an earlier setupList, since
        // the method returns early while categoryTreeListRecyclerViewAdapter is null.
        setupParallaxControllerIfNeeded();
        categoryList.setLayoutManager(screenListl);
        categoryList.setAdapter(twoColRecyclerViewAdapter);
    }

    /**
     * Does nothing unless the current nav item has a type. For entry types it shows the empty view
     * only when entries is non-null and empty; for a userhistory nav item it shows it when there
     * are no categories or the first has no entries; otherwise the list is shown.
     */
    private void invalidateListViewstate() {
        try {
            if (uiUtils.currentNavItem != null && uiUtils.currentNavItem.containsKey("type")) {
                boolean ShowEmptyView = false;
                int placeHolderIcon = R.drawable.ic_media;
                String emptyViewText = localizationHelper.localizedString(getString(R.string.empty_content));
                if (((type == ViewType.TWO_COLUMNS) || (type == ViewType.LIST) || (type == ViewType.GALLERY) || (type == ViewType.SEARCH))) {
                    if (entries != null && entries.size() == 0) {
                        ShowEmptyView = true;
                        // Empty search results use a search icon and text, and on TV also hide the
                        // player.
                        if (type == ViewType.SEARCH) {
                            placeHolderIcon = R.drawable.ic_search;
                            emptyViewText = localizationHelper.localizedString(getString(R.string.search_results_empty));
                            BambooGalleryActivity context = (BambooGalleryActivity) getContext();
                            if (pvpHelper.isTvScreen()) {
                                context.showPlayFragment(false);
                            }
                        }
                    }
                } else if ((uiUtils.currentNavItem.get("type").toString().toLowerCase().equals("userhistory"))) {
                    if (categories == null || (categories.size() == 0 || (categories.size() > 0 && categories.get(0).entries.size() == 0))) {
                        ShowEmptyView = true;
                        placeHolderIcon = R.drawable.ic_history_black_24dp;
                        emptyViewText = localizationHelper.localizedString(getString(R.string.empty_history_text));
                    }
                }
                LogUtils.logDebug("VODFRAGMENT-->", "INVALIDATELISTVIEWSTATE" + ShowEmptyView);
                showEmptyView(ShowEmptyView, placeHolderIcon, emptyViewText);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Marks the contents for reload on the next resume and stops EventBus delivery while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            LogUtils.logDebug("vod_fragment_state_changed->", "On Pause");
            refreshContents = true;
            if (categoryTreeListRecyclerViewAdapter != null)
                categoryTreeListRecyclerViewAdapter.setRefreshContents(true);
            EventBus.getDefault().unregister(this);
            LogUtils.logDebug("VODFRAGMENT_PAUSE", vodTag);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDebug("vod_fragment_state_changed->", "On Resume");
        try {
            // The first resume after creation returns here, because refreshContents is still false
            // and afterViews already registered for events.
            if (!refreshContents)
                return;

            // On TV the player is shown again after 600 ms for every type except TWO_COLUMNS.
            if (pvpHelper.isTvScreen()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BambooGalleryActivity context = (BambooGalleryActivity) getContext();

                        if (type != ViewType.TWO_COLUMNS) {
                            if (context != null) {
                                context.showPlayFragment(true);
                            } else if (context != null) {
                                context.showPlayFragment(false);
                            }
                        }

                    }
                }, 600);
            }

            // History pages refetch history through the activity, waiting 3000 ms when the user
            // token is empty and 800 ms otherwise.
            if (uiUtils.currentNavItem != null && uiUtils.currentNavItem.containsKey("type") && (uiUtils.currentNavItem.get("type").toString().equalsIgnoreCase("userhistory"))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BambooGalleryActivity context = (BambooGalleryActivity) getContext();
                            context.fetchUserHistory();
                        } catch (Exception e) {
                        }
                    }
                }, ((pvpTokenModel.getUserToken().isEmpty()) ? 3000 : 800));
            } else {
                int level = ((BambooGalleryActivity) getContext()).categoryTreeViewLevel;
                // Other pages reload after 300 ms: the tree adapter reloads user history or
                // resumes, and on TV the header slider follows the activity's
                // sliderClickedPlayerMode; grid pages rebind and restore the saved scroll
                // position.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (categoryTreeListRecyclerViewAdapter != null) {
                            if (categoryTreeListRecyclerViewAdapter.getUserHistoryAvailable()) {
                                categoryTreeListRecyclerViewAdapter.loadUserHistory(true);
                            } else {
                                categoryTreeListRecyclerViewAdapter.onResume();
                            }
                            if (pvpHelper.isTvScreen()) {
                                try {
                                    BambooGalleryActivity bambooGalleryActivity = (BambooGalleryActivity) getContext();
                                    if (bambooGalleryActivity.sliderClickedPlayerMode) {
                                        showHeaderSlider(true);
                                    } else {

                                        showHeaderSlider(false);
                                    }
                                } catch (Exception e) {
                                }

                            }

                        } else if (twoColRecyclerViewAdapter != null) {
                            try {
                                twoColRecyclerViewAdapter.notifyDataSetChanged();
                                restoreListState();
                            } catch (Exception e) {

                            }
                        }
                    }
                }, 300);
            }

            // Registers again because onPause unregistered; the flag is cleared so a later resume
            // without a pause does not reload.
            registerEventListeners();
            LogUtils.logDebug("VODFRAGMENT_RESUME", vodTag);
            refreshContents = false;
        } catch (Exception ex) {
            LogUtils.logError("ONPAUSE EXCEPTION", ex.getMessage());
        }
    }

    /**
     * Scrolls to the child position saved in the navigation history for the current tree level,
     * but only while that entry's restored flag is still null; it is then set to false so later
     * calls skip it.
     */
    private void restoreListState() {
        try {
            //Restoring state
            BambooGalleryActivity context = (BambooGalleryActivity) getContext();
            int level = context.categoryTreeViewLevel;
            BambooFocusHistoryModel focusHistory = uiUtils.getNavigationHistory(level);
            if (focusHistory != null && focusHistory.getFocusPositionRestored() == null) {
                categoryList.scrollToPosition(focusHistory.getChildFocusedPosition());
                focusHistory.setFocusPositionRestored(false);
            }
        } catch (Exception e) {
        }


    }

    private void registerEventListeners() {
        try {
            // EventBus throws when a subscriber registers twice, so registration happens only if
            // not already registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                LogUtils.logDebug("EVENTBUS--VODFRAGMENT", "Register");
                EventBus.getDefault().register(this);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Swaps the list and its container for the empty-state icon and text, both tinted with
     * primaryTextColor; passing false shows the list again.
     */
    void showEmptyView(Boolean isEmpty, int placeHolderIconDrawable, String emptyViewText) {
        if (isEmpty) {
            categoryList.setVisibility(View.GONE);
            container_emptydataview.setVisibility(View.VISIBLE);
            category_list_container_view.setVisibility(View.GONE);
            iv_empty_data_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), placeHolderIconDrawable));
            iv_empty_data_icon.setColorFilter(pvpColors.getParsingColorFromConfig("primaryTextColor"), PorterDuff.Mode.SRC_ATOP);
            tv_empty_text.setText(emptyViewText);
            tv_empty_text.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        } else {
            categoryList.setVisibility(View.VISIBLE);
            category_list_container_view.setVisibility(View.VISIBLE);
            container_emptydataview.setVisibility(View.GONE);
        }
    }

    private void setupCustomFont() {
        try {
            if (pvpHelper.isCustomFontsEnabled()) {
                styled_category_name.setTypeface(pvpHelper.getCustomFont("700"));
                tv_empty_text.setTypeface(pvpHelper.getCustomFont("500"));
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Sets up the parallax header only on phones and only when the first item is exactly a
     * PvpCategory with mobileViewType slider that has a poster: from its first child when it has
     * children, otherwise from its first entry.
     */
    private void setupParallaxControllerIfNeeded() {
        if (categoryTreeListRecyclerViewAdapter == null) {
            return;
        }

        ArrayList<?> content = categoryTreeListRecyclerViewAdapter.getContent();
        boolean shouldSetupController =
                content != null
                        && content.size() > 0
                        && !pvpHelper.isTvScreen()
                        && ((content.get(0).getClass() == PvpCategory.class
                        && ((PvpCategory) content.get(0)).info != null
                        && ((PvpCategory) content.get(0)).info.containsKey("mobileViewType")
                        && ((PvpCategory) content.get(0)).info.get("mobileViewType") != null
                        && ((PvpCategory) content.get(0)).info.get("mobileViewType").equals("slider"))
                        && ((((PvpCategory) content.get(0)).children != null && ((PvpCategory) content.get(0)).children.size() > 0)
                        ? ((PvpCategory) content.get(0)).children.get(0).posterUrlString() != null : (((PvpCategory) content.get(0)).entries != null && ((PvpCategory) content.get(0)).entries.size() > 0) && ((PvpCategory) content.get(0)).entries.get(0).posterUrlString() != null));
        if (shouldSetupController) {
            parallaxHeaderController.setup(categoryList, R.id.slider_layout);
        }
    }

    /**
     * setOnScrollChangeListener replaces any earlier View scroll listener, so repeated setupList
     * calls keep a single one.
     */
    private void setMarshamallowScrollListener() {
        categoryList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                handleScroll();
            }
        });
    }

    /**
     * Turns the scroll position into a percentage of the scrollable distance. Example: offset 300,
     * range 1300 and extent 700 give 300 * 100 / 600 = 50.
     */
    private void handleScroll() {
        try {
            int offset = categoryList.computeVerticalScrollOffset();
            int extent = categoryList.computeVerticalScrollExtent();
            int range = categoryList.computeVerticalScrollRange();

            int percentage = (int) (offset * 100.0 / (float) (range - extent));
            System.out.println("scroll percentage: " + percentage + "%");
            if (onScrollListener != null) {
                onScrollListener.onScroll(percentage, categoryList.getScrollState());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects setupList to have built the tree adapter; after updating and rebinding, the
     * empty-state check runs again on the fields.
     */
    public void updateAdapterContent(ArrayList<?> children, boolean addFlag) {
        categoryTreeListRecyclerViewAdapter.updateContent(children, addFlag);
        categoryTreeListRecyclerViewAdapter.notifyDataSetChanged();
        invalidateListViewstate();
    }

    public void refreshAdapterContent() {
        LogUtils.logDebug("VODFRAGMENT", "VODREFRESH-->REFRESHADAPTERCONTENT");
        categoryTreeListRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the search results. clear() empties the previous entries list in place, which may
     * be the content list this fragment was created with, before entries is pointed at children.
     */
    public void updateSearchContents(ArrayList<?> children, boolean addFlag) {
        try {
            if (entries != null && entries.size() > 0) {
                entries.clear();
            }
            // An empty result gets a fresh list so invalidateListViewstate sees a non-null,
            // zero-size entries and shows the empty view.
            if (children.size() == 0) {
                entries = new ArrayList<>();
            } else {
                entries = (ArrayList<PvpEntry>) children;
            }
            if (twoColRecyclerViewAdapter != null) {
                twoColRecyclerViewAdapter.updateContent(children, addFlag);
                twoColRecyclerViewAdapter.notifyDataSetChanged();
            }
            invalidateListViewstate();
        } catch (Exception e) {
        }


    }

    /**
     * Implemented by the host to follow list scrolling; onScroll receives the percentage from
     * handleScroll and, as its second argument, the list's RecyclerView scroll state.
     */
    public interface OnScrollListener {
        void onScrollStateChanged(int newState);

        void onScroll(int percentage, int hidePositionInd);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BambooEntryListRecyclerViewAdapter.OnItemClickedListener)
            this.itemClickedListener = (BambooEntryListRecyclerViewAdapter.OnItemClickedListener) context;
    }

    public interface OnFragmentInteractionListener {

    }

    /**
     * Only edits the layout params in place; the new width applies on the next layout pass.
     * Exceptions, such as a null list, are swallowed.
     */
    public void resizeListWidth(int width) {
        try {
            categoryList.getLayoutParams().width = width;
        } catch (Exception e) {

        }
    }

    /**
     * Same as resizeListWidth; a value such as MATCH_PARENT can be passed instead of pixels.
     */
    public void resizeListHeight(int height) {
        try {
            LogUtils.logDebug("VODFRAG_RESIZELISTHEIGHT-->", "Height-->" + height + "=--Categorynotnull-->" + (categoryList != null));
            categoryList.getLayoutParams().height = height;
        } catch (Exception e) {

        }
    }

    /**
     * Delivered on the main thread. A slider focus event whose value is true hides the player; a
     * slider scroll event with value 1 scrolls the list to the top after 500 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PvpEventModel pvpEventModel) {

        LogUtils.logDebug("VODFRAG_EVENTBUS", "type-->" + pvpEventModel.getMType() + "-->event-->" + pvpEventModel.getMEvent() + "--id-->" + pvpEventModel.getMViewId());
        switch (pvpEventModel.getMType()) {
            case "event_focus_state_changed":
                if (pvpEventModel.getMViewId() == "event_id_view_slider") {
                    boolean event = (boolean) pvpEventModel.getMEvent();
                    if (event) {
                        BambooGalleryActivity context = ((BambooGalleryActivity) getContext());
                        context.showPlayFragment(!(boolean) pvpEventModel.getMEvent());
                    }
                }
                break;
            case "event_item_view_scroll":
                if (pvpEventModel.getMViewId() == "event_id_view_slider" && ((Integer) pvpEventModel.getMEvent() == 1)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (categoryList != null) {
                                categoryList.scrollToPosition(0);
                            }
                        }
                    }, 500);

                }
                break;

        }


    }

    /**
     * Drops the click listener, stops EventBus delivery and hides the activity's preview;
     * failures, such as no activity, are ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            itemClickedListener = null;
            EventBus.getDefault().unregister(this);
            ((BambooGalleryActivity) getActivity()).hidePreview();
            LogUtils.logDebug("VODFRAGMENT_DETACH", vodTag);
        } catch (Exception ex) {

        }
    }


    /**
     * The slider and the player are shown alternately: making the header slider visible hides the
     * player and hiding it shows the player.
     */
    public void showHeaderSlider(boolean visibility) {
        try {
            if (categoryTreeListRecyclerViewAdapter != null) {
                categoryTreeListRecyclerViewAdapter.setHeaderSliderVisibility(visibility);
            }
            ((BambooGalleryActivity) getActivity()).showPlayFragment(!visibility);
        } catch (Exception ex) {
            LogUtils.logDebug("error", ex.getMessage());
        }

    }

    /**
     * Rebinds the tree adapter's rows after a configuration change; if no tree adapter exists the
     * exception is swallowed.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            categoryTreeListRecyclerViewAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }

    }

    /**
     * Sets all four paddings, so the top padding set in setupList is reset to 0.
     */
    public void setBottomInsetPadding(int padding) {
        categoryList.setPadding(0, 0, 0, padding);
    }

    /**
     * False when no controller bean exists, otherwise whatever the controller reports.
     */
    public boolean isSliderExpanded() {
        return parallaxHeaderController != null && parallaxHeaderController.isExpanded();
    }
}
