/*
 * Turns a list of categories, VOD entries, live entries or channels into thumbnail cards for a
 * grid hosted by a BambooGalleryActivity, which the context must be because it is cast to that
 * class throughout. One of the setters fills the item list; onBindViewHolder then loads each
 * thumbnail with Glide and sizes the cell from the screen width. On TV it also restores the saved
 * focus, and on phones it asks for the next page of entries near the end of the list. Focus, key
 * and click handlers either start playback through startPlayerMode or open a subcategory, and
 * record navigation history in the shared BambooUiUtils. When inlineMoreButton is set, adapter
 * position 0 is an extra "more" cell, so every item index is the adapter position minus one.
 */
package com.evdevia.bamboomobileui.view.adapter.recyclerView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BambooEntryTwoColRecyclerViewAdapter extends RecyclerView.Adapter<BambooEntryTwoColRecyclerViewAdapter.TwoColumnViewHolder> {

    /**
     * Shared by every instance: the click and key handlers write here the item index that was
     * activated, already shifted for the inline "more" cell, or -1 for that cell.
     */
    public static int currentItemPosition;
    public static PvpMeta meta;
    BambooUiUtils uiUtils;
    PvpHelper helper;
    Context context;
    private int inflatedLayout;
    private BambooUiHelper uiHelper;
    /**
     * Raw list holding one kind of item. onBindViewHolder checks the runtime class of each element
     * to decide how to bind it.
     */
    private List items;
    public PvpCategory category;
    public PvpCategory parentCategory;
    PvpLocalizationHelper localizationHelper;
    SharedPreferences_ sharedPreferences;
    /**
     * Never reassigned in the shown code, so on TV only the item at index 0 is drawn selected.
     */
    private int selectedPos = 0;
    /**
     * Set by startPlayerMode to the index of the entry being played.
     */
    public int pendingFocusPosition = -1;
    public BambooVodFragment.ViewType type = BambooVodFragment.ViewType.CATEGORY;
    public BambooEntryListRecyclerViewAdapter.OnItemClickedListener itemClickedListener;
    public String categoryName = "";
    public boolean inlineMoreButton = false;
    /**
     * Adapter position of the card whose focus last changed, set on gaining and on losing focus.
     * While it is still -1, binding position 0 on TV requests focus for that card.
     */
    public int currentlyInFocus = -1;
    public BambooCategoryTreeListRecyclerViewAdapter.OnCategoryFocuslistener itemFocusListener;
    private BambooCustomPlaceHolder customPlaceHolder;
    private PvpEntryModel pvpEntryModel;
    private PvpColors pvpColors;
    private RecyclerView recyclerView;

    public int scrollDirection = 1;
    private HashMap<String, Object> navItem = new HashMap<>();
    private boolean showMediaType = false;

    public boolean isNetflixView = false;

    /**
     * Singleton helpers come from their generated getInstance_ factories; the entry model and UI
     * helper are created for each adapter.
     */
    public BambooEntryTwoColRecyclerViewAdapter(Context context) {
        this.context = context;
        this.helper = PvpHelper_.getInstance_(context);
        this.uiUtils = BambooUiUtils_.getInstance_(context);
        this.pvpColors = PvpColors_.getInstance_(context);
        this.uiHelper = new BambooUiHelper(context);
        this.pvpEntryModel = new PvpEntryModel();
        this.localizationHelper = PvpLocalizationHelper_.getInstance_(context);
    }

    /**
     * Only the first element is checked. An empty input replaces items with a new empty list, so
     * getItemCount returns 0 rather than keeping the old items.
     */
    void setChannels(List<PvpChannel> items) {
        if (items.size() > 0) {
            if (items.get(0) instanceof PvpChannel) {
                this.items = items;
            }
        } else {
            this.items = new ArrayList<>();
        }
    }

    /**
     * The first element's type routes the list. A PvpEntry list is stored directly; a PvpLiveEntry
     * list is passed to setLiveEntries, which stores it because its own first check matches.
     */
    public void setEntries(List<? extends KalturaBaseEntry> items) {
        if (items.size() > 0) {
            if (items.get(0) instanceof PvpEntry) {
                this.items = items;
            } else if (items.get(0) instanceof PvpLiveEntry) {
                setLiveEntries(items);
            }
        } else {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Mirror of setEntries, with the PvpLiveEntry check done first.
     */
    void setLiveEntries(List<? extends KalturaBaseEntry> items) {
        if (items.size() > 0) {
            if (items.get(0) instanceof PvpLiveEntry) {
                this.items = items;
            } else if (items.get(0) instanceof PvpEntry) {
                setEntries(items);
            }
        } else {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Same empty-list rule as setChannels: an empty input becomes a new empty list.
     */
    public void setCategories(List<PvpCategory> items) {
        if (items.size() > 0) {
            if (items.get(0) instanceof PvpCategory) {
                this.items = items;
            }
        } else {
            this.items = new ArrayList<>();
        }
    }

    /**
     * showMediaType is true only when the map holds Boolean.TRUE under that key; a missing key or
     * a null value both give false.
     */
    public void setNavItem(HashMap<String, Object> navItem) {
        this.navItem = navItem;
        Boolean _showMediaType = (Boolean)navItem.get("showMediaType");
        this.showMediaType = _showMediaType != null && _showMediaType;
    }

    /**
     * Only SEARCH changes the list, and it builds a new list instead of changing the old one.
     * Example: 10 current items plus 5 new ones give 15 when forceRefresh is false, and just the 5
     * when it is true. CATEGORY, LIVE and other types leave items untouched. No notify call is
     * made here, so the caller must refresh the view.
     */
    public void updateContent(ArrayList<?> itemsToAdd, boolean forceRefresh) {
        ArrayList newList;

        switch (type) {
            case SEARCH:

                newList = new ArrayList();

                if (!forceRefresh) {
                    newList.addAll((ArrayList<?>) items);
                }

                newList.addAll(itemsToAdd);
                items = newList;
                break;
            case CATEGORY:
            case LIVE:

            default:
                break;
        }

    }

    public void setItemFocusListener(BambooCategoryTreeListRecyclerViewAdapter.OnCategoryFocuslistener itemFocusListener) {
        this.itemFocusListener = itemFocusListener;
    }

    /**
     * Layout resource that onCreateViewHolder inflates for every cell, so it must be set before
     * the RecyclerView creates views.
     */
    public void setInflatedLayout(int inflatedLayout) {
        this.inflatedLayout = inflatedLayout;
    }

    public interface BambooEntryListFocusListener {
        void itemfocusChanged(boolean hasFocus);
    }

    @Override
    public TwoColumnViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent but not attached, as RecyclerView attaches item views itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(inflatedLayout, viewGroup, false);
        return new TwoColumnViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TwoColumnViewHolder holder, final int pos) {

        int pos2;

        LogUtils.logDebug("TWOCOLRECYCLERVIEWBIND", String.valueOf(pos));

        // pos2 is the index into items. With the "more" cell present, adapter position 3 binds
        // items.get(2), and position 0 gives -1.
        if (inlineMoreButton) {
            pos2 = pos - 1;
        } else {
            pos2 = pos;
        }

        Resources.getSystem().getDisplayMetrics();

        final int cellItemSize;

        // History is keyed by the activity's current category-tree depth.
        BambooGalleryActivity vodFragmentActivity = (BambooGalleryActivity) this.context;
        BambooFocusHistoryModel history = uiUtils.getNavigationHistory(vodFragmentActivity.categoryTreeViewLevel);

        // Re-focus on the saved position
        if (
                history != null &&
                        helper.isTvScreen() &&
                        pos2 == history.getChildFocusedPosition() &&
                        !holder.cv.isFocused()
        ) {
            //Let other operations finish first before requesting for focus
            Handler handler = new Handler();
            // Three-step restore across binds. A null flag requests focus and stores false; false
            // requests focus again and stores true; true deletes the history for this level, so a
            // later visit to the level does not jump back. The 200 ms delay lets layout finish
            // before focus moves.
            handler.postDelayed(() -> {
                // If no value has been set yet, request focus and set it to false
                if (history.getFocusPositionRestored() == null) {
                    holder.cv.requestFocus();
                    history.setFocusPositionRestored(false);
                    uiUtils.updateNavigationHistory(history);
                    // If a value has been set, check if the focus position has already been restored.

                } else if (history.getFocusPositionRestored() == false) {
                    holder.cv.requestFocus();
                    history.setFocusPositionRestored(true);
                    uiUtils.updateNavigationHistory(history);
                } else {
                    // This ensures that focus restore only happens the first time the user goes to that level.
                    uiUtils.removeFocusHistory(Integer.parseInt(history.getCategoryTreeLevel()));
                }
            }, 200);
        }

        // The "more" cell shows neither name nor thumbnail.
        if (pos2 < 0) {
            holder.entryName.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
        } else {
            String thumbUrl = null;
            holder.entryName.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);

            holder.itemView.setSelected(selectedPos == pos2 && helper.isTvScreen());

            // Exact class comparisons, not instanceof, pick the branch. Anything that is not
            // exactly PvpCategory, PvpLiveEntry or PvpChannel falls to the last branch and is cast
            // to PvpEntry.
            if (this.items.get(pos2).getClass() == PvpCategory.class) {
                holder.entryName.setText(((PvpCategory) this.items.get(pos2)).getCategoryName(localizationHelper.getLanguage()));

                // A category only gets a URL when its info map holds a non-empty "thumbnailUrl".
                // Otherwise thumbUrl stays null and the placeholder is shown.
                if (((PvpCategory) this.items.get(pos2)).info != null && ((PvpCategory) this.items.get(pos2)).info.containsKey("thumbnailUrl") && !((PvpCategory) this.items.get(pos2)).info.get("thumbnailUrl").equals("")) {
                    thumbUrl = (String) ((PvpCategory) this.items.get(pos2)).info.get("thumbnailUrl");
                }
            } else if (this.items.get(pos2).getClass() == PvpLiveEntry.class) {
                holder.entryName.setText(((PvpLiveEntry) this.items.get(pos2)).name);
                thumbUrl = ((PvpLiveEntry) this.items.get(pos2)).thumbnailUrl;
            } else if (this.items.get(pos2).getClass() == PvpChannel.class) {
                holder.entryName.setText(((PvpChannel) this.items.get(pos2)).name);
                thumbUrl = ((PvpChannel) this.items.get(pos2)).entry.thumbnailUrl;
            } else {
                // Only plain entries make their name visible; every other type sets the text but
                // keeps it hidden.
                holder.entryName.setVisibility(View.VISIBLE);
                holder.entryName.setText(((PvpEntry) this.items.get(pos2)).getName(this.context));
                thumbUrl = ((PvpEntry) this.items.get(pos2)).thumbnailUrl;
            }

            // The placeholder is built from the name text, which was set in every branch above
            // even when hidden. It serves as both loading and error image.
            customPlaceHolder = new BambooCustomPlaceHolder(this.context, holder.entryName.getText().toString());
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(customPlaceHolder)
                    .error(customPlaceHolder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .priority(Priority.NORMAL)
                    .dontTransform();

            if (thumbUrl != null) {
                // Category thumbnails are loaded as given. Entry, live and channel URLs get fixed
                // height and width path segments appended.
                if (this.items.get(pos2).getClass() != PvpCategory.class) {
                    thumbUrl += "/height/720/width/1280/type/5";
                }

                Glide.with(this.context).load(thumbUrl).apply(requestOptions).into(holder.thumbnail);
            } else {
                // With no URL, Glide loads the placeholder drawable itself, so the cell still
                // shows the name-based image.
                Glide.with(this.context).load(customPlaceHolder).apply(requestOptions).into(holder.thumbnail);
            }
        }

        // Phones never show the focus border. On TV, position 0 takes focus after 100 ms only
        // while no card has reported a focus change.
        if (!helper.isTvScreen()) {
            holder.borderView.setVisibility(View.GONE);
        } else if (pos == 0 && this.currentlyInFocus < 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    holder.cv.requestFocus();
                }
            }, 100L);
        }

        // Phone-only paging for entry lists. Example: a category with 50 entries and 20 loaded
        // items; binding index 12 leaves 8 to go, so the next page is fetched unless one is
        // already loading or the list has ended. Any exception here is ignored and binding
        // continues.
        try {
            if (this.items.get(pos2).getClass() == PvpEntry.class) {
                if ((category.entriesCount > this.getItemCount()) && !helper.isTvScreen()) {
                    if ((this.getItemCount() - pos2) <= 8) {
                        if (!category.entryLoading && category.entriesCount != 0 && !category.endOfList) {
                            fetchNextPageEntries();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Copied into a final local so the focus lambda can read the index.
        final int finalPos = pos2;
        // Each focus change pushes the focused item to the activity as the current category, live
        // entry or entry, and scrolls the list to the card. It depends on recyclerView having been
        // set in onAttachedToRecyclerView.
        holder.cv.setOnFocusChangeListener((View.OnFocusChangeListener) (v, hasFocus) -> {
            this.currentlyInFocus = pos;

            if (finalPos >= 0) {
                if (this.items.get(finalPos).getClass() == PvpCategory.class) {
                    ((BambooGalleryActivity) this.context).updateSelectedPvpCategory((PvpCategory) this.items.get(finalPos));
                } else if (this.type == BambooVodFragment.ViewType.LIVE) {
                    ((BambooGalleryActivity) this.context).updateSelectedLiveEntry((PvpLiveEntry) this.items.get(finalPos));
                } else {
                    ((BambooGalleryActivity) this.context).updateSelectedEntry((PvpEntry) this.items.get(finalPos));
                }

                // The marquee only runs on TV while the card holds focus.
                updateMarquee(holder.entryName, hasFocus && helper.isTvScreen(), pos);
            }

            if (hasFocus) {
                // Focused cards get the helper's border and grow to 110% over 150 ms. Unfocused
                // cards get a fully transparent border and return to normal size.
                holder.borderView.setBackground(uiHelper.getBorderDrawable());
                // Apply animation
                holder.itemView.animate().scaleX(1.1f).scaleY(1.1f)
                        .setDuration(150);
                // The listener is called 100 ms later with the adapter position, not the item
                // index.
                if (this.itemFocusListener != null) {
                    //Let other operations finish first before notifying the focus listener
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        this.itemFocusListener.onCategoryItemFocused(pos, true);
                    }, 100);
                }
            } else {
                holder.borderView.setBackground(uiHelper.getBorderDrawable("#00FFFFFF"));
                // Apply animation
                holder.itemView.animate().scaleX(1f).scaleY(1f)
                        .setDuration(150);
            }

            recyclerView.smoothScrollToPosition(pos);
        });
        // Only key-down of ENTER or DPAD_CENTER is consumed. Every other key and every key-up
        // returns false, so default D-pad navigation still works.
        holder.cv.setOnKeyListener((View.OnKeyListener) (v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // The holder's live binding position is read instead of the captured pos,
                        // so a card that has moved still acts on its current item. NO_POSITION is
                        // consumed but does nothing.
                        currentItemPosition = holder.getBindingAdapterPosition();
                        if (currentItemPosition == RecyclerView.NO_POSITION) return true;

                        if (inlineMoreButton) {
                            currentItemPosition = currentItemPosition - 1;
                        }

                        // The "more" cell opens the current category's children.
                        if (currentItemPosition < 0) {
                            ((BambooGalleryActivity)this.context).showEntriesByCategory(category.children, true);
                        } else if (this.itemClickedListener == null) {
                            try {
                                // Anything that is not a category is played. A category goes one
                                // level deeper.
                                if (this.items.get(currentItemPosition).getClass() != PvpCategory.class) {
                                    this.startPlayerMode(currentItemPosition, holder);
                                } else {
                                    PvpCategory category = (PvpCategory) this.items.get(currentItemPosition);

                                    if (category != null) {
                                        // History for the level being left records the category id
                                        // and the item index. It is written before
                                        // categoryTreeViewLevel is incremented, so it stays under
                                        // the old level.
                                        uiUtils.invalidateNavigationHistory(vodFragmentActivity.categoryTreeViewLevel, 0, String.valueOf(category.id), currentItemPosition);
                                        uiUtils.setCurrentNavigationSlugs(category.fullName);
                                        vodFragmentActivity.notifySideMenuSelection();
                                    }
                                    vodFragmentActivity.categoryTreeViewLevel += 1;
                                    if (category.children.size() > 0) {
                                        BambooVodFragment.ViewType vt = BambooVodFragment.ViewType.CATEGORY;
                                        // A category whose info has "mobileViewType" equal to
                                        // "two_columns" opens as TWO_COLUMNS; any other value
                                        // opens as CATEGORY. With no children, a gallery opens on
                                        // the category's entries, or on an empty list when entries
                                        // is null.
                                        if (category.info.get("mobileViewType").equals("two_columns")) {
                                            vt = BambooVodFragment.ViewType.TWO_COLUMNS;
                                        }
                                        ((BambooGalleryActivity) this.context).showEntriesByCategoryByViewType(category.children, true, vt);
                                    } else if (category.entries == null) {
                                        ((BambooGalleryActivity) this.context).showGallery(category, new ArrayList(), true);
                                    } else {
                                        ((BambooGalleryActivity) this.context).showGallery(category, new ArrayList(category.entries), true);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            // An external listener, when set, replaces all built-in play and
                            // navigation behavior.
                            this.itemClickedListener.itemClicked(currentItemPosition, v);
                        }
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        });

        // Touch path with the same index and "more" cell handling as the key listener. Before
        // navigating it also checks whether the category needs a purchased package, and afterwards
        // it sets the action bar title.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentItemPosition = holder.getBindingAdapterPosition();
                if (currentItemPosition == RecyclerView.NO_POSITION) return;

                if (inlineMoreButton) {
                    currentItemPosition = currentItemPosition - 1;
                }

                if (currentItemPosition < 0) {
                    ((BambooGalleryActivity)BambooEntryTwoColRecyclerViewAdapter.this.context).showEntriesByCategory(category.children, true);
                } else {
                    if (itemClickedListener == null) {
                        if (items.get(currentItemPosition).getClass() != PvpCategory.class) {
                            startPlayerMode(currentItemPosition, holder);
                        } else {
                            PvpCategory category = (PvpCategory) items.get(currentItemPosition);

                            // When a package is required but not purchased, the packages are
                            // saved, a VOD refresh is requested and the subscription screen opens.
                            // The method returns before any history or navigation change.
                            if (((BambooGalleryActivity) context).categoryPackageRequired(category)) {
                                if (!helper.verifyUserPurchasePackage(helper.processItemPackages(category.info.get("packages")))) {
                                    uiUtils.setCurrentCategoryPackages(helper.processItemPackages(category.info.get("packages")));
                                    vodFragmentActivity.setRequestVodRefresh(true);
                                    vodFragmentActivity.loadPaidSubscriptionActivity();
                                    return;
                                }
                            }

                            if (category != null) {
                                uiUtils.invalidateNavigationHistory(vodFragmentActivity.categoryTreeViewLevel, 0, String.valueOf(category.id), currentItemPosition);
                                uiUtils.setCurrentNavigationSlugs(category.fullName);
                                vodFragmentActivity.notifySideMenuSelection();
                            }

                            vodFragmentActivity.categoryTreeViewLevel += 1;
                            if (category.children.size() > 0) {
                                BambooVodFragment.ViewType vt = BambooVodFragment.ViewType.CATEGORY;
                                if (category.info.get("mobileViewType").equals("two_columns")) {
                                    vt = BambooVodFragment.ViewType.TWO_COLUMNS;
                                }
                                vodFragmentActivity.showEntriesByCategoryByViewType(category.children, true, vt);
                            } else if (category.entries == null) {
                                ((BambooGalleryActivity) context).showGallery(category, new ArrayList(), true);
                            } else {
                                ((BambooGalleryActivity) context).showGallery(category, new ArrayList(category.entries), true);
                            }
                            if (category.name != null) {
                                vodFragmentActivity.setActionbarTitle(category.name);
                            }
                        }
                    } else {
                        itemClickedListener.itemClicked(currentItemPosition, v);
                    }
                }
            }
        });

        // Cell sizes are based on the full screen width, not on the RecyclerView's width.
        cellItemSize = this.helper.getScreenDimensions("width");

        ViewGroup.LayoutParams lp = holder.thumbnail.getLayoutParams();
        if (!helper.isTvScreen()) {
            // Example for a 1080-pixel phone: 1080 / 2 - 30 = 510 wide; the integer step 510 / 16
            // * 9 = 31 * 9 gives 279 high. Tablets divide by 3 instead of 2.
            int itemLandscapeWidth = cellItemSize / (helper.isDeviceTablet() ? 3 : 2) - (30);
            int itemLandscapeHeight = itemLandscapeWidth / 16 * 9;
            lp.width = itemLandscapeWidth;
            lp.height = itemLandscapeHeight;
            // Theme type 2 gets rounded thumbnail corners; all other themes get square ones.
            if(helper.getThemeType() == 2) {
                holder.thumbnailCardView.setRadius(10);
            } else {
                holder.thumbnailCardView.setRadius(0);
            }
        } else {
            // Example for a 1920-pixel TV: 1920 / 4 - 30 = 450 wide and 450 / 16 * 9 = 252 high.
            int itemLandscapeWidth = (cellItemSize / 4) - 30;

            // Special sizing for the search screen.
            if(type == BambooVodFragment.ViewType.SEARCH) {
                // Search cells take a share of 69% of the width: 1920 * 0.69 / 3 - 60 = 381.6, cut
                // to 381, giving 381 / 16 * 9 = 207 high.
                itemLandscapeWidth = (int) ((cellItemSize * 0.69)/3 - 60);
            }

            int itemLandscapeHeight = itemLandscapeWidth / 16 * 9;
            lp.width = itemLandscapeWidth;
            lp.height = itemLandscapeHeight;
        }

        holder.thumbnail.setLayoutParams(lp);
        holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        // The card height follows the thumbnail, and the name width below also matches it, so text
        // lines up with the image.
        holder.thumbnailCardView.getLayoutParams().height = lp.height;

        if(helper.isCustomFontsEnabled()){
            holder.entryName.setTypeface(helper.getCustomFont("400"));
        }
        holder.entryName.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));

        holder.entryName.getLayoutParams().width = lp.width;
        holder.containerCard.setBackgroundColor(Color.TRANSPARENT);
        holder.cv.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stores the list so the focus listener can scroll it. Focus events before this call would
        // find recyclerView null.
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * The sort order comes from the category's "sortBy", or from the parent category's when the
     * category has none. Filter values from the current nav item are merged on top, and putAll
     * replaces any key they share, including "orderBy".
     */
    private void fetchNextPageEntries() {
        if (helper.isTvScreen()) {
            return;
        }
        int currentPage;
        HashMap otherParams = null;

        // Check for Sort by info

        if (category.info != null && category.info.containsKey("sortBy")) {
            otherParams = new HashMap();
            otherParams.put("orderBy", category.info.get("sortBy"));
        }

        if ((otherParams == null) && parentCategory != null) {
            if ((parentCategory != null) && (parentCategory.info != null) && parentCategory.info.containsKey("sortBy")) {
                if (otherParams == null) {
                    otherParams = new HashMap();
                }
                otherParams.put("orderBy", parentCategory.info.get("sortBy"));
            }
        }


        // entryLoading is raised before the request, so further binds near the list end do not
        // start a second fetch.
        currentPage = category.entryCurrentPage;
        category.entryLoading = true;

        Map navItem = uiUtils.currentNavItem;
        if (navItem.containsKey("entryFilter") && (navItem.get("entryFilter") != null)) {
            if (otherParams == null) {
                otherParams = new HashMap();
            }

            otherParams.putAll((HashMap) navItem.get("entryFilter"));
        }

        // Requests the page after entryCurrentPage; the callback may run off the UI thread.
        pvpEntryModel.getEntriesByCategory(String.valueOf(category.id), currentPage + 1, otherParams, new PvpEntryModelCallback() {
            @Override
            public void entryRequestSuccess(List<PvpEntry> entries) {
                try {
                    category.entryLoading = false;
                    category.entryCurrentPage = currentPage + 1;

                    // An empty page marks the end of the list, which stops later paging from
                    // onBindViewHolder.
                    if (entries.size() == 0) {
                        category.endOfList = true;
                    }

                    if (category.entries != null) {
                        category.entries.addAll(entries);
                    }
                } catch (Exception e) {
                }
                // New entries are appended to the adapter's own list too, then the whole adapter
                // is refreshed on the UI thread.
                items.addAll(entries);
                ((BambooGalleryActivity) BambooEntryTwoColRecyclerViewAdapter.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BambooEntryTwoColRecyclerViewAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta meta) {

            }

            @Override
            public void entryRequestSuccess(PvpEntry entry) {

            }

            @Override
            public void entryRequestFail() {
                // Failure only clears the loading flag, so the next bind near the end can try the
                // same page again.
                category.entryLoading = false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds one for the "more" cell. Example: 12 items give 13 positions.
        if (items == null) {
            return 0;
        } else {
            if (inlineMoreButton) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }
    }

    /**
     * Caches the card's subviews once per inflated layout, so binding does no lookups.
     */
    static class TwoColumnViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        ImageView thumbnail;
        TextView entryName;
        LinearLayout containerCard;
        CardView thumbnailCardView;
        RelativeLayout mainContainer;
        View borderView;

        TwoColumnViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            entryName = itemView.findViewById(R.id.entry_name);
            containerCard = itemView.findViewById(R.id.container_card);
            thumbnailCardView = itemView.findViewById(R.id.entry_cv_container);
            mainContainer = itemView.findViewById(R.id.entry_cv_main_container);
            borderView = itemView.findViewById(R.id.border_view);
        }

    }

    /**
     * Called with an item index, not an adapter position. In LIVE mode the item must be a
     * PvpLiveEntry; in any other type it must be a PvpEntry, because of the casts below.
     */
    public void startPlayerMode(int pos, final TwoColumnViewHolder holder) {
        BambooGalleryActivity vodFragmentActivity = (BambooGalleryActivity) this.context;

        this.pendingFocusPosition = pos;

        // The slide-in direction follows the language direction only when RTL is both active and
        // enabled.
        if (localizationHelper.isRtl() && localizationHelper.isRtlEnabled()) {
            vodFragmentActivity.overridePendingTransition(R.anim.trans_slide_in_right, R.anim.trans_slide_out_right);
        } else {
            vodFragmentActivity.overridePendingTransition(R.anim.trans_slide_in_left, R.anim.trans_slide_out_left);
        }

        // The adapter's nav item becomes the shared current nav item, which fetchNextPageEntries
        // later reads for entry filters.
        HashMap navItem = this.navItem;
        uiUtils.setCurrentNavItem(navItem);

        String entryId;
        String entryTitle;

        // Both branches share this adapter's list as the current category items. Only the VOD
        // branch records a category name, using an empty string when no category is set.
        if (type == BambooVodFragment.ViewType.LIVE) {
            PvpLiveEntry selectedEntry = (PvpLiveEntry) items.get(pos);
            entryId = selectedEntry.id;
            entryTitle = selectedEntry.name;
            uiUtils.setCurrentlyPlayingLiveEntry(selectedEntry);
            uiUtils.currentCategoryItems = this.items;
        } else {
            PvpEntry selectedEntry = (PvpEntry) items.get(pos);
            entryTitle = selectedEntry.name;
            entryId = selectedEntry.id;
            uiUtils.setCurrentlyPlayingEntry(selectedEntry);
            uiUtils.currentCategoryItems = this.items;
            if (category != null) {
                uiUtils.currentCategoryName = category.getCategoryName(localizationHelper.getLanguage());
            } else {
                uiUtils.currentCategoryName = "";
            }
        }

        // History for the current level stores the entry id and index, so returning can restore
        // focus to the played item.
        uiUtils.invalidateNavigationHistory(vodFragmentActivity.categoryTreeViewLevel, 0, entryId, pos);
        vodFragmentActivity.showPlayPageFragment(true);
        vodFragmentActivity.setActionbarTitle(entryTitle);
    }

    public interface OnItemClickedListener {
        void itemClicked(int pos);
    }

    /**
     * The selected state is set only if this card is still the focused one after 1 s, so quickly
     * moving past a card does not leave its title selected. Losing focus clears it at once.
     */
    private void updateMarquee(TextView tv, boolean hasFocus, int position) {
        if (hasFocus) {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (currentlyInFocus == position) {
                    tv.setSelected(true);
                } else {
                    tv.setSelected(false);
                }
            }, 1000);
        } else {
            tv.setSelected(false);
        }
    }

}
