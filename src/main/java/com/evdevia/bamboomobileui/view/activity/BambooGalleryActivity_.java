/*
 * Extends the gallery activity to fill its collaborator fields, bind its views, attach click
 * handlers and move many base-class methods onto the right thread. In onCreate, init_ assigns the
 * model and helper fields and registers this activity with a notifier that is installed only for
 * that step. After the base onCreate, setContentView makes the notifier call onViewChanged, which
 * looks up every view field, wires the click handlers and ends with afterViews. UI methods are
 * posted to the main thread through UiThreadExecutor, some after a delay and a few inline when
 * already on it, while data-loading methods run on BackgroundExecutor. IntentBuilder_ starts this
 * activity from a context or from either kind of fragment.
 */
package com.evdevia.bamboomobileui.view.activity;

import ai.vfr.monetizationsdk.videocontroller.SdkMonView;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.util.RipplePulseLayout;
import com.evdevia.bamboomobileui.view.adapter.BambooCategoryTreeListAdapter_;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.pvpclient.models.PvpCategoryModel_;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpConfigModel_;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpLiveEntryModel_;
import com.evdevia.pvpclient.models.PvpNodeFeedModel_;
import com.evdevia.pvpclient.models.PvpNodeModel_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserHistoryModel_;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpNode;
import com.evdevia.pvpclient.objects.PvpNodeCategory;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.evdevia.pvpclient.utils.PvpLocationHelper_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.droidsonroids.gif.GifImageView;

