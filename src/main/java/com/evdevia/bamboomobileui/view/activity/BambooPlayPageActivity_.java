/*
 * Extends BambooPlayPageActivity, which works as a fragment (it has onCreateView and setArguments
 * and uses getActivity), to inject its collaborators, bind its view fields and route many of its
 * methods onto the right thread. onCreate makes this instance's OnViewChangedNotifier current
 * while init_ fills the helper and model fields and registers the fragment as listener.
 * onCreateView supplies the root view, and onViewCreated fires the notifier so that onViewChanged
 * looks up every view field and then calls afterViews. Each overriding wrapper does one of three
 * things: it runs the base method on the main thread, posts it there after a fixed delay, or hands
 * it to a background executor. onDestroyView drops the view references, and they are bound again
 * the next time a view is created.
 */
package com.evdevia.bamboomobileui.view.activity;

import ai.vfr.monetizationsdk.videocontroller.SdkMonView;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.ChipGroup;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.item.ViewMoreTextView;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpCategoryModel_;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserHistoryModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.utils.PvpBeaconHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements BeanHolder to keep objects by class, HasViews so onViewChanged can find views through
 * internalFindViewById, and OnViewChangedListener to receive the call once the view exists.
 */
public final class BambooPlayPageActivity_
    extends BambooPlayPageActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. onCreate makes it the current static notifier only while init_
     * registers this fragment on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by their class object, so putting a second bean of the same class replaces
     * the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Root view, set in onCreateView and cleared in onDestroyView. While it is null, every view
     * lookup through internalFindViewById returns null.
     */
    private View contentView_;

    /**
     * Setup order matters here: the notifier swap, then injection, then the base onCreate, then
     * the restore.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previously current notifier so it can be restored.
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current at that
        // moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so every injected field is already set when the base class's
        // onCreate uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the outer notifier, so registrations made later by other components don't land
        // on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Searches only under contentView_. Before onCreateView or after onDestroyView this returns
     * null, and a binding done then would leave every field null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // Unchecked cast. A mismatched target type shows up as a ClassCastException where the
        // caller assigns the result, not inside this method.
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class gets the first chance to supply a view. The fragment's own layout is
        // inflated only when the base returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment system adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.activity_bamboo_play_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base method runs first, while the views still exist, and only then are the
        // references released.
        super.onDestroyView();
        // Clearing these fields lets the old view hierarchy be collected while the fragment
        // instance lives on, for example on the back stack. onViewChanged assigns them again when
        // a new view is created.
        contentView_ = null;
        // The player field is cleared too, so any code that runs after this point, including tasks
        // posted earlier by the delayed wrappers, finds player null until the view is recreated.
        player = null;
        channel_number_indicator = null;
        container_player_options = null;
        playerSdkMon = null;
        main_toolbar = null;
        main_toolbar_title = null;
        activity_play_page_layout = null;
        entry_info_container = null;
        entry_info = null;
        entry_title = null;
        divider_recents_playpage = null;
        container_download = null;
        entry_desc = null;
        entry_desc_container = null;
        entry_vod_info_container = null;
        category_chip_group_scroll = null;
        entry_duration_text = null;
        entry_duration_icon = null;
        container_share = null;
        category_chevron = null;
        share_btn = null;
        tv_playpage_share = null;
        category_chip_group = null;
        vod_fragment_play_page = null;
        epg_container = null;
        container_purchase_info = null;
        video_view_container = null;
        player_overlay_container = null;
        player_overlay_info_label = null;
        adView = null;
        download_btn = null;
        container_playpage_download = null;
        tv_playpage_download = null;
        delete_btn = null;
        download_progress_bar = null;
        download_progress = null;
        btn_purchase_info = null;
        tv_purchase_info = null;
        divider_playpage_download = null;
        divider_playpage_share = null;
        iv_purchase_logo = null;
    }

    /**
     * Called from onCreate before the base onCreate. The host activity is available because
     * Fragment.onCreate always comes after the fragment is attached.
     */
    private void init_(Bundle savedInstanceState) {
        // A new SharedPreferences_ is built for each fragment instance, while the remaining
        // collaborators come from getInstance_ with the host activity as context.
        sharedPreferences = new SharedPreferences_(getActivity());
        // Registers on the notifier that onCreate made current, which is what lets onViewCreated's
        // notification reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        channelModel = PvpChannelModel_.getInstance_(getActivity());
        entryModel = PvpEntryModel_.getInstance_(getActivity());
        categoryModel = PvpCategoryModel_.getInstance_(getActivity());
        userPurchaseModel = PvpUserPurchaseModel_.getInstance_(getActivity());
        tokenModel = PvpTokenModel_.getInstance_(getActivity());
        pvpUserModel = PvpUserModel_.getInstance_(getActivity());
        pvpColors = PvpColors_.getInstance_(getActivity());
        localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
        beaconHelper = PvpBeaconHelper_.getInstance_(getActivity());
        pvpPlayerAnalyticsHelper = PvpPlayerAnalyticsHelper_.getInstance_(getActivity());
        userHistoryModel = PvpUserHistoryModel_.getInstance_(getActivity());
    }

    /**
     * The base onViewCreated runs before the view fields are bound, so it can't rely on fields
     * that onViewChanged sets.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the HasViews source, so the lookups search
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a fresh builder. Its arguments are attached to the new fragment in
     * FragmentBuilder_.build.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Returns null when no bean of exactly that class was put. The cast is unchecked, so a wrong
     * type fails at the caller.
     */
    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds every view field from the current layout and then hands control to the base class's
     * afterViews.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null if the id is missing from the inflated layout. A view of another
        // type throws ClassCastException during binding.
        player = ((BambooPlayer) hasViews.internalFindViewById(R.id.bamboo_player));
        channel_number_indicator = ((TextView) hasViews.internalFindViewById(R.id.channel_number_indicator));
        container_player_options = ((HorizontalScrollView) hasViews.internalFindViewById(R.id.container_player_options));
        playerSdkMon = ((SdkMonView) hasViews.internalFindViewById(R.id.playerSdkMon));
        main_toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.main_toolbar));
        main_toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.main_toolbar_title));
        activity_play_page_layout = ((RelativeLayout) hasViews.internalFindViewById(R.id.activity_play_page_layout));
        entry_info_container = ((NestedScrollView) hasViews.internalFindViewById(R.id.entry_info_container));
        entry_info = ((LinearLayout) hasViews.internalFindViewById(R.id.entry_info));
        entry_title = ((TextView) hasViews.internalFindViewById(R.id.entry_title));
        // divider_recents_playpage, entry_desc_container and the two later divider fields are
        // assigned without a cast, so any View type fits them.
        divider_recents_playpage = hasViews.internalFindViewById(R.id.divider_recents_playpage);
        container_download = ((LinearLayout) hasViews.internalFindViewById(R.id.container_download));
        entry_desc = ((ViewMoreTextView) hasViews.internalFindViewById(R.id.entry_desc));
        entry_desc_container = hasViews.internalFindViewById(R.id.entry_desc_container);
        entry_vod_info_container = ((RelativeLayout) hasViews.internalFindViewById(R.id.entry_vod_info_container));
        category_chip_group_scroll = ((HorizontalScrollView) hasViews.internalFindViewById(R.id.category_chip_group_scroll));
        entry_duration_text = ((TextView) hasViews.internalFindViewById(R.id.entry_duration_text));
        entry_duration_icon = ((ImageView) hasViews.internalFindViewById(R.id.entry_duration_icon));
        container_share = ((LinearLayout) hasViews.internalFindViewById(R.id.container_share));
        category_chevron = ((ImageView) hasViews.internalFindViewById(R.id.category_chevron));
        share_btn = ((ImageView) hasViews.internalFindViewById(R.id.share_btn));
        tv_playpage_share = ((TextView) hasViews.internalFindViewById(R.id.tv_playpage_share));
        category_chip_group = ((ChipGroup) hasViews.internalFindViewById(R.id.category_chip_group));
        vod_fragment_play_page = ((FrameLayout) hasViews.internalFindViewById(R.id.vod_fragment_play_page));
        epg_container = ((RelativeLayout) hasViews.internalFindViewById(R.id.epg_container));
        container_purchase_info = ((LinearLayout) hasViews.internalFindViewById(R.id.container_purchase_info));
        video_view_container = ((RelativeLayout) hasViews.internalFindViewById(R.id.video_view_container));
        player_overlay_container = ((FrameLayout) hasViews.internalFindViewById(R.id.player_overlay_container));
        player_overlay_info_label = ((TextView) hasViews.internalFindViewById(R.id.player_overlay_info_label));
        adView = ((AdView) hasViews.internalFindViewById(R.id.adView));
        download_btn = ((ImageView) hasViews.internalFindViewById(R.id.download_btn));
        container_playpage_download = ((LinearLayout) hasViews.internalFindViewById(R.id.container_playpage_download));
        tv_playpage_download = ((TextView) hasViews.internalFindViewById(R.id.tv_playpage_download));
        delete_btn = ((ImageView) hasViews.internalFindViewById(R.id.delete_btn));
        download_progress_bar = ((ProgressBar) hasViews.internalFindViewById(R.id.download_progress_bar));
        download_progress = ((TextView) hasViews.internalFindViewById(R.id.download_progress));
        btn_purchase_info = ((Button) hasViews.internalFindViewById(R.id.btn_purchase_info));
        tv_purchase_info = ((TextView) hasViews.internalFindViewById(R.id.tv_purchase_info));
        divider_playpage_download = hasViews.internalFindViewById(R.id.divider_playpage_download);
        divider_playpage_share = hasViews.internalFindViewById(R.id.divider_playpage_share);
        iv_purchase_logo = ((ImageView) hasViews.internalFindViewById(R.id.iv_purchase_logo));
        // Called last, so afterViews sees every field bound. It runs again each time a new view is
        // created and bound.
        afterViews();
    }

    /**
     * Routes to the main thread without delay: the same pattern is used by each zero-delay wrapper
     * below.
     */
    @Override
    public void initView() {
        // On the main thread the base method runs at once and returns before this method does.
        // From any other thread it is posted with no delay, and the calling thread returns before
        // it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initView();
        } else {
            // BambooPlayPageActivity_.super reaches the base implementation rather than this
            // override, so the posted task does not loop back into the thread check.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.initView();
                }
            }
            , 0);
        }
    }

    @Override
    void makeUserHistoryTimerTask() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.makeUserHistoryTimerTask();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.makeUserHistoryTimerTask();
                }
            }
            , 0);
        }
    }

    @Override
    public void monitizationResult(final PvpCategory pvpCategory) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.monitizationResult(pvpCategory);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.monitizationResult(pvpCategory);
                }
            }
            , 0);
        }
    }

    @Override
    void showBeaconFailAlert() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showBeaconFailAlert();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.showBeaconFailAlert();
                }
            }
            , 0);
        }
    }

    /**
     * Always posted, even from the main thread, with a 400 ms delay. The base method runs only
     * after the caller's stack has unwound and never inside the caller.
     */
    @Override
    public void handleVideoPlaybackState() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.handleVideoPlaybackState();
            }
        }
        , 400);
    }

    @Override
    void purchaseBlocked() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.purchaseBlocked();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.purchaseBlocked();
                }
            }
            , 0);
        }
    }

    @Override
    void blockByCountry() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.blockByCountry();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.blockByCountry();
                }
            }
            , 0);
        }
    }

    @Override
    public void startVideo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startVideo();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.startVideo();
                }
            }
            , 0);
        }
    }

    @Override
    public void showResumeDialog() {
        // Posted after 500 ms from any thread, so the dialog is not shown yet when this method
        // returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.showResumeDialog();
            }
        }
        , 500);
    }

    @Override
    void exitActivity() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.exitActivity();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.exitActivity();
                }
            }
            , 0);
        }
    }

    /**
     * The base method runs 500 ms after the call. Each call posts its own task, so two calls 100
     * ms apart run the base method twice, at roughly 500 and 600 ms.
     */
    @Override
    public void stopPlayerDelayed() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.stopPlayerDelayed();
            }
        }
        , 500);
    }

    /**
     * A background caller returns at once. Chips added from several background calls are added on
     * the main thread in the order they were posted.
     */
    @Override
    public void addCategoryChip(final PvpCategory pvpCategory) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addCategoryChip(pvpCategory);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.addCategoryChip(pvpCategory);
                }
            }
            , 0);
        }
    }

    @Override
    public void displayChannelNumber() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayChannelNumber();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.displayChannelNumber();
                }
            }
            , 0);
        }
    }

    @Override
    public void hideChannelNumber() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideChannelNumber();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.hideChannelNumber();
                }
            }
            , 0);
        }
    }

    /**
     * Delayed by 1000 ms: a call at time t runs the base method at about t + 1000 ms on the main
     * thread, whichever thread called.
     */
    @Override
    public void setChannelNumberOrName() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.setChannelNumberOrName();
            }
        }
        , 1000);
    }

    @Override
    public void updateCurrentPlayingItem() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateCurrentPlayingItem();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.updateCurrentPlayingItem();
                }
            }
            , 0);
        }
    }

    @Override
    public void onPlayerStart() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onPlayerStart();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.onPlayerStart();
                }
            }
            , 0);
        }
    }

    /**
     * Also always posted with a 1000 ms delay, so the base method never runs synchronously, even
     * when called from the main thread.
     */
    @Override
    void hideStatusBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.hideStatusBar();
            }
        }
        , 1000);
    }

    @Override
    void readPlayer(final android.view.ViewGroup.LayoutParams layoutParams) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.readPlayer(layoutParams);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.readPlayer(layoutParams);
                }
            }
            , 0);
        }
    }

    @Override
    public void showEpgOverlay() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showEpgOverlay();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.showEpgOverlay();
                }
            }
            , 0);
        }
    }

    @Override
    public void channelEpgRequestSuccess(final ArrayList<PvpChannel> channels, final int total) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.channelEpgRequestSuccess(channels, total);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.channelEpgRequestSuccess(channels, total);
                }
            }
            , 0);
        }
    }

    /**
     * Posted 700 ms later from any thread. Repeated calls each schedule their own run of the base
     * method.
     */
    @Override
    public void showEpgPreview() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.showEpgPreview();
            }
        }
        , 700);
    }

    @Override
    public void showChannelsEpg() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showChannelsEpg();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.showChannelsEpg();
                }
            }
            , 0);
        }
    }

    @Override
    public void showEntries() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showEntries();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.showEntries();
                }
            }
            , 0);
        }
    }

    @Override
    public void setupOverlayFragment() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupOverlayFragment();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.setupOverlayFragment();
                }
            }
            , 0);
        }
    }

    @Override
    void displayOverlayFragment() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayOverlayFragment();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.displayOverlayFragment();
                }
            }
            , 0);
        }
    }

    @Override
    void displayTvGuideOverLay() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayTvGuideOverLay();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.displayTvGuideOverLay();
                }
            }
            , 0);
        }
    }

    @Override
    void removeOverlayFragment() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeOverlayFragment();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.removeOverlayFragment();
                }
            }
            , 0);
        }
    }

    @Override
    void emptyChannelNumberIndicator() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.emptyChannelNumberIndicator();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.emptyChannelNumberIndicator();
                }
            }
            , 0);
        }
    }

    @Override
    void updateFileState(final boolean offline) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateFileState(offline);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.updateFileState(offline);
                }
            }
            , 0);
        }
    }

    @Override
    void showStillWatchingDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showStillWatchingDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.showStillWatchingDialog();
                }
            }
            , 0);
        }
    }

    @Override
    public void presentPlayerPurchaseModal() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.presentPlayerPurchaseModal();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooPlayPageActivity_.super.presentPlayerPurchaseModal();
                }
            }
            , 0);
        }
    }

    /**
     * Always deferred by 1500 ms, the longest delay here apart from the two 2000 ms wrappers
     * below.
     */
    @Override
    void disableMiniPlayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.disableMiniPlayer();
            }
        }
        , 1500);
    }

    /**
     * The base method runs about 200 ms after the call on the main thread, even if the caller was
     * already on it.
     */
    @Override
    void backPressDelayed() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.backPressDelayed();
            }
        }
        , 200);
    }

    /**
     * Each call schedules one attempt 2000 ms later. Nothing here cancels a pending attempt, so
     * overlapping calls give overlapping retries.
     */
    @Override
    void retryLoadingVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.retryLoadingVideo();
            }
        }
        , 2000);
    }

    /**
     * Posted with a 2000 ms delay from any thread. A call at time t runs the base method at about
     * t + 2000 ms.
     */
    @Override
    void dismissDialogAndStartVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooPlayPageActivity_.super.dismissDialogAndStartVideo();
            }
        }
        , 2000);
    }

    /**
     * Runs the base method off the main thread and returns at once. UI work that follows must
     * reach the main thread separately, for example through channelEpgRequestSuccess, which this
     * class routes there.
     */
    @Override
    void getChannelsEpg(final String tvGuideSortType, final String tvGuidePagination, final long tvGuideStartTime, final long tvGuideEndTime) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooPlayPageActivity_.super.getChannelsEpg(tvGuideSortType, tvGuidePagination, tvGuideStartTime, tvGuideEndTime);
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught exception handler, so a
                    // failure is reported like an uncaught one instead of vanishing with the
                    // worker task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * All five strings are captured as passed, including nulls, and the base method runs later on
     * a background thread.
     */
    @Override
    public void setFirebaseSubscription(final String contentType, final String productId, final String priceValue, final String currencyCode, final String subscriptionId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooPlayPageActivity_.super.setFirebaseSubscription(contentType, productId, priceValue, currencyCode, subscriptionId);
                } catch (Throwable e) {
                    // Same failure path as getChannelsEpg: the throwable goes to the default
                    // uncaught exception handler along with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments through the FragmentBuilder base and builds this subclass, so injection,
     * view binding and thread routing are in place on the fragment it returns.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BambooPlayPageActivity>
    {


        @Override
        public BambooPlayPageActivity build() {
            // Creates this subclass rather than BambooPlayPageActivity, even though the declared
            // return type is the base class.
            BambooPlayPageActivity_ fragment_ = new BambooPlayPageActivity_();
            // Arguments are set right after construction and before the fragment is attached,
            // which setArguments requires.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
