/*
 * afterViews sets up the toolbar, theme, drawer, bottom nav, ads and login receiver, then chooses
 * the first nav item (or the offline page) and calls loadingPageForCurrentNavItem. That resets the
 * tree level, the back stack and the titles, then calls getGalleryFromNavItem on a background
 * thread, where the item's type selects a model request. Its answer, through this activity's
 * callbacks or inline ones, reaches showVodFragment. Playing goes through loadingEntry, which
 * fills the BambooUiUtils slots before showPlayPageFragment creates the play page. Back and
 * forceClosePlayer undo these steps, and the titles stack follows the catalogue back stack.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ai.vfr.monetizationsdk.videocontroller.SdkMonView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.services.PlaybackService;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooReviewHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.NotificationHelper;
import com.evdevia.bamboomobileui.util.RipplePulseLayout;
import com.evdevia.bamboomobileui.util.radio.PlayingRadioFactory;
import com.evdevia.bamboomobileui.view.adapter.BambooCategoryTreeListAdapter;
import com.evdevia.bamboomobileui.view.fragment.BambooGalleryEntryFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooOfflineListFragment_;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayPageFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooSettingsFragment_;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPopupFragment_;
import com.evdevia.bamboomobileui.view.item.BambooCustomInputView;
import com.evdevia.bambooplayer.helpers.BambooVfrAdsHelper;
import com.evdevia.pvpclient.models.PvpCategoryModel;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpConfigModel;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpLiveEntryModel;
import com.evdevia.pvpclient.models.PvpNodeFeedModel;
import com.evdevia.pvpclient.models.PvpNodeModel;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpUserHistoryModel;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.objects.PvpNode;
import com.evdevia.pvpclient.objects.PvpNodeCategory;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpAdServiceHelper;
import com.evdevia.pvpclient.utils.PvpConstants;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocationHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import pl.droidsonroids.gif.GifImageView;

/**
 * The app's hub: the nav menu (drawer and bottom nav), the catalogue pages (BambooVodFragment in
 * vod_fragment), search (search_fragment), settings (settings_fragment), the TV preview of the
 * selected item (player_frame) and the play page (play_page_fragment). A nav item's "type" picks
 * what is loaded; categoryTreeViewLevel counts how deep the catalogue pages go.
 */
@EActivity(R.layout.activity_bamboo_gallery)
@OptionsMenu(R.menu.menu_bamboo_main)
public class BambooGalleryActivity extends AppCompatActivity implements PvpCategoryModelCallback, PvpCategoryPurchaseCallback, PvpChannelModelCallback, BambooGalleryEntryFragment.OnFragmentInteractionListener, BambooPlayPageFragment.OnFragmentInteractionListener {

    //region views
    @ViewById RelativeLayout main_parent_view;
    @ViewById LinearLayout main_linear_layout;
    @ViewById LinearLayout container_bottom_nav;
    @ViewById RelativeLayout bottom_player_view;
    @ViewById FloatingActionButton debug_button;
    @ViewById TextView tv_bottom_player_title;
    @ViewById RipplePulseLayout loading_indicator;
    @ViewById ImageButton btn_play;
    @ViewById Toolbar main_toolbar;
    /**
     * Public so fragments can read or restyle the title; setActionbarTitle is the usual way to
     * change it.
     */
    @ViewById public TextView main_toolbar_title;
    @ViewById DrawerLayout main_activity_drawer_layout;
    @ViewById LinearLayout main_activity_drawer_main_view;
    @ViewById ListView main_activity_drawer_listview;
    @ViewById RelativeLayout main_activity_drawer_search_container;
    @ViewById ImageView main_activity_drawer_search_icon;
    @ViewById FrameLayout gallery_parent_container;
    @ViewById View main_activity_drawer_search_separator;
    @ViewById EditText main_activity_drawer_search_text;
    /**
     * The TV preview area. initTvTheme shows it, and showPlayFragment, restoreVideoPlayerState and
     * forceClosePlayer toggle it only when a preview fragment exists.
     */
    @ViewById(R.id.play_frame) RelativeLayout relativeLayout;
    @ViewById ProgressBar main_activity_progress_view;
    @ViewById GifImageView custom_progress_view;
    @ViewById ImageView main_activity_drawer_image;
    @ViewById RelativeLayout main_activity_drawer_user_view;
    @ViewById ImageView main_activity_drawer_user_image;
    @ViewById TextView main_activity_drawer_user_name;
    @ViewById SwipeRefreshLayout swipe_refresh_layout;
    @ViewById FrameLayout vod_fragment;
    @ViewById FrameLayout settings_fragment;
    @ViewById FrameLayout search_fragment;
    @ViewById FrameLayout player_frame;
    @ViewById LinearLayout bottom_nav_menu_ll;
    @ViewById ImageView bottom_nav_menu_background_image;
    @ViewById FrameLayout play_page_fragment;
    @ViewById LinearLayout bottom_share_bar;
    @ViewById ImageView main_parent_view_image_bg;
    @ViewById RelativeLayout bottom_sticky_banner;
    @ViewById AdView banner_adView;
    @ViewById ImageView internal_banner;
    @ViewById ImageView internal_banner_close;
    @ViewById LinearLayout bottom_nav_menu_1;
    @ViewById ImageView nav_item_icon_1;
    @ViewById TextView nav_item_1;
    @ViewById LinearLayout bottom_nav_menu_2;
    @ViewById ImageView nav_item_icon_2;
    @ViewById TextView nav_item_2;
    @ViewById FrameLayout adplayer_container;
    @ViewById LinearLayout wrapper_search_keyboard;
    @ViewById SdkMonView sdkMonView;
    //endregion

    //region beans
    @Pref SharedPreferences_ sharedPreferences;
    /**
     * The drawer list's adapter; the gallery keeps its selected position in step with the current
     * nav item.
     */
    @Bean BambooCategoryTreeListAdapter categoryTreeListAdapter;
    @Bean PvpEntryModel entryModel;
    @Bean PvpLiveEntryModel liveEntryModel;
    @Bean PvpTokenModel tokenModel;
    @Bean PvpChannelModel channelModel;
    @Bean PvpConfigModel configModel;
    @Bean PvpCategoryModel categoryModel;
    @Bean PvpUserPurchaseModel userPurchaseModel;
    @Bean PvpUserHistoryModel userHistoryModel;
    @Bean PvpHelper helper;
    @Bean PvpColors pvpColors;
    /**
     * The process-wide singleton, shared with the fragments and the play page.
     */
    @Bean BambooUiUtils uiUtils;
    @Bean PvpLocalizationHelper localizationHelper;
    @Bean PvpLocationHelper locationHelper;
    @Bean PvpNodeFeedModel pvpNodeFeedModel;
    @Bean PvpNodeModel pvpNodeModel;
    //endregion