public final class BambooGalleryActivity_
    extends BambooGalleryActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that collects the listener registered in init_; onCreate installs it
     * as the current notifier for that step only, and every setContentView overload later fires it
     * with this activity as the HasViews source.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one entry per class key; putting a second bean under the same
     * class replaces the first, and a class never put yields null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the registerOnViewChangedListener call inside init_
        // lands in it, and keeps the previous one to restore at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate, so the preference, model and helper fields are already
        // assigned when that method runs; the view fields are still null until setContentView
        // below.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so listeners that other objects register after this point
        // are not collected by this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called only after the notifier is restored; the override of this method fires
        // notifyViewChanged, which leads to onViewChanged, the view fields and afterViews.
        setContentView(R.layout.activity_bamboo_gallery);
    }

    /**
     * Lookup hook that onViewChanged reaches through HasViews; it returns null when the id is not
     * in the current content view, and the result type is inferred from the field it is assigned
     * to, so a layout view of a different class fails with a ClassCastException at that
     * assignment.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Assigns the dependency fields in a fixed order; every getInstance_ call receives this
     * activity as its context, and the category tree adapter receives null as its second argument.
     */
    private void init_(Bundle savedInstanceState) {
        // A fresh SharedPreferences_ wrapper is built for each activity instance rather than
        // obtained through getInstance_ like the other fields.
        sharedPreferences = new SharedPreferences_(this);
        // Registers with whichever notifier is current; onCreate has made that this activity's own
        // notifier, so onViewChanged runs when this activity sets its content view.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        categoryTreeListAdapter = BambooCategoryTreeListAdapter_.getInstance_(this, null);
        entryModel = PvpEntryModel_.getInstance_(this);
        liveEntryModel = PvpLiveEntryModel_.getInstance_(this);
        tokenModel = PvpTokenModel_.getInstance_(this);
        channelModel = PvpChannelModel_.getInstance_(this);
        configModel = PvpConfigModel_.getInstance_(this);
        categoryModel = PvpCategoryModel_.getInstance_(this);
        userPurchaseModel = PvpUserPurchaseModel_.getInstance_(this);
        userHistoryModel = PvpUserHistoryModel_.getInstance_(this);
        helper = PvpHelper_.getInstance_(this);
        pvpColors = PvpColors_.getInstance_(this);
        uiUtils = BambooUiUtils_.getInstance_(this);
        localizationHelper = PvpLocalizationHelper_.getInstance_(this);
        locationHelper = PvpLocationHelper_.getInstance_(this);
        pvpNodeFeedModel = PvpNodeFeedModel_.getInstance_(this);
        pvpNodeModel = PvpNodeModel_.getInstance_(this);
    }

    /**
     * All three overloads notify after the base call, so setting content again with any of them
     * rebinds all view fields, attaches new click listeners and runs afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same rebinding as the resource-id overload; the views looked up must be inside the view
     * passed here.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same rebinding as the other overloads, for a view with no explicit layout params.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for building a launch intent from any context; a non-Activity context can only
     * start the activity, never for a result.
     */
    public static BambooGalleryActivity_ .IntentBuilder_ intent(Context context) {
        return new BambooGalleryActivity_ .IntentBuilder_(context);
    }

    /**
     * Builder whose startForResult delivers the result to this platform fragment.
     */
    public static BambooGalleryActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BambooGalleryActivity_ .IntentBuilder_(fragment);
    }

    /**
     * Builder whose startForResult delivers the result to this support fragment.
     */
    public static BambooGalleryActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new BambooGalleryActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Unchecked cast of the stored object; it returns null for a class never put, and would fail
     * at the caller's assignment if a bean of another type had been stored under the key.
     */
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Fills the view fields from the current content view; an id absent from the layout leaves its
     * field null, so later code must tolerate null views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        main_parent_view = hasViews.internalFindViewById(R.id.main_parent_view);
        main_linear_layout = hasViews.internalFindViewById(R.id.main_linear_layout);
        container_bottom_nav = hasViews.internalFindViewById(R.id.container_bottom_nav);
        bottom_player_view = hasViews.internalFindViewById(R.id.bottom_player_view);
        debug_button = hasViews.internalFindViewById(R.id.debug_button);
        tv_bottom_player_title = hasViews.internalFindViewById(R.id.tv_bottom_player_title);
        loading_indicator = hasViews.internalFindViewById(R.id.loading_indicator);
        btn_play = hasViews.internalFindViewById(R.id.btn_play);
        main_toolbar = hasViews.internalFindViewById(R.id.main_toolbar);
        main_toolbar_title = hasViews.internalFindViewById(R.id.main_toolbar_title);
        main_activity_drawer_layout = hasViews.internalFindViewById(R.id.main_activity_drawer_layout);
        main_activity_drawer_main_view = hasViews.internalFindViewById(R.id.main_activity_drawer_main_view);
        main_activity_drawer_listview = hasViews.internalFindViewById(R.id.main_activity_drawer_listview);
        // Explicit casts here give these fields their concrete widget type; a view of another
        // class under the same id throws ClassCastException at this point.
        main_activity_drawer_search_container = ((RelativeLayout) hasViews.internalFindViewById(R.id.main_activity_drawer_search_container));
        main_activity_drawer_search_icon = ((ImageView) hasViews.internalFindViewById(R.id.main_activity_drawer_search_icon));
        gallery_parent_container = ((FrameLayout) hasViews.internalFindViewById(R.id.gallery_parent_container));
        main_activity_drawer_search_separator = hasViews.internalFindViewById(R.id.main_activity_drawer_search_separator);
        main_activity_drawer_search_text = hasViews.internalFindViewById(R.id.main_activity_drawer_search_text);
        // The field relativeLayout is bound to the view with id play_frame, not to an id of its
        // own name.
        relativeLayout = hasViews.internalFindViewById(R.id.play_frame);
        main_activity_progress_view = hasViews.internalFindViewById(R.id.main_activity_progress_view);
        custom_progress_view = hasViews.internalFindViewById(R.id.custom_progress_view);
        main_activity_drawer_image = hasViews.internalFindViewById(R.id.main_activity_drawer_image);
        main_activity_drawer_user_view = hasViews.internalFindViewById(R.id.main_activity_drawer_user_view);
        main_activity_drawer_user_image = hasViews.internalFindViewById(R.id.main_activity_drawer_user_image);
        main_activity_drawer_user_name = hasViews.internalFindViewById(R.id.main_activity_drawer_user_name);
        swipe_refresh_layout = hasViews.internalFindViewById(R.id.swipe_refresh_layout);
        vod_fragment = ((FrameLayout) hasViews.internalFindViewById(R.id.vod_fragment));
        settings_fragment = ((FrameLayout) hasViews.internalFindViewById(R.id.settings_fragment));
        search_fragment = ((FrameLayout) hasViews.internalFindViewById(R.id.search_fragment));
        player_frame = ((FrameLayout) hasViews.internalFindViewById(R.id.player_frame));
        bottom_nav_menu_ll = hasViews.internalFindViewById(R.id.bottom_nav_menu_ll);
        bottom_nav_menu_background_image = hasViews.internalFindViewById(R.id.bottom_nav_menu_background_image);
        play_page_fragment = hasViews.internalFindViewById(R.id.play_page_fragment);
        bottom_share_bar = hasViews.internalFindViewById(R.id.bottom_share_bar);
        main_parent_view_image_bg = hasViews.internalFindViewById(R.id.main_parent_view_image_bg);
        bottom_sticky_banner = hasViews.internalFindViewById(R.id.bottom_sticky_banner);
        banner_adView = hasViews.internalFindViewById(R.id.banner_adView);
        internal_banner = hasViews.internalFindViewById(R.id.internal_banner);
        internal_banner_close = hasViews.internalFindViewById(R.id.internal_banner_close);
        bottom_nav_menu_1 = hasViews.internalFindViewById(R.id.bottom_nav_menu_1);
        nav_item_icon_1 = hasViews.internalFindViewById(R.id.nav_item_icon_1);
        nav_item_1 = hasViews.internalFindViewById(R.id.nav_item_1);
        bottom_nav_menu_2 = hasViews.internalFindViewById(R.id.bottom_nav_menu_2);
        nav_item_icon_2 = hasViews.internalFindViewById(R.id.nav_item_icon_2);
        nav_item_2 = hasViews.internalFindViewById(R.id.nav_item_2);
        adplayer_container = hasViews.internalFindViewById(R.id.adplayer_container);
        wrapper_search_keyboard = hasViews.internalFindViewById(R.id.wrapper_search_keyboard);
        // The share button views below are kept in locals because only their click handlers are
        // needed, not later access from the base class.
        sdkMonView = hasViews.internalFindViewById(R.id.sdkMonView);
        View view_bottom_share_facebook = hasViews.internalFindViewById(R.id.bottom_share_facebook);
        View view_bottom_share_whatsapp = hasViews.internalFindViewById(R.id.bottom_share_whatsapp);
        View view_bottom_share_twitter = hasViews.internalFindViewById(R.id.bottom_share_twitter);
        View view_bottom_share_email = hasViews.internalFindViewById(R.id.bottom_share_email);
        View view_bottom_share_close = hasViews.internalFindViewById(R.id.bottom_share_close);
        // Each listener is attached only when its view exists, so a layout without a given id
        // simply has no handler for it instead of failing here.
        if (btn_play!= null) {
            btn_play.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Delegates to the base-class handler of the same name; the clicked view
                    // argument is not passed on.
                    btn_play();
                }

            }
            );
        }
        if (main_activity_drawer_search_container!= null) {
            main_activity_drawer_search_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Tapping the search container and tapping the search icon further below call
                    // two separate base-class handlers.
                    main_activity_drawer_search_container();
                }

            }
            );
        }
        if (view_bottom_share_facebook!= null) {
            view_bottom_share_facebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each share button maps to its own base-class method, with no parameters; any
                    // sharing URL must already be held by the base class.
                    bottom_share_facebook();
                }

            }
            );
        }
        if (view_bottom_share_whatsapp!= null) {
            view_bottom_share_whatsapp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    bottom_share_whatsapp();
                }

            }
            );
        }
        if (view_bottom_share_twitter!= null) {
            view_bottom_share_twitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    bottom_share_twitter();
                }

            }
            );
        }
        if (view_bottom_share_email!= null) {
            view_bottom_share_email.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    bottom_share_email();
                }

            }
            );
        }
        if (view_bottom_share_close!= null) {
            view_bottom_share_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The close button of the share bar calls bottom_share_close, a separate
                    // method from closeBottomNavigationMenu further below.
                    bottom_share_close();
                }

            }
            );
        }
        if (main_activity_drawer_search_icon!= null) {
            main_activity_drawer_search_icon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    main_activity_drawer_search_icon();
                }

            }
            );
        }
        // Runs last, after every field is bound and every listener is attached, so afterViews can
        // rely on all views that exist in the layout.
        afterViews();
    }

    /**
     * Inflates the menu into the passed Menu before calling the base method, whose return value
     * decides whether the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bamboo_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The base method runs at least 300 ms later on the main thread; this call returns at once, so
     * callers must not expect the layout to have changed yet. For example, calls at 0 ms and 100
     * ms run at about 300 ms and 400 ms, in that order.
     */
    @Override
    public void handleBottomNavigationView(final boolean isFullScreen) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // BambooGalleryActivity_.super is needed inside the anonymous Runnable to reach
                // the base implementation; a plain call would re-enter this override and post
                // forever.
                BambooGalleryActivity_.super.handleBottomNavigationView(isFullScreen);
            }

        }
        , 300);
    }

    @Override
    public void initStickyBanner() {
        // With a delay of 0 the task is still posted, not run inline, so even when called on the
        // main thread the base method runs only after the current message finishes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.initStickyBanner();
            }

        }
        , 0);
    }

    @Override
    public void initSwipeRefreshLayout() {
        // Posted to the main thread with no delay; the refresh layout field must already be bound,
        // which onViewChanged ensures once content is set.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.initSwipeRefreshLayout();
            }

        }
        , 0);
    }

    @Override
    public void initTvTheme() {
        // Posted like the other theme setup calls, so its order relative to other posts follows
        // call order on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.initTvTheme();
            }

        }
        , 0);
    }

    @Override
    public void setDrawerMenu() {
        // Posted to the main thread; the drawer list and adapter fields used by the base method
        // are assigned in init_ and onViewChanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.setDrawerMenu();
            }

        }
        , 0);
    }

    @Override
    public void initCustomLoader() {
        // Posted with no delay; callers on the main thread see the loader configured only after
        // their own code returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.initCustomLoader();
            }

        }
        , 0);
    }

    @Override
    public void updateBottomNavMenuView() {
        // Posted, so several calls in a row each run the base method once, in the order they were
        // made.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.updateBottomNavMenuView();
            }

        }
        , 0);
    }

    @Override
    public void initBottomNavMenu() {
        // Posted to the main thread with no delay, like the other setup methods.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.initBottomNavMenu();
            }

        }
        , 0);
    }

    @Override
    public void setThemeOptions() {
        // Posted with no delay; calls made from background threads are safe to make because the
        // base method only runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.setThemeOptions();
            }

        }
        , 0);
    }

    @Override
    void setLoggedIn() {
        // Package-private override, posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.setLoggedIn();
            }

        }
        , 0);
    }

    /**
     * The varargs array is captured as is, so the base method receives the same array object the
     * caller passed, possibly empty when no flag was given.
     */
    @Override
    public void setActionbarTitle(final String title, final Boolean... addToStack) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.setActionbarTitle(title, addToStack);
            }

        }
        , 0);
    }

    @Override
    public void hideOrShowActionBar(final boolean hide) {
        // The hide flag is captured when called; the action bar changes only when the posted task
        // runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.hideOrShowActionBar(hide);
            }

        }
        , 0);
    }

    @Override
    public void initInAppAdSdk() {
        // Posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.initInAppAdSdk();
            }

        }
        , 0);
    }

    @Override
    public void updateSideMenuSelection() {
        // Posted with no delay; when paired with notifySideMenuSelection, the two run in the order
        // they were called.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.updateSideMenuSelection();
            }

        }
        , 0);
    }

    @Override
    public void notifySideMenuSelection() {
        // Posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.notifySideMenuSelection();
            }

        }
        , 0);
    }

    /**
     * Waits about 1000 ms before running the base method on the main thread, giving earlier posted
     * tasks time to run first.
     */
    @Override
    void currentNavItemTypeNullOrOfflineCase() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.currentNavItemTypeNullOrOfflineCase();
            }

        }
        , 1000);
    }

    /**
     * Posted with no delay, so it runs after whatever the current main-thread message is doing.
     */
    @Override
    void handleFirstLaunchIfNeeded() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.handleFirstLaunchIfNeeded();
            }

        }
        , 0);
    }

    @Override
    public void showWebview(final String url, final boolean addToBackStack) {
        // Both arguments are captured as given; the web view is shown only when the posted task
        // runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.showWebview(url, addToBackStack);
            }

        }
        , 0);
    }

    @Override
    public void showSettingsFragment() {
        // Posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.showSettingsFragment();
            }

        }
        , 0);
    }

    /**
     * Runs the base method about 1000 ms after the call, on the main thread.
     */
    @Override
    void hideStatusBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.hideStatusBar();
            }

        }
        , 1000);
    }

    /**
     * The three arguments are captured as passed, including null, and handed to the base method on
     * the main thread.
     */
    @Override
    public void getCategoryTree(final String category, final Object filter, final Object entryFilter) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.getCategoryTree(category, filter, entryFilter);
            }

        }
        , 0);
    }

    @Override
    public void categoryPurchaseFail() {
        // Posted with no delay, so it is safe to call from the background loading methods below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.categoryPurchaseFail();
            }

        }
        , 0);
    }

    @Override
    public void showPaidCategoryMessage() {
        // Posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.showPaidCategoryMessage();
            }

        }
        , 0);
    }

    @Override
    public void loadingPageForCurrentNavItem() {
        // Posted with no delay; it does not wait for any loading started before it to finish.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.loadingPageForCurrentNavItem();
            }

        }
        , 0);
    }

    @Override
    public void updateSelectedChannel(final PvpChannel channel) {
        // The channel reference is captured and read only when the posted task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.updateSelectedChannel(channel);
            }

        }
        , 0);
    }

    @Override
    public void showVodFragment(final ArrayList<?> content, final BambooVodFragment.ViewType type, final boolean addToBackStack) {
        // On the main thread the base method runs inline, so the fragment change is done before
        // this returns; from any other thread it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showVodFragment(content, type, addToBackStack);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooGalleryActivity_.super.showVodFragment(content, type, addToBackStack);
                }

            }
            , 0);
        }
    }

    @Override
    public void showVodFragment(final PvpCategory parentCategory, final ArrayList<?> content, final BambooVodFragment.ViewType type, final boolean addToBackStack, final View transitionView) {
        // Same inline-or-post choice as the three-argument overload; the transition view is
        // captured and used later when posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showVodFragment(parentCategory, content, type, addToBackStack, transitionView);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooGalleryActivity_.super.showVodFragment(parentCategory, content, type, addToBackStack, transitionView);
                }

            }
            , 0);
        }
    }

    @Override
    public void loadingEntry(final PvpCategory pvpCategory, final Object pvpObject) {
        // Runs inline on the main thread, otherwise posts to it, so callers on both threads reach
        // the same base method.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadingEntry(pvpCategory, pvpObject);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooGalleryActivity_.super.loadingEntry(pvpCategory, pvpObject);
                }

            }
            , 0);
        }
    }

    @Override
    void focusSearchView() {
        // Waits about 500 ms before focusing the search view, on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.focusSearchView();
            }

        }
        , 500);
    }

    @Override
    public void showPlayFragment(final boolean show) {
        // Always posted, even from the main thread, unlike showPlayPageFragment, which runs inline
        // there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.showPlayFragment(show);
            }

        }
        , 0);
    }

    @Override
    void updateLayout() {
        // Posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.updateLayout();
            }

        }
        , 0);
    }

    @Override
    public void toggleSpinner(final boolean visible) {
        // Always posted, so a show followed by a hide on the main thread still runs in that order,
        // both after the caller returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.toggleSpinner(visible);
            }

        }
        , 0);
    }

    @Override
    void toggleRefreshControl(final boolean refreshing) {
        // Posted with no delay; the refreshing flag is captured when called.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.toggleRefreshControl(refreshing);
            }

        }
        , 0);
    }

    @Override
    void showGeneralErrorAlert() {
        // Runs inline when already on the main thread, otherwise posts with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showGeneralErrorAlert();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooGalleryActivity_.super.showGeneralErrorAlert();
                }

            }
            , 0);
        }
    }

    @Override
    void showUserHistoryLockedAlert() {
        // Same inline-or-post choice as showGeneralErrorAlert.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showUserHistoryLockedAlert();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooGalleryActivity_.super.showUserHistoryLockedAlert();
                }

            }
            , 0);
        }
    }

    @Override
    public void openPlayActivity(final ArrayList<PvpChannel> channels, final int total) {
        // The list and total are captured as given; the list is shared, not copied, so changes
        // made before the task runs are seen by the base method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.openPlayActivity(channels, total);
            }

        }
        , 0);
    }

    @Override
    void showInputMethod(final View view) {
        // Waits about 200 ms before showing the input method for the given view, on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.showInputMethod(view);
            }

        }
        , 200);
    }

    @Override
    public void showNodeFeedFragment(final ArrayList<PvpNodeCategory> content, final boolean addToBackStack) {
        // Posted to the main thread with no delay; the content list is shared with the caller.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.showNodeFeedFragment(content, addToBackStack);
            }

        }
        , 0);
    }

    @Override
    public void showNodeFragment(final ArrayList<PvpNode> content, final boolean addToBackStack) {
        // Posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.showNodeFragment(content, addToBackStack);
            }

        }
        , 0);
    }

    @Override
    public void showPlayPageFragment(final boolean addToBackStack) {
        // Runs inline on the main thread, otherwise posts with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showPlayPageFragment(addToBackStack);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooGalleryActivity_.super.showPlayPageFragment(addToBackStack);
                }

            }
            , 0);
        }
    }

    @Override
    public void swipe_refresh_layout() {
        // Posted to the main thread with no delay, even when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.swipe_refresh_layout();
            }

        }
        , 0);
    }

    @Override
    public void openBottomNavigationMenu(final String sharingUrl) {
        // The sharing URL is captured and passed on when the posted task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.openBottomNavigationMenu(sharingUrl);
            }

        }
        , 0);
    }

    @Override
    public void closeBottomNavigationMenu() {
        // Posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.closeBottomNavigationMenu();
            }

        }
        , 0);
    }

    @Override
    public void setDefaultAppLogo() {
        // Posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.setDefaultAppLogo();
            }

        }
        , 0);
    }

    @Override
    public void showSingleNodeFragment(final PvpNode node, final boolean addToBackStack) {
        // The node reference is captured and used when the posted task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooGalleryActivity_.super.showSingleNodeFragment(node, addToBackStack);
            }

        }
        , 0);
    }

    @Override
    public void displaySessionExpiredDialog() {
        // Runs inline on the main thread, otherwise posts with no delay, like the other dialogs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displaySessionExpiredDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    BambooGalleryActivity_.super.displaySessionExpiredDialog();
                }

            }
            , 0);
        }
    }

    @Override
    void setUserAdvertisingId() {
        // The base method runs on a BackgroundExecutor thread and this call returns at once; any
        // view work inside it can go through the UI-thread overrides above, which post to the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.setUserAdvertisingId();
                } catch (Throwable e) {
                    // Any Throwable from the base method is passed to the process-wide default
                    // handler instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setFirebaseEvent(final String eventName, final String contentType, final String itemId, final String itemName) {
        // The four event values are captured and sent from a background thread; the caller does
        // not wait for the event to be recorded.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.setFirebaseEvent(eventName, contentType, itemId, itemName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateCurrentCountry() {
        // Runs the base method on a background thread and returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.updateCurrentCountry();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getChannels(final String sort, final String pager, final String filter) {
        // The three query strings are captured as given and passed to the base method on a
        // background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getChannels(sort, pager, filter);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getChannelsEpg(final String sort, final String pager) {
        // Background run of the base method with the captured sort and pager values.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getChannelsEpg(sort, pager);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getGalleryFromNavItem(final HashMap navItem) {
        // The raw HashMap is shared with the caller, not copied, so it should not be changed while
        // the task may still read it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getGalleryFromNavItem(navItem);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getCategoryEntries(final String category, final HashMap<String, String> filterMap) {
        // Runs on a background thread; the filter map is shared with the caller, not copied.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getCategoryEntries(category, filterMap);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getLiveEntries(final String filter) {
        // Runs the base method on a background thread with the captured filter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getLiveEntries(filter);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void searchEntries(final String searchText) {
        // Each call starts its own background task; nothing here cancels an earlier search, so
        // results may come back in any order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.searchEntries(searchText);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getNodeFeed(final String filter) {
        // Runs the base method on a background thread with the captured filter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getNodeFeed(filter);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void openCategoryFromNodeTag(final String nodeFeedId) {
        // Runs on a background thread; any screen it opens can go through the UI-thread overrides
        // above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.openCategoryFromNodeTag(nodeFeedId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getNodeList(final String filter) {
        // Runs the base method on a background thread with the captured filter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getNodeList(filter);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getNode(final String nodeId, final boolean byUrl) {
        // The id and the byUrl flag are captured and passed to the base method on a background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getNode(nodeId, byUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Remembers which fragment, if any, created it, so startForResult can deliver the result to
     * that fragment rather than to its host activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BambooGalleryActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by the matching constructor; both stay null when
         * built from a plain context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BambooGalleryActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must be attached
            // for that context to be non-null.
            super(fragment.getActivity(), BambooGalleryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BambooGalleryActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the launch routes in a fixed order: support fragment, then platform fragment, then
         * an Activity context, and otherwise a plain start.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // With a context that is not an Activity the request code is not used and
                        // no result is returned to anyone.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returns a wrapper around the same context so the caller can make follow-up calls
            // after the launch.
            return new PostActivityStarter(context);
        }

    }

}