    /**
     * How deep the catalogue pages go: 0 on a nav item's first page. Adapters raise it when they
     * open a category page and key their focus history by it; back lowers it.
     */
    public int categoryTreeViewLevel = 0;
    /** Set (on TV) when a slider click started the player, so the page shows its slider again. */
    public boolean sliderClickedPlayerMode = false;
    /**
     * True between showSettingsFragment and hideSettings. Search closing and pull to refresh check
     * it so the catalogue does not reappear over settings.
     */
    public boolean isShowingSettings = false;
    /** Log in and log out finish in the background and broadcast userLoginChanged: the drawer's user row follows. */
    private final BroadcastReceiver loginChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setLoggedIn();
        }
    };
    /**
     * Created in afterViews before setThemeOptions, which colours its arrow. Its toolbar click
     * acts as back while the drawer indicator is off.
     */
    public ActionBarDrawerToggle drawerToggle;
    /** The toolbar's search box (menu_bamboo_main); null until the menu exists. */
    public SearchView searchView;

    /**
     * The play page's fragment tag and its back-stack entry name; every "is the play page open"
     * check looks the fragment up by this tag.
     */
    static final String PLAY_PAGE_TAG = "PlayPage";
    /**
     * The base of the catalogue pages' tags: the page's own tag and back-stack name add the tree
     * level ("Vod0", "Vod1", and so on).
     */
    static final String VOD_TAG = "Vod";

    /**
     * Set through setRequestVodRefresh before the subscription screen opens, and cleared in
     * onActivityResult once the page has reloaded.
     */
    private boolean requestVodRefresh = false;
    /**
     * Set once by initCustomLoader. It decides which loader view toggleSpinner shows and which one
     * openDeepLink watches.
     */
    private boolean usingLoaderGif = false;
    /**
     * The toolbar titles for back: setActionbarTitle pushes when asked, back pops, and
     * loadingPageForCurrentNavItem clears it and pushes the nav item's label as the bottom entry.
     */
    private final Stack<String> titles = new Stack<>();
    /**
     * Set only on TV, by initTvTheme. Elsewhere it stays null, and every preview method does
     * nothing.
     */
    private Fragment previewFragment;
    /**
     * Null unless the config enables VFR ads; the display and hide methods check for that.
     */
    private BambooVfrAdsHelper vfrAdsHelper;
    private BambooCustomInputView customInputView;
    /**
     * The link the share bar sends. While it is null, share falls back to the config's share text.
     */
    private String sharingUrl;

    @AfterViews
    void afterViews() {
        // The toolbar becomes the action bar first, so getSupportActionBar is non-null below. Its
        // own title is turned off because main_toolbar_title shows the title instead.
        setSupportActionBar(main_toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerToggle = new ActionBarDrawerToggle(this, main_activity_drawer_layout, main_toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());
        main_activity_drawer_layout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The theme must come after the toggle exists, because setThemeOptions colours the
        // toggle's arrow.
        setThemeOptions();
        initCustomLoader();
        initSwipeRefreshLayout();
        setDrawerMenu();
        initBottomNavMenu();
        initStickyBanner();
        initInAppAdSdk();
        // The user row is filled now; the receiver registered next follows later changes and is
        // unregistered in onDestroy.
        setLoggedIn();
        registerReceiver(loginChangedReceiver, new IntentFilter(PvpConstants.BROADCAST_ACTION_USER_LOGIN_CHANGED));
        setUserAdvertisingId();
        updateCurrentCountry();
        if (helper.isTvScreen()) {
            initTvTheme();
            hideStatusBar();
        }
        if (helper.isVfrEnabled()) {
            vfrAdsHelper = new BambooVfrAdsHelper(this, sdkMonView);
            displayGalleryVfrAds();
        }
        debug_button.setVisibility(sharedPreferences.debugEnabled().get() ? View.VISIBLE : View.GONE);
        handleFirstLaunchIfNeeded();

        List<HashMap<String, Object>> navMenu = helper.getNavMenu();
        // && binds tighter than ||, so the offline page shows for an empty menu, or when offline
        // mode is on and there is no network. A non-empty menu with offline mode on and no network
        // still goes offline.
        if (navMenu.isEmpty() || helper.getOfflineModeEnabled() && !helper.isNetworkConnected()) {
            // An empty map rather than null, so later reads of its keys give null instead of a
            // stale item or an exception.
            uiUtils.setCurrentNavItem(new HashMap<>());
            currentNavItemTypeNullOrOfflineCase();
        } else {
            uiUtils.setCurrentNavItem(navMenu.get(0));
            loadingPageForCurrentNavItem();
        }
        // The splash's playback on start chose a channel: the play page opens on it.
        if (helper.getConfig().mobile.containsKey("playbackOnStart") && uiUtils.getCurrentlyPlayingChannel() != null) {
            showPlayPageFragment(false);
        }
        // A deep link (from the splash, a notification or a link) opens above the first page once
        // that is shown.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            new Handler().postDelayed(new BambooGalleryOpenDeepLinkRunnable(this), 500);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            // Hidden on TV even when search is on; TV searches through the drawer's box and its
            // on-screen keyboard (focusSearchView).
            searchItem.setVisible(helper.isSearchEnabled() && !helper.isTvScreen());
            // Assigned only when the menu has the search item; otherwise it stays null, which
            // hideAndCloseSearch and focusSearchView allow for.
            searchView = (SearchView) searchItem.getActionView();
            searchView.setQueryHint(localizationHelper.localizedString(getString(R.string.search_hint)));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    uiUtils.closeKeyboard(BambooGalleryActivity.this);
                    searchEntries(query);
                    // Returning true consumes the submit, so the SearchView does not also fire its
                    // own search intent.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing does not search; only a submit does.
                    return false;
                }
            });
            searchView.setOnCloseListener(() -> {
                hideAndCloseSearch();
                // Returning false lets the SearchView collapse itself after the page has closed.
                return false;
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back closes, in this order: the drawer, search, the play page, the last catalogue page (one
     * level up); on the first page it leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (main_activity_drawer_layout.isDrawerOpen(GravityCompat.START)) {
            main_activity_drawer_layout.closeDrawers();
        } else if (search_fragment.getVisibility() == View.VISIBLE) {
            hideAndCloseSearch();
        } else if (getPlayPageActivityFragment() != null) {
            forceClosePlayer(true, true);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // The level never drops below 0, even when the popped entry came from a page that did
            // not raise it.
            if (categoryTreeViewLevel > 0) categoryTreeViewLevel--;
            // The bottom title (the nav item's label) is never popped. With [Home, Movies], back
            // shows Home; with [Home], the title stays.
            if (titles.size() > 1) {
                titles.pop();
                setActionbarTitle(titles.peek());
            }
        } else {
            super.onBackPressed();
        }
    }

    /** Keys go to the play page first; its dispatchKeyEvent answers -1 for the keys it leaves. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BambooPlayPageActivity playPage = getPlayPageActivityFragment();
        // -1 means the play page left the key. Any other answer counts as handled, and the
        // activity's own dispatch is skipped.
        if (playPage != null && playPage.dispatchKeyEvent(event) != -1) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in afterViews.
        unregisterReceiver(loginChangedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BambooPaidSubscriptionActivity.ACTIVITY_REQUEST_CODE_PURCHASE) {
            // The user may have signed in or out on the subscription screen whatever its result,
            // so the user row is refreshed first.
            setLoggedIn();
            // The page reloads when a refresh was requested before the screen opened, or when the
            // purchase succeeded. Clearing the flag stops a later result from reloading unless it
            // is set again.
            if (requestVodRefresh || resultCode == BambooPaidSubscriptionActivity.ACTIVITY_PURCHASE_SUCCESS_RESULT_CODE) {
                requestVodRefresh = false;
                loadingPageForCurrentNavItem();
            }
        }
    }

    /**
     * Home (or back on a remote) leaves a playing play page in picture-in-picture when the config
     * and the user allow it.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // PictureInPictureParams exists from API 26 (O), hence the version check. The page must be
        // open, and the config and the user preference must both allow it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPlayPageActivityFragment() != null
                && helper.pipMode() && sharedPreferences.isPipEnabled().get()) {
            enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    //region theme, drawer, bottom nav

    @UiThread
    public void setThemeOptions() {
        main_parent_view.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
        main_toolbar.setBackgroundColor(pvpColors.getParsingColorFromConfig("toolbarBackgroundColor"));
        main_toolbar_title.setTextColor(pvpColors.getParsingColorFromConfig("toolbarTextColor"));
        // drawerToggle is created in afterViews before this is called; the arrow takes the toolbar
        // text colour.
        drawerToggle.getDrawerArrowDrawable().setColor(pvpColors.getParsingColorFromConfig("toolbarTextColor"));
        main_activity_drawer_main_view.setBackgroundColor(pvpColors.getParsingColorFromConfig("menuBackgroundColor"));
        main_activity_drawer_user_name.setTextColor(pvpColors.getParsingColorFromConfig("menuPrimaryTextColor"));
        main_activity_drawer_search_text.setTextColor(pvpColors.getParsingColorFromConfig("menuPrimaryTextColor"));
        main_activity_drawer_search_text.setHintTextColor(pvpColors.getParsingColorFromConfig("menuSeparatorColor"));
        main_activity_drawer_search_icon.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        main_activity_drawer_search_separator.setBackgroundColor(pvpColors.getParsingColorFromConfig("menuSeparatorColor"));
        container_bottom_nav.setBackgroundColor(pvpColors.getParsingColorFromConfig("secondaryBackgroundColor"));
        bottom_share_bar.setBackgroundColor(pvpColors.getParsingColorFromConfig("secondaryBackgroundColor"));
        tv_bottom_player_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        uiUtils.setupProgressLoaderTheme(main_activity_progress_view);
        // Window.setStatusBarColor exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(pvpColors.getParsingColorFromConfig("toolbarBackgroundColor"));
        }
        String background = helper.getBackgroundImage("Gallery");
        // Without a config image, only the background colour set above shows.
        if (!TextUtils.isEmpty(background)) {
            Glide.with(this).load(background).into(main_parent_view_image_bg);
        }
        if (helper.isCustomFontsEnabled()) {
            main_toolbar_title.setTypeface(helper.getCustomFont("700"));
            main_activity_drawer_user_name.setTypeface(helper.getCustomFont("400"));
        }
    }

    /**
     * TV: no drawer handle, the side menu takes focus, and the preview of the selected item sits
     * above the catalogue (BambooGalleryEntryFragment or BambooPlayPageFragment, as the config
     * says).
     */
    @UiThread
    public void initTvTheme() {
        // TV has no drawer handle; the side menu is reached by focus.
        drawerToggle.setDrawerIndicatorEnabled(false);
        // Pull to refresh stays off on TV; swipe_refresh_layout() keeps it off there as well.
        swipe_refresh_layout.setEnabled(false);
        previewFragment = helper.isUseGalleryEntry() ? BambooGalleryEntryFragment.newInstance() : BambooPlayPageFragment.newInstance();
        // commitAllowingStateLoss lets the replace go through even when the activity state has
        // already been saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.player_frame, previewFragment).commitAllowingStateLoss();
        relativeLayout.setVisibility(View.VISIBLE);
        if (helper.isSearchEnabled()) {
            // When search is on, TV gets an on-screen keyboard tied to the drawer's search box.
            customInputView = new BambooCustomInputView(this, main_activity_drawer_search_text);
            customInputView.setupViews();
        }
    }

    @UiThread
    public void setDrawerMenu() {
        main_activity_drawer_listview.setAdapter(categoryTreeListAdapter);
        main_activity_drawer_listview.setOnItemClickListener((parent, view, position, id) -> {
            // The drawer closes before the item opens, so a page or dialog the item shows is not
            // hidden behind it.
            main_activity_drawer_layout.closeDrawers();
            openNavItem(categoryTreeListAdapter.getNavItem(position));
        });
        boolean menuSearch = helper.isMenuSearchEnabled();
        main_activity_drawer_search_container.setVisibility(menuSearch ? View.VISIBLE : View.GONE);
        main_activity_drawer_search_separator.setVisibility(menuSearch ? View.VISIBLE : View.GONE);
        main_activity_drawer_search_text.setHint(localizationHelper.localizedString(getString(R.string.search_hint)));
        main_activity_drawer_search_text.setOnEditorActionListener((v, actionId, event) -> {
            // && binds tighter: the keyboard's search action, or a non-null key event with Enter.
            // The event is null for most soft keyboard actions, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Calls the click handler directly; it searches only non-blank text.
                main_activity_drawer_search_icon();
                return true;
            }
            return false;
        });
        if (!TextUtils.isEmpty(helper.getLogoUrl())) {
            Glide.with(this).load(helper.getLogoUrl()).into(main_activity_drawer_image);
        } else {
            setDefaultAppLogo();
        }
    }

    /**
     * Links and actions run at once; every other type becomes the current nav item and its page
     * loads in place of the play page.
     */
    void openNavItem(HashMap<String, Object> navItem) {
        // A missing type becomes "", which falls to the default case and loads the item as a page.
        String type = navItem.get("type") == null ? "" : navItem.get("type").toString();
        String value = navItem.get("value") == null ? "" : navItem.get("value").toString();
        switch (type) {
            case "safariUrl":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
                break;
            case "webview":
                showWebview(value, true);
                break;
            case "mailto":
                // The "mailto:" scheme makes ACTION_SENDTO offer email apps only.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value)));
                break;
            case "appLink":
                helper.openApp(value);
                break;
            case "login":
                loadPaidSubscriptionActivity();
                break;
            case "logout":
                showLogOUtDialog();
                break;
            case "copyright":
                break;
            case "audio":
                startPlayRadio();
                break;
            default:
                // the play page (the TV guide's too) would cover the item's page
                if (getPlayPageActivityFragment() != null) forceClosePlayer(false, true);
                uiUtils.setCurrentNavItem(navItem);
                loadingPageForCurrentNavItem();
        }
    }

    /**
     * Up to two bottom nav slots (bottom_nav_menu_1 and _2) from the config's bottomNavMenu; unused
     * slots stay hidden, and with no items (or on TV) the bar is hidden.
     */
    @UiThread
    public void initBottomNavMenu() {
        List<HashMap<String, Object>> items = helper.getBottomNavMenu();
        // Hidden on TV as well, whatever the config says.
        boolean show = items != null && !items.isEmpty() && !helper.isTvScreen();
        container_bottom_nav.setVisibility(show ? View.VISIBLE : View.GONE);
        bottom_nav_menu_ll.setVisibility(show ? View.VISIBLE : View.GONE);
        // With no bar, the slots are left as they are.
        if (!show) return;
        if (!TextUtils.isEmpty(helper.getBottomNavMenuBAckgroundImage())) {
            Glide.with(this).load(helper.getBottomNavMenuBAckgroundImage()).into(bottom_nav_menu_background_image);
        }
        LinearLayout[] slots = {bottom_nav_menu_1, bottom_nav_menu_2};
        TextView[] labels = {nav_item_1, nav_item_2};
        ImageView[] icons = {nav_item_icon_1, nav_item_icon_2};
        // At most two slots: items after the second are ignored. With a single item, slot two is
        // hidden.
        for (int i = 0; i < slots.length; i++) {
            if (i >= items.size()) {
                slots[i].setVisibility(View.GONE);
                continue;
            }
            HashMap<String, Object> item = items.get(i);
            slots[i].setVisibility(View.VISIBLE);
            labels[i].setText(localizationHelper.localizedString((String) item.get("label")));
            if (!TextUtils.isEmpty((String) item.get("icon"))) {
                Glide.with(this).load((String) item.get("icon")).into(icons[i]);
            } else {
                // Without a config icon, a userHistory item gets the history icon and any other
                // type the home icon.
                icons[i].setImageResource("userHistory".equals(item.get("type")) ? R.drawable.ic_history_black_24dp : R.drawable.ic_home);
            }
            // A tap opens the item as the drawer would, including the link and action types.
            slots[i].setOnClickListener(v -> openNavItem(item));
        }
        // Colours the slot of the current nav item now that the slots are filled.
        updateBottomNavMenuView();
    }

    /**
     * The slot of the current nav item takes primaryColor, the others menuIconColor.
     */
    @UiThread
    public void updateBottomNavMenuView() {
        List<HashMap<String, Object>> items = helper.getBottomNavMenu();
        if (items == null) return;
        TextView[] labels = {nav_item_1, nav_item_2};
        ImageView[] icons = {nav_item_icon_1, nav_item_icon_2};
        for (int i = 0; i < labels.length && i < items.size(); i++) {
            // HashMap.equals compares every key and value, so a slot is selected whenever the
            // current nav item has the same content, whether it was opened from this slot or from
            // the drawer.
            boolean selected = items.get(i).equals(uiUtils.currentNavItem);
            int color = pvpColors.getParsingColorFromConfig(selected ? "primaryColor" : "menuIconColor");
            labels[i].setTextColor(color);
            icons[i].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Full screen hides the bottom nav; otherwise it shows when the config has one.
     */
    @UiThread(delay = 300)
    public void handleBottomNavigationView(boolean isFullScreen) {
        List<HashMap<String, Object>> items = helper.getBottomNavMenu();
        boolean hasBottomNav = items != null && !items.isEmpty() && !helper.isTvScreen();
        // Posted 300 ms later. The toolbar, which toggleFullscreen shows or hides without a delay,
        // changes first.
        container_bottom_nav.setVisibility(!isFullScreen && hasBottomNav ? View.VISIBLE : View.GONE);
    }

    @UiThread
    public void updateSideMenuSelection() {
        Object value = uiUtils.currentNavItem.get("value");
        // With no value, the first row is selected.
        int position = value == null ? 0 : categoryTreeListAdapter.getNavItemPosition(value.toString());
        categoryTreeListAdapter.selectedPosition = position;
        main_activity_drawer_listview.setItemChecked(position, true);
        notifySideMenuSelection();
    }

    @UiThread
    public void notifySideMenuSelection() {
        categoryTreeListAdapter.notifyDataSetChanged();
    }

    /**
     * The drawer's user row: the signed-in user's name, or the guest label. The menu's login and
     * logout rows follow.
     */
    @UiThread
    void setLoggedIn() {
        PvpUser user = helper.getCurrentUser();
        // A name shows only when a user is stored and the token says signed in; otherwise the
        // guest label shows.
        if (user != null && tokenModel.isLoggedIn()) {
            // The last name gets a leading space. A first name alone gives just that name. A last
            // name alone gives " Last", which trim tidies. With neither, the email shows.
            String name = (TextUtils.isEmpty(user.firstName) ? "" : user.firstName) + (TextUtils.isEmpty(user.lastName) ? "" : " " + user.lastName);
            main_activity_drawer_user_name.setText(TextUtils.isEmpty(name.trim()) ? user.email : name.trim());
        } else {
            main_activity_drawer_user_name.setText(localizationHelper.localizedString(getString(R.string.anonymous_text)));
        }
        main_activity_drawer_user_image.setImageResource(R.drawable.placeholder_user);
        categoryTreeListAdapter.notifyDataSetChanged();
    }

    @UiThread
    public void setDefaultAppLogo() {
        main_activity_drawer_image.setImageResource(R.drawable.app_logo);
    }

    /**
     * Sets the toolbar title (localized; hidden when the config turns titles off). With
     * addToStack true the title is remembered, so back restores the one before it.
     */
    @UiThread
    public void setActionbarTitle(String title, Boolean... addToStack) {
        // Varargs: a call without the flag, or with false, does not push. A null title is never
        // pushed and shows as empty text.
        if (addToStack.length > 0 && addToStack[0] && title != null) {
            titles.push(title);
        }
        // The config's switch only hides the view; the text is still set, so turning titles on
        // again shows the current one.
        main_toolbar_title.setVisibility(helper.showToolbarTitle() ? View.VISIBLE : View.GONE);
        main_toolbar_title.setText(title == null ? "" : localizationHelper.localizedString(title));
    }

    @UiThread
    public void hideOrShowActionBar(boolean hide) {
        main_toolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * The menu handle again (a page that showed a back arrow is gone).
     */
    public void setupCustomMenuIcon() {
        // On TV the indicator stays off, as initTvTheme set it.
        if (!helper.isTvScreen()) {
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.getDrawerArrowDrawable().setColor(pvpColors.getParsingColorFromConfig("toolbarTextColor"));
            drawerToggle.syncState();
        }
    }

    /**
     * Full screen (the player turned to landscape) hides the toolbar, the bottom nav and the status
     * bar.
     */
    public void toggleFullscreen(boolean isFullscreen) {
        hideOrShowActionBar(isFullscreen);
        handleBottomNavigationView(isFullscreen);
        if (isFullscreen) {
            // FLAG_FULLSCREEN hides the status bar; clearing it brings the bar back.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @UiThread(delay = 1000)
    void hideStatusBar() {
        // Posted 1 s after the call. Immersive sticky lets a swipe bring the bars back for a
        // moment before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Counts the app's sessions (the first is the first launch); from the second on, the app asks
     * for a rating (BambooReviewHelper asks only once).
     */
    @UiThread
    void handleFirstLaunchIfNeeded() {
        // The stored count goes up by one each time the gallery starts. On the first start it
        // becomes 1 and no dialog shows; from 2 on, the review dialog is asked for.
        sharedPreferences.appSessionCount().put(sharedPreferences.appSessionCount().get() + 1);
        if (sharedPreferences.appSessionCount().get() > 1) new BambooReviewHelper(this).displayReviewDialog();
    }

    @UiThread
    void updateLayout() {
        boolean playPage = getPlayPageActivityFragment() != null;
        play_page_fragment.setVisibility(playPage ? View.VISIBLE : View.GONE);
        gallery_parent_container.setVisibility(View.VISIBLE);
        // Without a play page, the gallery's menu handle, toolbar and bottom nav come back.
        if (!playPage) {
            setupCustomMenuIcon();
            hideOrShowActionBar(false);
            handleBottomNavigationView(false);
        }
    }
    //endregion

    //region loaders and alerts

    /**
     * Uses the app's own loader GIF (drawable custom_loader) instead of the progress bar when it
     * has one.
     */
    @UiThread
    public void initCustomLoader() {
        // getIdentifier returns 0 when the app has no such drawable, so any positive id means a
        // custom loader exists.
        int loader = getResources().getIdentifier("custom_loader", "drawable", getPackageName());
        usingLoaderGif = loader > 0;
        if (usingLoaderGif) {
            custom_progress_view.setImageResource(loader);
        }
    }

    @UiThread
    public void toggleSpinner(boolean visible) {
        View loader = usingLoaderGif ? custom_progress_view : main_activity_progress_view;
        loader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @UiThread
    public void initSwipeRefreshLayout() {
        swipe_refresh_layout.setColorSchemeColors(pvpColors.getParsingColorFromConfig("primaryColor"));
        swipe_refresh_layout.setProgressBackgroundColorSchemeColor(pvpColors.getParsingColorFromConfig("secondaryBackgroundColor"));
        swipe_refresh_layout.setOnRefreshListener(() -> {
            // A pull reloads the whole current nav item, which also drops pages opened below it
            // and resets the level.
            loadingPageForCurrentNavItem();
        });
        // Applies the initial enabled state.
        swipe_refresh_layout();
    }

    /**
     * Pull to refresh works on phones while the catalogue (not the play page or settings) is on
     * screen.
     */
    @UiThread
    public void swipe_refresh_layout() {
        swipe_refresh_layout.setEnabled(!helper.isTvScreen() && getPlayPageActivityFragment() == null && !isShowingSettings);
    }

    @UiThread
    void toggleRefreshControl(boolean refreshing) {
        swipe_refresh_layout.setRefreshing(refreshing);
    }

    @UiThread
    void showGeneralErrorAlert() {
        // Both loaders stop before the dialog, so a failed request does not leave a spinner
        // running.
        toggleSpinner(false);
        toggleRefreshControl(false);
        new AlertDialog.Builder(this)
                .setMessage(localizationHelper.localizedString(getString(R.string.registration_something_went_wrong_toast)))
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), null)
                .show();
    }

    /**
     * History needs a signed-in user; the alert leads to sign in.
     */
    @UiThread
    void showUserHistoryLockedAlert() {
        toggleSpinner(false);
        new AlertDialog.Builder(this)
                .setMessage(localizationHelper.localizedString(getString(R.string.login_required)))
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), (dialog, which) -> loadPaidSubscriptionActivity())
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.cancel)), null)
                .show();
    }

    /**
     * The server no longer accepts the session: the user is signed out and asked to sign in.
     */
    @UiThread
    public void displaySessionExpiredDialog() {
        toggleSpinner(false);
        // The user is signed out before the dialog, so the drawer already shows a guest when it
        // appears.
        tokenModel.logout();
        setLoggedIn();
        new AlertDialog.Builder(this)
                .setMessage(localizationHelper.localizedString(getString(R.string.login_required)))
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), (dialog, which) -> loadPaidSubscriptionActivity())
                .show();
    }

    public void showLogOUtDialog() {
        new AlertDialog.Builder(this)
                .setTitle(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog)))
                .setMessage(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_text)))
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_yes_btn)), (dialog, which) -> {
                    tokenModel.logout();
                    setLoggedIn();
                    // When the app requires sign-in, the login screen opens at once; otherwise the
                    // page reloads for a guest.
                    if (helper.isSignInRequired()) {
                        loadPaidSubscriptionActivity();
                    } else {
                        loadingPageForCurrentNavItem();
                    }
                })
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_no_btn)), null)
                .show();
    }

    @UiThread
    public void showPaidCategoryMessage() {
        toggleSpinner(false);
        // The config's message when it has one, otherwise the app's default locked-content text.
        String message = helper.getPaidRequiredMessage();
        new AlertDialog.Builder(this)
                .setMessage(localizationHelper.localizedString(TextUtils.isEmpty(message) ? getString(R.string.content_locked_purchase_message) : message))
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.purchase)), (dialog, which) -> loadPaidSubscriptionActivity())
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.cancel)), null)
                .show();
    }
    //endregion

    //region ads

    /**
     * The sticky banner under the catalogue: an AdMob banner, or the config's own banner image
     * (a tap opens its link; the close button hides it).
     */
    @UiThread
    public void initStickyBanner() {
        // Hidden by default. An AdMob banner takes precedence over the internal one, and with
        // neither configured the area stays hidden.
        bottom_sticky_banner.setVisibility(View.GONE);
        if (helper.isGalleryStickyGoogleMobileAdsEnabled()) {
            bottom_sticky_banner.setVisibility(View.VISIBLE);
            banner_adView.setVisibility(View.VISIBLE);
            banner_adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed ad load hides the whole banner area, not just the ad view.
                    bottom_sticky_banner.setVisibility(View.GONE);
                }
            });
            banner_adView.loadAd(new AdRequest.Builder().build());
        } else if (!TextUtils.isEmpty(helper.getGalleryStickyInternalBannerImage())) {
            bottom_sticky_banner.setVisibility(View.VISIBLE);
            banner_adView.setVisibility(View.GONE);
            Glide.with(this).load(helper.getGalleryStickyInternalBannerImage()).into(internal_banner);
            String link = helper.getGalleryStickyInternalBannerLink();
            // Without a link the banner image does not react to taps.
            if (!TextUtils.isEmpty(link)) {
                internal_banner.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
            }
            internal_banner_close.setVisibility(helper.isInternalBannerCloseButtonEnabled() ? View.VISIBLE : View.GONE);
            internal_banner_close.setOnClickListener(v -> bottom_sticky_banner.setVisibility(View.GONE));
        }
    }

    /**
     * The in-app ad player's place (adplayer_container) shows only when the config names its tag.
     */
    @UiThread
    public void initInAppAdSdk() {
        // The container is hidden when no tag id is configured.
        hideInAppAdSdk(TextUtils.isEmpty(helper.getInAppAdTagId()));
    }

    public void hideInAppAdSdk(boolean hide) {
        adplayer_container.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public BambooVfrAdsHelper getVfrAdsHelper() {
        return vfrAdsHelper;
    }

    public void displayGalleryVfrAds() {
        if (vfrAdsHelper != null) {
            vfrAdsHelper.setSdkMonView(sdkMonView);
            vfrAdsHelper.showView();
        }
    }

    public void hideGalleryVfrAds() {
        if (vfrAdsHelper != null) {
            vfrAdsHelper.hideView();
        }
    }

    @Background
    void setUserAdvertisingId() {
        new PvpAdServiceHelper(this, (adId, limitAdTracking) -> {
            // A null id leaves the stored advertising id unchanged.
            if (adId != null) sharedPreferences.userAdvertisingId().put(adId);
        }).getAdId();
    }

    @Background
    public void setFirebaseEvent(String eventName, String contentType, String itemId, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        try {
            // Any exception from analytics is logged, not thrown, so a failing event does not
            // affect the caller.
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(eventName, bundle);
        } catch (Exception e) {
            LogUtils.logError("GALLERY_FIREBASE", String.valueOf(e.getMessage()));
        }
    }

    @Background
    void updateCurrentCountry() {
        locationHelper.getCurrentLocation(this, true);
    }
    //endregion

    //region pages of the nav items

    /**
     * Starts the page of uiUtils.currentNavItem from its first level: the pages opened before are
     * dropped, and settings and search close.
     */
    @UiThread
    public void loadingPageForCurrentNavItem() {
        // The level is reset because every page opened under the old item is dropped on the next
        // line.
        categoryTreeViewLevel = 0;
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, immediately,
        // before the new page loads.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        hideSettings();
        hideAndCloseSearch();
        // Clearing and then pushing the label makes it the bottom title that back never pops.
        titles.clear();
        Object label = uiUtils.currentNavItem.get("label");
        setActionbarTitle(label == null ? "" : label.toString(), true);
        // The item's value becomes the selected path that isCurrentNavigationSelected checks.
        uiUtils.setCurrentNavigationSlugs(uiUtils.currentNavItem.get("value") == null ? null : uiUtils.currentNavItem.get("value").toString());
        updateSideMenuSelection();
        updateBottomNavMenuView();
        swipe_refresh_layout();
        // The spinner stays on until a success callback turns it off or the error alert does.
        toggleSpinner(true);
        getGalleryFromNavItem(uiUtils.currentNavItem);
    }

    /**
     * Loads a nav item's page by its type: categories (gallery, category and the view type names),
     * channels, the EPG, live entries, history, purchases, offline, settings and search.
     */
    @Background
    void getGalleryFromNavItem(HashMap navItem) {
        Object typeValue = navItem.get("type");
        // An item without a type loads the offline page.
        if (typeValue == null) {
            currentNavItemTypeNullOrOfflineCase();
            return;
        }
        String value = navItem.get("value") == null ? "" : navItem.get("value").toString();
        // Sort and filter maps are serialised to JSON text; anything that is not a map becomes "".
        String sort = navItem.get("sort") instanceof Map ? new JSONObject((Map) navItem.get("sort")).toString() : "";
        String filter = navItem.get("filter") instanceof Map ? new JSONObject((Map) navItem.get("filter")).toString() : "";
        // Matching is on the lower-cased type, so "channelsEPG" and "channelsEpg" both reach
        // "channelsepg".
        switch (typeValue.toString().toLowerCase()) {
            case "channels":
                // The pager is JSON text; a page size of 20 gives {"pageSize":20}.
                getChannels(sort, "{\"pageSize\":" + helper.getGalleryPageSize() + "}", filter);
                break;
            case "channelsepg":
                // The window must be set first, because getChannelsEpg sends epgStart and epgEnd.
                uiUtils.defineEpgTimeWindow();
                getChannelsEpg(sort, "{\"pageSize\":" + helper.getGalleryPageSize() + "}");
                break;
            case "live":
                getLiveEntries(filter);
                break;
            case "userhistory":
                fetchUserHistory();
                break;
            case "userpurchases":
                userPurchaseModel.getUserPurchasesTree(filter, new PvpUserPurchaseModel.PvpUserPurchasesTreeCallback() {
                    @Override
                    public void userPurchaseTreeSuccess(ArrayList<PvpCategory> userPurchases) {
                        showVodFragment(userPurchases, BambooVodFragment.ViewType.CATEGORY, false);
                        toggleSpinner(false);
                        toggleRefreshControl(false);
                    }

                    @Override
                    public void userPurchaseTreeFail() {
                        showGeneralErrorAlert();
                    }
                });
                break;
            case "offline":
                currentNavItemTypeNullOrOfflineCase();
                break;
            case "settings":
                showSettingsFragment();
                break;
            case "customsearch":
                toggleSpinner(false);
                focusSearchView();
                break;
            default:
                // Unlike the cases above, the category tree receives the raw filter and
                // entryFilter objects, not JSON text.
                getCategoryTree(value, navItem.get("filter"), navItem.get("entryFilter"));
        }
    }

    @UiThread
    public void getCategoryTree(String category, Object filter, Object entryFilter) {
        // Turns the spinner on again because this method can be called directly, without
        // loadingPageForCurrentNavItem.
        toggleSpinner(true);
        categoryModel.getCategoryTree(category, this, filter, entryFilter);
    }

    /**
     * A category tree: the rows of the current nav item's page, in the view type its type names.
     */
    @Override
    public void categoryRequestSuccess(ArrayList<PvpCategory> categories) {
        // The view type comes from the nav item's type: "two_columns" gives TWO_COLUMNS, while
        // "gallery" or "category" give CATEGORY.
        showVodFragment(categories, viewTypeOf(uiUtils.currentNavItem.get("type")), false);
        toggleSpinner(false);
        toggleRefreshControl(false);
    }

    /**
     * One category (a deep link or a node tag): its page opens.
     */
    @Override
    public void categoryRequestSuccess(PvpCategory category) {
        toggleSpinner(false);
        // openCategoryPage changes fragments and is not itself posted to the main thread, hence
        // runOnUiThread.
        runOnUiThread(() -> openCategoryPage(category));
    }

    @Override
    public void categoryRequestFail() {
        showGeneralErrorAlert();
    }

    static BambooVodFragment.ViewType viewTypeOf(Object name) {
        // Unlike getGalleryFromNavItem's switch, these names are matched case-sensitively:
        // "Two_Columns" gives CATEGORY.
        if (name == null) return BambooVodFragment.ViewType.CATEGORY;
        switch (name.toString()) {
            case "two_columns":
                return BambooVodFragment.ViewType.TWO_COLUMNS;
            case "one_column":
                return BambooVodFragment.ViewType.ONE_COLUMN;
            case "video_list":
                return BambooVodFragment.ViewType.LIST;
            case "horizontal_cards":
                return BambooVodFragment.ViewType.HORIZONTAL_CARDS;
            case "vertical_cards":
                return BambooVodFragment.ViewType.VERTICAL_CARDS;
            default:
                return BambooVodFragment.ViewType.CATEGORY;
        }
    }

    /**
     * The entries of one category, shown as a gallery.
     */
    @Background
    public void getCategoryEntries(String category, HashMap<String, String> filterMap) {
        // Only the first page of entries is requested. The gallery goes on the back stack without
        // a parent category, so no title is pushed and the level is unchanged.
        entryModel.getEntriesByCategory(category, 1, filterMap, new EntriesCallback() {
            @Override
            public void entryRequestSuccess(List<PvpEntry> entries) {
                showVodFragment(new ArrayList<>(entries), BambooVodFragment.ViewType.GALLERY, true);
                toggleSpinner(false);
            }
        });
    }

    /**
     * The nav item's live entries, as the LIVE view type.
     */
    @Background
    void getLiveEntries(String filter) {
        HashMap<String, String> filterMap = new HashMap<>();
        // An empty filter sends no "filter" key at all.
        if (!TextUtils.isEmpty(filter)) filterMap.put("filter", filter);
        entryModel.getEntries("live", 1, filterMap, new EntriesCallback() {
            @Override
            public void entryRequestSuccess(List<PvpEntry> entries) {
                ArrayList<PvpLiveEntry> liveEntries = new ArrayList<>();
                // Each plain entry is converted to a live entry for the LIVE view type.
                for (PvpEntry entry : entries) liveEntries.add(PvpLiveEntry.initFromEntry(entry));
                showVodFragment(liveEntries, BambooVodFragment.ViewType.LIVE, false);
                toggleSpinner(false);
                toggleRefreshControl(false);
            }
        });
    }

    @Background
    void getChannels(String sort, String pager, String filter) {
        // Without a filter, the overload that takes none is used.
        if (TextUtils.isEmpty(filter)) {
            channelModel.getChannels(this, true, sort, pager);
        } else {
            channelModel.getChannels(this, true, sort, pager, filter);
        }
    }

    @Background
    void getChannelsEpg(String sort, String pager) {
        channelModel.getChannelsEpg(this, sort, pager, uiUtils.epgStart, uiUtils.epgEnd);
    }

    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {
        // Kept on the shared state as well as shown, so the play page can read the channel list.
        uiUtils.channels = channels;
        showVodFragment(channels, BambooVodFragment.ViewType.CHANNEL, false);
        toggleSpinner(false);
        toggleRefreshControl(false);
    }

    @Override
    public void channelRequestSuccess(PvpChannel channel) {
        toggleSpinner(false);
        // A single channel plays at once, without a category.
        loadingEntry(null, channel);
    }

    /**
     * The EPG's channels: the play page opens on them, with the guide.
     */
    @Override
    public void channelEpgRequestSuccess(ArrayList<PvpChannel> channels, int totalCount) {
        toggleSpinner(false);
        toggleRefreshControl(false);
        openPlayActivity(channels, totalCount);
    }

    @Override
    public void channelScheduleRequestSuccess(PvpChannel channel) {
    }

    @Override
    public void channelRequestFail() {
        showGeneralErrorAlert();
    }

    /**
     * The play page with a channel list (the guide): the channel playing stays, or the first one
     * starts.
     */
    @UiThread
    public void openPlayActivity(ArrayList<PvpChannel> channels, int total) {
        uiUtils.channels = channels;
        uiUtils.channelsTotal = total;
        // The first page of the guide has arrived.
        uiUtils.channelsPageIndex = 1;
        // A channel already playing is kept. With nothing playing and an empty list, the play page
        // opens with no channel.
        if (uiUtils.getCurrentlyPlayingChannel() == null && !channels.isEmpty()) {
            uiUtils.setCurrentlyPlayingChannel(channels.get(0));
        }
        // The guide's play page is not put on the back stack; forceClosePlayer then removes it
        // directly.
        showPlayPageFragment(false);
    }

    /**
     * The history page (nav item userHistory) needs a signed-in user.
     */
    public void fetchUserHistory() {
        // The login check comes before any request, so a guest gets the alert without a network
        // call.
        if (!tokenModel.isLoggedIn()) {
            showUserHistoryLockedAlert();
            return;
        }
        fetchUserHistory(new PvpUserHistoryModel.PvpUserHistoryTreeCallback() {
            @Override
            public void userHistoryTreeSuccess(ArrayList<PvpCategory> userHistoryTree) {
                showVodFragment(userHistoryTree, BambooVodFragment.ViewType.CATEGORY, false);
                toggleSpinner(false);
                toggleRefreshControl(false);
            }

            @Override
            public void userHistoryTreeFail(boolean... unauthorized) {
                // The optional flag marks a rejected session: it signs the user out with the
                // session dialog instead of showing the general error.
                if (unauthorized.length > 0 && unauthorized[0]) {
                    displaySessionExpiredDialog();
                } else {
                    showGeneralErrorAlert();
                }
            }
        });
    }

    /**
     * The user's watch history, as categories (continue watching, watched), for the current nav
     * item's path.
     */
    public void fetchUserHistory(PvpUserHistoryModel.PvpUserHistoryTreeCallback callback) {
        Object label = uiUtils.currentNavItem.get("label");
        // A nav item without a label sends "".
        userHistoryModel.getUserHistoryTree(label == null ? "" : label.toString(), callback);
    }

    /**
     * No nav item to load (an empty menu, or offline): the downloads.
     */
    @UiThread(delay = 1000)
    void currentNavItemTypeNullOrOfflineCase() {
        toggleSpinner(false);
        toggleRefreshControl(false);
        hideSettings();
        // Replaces whatever catalogue page vod_fragment holds; commitAllowingStateLoss because
        // this runs posted, 1 s after the call.
        getSupportFragmentManager().beginTransaction().replace(R.id.vod_fragment, BambooOfflineListFragment_.builder().build()).commitAllowingStateLoss();
        // the title the back key returns to from a download's player (the nav item's, when one led here)
        setActionbarTitle(getString(R.string.offline), titles.isEmpty());
    }
    //endregion

    //region catalogue pages

    @UiThread
    public void showVodFragment(ArrayList<?> content, BambooVodFragment.ViewType type, boolean addToBackStack) {
        showVodFragment(null, content, type, addToBackStack, null);
    }

    /**
     * A catalogue page in vod_fragment. Pages opened from a page go on the back stack; a shared
     * transitionView (a category banner) carries over into the new page.
     */
    @UiThread
    public void showVodFragment(PvpCategory parentCategory, ArrayList<?> content, BambooVodFragment.ViewType type, boolean addToBackStack, View transitionView) {
        hideSettings();
        BambooVodFragment fragment = BambooVodFragment.newInstance(parentCategory, content, type, uiUtils.currentNavItem);
        // The tag carries the level it was opened at; at level 2 it is "Vod2".
        fragment.setVodTag(VOD_TAG + categoryTreeViewLevel);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A view takes part in the shared transition only when it has a transition name.
        if (transitionView != null && transitionView.getTransitionName() != null) {
            transaction.addSharedElement(transitionView, transitionView.getTransitionName());
        }
        // Every catalogue page uses the container tag "Vod"; only the back-stack name tells the
        // levels apart.
        transaction.replace(R.id.vod_fragment, fragment, VOD_TAG);
        if (addToBackStack) {
            // Opened from level 1, the entry is named "Vod1".
            transaction.addToBackStack(VOD_TAG + categoryTreeViewLevel);
            // Only a page with a parent category pushes a title. A page without one (for example
            // getCategoryEntries) leaves the titles as they are.
            if (parentCategory != null) {
                setActionbarTitle(parentCategory.getCategoryName(localizationHelper.getLanguage()), true);
            }
        }
        transaction.commitAllowingStateLoss();
        // The catalogue container may have been hidden by search or settings.
        vod_fragment.setVisibility(View.VISIBLE);
    }

    public void showEntriesByCategory(ArrayList<PvpCategory> children, boolean addToBackStack) {
        showVodFragment(children, BambooVodFragment.ViewType.CATEGORY, addToBackStack);
    }

    public void showEntriesByCategoryByViewType(ArrayList<PvpCategory> children, boolean addToBackStack, BambooVodFragment.ViewType viewType) {
        showVodFragment(children, viewType, addToBackStack);
    }

    /**
     * A category's entries as a gallery; with no entries given, the page fetches them.
     */
    public void showGallery(PvpCategory category, ArrayList entries, boolean addToBackStack) {
        showVodFragment(category, entries, BambooVodFragment.ViewType.GALLERY, addToBackStack, null);
    }

    public void showTwoColumn(PvpCategory category, ArrayList entries, boolean addToBackStack) {
        showVodFragment(category, entries, BambooVodFragment.ViewType.TWO_COLUMNS, addToBackStack, null);
    }

    public void showListGallery(PvpCategory category, ArrayList entries, boolean addToBackStack, View transitionView) {
        showVodFragment(category, entries, BambooVodFragment.ViewType.LIST, addToBackStack, transitionView);
    }

    /**
     * A category's page from outside the catalogue (a play page tag, a link): the play page
     * closes, then subcategories open as rows and a leaf category as a gallery. The title goes on
     * the stack once: the gallery of a category pushes its own.
     */
    public void openCategoryPage(PvpCategory category) {
        if (getPlayPageActivityFragment() != null) {
            // The play page closes but keeps its background playback, because stopPlayback is
            // false.
            forceClosePlayer(false, true);
        }
        if (category.children != null && !category.children.isEmpty()) {
            // The rows get no parent category, so showVodFragment pushes no title and the next
            // line pushes the category's name.
            showEntriesByCategory(category.children, true);
            setActionbarTitle(category.getCategoryName(localizationHelper.getLanguage()), true);
        } else {
            showGallery(category, new ArrayList<>(), true);
        }
        // The level rises after the page is committed, so the page's tag and back-stack name carry
        // the level it was opened from: from 0, "Vod0", and the level becomes 1.
        categoryTreeViewLevel++;
    }

    /**
     * After a purchase the page reloads (set before the subscription screen opens).
     */
    public void setRequestVodRefresh(boolean requestVodRefresh) {
        this.requestVodRefresh = requestVodRefresh;
    }

    public boolean isSliderExpanded() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vod_fragment);
        // False when vod_fragment holds another kind of page, such as the offline list.
        return fragment instanceof BambooVodFragment && ((BambooVodFragment) fragment).isSliderExpanded();
    }

    /**
     * A category of a node feed's tag opens as a page.
     */
    @Background
    public void openCategoryFromNodeTag(String nodeFeedId) {
        categoryModel.getCategory(nodeFeedId, this, null);
    }

    /**
     * Opens what the deep link names: /entry/{id} plays an entry, /category/{id} opens a category.
     */
    public void openDeepLink() {
        // The check repeats every 500 ms for as long as the active loader is visible.
        if ((usingLoaderGif ? custom_progress_view : main_activity_progress_view).getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new BambooGalleryOpenDeepLinkRunnable(this), 500); // the first page is still loading
            return;
        }
        Uri data = getIntent().getData();
        // A link needs at least two path segments: the kind and the id.
        if (data == null || data.getPathSegments().size() < 2) return;
        // The last two segments are read: /entry/123 gives kind "entry" and id "123", and
        // /a/category/7 gives "category" and "7". Any other kind is ignored.
        String kind = data.getPathSegments().get(data.getPathSegments().size() - 2);
        String id = data.getLastPathSegment();
        if ("entry".equals(kind)) {
            entryModel.getEntry(id, new EntriesCallback() {
                @Override
                public void entryRequestSuccess(PvpEntry entry) {
                    // A linked entry plays without a category.
                    loadingEntry(null, entry);
                }
            });
        } else if ("category".equals(kind)) {
            // The answer arrives in categoryRequestSuccess(PvpCategory), which opens the
            // category's page.
            categoryModel.getCategory(id, this, null);
        }
    }
    //endregion

    //region node pages: no config of this app names a node feed, and no node page exists

    @UiThread
    public void showNodeFeedFragment(ArrayList<PvpNodeCategory> content, boolean addToBackStack) {
        LogUtils.logDebug("GALLERY_NODES", "node feed pages are not part of this app");
    }

    @UiThread
    public void showNodeFragment(ArrayList<PvpNode> content, boolean addToBackStack) {
        LogUtils.logDebug("GALLERY_NODES", "node pages are not part of this app");
    }

    @UiThread
    public void showSingleNodeFragment(PvpNode node, boolean addToBackStack) {
        LogUtils.logDebug("GALLERY_NODES", "node pages are not part of this app");
    }

    @Background
    void getNodeFeed(String filter) {
        // The loaders send no request; they pass empty content to the logging methods above.
        showNodeFeedFragment(new ArrayList<>(), false);
    }

    @Background
    void getNodeList(String filter) {
        showNodeFragment(new ArrayList<>(), false);
    }

    @Background
    void getNode(String nodeId, boolean byUrl) {
        showSingleNodeFragment(new PvpNode(), false);
    }
    //endregion

    //region search

    /**
     * Free text search over the entries; the results replace the search page.
     */
    @Background
    void searchEntries(String searchText) {
        // Empty text returns before the spinner is shown.
        if (TextUtils.isEmpty(searchText)) return;
        toggleSpinner(true);
        entryModel.getEntries(1, searchText, new EntriesCallback() {
            @Override
            public void entryRequestSuccess(List<PvpEntry> entries) {
                // showSearchResults changes fragments and views and is not posted by itself, hence
                // runOnUiThread.
                runOnUiThread(() -> showSearchResults(searchText, new ArrayList<>(entries)));
            }
        });
    }

    void showSearchResults(String searchText, ArrayList<PvpEntry> entries) {
        toggleSpinner(false);
        // The config's "two_columns" gives two columns; any other value gives the SEARCH layout.
        BambooVodFragment.ViewType type = "two_columns".equals(helper.getSearchViewType()) ? BambooVodFragment.ViewType.TWO_COLUMNS : BambooVodFragment.ViewType.SEARCH;
        BambooVodFragment fragment = BambooVodFragment.newInstance(entries, type, uiUtils.currentNavItem);
        fragment.setVodTag("Search");
        // The results go into search_fragment. The catalogue page stays in vod_fragment, only
        // hidden, so closing search brings it back unchanged.
        getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment, fragment).commitAllowingStateLoss();
        search_fragment.setVisibility(View.VISIBLE);
        vod_fragment.setVisibility(View.GONE);
        // The search text is not pushed, so closing search shows the top of the titles stack
        // again.
        setActionbarTitle(searchText);
    }

    /**
     * Closes the search page (and the TV keyboard); the catalogue page shows again.
     */
    public void hideAndCloseSearch() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        search_fragment.setVisibility(View.GONE);
        wrapper_search_keyboard.setVisibility(View.GONE);
        // While settings show, the catalogue stays hidden behind them.
        if (!isShowingSettings) vod_fragment.setVisibility(View.VISIBLE);
        // The query is cleared before iconifying, so the next open starts empty.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        if (!titles.isEmpty()) setActionbarTitle(titles.peek());
        uiUtils.closeKeyboard(this);
    }

    /**
     * The search box takes focus: the drawer's on phones (with the keyboard), the on-screen
     * keyboard on TV.
     */
    @UiThread(delay = 500)
    void focusSearchView() {
        // Posted 500 ms after the call.
        if (helper.isTvScreen()) {
            wrapper_search_keyboard.setVisibility(View.VISIBLE);
            main_activity_drawer_layout.openDrawer(GravityCompat.START);
            main_activity_drawer_search_text.requestFocus();
        } else if (searchView != null) {
            searchView.setIconified(false);
            // showInputMethod runs a further 200 ms later, after the view has taken focus.
            showInputMethod(searchView);
        } else {
            main_activity_drawer_layout.openDrawer(GravityCompat.START);
            main_activity_drawer_search_text.requestFocus();
            showInputMethod(main_activity_drawer_search_text);
        }
    }

    @UiThread(delay = 200)
    void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Click
    void main_activity_drawer_search_container() {
        focusSearchView();
    }

    @Click
    void main_activity_drawer_search_icon() {
        String text = main_activity_drawer_search_text.getText().toString().trim();
        // Text that is blank after trimming neither closes the drawer nor searches.
        if (!text.isEmpty()) {
            main_activity_drawer_layout.closeDrawers();
            uiUtils.closeKeyboard(this);
            searchEntries(text);
        }
    }
    //endregion

    //region settings and web pages

    @UiThread
    public void showSettingsFragment() {
        toggleSpinner(false);
        hideAndCloseSearch();
        // The flag is set before swipe_refresh_layout() reads it, so pull to refresh turns off.
        isShowingSettings = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, BambooSettingsFragment_.builder().build()).commitAllowingStateLoss();
        settings_fragment.setVisibility(View.VISIBLE);
        vod_fragment.setVisibility(View.GONE);
        swipe_refresh_layout();
    }

    void hideSettings() {
        // Does nothing when settings are not shown, so each page load can call it.
        if (!isShowingSettings) return;
        isShowingSettings = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        settings_fragment.setVisibility(View.GONE);
        vod_fragment.setVisibility(View.VISIBLE);
    }

    /**
     * A web page in the popup web view.
     */
    @UiThread
    public void showWebview(String url, boolean addToBackStack) {
        BambooPopupFragment_ popupFragment = new BambooPopupFragment_();
        // A dialog over the current page: back closes the dialog, not a catalogue page.
        popupFragment.navItem = helper.buildPopupFragmentItem("webview", "full", url, "");
        popupFragment.show(getSupportFragmentManager(), "BambooPopupFragment");
    }

    /**
     * Switching account reloads the app in the other instance, from the splash.
     */
    public void switchAccount(String accountId) {
        // The instance id is stored before the splash starts, so the splash loads the other
        // account's config. finishAffinity closes every activity of this task.
        sharedPreferences.pvpInstanceId().put(accountId);
        startActivity(new Intent(this, BambooSplashScreenActivity_.class));
        finishAffinity();
    }
    //endregion

    //region purchases

    public void loadPaidSubscriptionActivity() {
        Intent intent = new Intent(this, BambooPaidSubscriptionActivity_.class);
        // A signed-in user sees the subscription view, a guest the login view; the result comes
        // back to onActivityResult.
        intent.putExtra(BambooPaidSubscriptionActivity.AUTH_VIEW_TYPE_EXTRA, (tokenModel.isLoggedIn() ? AuthViewType.SUBSCRIPTION : AuthViewType.LOGIN).toInt());
        startActivityForResult(intent, BambooPaidSubscriptionActivity.ACTIVITY_REQUEST_CODE_PURCHASE);
    }

    /**
     * True when the category names packages (info.packages).
     */
    public boolean categoryPackageRequired(PvpCategory category) {
        // A null category or a category without info requires nothing.
        return category != null && category.info != null && !helper.processItemPackages(category.info.get("packages")).isEmpty();
    }

    /**
     * Plays content of a category: a paid category is checked with the server first.
     */
    public void verifyCategorySubscription(PvpCategory category, Object contentObj) {
        // Content plays at once when the category names no packages, the user bypasses purchases,
        // or a local purchase covers the packages. A null category plays directly, because the
        // first test is already true for it.
        if (!categoryPackageRequired(category) || helper.userBypassPurchase()
                || helper.verifyUserPurchasePackage(helper.processItemPackages(category.info.get("packages")))) {
            loadingEntry(category, contentObj);
        } else if (!tokenModel.isLoggedIn()) {
            // The packages are kept on the shared state for the purchase screen before the message
            // offers to buy.
            uiUtils.setCurrentCategoryPackages(helper.processItemPackages(category.info.get("packages")));
            showPaidCategoryMessage();
        } else {
            // A signed-in user is checked by the server; the answer comes to
            // categorySubscriptionSuccess or categorySubscriptionFail.
            categoryModel.verifySubscriptionForCategoryId(category, contentObj, this);
        }
    }

    @Override
    public void categoryPurchaseSuccess() {
    }

    @UiThread
    public void categoryPurchaseFail() {
        showPaidCategoryMessage();
    }

    @Override
    public void categorySubscriptionSuccess(PvpCategory activatedCategory, Object subscription) {
        // loadingEntry fills a playing slot only when the object is a channel, an entry or a live
        // entry; any other object leaves the slots unchanged.
        loadingEntry(activatedCategory, subscription);
    }

    @Override
    public void categorySubscriptionFail(PvpCategory failCategory) {
        if (failCategory != null && failCategory.info != null) {
            uiUtils.setCurrentCategoryPackages(helper.processItemPackages(failCategory.info.get("packages")));
        }
        showPaidCategoryMessage();
    }
    //endregion

    //region selection and the TV preview

    public void updateSelectedEntry(PvpEntry entry) {
        // On phones previewFragment is null, so this and the calls below do nothing.
        showPlayFragment(true);
        if (previewFragment instanceof BambooGalleryEntryFragment) {
            ((BambooGalleryEntryFragment) previewFragment).setEntry(entry);
        } else if (previewFragment instanceof BambooPlayPageFragment) {
            ((BambooPlayPageFragment) previewFragment).setEntry(entry);
        }
    }

    public void updateSelectedLiveEntry(PvpLiveEntry liveEntry) {
        showPlayFragment(true);
        if (previewFragment instanceof BambooGalleryEntryFragment) {
            ((BambooGalleryEntryFragment) previewFragment).setLiveEntry(liveEntry);
        } else if (previewFragment instanceof BambooPlayPageFragment) {
            ((BambooPlayPageFragment) previewFragment).setLiveEntry(liveEntry);
        }
    }

    public void updateSelectedPvpCategory(PvpCategory category) {
        showPlayFragment(true);
        if (previewFragment instanceof BambooGalleryEntryFragment) {
            ((BambooGalleryEntryFragment) previewFragment).setPvpCategory(category);
        } else if (previewFragment instanceof BambooPlayPageFragment) {
            ((BambooPlayPageFragment) previewFragment).setPvpCategory(category);
        }
    }

    @UiThread
    public void updateSelectedChannel(PvpChannel channel) {
        // Unlike the other three updates, this one does not show the preview area.
        if (previewFragment instanceof BambooGalleryEntryFragment) {
            ((BambooGalleryEntryFragment) previewFragment).setPvpChannel(channel);
        } else if (previewFragment instanceof BambooPlayPageFragment) {
            ((BambooPlayPageFragment) previewFragment).setPvpChannel(channel);
        }
    }

    public void showPreview() {
        showHidePreview(View.VISIBLE);
    }

    public void hidePreview() {
        showHidePreview(View.GONE);
    }

    private void showHidePreview(int visibility) {
        if (previewFragment instanceof BambooGalleryEntryFragment) {
            ((BambooGalleryEntryFragment) previewFragment).showHidePreview(visibility);
        } else if (previewFragment instanceof BambooPlayPageFragment) {
            ((BambooPlayPageFragment) previewFragment).showHidePreview(visibility);
        }
    }

    /**
     * The preview area above the catalogue (TV only).
     */
    @UiThread
    public void showPlayFragment(boolean show) {
        if (previewFragment != null) {
            // Without a preview fragment (on phones), the area is left as it is.
            relativeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    //endregion

    //region the play page

    /**
     * Plays content: the state the play page reads (uiUtils) is set from the item, then the play
     * page opens.
     */
    @UiThread
    public void loadingEntry(PvpCategory pvpCategory, Object pvpObject) {
        uiUtils.setCurrentCategory(pvpCategory);
        // A null category leaves the category name and items from before unchanged.
        if (pvpCategory != null) {
            uiUtils.currentCategoryName = pvpCategory.getCategoryName(localizationHelper.getLanguage());
            // A category without entries keeps the previous item list.
            if (pvpCategory.entries != null) uiUtils.currentCategoryItems = pvpCategory.entries;
        }
        // A recognised object fills its own slot and clears the other two. For null or any other
        // type, no slot changes.
        if (pvpObject instanceof PvpChannel) {
            uiUtils.setCurrentlyPlayingChannel((PvpChannel) pvpObject);
            uiUtils.setCurrentlyPlayingEntry(null);
            uiUtils.setCurrentlyPlayingLiveEntry(null);
        } else if (pvpObject instanceof PvpLiveEntry) {
            uiUtils.setCurrentlyPlayingLiveEntry((PvpLiveEntry) pvpObject);
            uiUtils.setCurrentlyPlayingChannel(null);
            uiUtils.setCurrentlyPlayingEntry(null);
        } else if (pvpObject instanceof PvpEntry) {
            uiUtils.setCurrentlyPlayingEntry((PvpEntry) pvpObject);
            uiUtils.setCurrentlyPlayingChannel(null);
            uiUtils.setCurrentlyPlayingLiveEntry(null);
        }
        // This play page goes on the back stack, unlike the EPG's and the playback-on-start one.
        showPlayPageFragment(true);
    }

    /**
     * The play page (BambooPlayPageActivity_) over the gallery, for what uiUtils says is playing.
     */
    @UiThread
    public void showPlayPageFragment(boolean addToBackStack) {
        // The TV preview is hidden so the play page does not play over it.
        hidePreview();
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(PLAY_PAGE_TAG) != null) {
            // An earlier play page that is on the back stack is popped first, so the new one never
            // leaves two entries. One opened without the back stack is replaced by the next line.
            manager.popBackStackImmediate(PLAY_PAGE_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // A new play page each time; it reads the shared state set just before.
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.play_page_fragment, BambooPlayPageActivity_.builder().build(), PLAY_PAGE_TAG);
        if (addToBackStack) transaction.addToBackStack(PLAY_PAGE_TAG);
        transaction.commitAllowingStateLoss();
        play_page_fragment.setVisibility(View.VISIBLE);
        // Pull to refresh is off while the play page shows; swipe_refresh_layout() turns it back
        // on when the page closes.
        swipe_refresh_layout.setEnabled(false);
    }

    public BambooPlayPageActivity getPlayPageActivityFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PLAY_PAGE_TAG);
        // Null when there is no play page, or when the tag holds another kind of fragment.
        return fragment instanceof BambooPlayPageActivity ? (BambooPlayPageActivity) fragment : null;
    }

    /**
     * The play page is on screen again (after a pause or a preview): its container shows and the
     * preview area is hidden.
     */
    public void restoreVideoPlayerState() {
        if (getPlayPageActivityFragment() != null) {
            play_page_fragment.setVisibility(View.VISIBLE);
            if (previewFragment != null) relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the play page. stopPlayback also ends its background playback service; restoreGallery
     * brings back the gallery's toolbar, bottom nav and title.
     */
    public void forceClosePlayer(boolean stopPlayback, boolean restoreGallery) {
        FragmentManager manager = getSupportFragmentManager();
        // popBackStackImmediate returns false when no entry with the tag exists, as for a play
        // page opened without the back stack. That page is then removed directly, and commitNow
        // makes getPlayPageActivityFragment return null right after.
        if (!manager.popBackStackImmediate(PLAY_PAGE_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            Fragment playPage = manager.findFragmentByTag(PLAY_PAGE_TAG);
            if (playPage != null) manager.beginTransaction().remove(playPage).commitNowAllowingStateLoss();
        }
        play_page_fragment.setVisibility(View.GONE);
        if (stopPlayback) {
            // Stopping the service ends the background playback notification; without it, the
            // service keeps running after the page closes.
            stopService(new Intent(this, PlaybackService.class));
        }
        if (restoreGallery) {
            setupCustomMenuIcon();
            // Turns the up arrow off, so the toolbar shows the menu handle again.
            if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toggleFullscreen(false);
            if (!titles.isEmpty()) setActionbarTitle(titles.peek());
            if (previewFragment != null) relativeLayout.setVisibility(View.VISIBLE);
            swipe_refresh_layout();
        }
    }

    /**
     * The mini player leaves the gallery usable under it: its toolbar and bottom nav show while the
     * player is small.
     */
    public void minimizePlayer(boolean miniPlayer) {
        hideOrShowActionBar(false);
        // A mini player keeps the bottom nav (shown when the config has one); a full-size player
        // hides it.
        handleBottomNavigationView(!miniPlayer);
        if (miniPlayer) {
            setupCustomMenuIcon();
            if (!titles.isEmpty()) setActionbarTitle(titles.peek());
        }
    }

    /**
     * Leaves picture-in-picture: the gallery's task comes back to the front.
     */
    public void exitPip() {
        // isInPictureInPictureMode exists from API 24. REORDER_TO_FRONT brings the running
        // instance forward instead of starting a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode()) {
            startActivity(new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }
    //endregion

    //region radio and the playback notification

    /**
     * The bottom player plays the bottom nav's audio item (the radio).
     */
    @Click
    void btn_play() {
        // A tap while the radio plays is a user pause, so it will not resume after a video. When
        // the radio is not playing, the config's stream starts again from the start.
        if (PlayingRadioFactory.getInstance().isRadioPlaying()) {
            PlayingRadioFactory.getInstance().pause();
            btn_play.setImageResource(R.drawable.ic_bottom_play);
            updatePlaybackService(PlayingRadioFactory.getInstance().getTitle(), false, true);
        } else {
            startPlayRadio();
        }
    }

    public void startPlayRadio() {
        HashMap<String, Object> audio = helper.getAudioMenu();
        // Without an audio item with a value, nothing happens and the bottom player stays as it
        // is.
        if (audio == null || audio.get("value") == null) return;
        String title = audio.get("label") == null ? "" : audio.get("label").toString();
        bottom_player_view.setVisibility(View.VISIBLE);
        tv_bottom_player_title.setText(localizationHelper.localizedString(title));
        loading_indicator.setVisibility(View.VISIBLE);
        PlayingRadioFactory.getInstance().play(this, audio.get("value").toString(), title);
        btn_play.setImageResource(R.drawable.ic_pause);
        loading_indicator.setVisibility(View.GONE);
        // The notification shows the radio as playing.
        updatePlaybackService(title, true, true);
    }

    /**
     * allowResume: the radio stops for a video and may start again after it.
     */
    public void stopPlayRadio(boolean allowResume) {
        if (allowResume) {
            PlayingRadioFactory.getInstance().stopTemporary();
        } else {
            PlayingRadioFactory.getInstance().stop();
        }
        btn_play.setImageResource(R.drawable.ic_bottom_play);
        loading_indicator.setVisibility(View.GONE);
        // A temporary stop keeps the playback service running; only a full stop ends it.
        if (!allowResume) {
            stopService(new Intent(this, PlaybackService.class));
        }
    }

    /**
     * The playback notification (PlaybackService) for what plays in the background.
     */
    public void updatePlaybackService(String title, boolean playing, boolean isRadio) {
        Intent intent = new Intent(this, PlaybackService.class);
        intent.putExtra(PlaybackService.EXTRA_PLAYBACK_PLAYING, playing);
        intent.putExtra(NotificationHelper.EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(NotificationHelper.EXTRA_PLAYBACK_RADIO, isRadio);
        // Each call delivers new extras to the running service, or starts it.
        startService(intent);
    }
    //endregion

    //region share bar

    /**
     * The share bar for a link (the item playing).
     */
    @UiThread
    public void openBottomNavigationMenu(String sharingUrl) {
        // Kept for the next share; null makes share use the config's text.
        this.sharingUrl = sharingUrl;
        bottom_share_bar.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void closeBottomNavigationMenu() {
        bottom_share_bar.setVisibility(View.GONE);
    }

    @Click
    void bottom_share_facebook() {
        share("facebook");
    }

    @Click
    void bottom_share_whatsapp() {
        share("whatsapp");
    }

    @Click
    void bottom_share_twitter() {
        share("twitter");
    }

    @Click
    void bottom_share_email() {
        share("choose_app");
    }

    @Click
    void bottom_share_close() {
        closeBottomNavigationMenu();
    }

    private void share(String socialCase) {
        // The email button passes "choose_app". Without a stored link, the config's share text is
        // sent.
        helper.socialSharing(socialCase, helper.getShareSubject(), sharingUrl == null ? helper.getShareText() : sharingUrl);
        closeBottomNavigationMenu();
    }
    //endregion

    /**
     * The entry requests of the hub: only the answer a request waits for is overridden; a failure
     * ends the spinner with the general error.
     */
    abstract class EntriesCallback implements PvpEntryModelCallback {
        /**
         * The answers a request does not wait for are ignored.
         */
        @Override
        public void entryRequestSuccess(List<PvpEntry> entries) {
        }

        @Override
        public void entryRequestSuccess(PvpEntry entry) {
        }

        @Override
        public void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta meta) {
        }

        @Override
        public void entryRequestFail() {
            showGeneralErrorAlert();
        }
    }
}
