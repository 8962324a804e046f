package com.evdevia.bamboomobileui.view.activity;

import ai.vfr.monetizationsdk.videocontroller.SdkMonView;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.services.PictureInPictureBroadCastHelper;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.usecases.DownloadVideoFileUseCase;
import com.evdevia.bamboomobileui.usecases.IsFileExistUseCase;
import com.evdevia.bamboomobileui.usecases.SaveEntryToDatabaseUseCase;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.epg.view.TvGuideView;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPurchaseFragment;
import com.evdevia.bamboomobileui.view.item.BambooPlayPageExtendedInfoView;
import com.evdevia.bamboomobileui.view.item.ViewMoreTextView;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpCategoryModel;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryModel_;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserHistoryModel;
import com.evdevia.pvpclient.models.PvpUserHistoryModel_;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.utils.PvpBeaconHelper;
import com.evdevia.pvpclient.utils.PvpBeaconHelper_;
import com.evdevia.pvpclient.utils.PvpContentSettingObserver;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.evdevia.pvpclient.utils.PvpVolumeChangeListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RemoteAction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentTransaction;
import com.evdevia.bamboomobileui.services.PlaybackService;
import com.evdevia.bamboomobileui.usecases.download.events.DownloadProgressEvent;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooDateUtils;
import com.evdevia.bamboomobileui.util.CurveExchangeTransformer;
import com.evdevia.bamboomobileui.util.ExchangeCoordinates;
import com.evdevia.bamboomobileui.util.ExchangeSizes;
import com.evdevia.bamboomobileui.util.ExchangeTransformer;
import com.evdevia.bamboomobileui.util.radio.PlayingRadioFactory;
import com.evdevia.bamboomobileui.view.epg.view.EPGView_;
import com.evdevia.bamboomobileui.view.epg.view.onGuideViewClickListener;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment_;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment_;
import com.evdevia.bambooplayer.helpers.BambooVfrAdsHelper;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpEntryInfo;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.objects.PvpPackage;
import com.evdevia.pvpclient.objects.PvpUser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.chip.Chip;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The fragment implements many callback interfaces so that the models, the player, the overlay
 * fragment, the EPG view and the delete use case can report back to this one object. The purchase,
 * channel and category flows pass `this` as the callback, so their results arrive in the override
 * methods further down.
 */
public class BambooPlayPageActivity extends Fragment implements BambooVodFragment.OnFragmentInteractionListener, BambooEntryListRecyclerViewAdapter.OnItemClickedListener, BambooPlayer.BambooPlayerInterface, PvpChannelModelCallback, PvpEntryModelCallback, PvpEntryPackageCallback, PvpEntryPurchaseCallback, BambooPlayerOverlayFragment.BambooPlayerOverlayListener, PvpCategoryModelCallback, PvpCategoryPurchaseCallback, PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback, View.OnClickListener, EPGView.ChangeChannelListener, EPGView.EpgLoadListener, DeleteVideoFileUseCase.Listener, PvpVolumeChangeListener {

    private static final String TAG = "BambooPlayPageActivity";
    /**
     * Three digits is also the limit that enterChannelDigit and the channel switch timer
     * hard-code, so a number like 123 switches as soon as its third digit is typed.
     */
    public static final int MAX_CHANNEL_DIGITS = 3;
    // Maps Android digit key codes to their digit values
    public static final Map<Integer, Integer> digitKeyCodes;
    /**
     * epgTimer and its task are static, so they are shared across instances of this fragment.
     * startEpgTimer creates them only while epgTimer is null, and cancelEpgTimer nulls both, so a
     * new page can start its own timer again.
     */
    static Timer epgTimer;
    static TimerTask epgTimerTimerTask;

    /**
     * These helpers and models are fetched in onCreate through their getInstance_ factories. Later
     * methods dereference them without null checks, so onCreate has to run before afterViews and
     * the callbacks.
     */
    PvpHelper pvpHelper;
    PvpLocalizationHelper localizationHelper;
    BambooUiUtils uiUtils;
    PvpChannelModel channelModel;
    PvpEntryModel entryModel;
    PvpCategoryModel categoryModel;
    PvpTokenModel tokenModel;

    /**
     * pvpUserModel is used by getSpeakerDetails, which fetches one user per speaker id of the
     * current entry.
     */
    PvpUserModel pvpUserModel;
    /**
     * userPurchaseModel answers verifyPackagePurchased through the verifyPackagePurchasedSuccess
     * and verifyPackagePurchasedFail callbacks. Both the offline-download gate and the entry
     * purchase fallback use it.
     */
    PvpUserPurchaseModel userPurchaseModel;

    private BambooUiHelper uiHelper;
    /**
     * pvpColors resolves configuration color keys into color ints or hex strings for setupColors,
     * the category chips and the toolbar arrow.
     */
    PvpColors pvpColors;
    /**
     * This analytics helper holds the current item id, channel id and video name. Callers set
     * those before logEvent so that the event ("cpll", "cclk", "Next", "MUTE", "UNMUTE") is
     * attributed to the right item.
     */
    PvpPlayerAnalyticsHelper pvpPlayerAnalyticsHelper;
    /**
     * userHistoryModel receives the entry id, position and watch state every ten seconds through
     * sendUserHistory while a VOD entry plays.
     */
    PvpUserHistoryModel userHistoryModel;
    /**
     * sharedPreferences supplies the device id for Firebase bundles, and the PiP flag that onPause
     * consults before pausing.
     */
    SharedPreferences_ sharedPreferences;

    /**
     * The beacon helper is started when playback starts, resumes or is toggled on, and stopped in
     * clean and on pause. Its failure arrives as the "BeaconFailedBroadcast" broadcast handled by
     * beaconReceiver.
     */
    PvpBeaconHelper beaconHelper;
    /**
     * This content observer is registered on system settings in audioFocus and unregistered in
     * onDestroy. It is given `this` as its PvpVolumeChangeListener, so volume changes reach
     * onVolumeChanged.
     */
    private PvpContentSettingObserver pvpSettingObserver;
    ImageView iv_purchase_logo;
    TextView tv_purchase_info;

    // player sdkmon
    AdView adView;
    /**
     * On TV play pages with VFR ads enabled, this view is handed to the gallery's ads helper in
     * initView; onDestroyView hides it again.
     */
    SdkMonView playerSdkMon;

    /**
     * View references used throughout. afterViews, setupColors and setCustomFontsIfNeed
     * dereference them without checks, so they must be bound before afterViews runs.
     */
    RelativeLayout activity_play_page_layout;
    FrameLayout vod_fragment_play_page;
    FrameLayout player_overlay_container;
    RelativeLayout video_view_container;
    LinearLayout entry_info;
    ProgressBar download_progress_bar;

    TextView download_progress;

    LinearLayout container_purchase_info;
    BambooPlayer player;
    NestedScrollView entry_info_container;
    TextView entry_title;
    ViewMoreTextView entry_desc;
    TextView entry_duration_text;
    ImageView entry_duration_icon;

    Button btn_purchase_info;
    ImageView download_btn;
    ImageView delete_btn;
    ImageView share_btn;
    Toolbar main_toolbar;


    View entry_desc_container;
    /**
     * premiumContent is false for free content and true after a purchase succeeds. startVideo
     * passes it to the player.
     */
    boolean premiumContent = false;
    TextView channel_number_indicator;

    /**
     * playerOverlayFragment is re-created on every loadingBambooPlayer call. It carries the
     * channel list used by number switching, the EPG view and the TV overlay UI.
     */
    private BambooPlayerOverlayFragment playerOverlayFragment;
    /**
     * When set, purchaseFragment receives the results for request code 2 forwarded by
     * onActivityResult.
     */
    private BambooPurchaseFragment purchaseFragment;
    ActionBarDrawerToggle drawerToggle;
    /**
     * channels is the channel list shown in the EPG. showChannelsEpg reorders it so that the
     * playing channel sits at index 0, and loadEpgItems de-duplicates new pages against it by
     * name.
     */
    ArrayList<PvpChannel> channels;

    /**
     * channelSwitchTimer is non-null while a typed channel number is waiting to be applied. The
     * posted task checks this field, so a cancelled timer's pending task does nothing.
     */
    private Timer channelSwitchTimer;
    private TimerTask channelSwitchTimerTask;
    /**
     * mActivity is set in onAttach when the context is an Activity. Receivers, window flags,
     * fragment transactions and the PiP calls all go through it.
     */
    private Activity mActivity;
    /**
     * mCastContext stays null when the cast shared instance cannot be obtained in onCreate. Every
     * use of it is wrapped in try or preceded by a null check.
     */
    private CastContext mCastContext;
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    /**
     * mLocation switches between LOCAL and REMOTE from the cast session callbacks in
     * setupCastListener.
     */
    private PlaybackLocation mLocation;
    /**
     * mPiPParamsBuilder is created in afterViews only when PiP mode is configured and the API
     * level is at least O. updatePictureInPictureUi uses it inside a try block.
     */
    private PictureInPictureParams.Builder mPiPParamsBuilder;
    /**
     * pipHelper is a receiver for "media_control" broadcasts. It exists only while the fragment is
     * in picture-in-picture mode and is registered and unregistered in
     * onPictureInPictureModeChanged.
     */
    private PictureInPictureBroadCastHelper pipHelper;
    View divider_recents_playpage;
    LinearLayout container_playpage_download;
    View divider_playpage_download;
    TextView tv_playpage_download;
    LinearLayout container_share;
    View divider_playpage_share;
    TextView tv_playpage_share;
    HorizontalScrollView container_player_options;
    TextView main_toolbar_title;
    HorizontalScrollView category_chip_group_scroll;
    ChipGroup category_chip_group;
    ImageView category_chevron;

    RelativeLayout epg_container;
    TextView player_overlay_info_label;
    LinearLayout container_download;
    RelativeLayout entry_vod_info_container;
    /**
     * entry, liveEntry and channel describe the current item, and most branches test them in turn.
     * The order differs between methods (buildMediaInfo checks liveEntry before channel,
     * logPlayerLoadEvent the reverse), so when several are set the winner depends on the caller.
     * startVideo, initializeVideoPage and loadingBambooPlayer reload them from BambooUiUtils.
     */
    private PvpChannel channel;
    private PvpEntry entry;
    private PvpLiveEntry liveEntry;
    /**
     * bambooVodFragment is the related-entries fragment that showEntries builds and swaps into
     * vod_fragment_play_page.
     */
    private BambooVodFragment bambooVodFragment;
    /**
     * extendedInfoView is the speaker information panel under the player. getSpeakerDetails fills
     * it, and landscape layout hides it.
     */
    private BambooPlayPageExtendedInfoView extendedInfoView;
    private SaveEntryToDatabaseUseCase saveEntryToDatabaseUseCase;
    private DownloadVideoFileUseCase downloadVideoFileUseCase;
    EPGView epgView;
    private TvGuideView tvGuideView;
    private IsFileExistUseCase isFileExistUseCase;
    private DeleteVideoFileUseCase deleteVideoFileUseCase;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * historyTimer is created once by setUserHistoryTimer. Once set, the field is not cleared by
     * cancelling, so a cancelled history timer is not recreated for this fragment.
     */
    private Timer historyTimer;
    private Timer stillWatchingTimer;
    private TimerTask stillWatchingTimerTask;
    /**
     * ytPlayerState is the last YouTube player state seen. onYoutubePlayerStateChanged compares
     * against it to detect a PAUSED-to-PLAYING change, and updateCurrentPlayingItem reads it to
     * avoid restarting a playing or paused stream.
     */
    private PlayerConstants.PlayerState ytPlayerState;
    /**
     * epgPreviewShown makes the TV EPG preview appear at most once per fragment instance, on the
     * first non-empty channel EPG response.
     */
    private boolean epgPreviewShown = false;
    private int position = 0;

    /**
     * A null receiver field means "not registered". setupActivityReceiver registers only the null
     * ones, and unsubscribeFromReceivers unregisters and nulls them, so the two calls can
     * alternate across resume and pause.
     */
    private	BroadcastReceiver backgroundReceiver;
    private	BroadcastReceiver foregroundReceiver;
    private	BroadcastReceiver loginReceiver;
    private BroadcastReceiver beaconReceiver;

    public static final String ENTRY = "entry";
    /**
     * entryId, entryName and entryDescription are filled by fillEntryDetails from whichever item
     * is playing. They feed the share text, the toolbar title, purchase verification in
     * handleCategoryPackageState and the download URL.
     */
    String entryId = "";
    String entryName = "";
    String entryDescription = "";

    /**
     * liveEntryChannelQuery marks the pending getChannelsByEntryId request from prepareEpgUi, so
     * that channelRequestSuccess(list) can tell that answer apart from the full channel list
     * requested after a schedule load.
     */
    boolean liveEntryChannelQuery = false;
    /**
     * catchUp is read from configuration in loadingBambooPlayer. It enables the DVR branches of
     * the TV D-pad handling and the mobile catch-up controls.
     */
    boolean catchUp = false;

    public Boolean showToolbar = false;

    /**
     * isOverlayShowing is set by displayOverlayFragment and displayTvGuideOverLay.
     * removeOverlayFragment clears it at once and again when the slide-out animation ends. Many
     * key branches and the hide timer depend on it.
     */
    private boolean isOverlayShowing = false;
    /**
     * isShowingFullEpgFragment stops showEpgOverlay from rebuilding the EPG layout twice.
     * channelEpgRequestSuccess clears it when no channels come back.
     */
    private boolean isShowingFullEpgFragment = false;
    /**
     * isDownloadAction is true from a download or delete tap until updateFileState or the dialog's
     * No button clears it. While it is true, purchase outcomes lead to downloadEntry instead of
     * playback, and the login broadcast does not reload the video.
     */
    private boolean isDownloadAction = false;
    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<>();
    private static TimerTask scheduleHideTimerTask;
    private static Timer scheduleHideTimer;
    /**
     * categoryPackageState makes handleCategoryPackageState stop the player and query the purchase
     * at most once per fragment, even when several chips report packages.
     */
    private boolean categoryPackageState = false;
    /**
     * currentEpgPage holds the last EPG page index requested. loadEpgItems ignores a request for
     * the same index, and since the field starts at 0, a request for page 0 is skipped until
     * another page has been loaded.
     */
    private int currentEpgPage = 0;
    /**
     * upNextIndex is the position in categoryItems of the item to auto-play after the current one
     * finishes. onPlayerComplete advances it and wraps it to 0 after the last item.
     */
    private int upNextIndex = 0;
    /**
     * When an entry plays and both embedSrc and embedBaseUrl are non-empty, the entry's category
     * is fetched first so that its monetization type can decide between the subscription check and
     * loading the player.
     */
    String embedSrc = null;
    String embedBaseUrl = null;

    private static final int REQUEST_CODE_DOWNLOAD_FILE = 0x22e;

    /**
     * onPause sets shouldResumePlayback and stopPlayer clears it. handleVideoPlaybackState resumes
     * the player only while it is set, so an explicit stop is not undone by the next resume.
     */
    private boolean shouldResumePlayback = false;
    /**
     * purchaseQueryRequest is set when checkIfPaid sends an entry purchase query. It stops
     * handleCategoryPackageState from sending a second one.
     */
    private boolean purchaseQueryRequest = false;
    /**
     * purchaseQueryInRequest is public and is true while checkIfPaid's purchase query is pending.
     * Both purchase callbacks clear it.
     */
    public boolean purchaseQueryInRequest  = false;
    /**
     * categoryItems is a copy of uiUtils.currentCategoryItems. showEntries removes the playing
     * item from it (or every item while a channel plays), so upNextIndex and itemClicked positions
     * refer to this filtered list.
     */
    public List categoryItems;
    public  String categoryName;
    /**
     * displayChannelNumberAndHide posts this runnable on channelNumberPreviewHandler five seconds
     * after showing the channel number.
     */
    private Runnable channelNumberPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            hideChannelNumber();
        }
    };
    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment, so the posted
     * hide runnable runs on that thread.
     */
    private Handler channelNumberPreviewHandler = new Handler();
    /**
     * A permanent focus loss (AUDIOFOCUS_LOSS) pauses a playing player. The other listed value is
     * only logged, and all remaining changes, including transient losses, are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } else if (focusChange == 101) {
            Log.d(TAG, "MUTE");
        }
    };
    /**
     * playerVolume is the last volume passed to onVolumeChanged. It starts at 0, so the first
     * non-zero report logs UNMUTE.
     */
    private int playerVolume;

    static {
        // The table maps KEYCODE_0..KEYCODE_9 to 0..9 and is wrapped unmodifiable.
        // dispatchKeyEvent looks up only those ten codes, so get never returns null there.
        Map<Integer, Integer> map = new HashMap<>();
        map.put(KeyEvent.KEYCODE_0, 0);
        map.put(KeyEvent.KEYCODE_1, 1);
        map.put(KeyEvent.KEYCODE_2, 2);
        map.put(KeyEvent.KEYCODE_3, 3);
        map.put(KeyEvent.KEYCODE_4, 4);
        map.put(KeyEvent.KEYCODE_5, 5);
        map.put(KeyEvent.KEYCODE_6, 6);
        map.put(KeyEvent.KEYCODE_7, 7);
        map.put(KeyEvent.KEYCODE_8, 8);
        map.put(KeyEvent.KEYCODE_9, 9);
        digitKeyCodes = Collections.unmodifiableMap(map);
    }

    /**
     * PlaybackLocation records whether media is meant to play on the device or on a cast receiver.
     * Only the cast session callbacks change it.
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * MUTE is logged on every report of 0, and UNMUTE only on a change away from 0. For example,
     * volume 5 then 0 logs MUTE, then 3 logs UNMUTE, then 4 logs nothing.
     */
    @Override
    public void onVolumeChanged(int b) {
        if(b == 0)
            sendPlayerAnalytics("MUTE");
        else if(playerVolume == 0)
            sendPlayerAnalytics("UNMUTE");
        playerVolume = b;
    }

    /**
     * sendPlayerAnalytics logs an event through the analytics helper with whatever item id and
     * name it currently holds.
     */
    private void sendPlayerAnalytics(String eventName) {
        pvpPlayerAnalyticsHelper.logEvent(eventName);
    }
    /**
     * onAttach has already set mActivity, which setCurrentScreen uses here. The settings observer
     * is created before audioFocus because audioFocus registers it. A missing cast instance is
     * swallowed, leaving mCastContext and mCastSession null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context =  getContext();
        pvpHelper = PvpHelper_.getInstance_(context);
        uiUtils = BambooUiUtils_.getInstance_(context);
        uiHelper = new BambooUiHelper(context);
        channelModel =  PvpChannelModel_.getInstance_(context);
        entryModel =  PvpEntryModel_.getInstance_(context);
        categoryModel =  PvpCategoryModel_.getInstance_(context);
        tokenModel =  PvpTokenModel_.getInstance_(context);
        pvpColors =  PvpColors_.getInstance_(context);
        localizationHelper =  PvpLocalizationHelper_.getInstance_(context);
        beaconHelper =  PvpBeaconHelper_.getInstance_(context);
        userHistoryModel =  PvpUserHistoryModel_.getInstance_(context);
        pvpSettingObserver = new PvpContentSettingObserver(getContext(), new Handler(), this);
        Log.d(TAG, "onCreate");
        audioFocus();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Report Screen Name

        mFirebaseAnalytics.setCurrentScreen(mActivity, "PlayPage", this.getClass().getSimpleName());

        setupCastListener();

        try {
            mCastContext = CastContext.getSharedInstance(getContext());
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        }catch (Exception e){}

        saveEntryToDatabaseUseCase = new SaveEntryToDatabaseUseCase(getContext());
        // The download callback gets the entry plus the media id and file name. Both non-null
        // means success and goes to finalizeDownload; otherwise a toast is shown, and the download
        // row is reset only if the failed entry is still the one on the page.
        downloadVideoFileUseCase = new DownloadVideoFileUseCase( (entry, mediaId, videoFileName) -> {
            if(mediaId != null && videoFileName != null){
                finalizeDownload(entry, mediaId, videoFileName);
            }else {
                Toast.makeText(mActivity.getApplicationContext(), localizationHelper.localizedString(getString(R.string.download_error)), Toast.LENGTH_SHORT).show();
                if (BambooPlayPageActivity.this.entry != null) {
                    if (entry.id.equalsIgnoreCase(BambooPlayPageActivity.this.entry.id)) {
                        updateFileState(false);
                    }
                }
            }
                }, getContext());

        isFileExistUseCase = new IsFileExistUseCase();
        deleteVideoFileUseCase = new DeleteVideoFileUseCase(getContext(), this);
        setHasOptionsMenu(true);
    }

    /**
     * finalizeDownload saves the downloaded file record, then flips the page to "delete" mode if
     * the saved entry is the one shown. If the save throws, the exception is swallowed and neither
     * the UI update nor the completion toast happens.
     */
    private void finalizeDownload(PvpEntry entry, String mediaId, String videoFileName) {
        try{
            saveEntryToDatabaseUseCase.save(mediaId, videoFileName, entry);
            if(BambooPlayPageActivity.this.entry != null) {
                if(entry.id.equalsIgnoreCase(BambooPlayPageActivity.this.entry.id)) {
                    updateFileState(true);
                }
            }
            Toast.makeText(mActivity.getApplicationContext(), localizationHelper.localizedString(getString(R.string.download_complete)), Toast.LENGTH_SHORT).show();
        }catch (Exception e){

        }
    }

    ActivityResultLauncher<String> storagePermissionRequestLauncher;

    /**
     * afterViews expects the view fields to be set. It prepares the storage permission launcher,
     * fonts, the PiP builder and click handlers, then runs initActivity, which builds the rest of
     * the page.
     */
    void afterViews() {

        // The permission callback ignores the grant result and opens the download dialog either
        // way.
        storagePermissionRequestLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean result) {
                           showDownloadDialog();
                    }
                });

        LogUtils.logDebug("VIEWRENDERING-->", "PLAYPAGEACTIVITY");
        extendedInfoView = new BambooPlayPageExtendedInfoView(getContext(), activity_play_page_layout);
        setCustomFontsIfNeed();
        if (pvpHelper.pipMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPiPParamsBuilder = new PictureInPictureParams.Builder();
        }
        // Giving the player an empty click listener makes it clickable, so it consumes taps.
        // toggleMiniPlayer turns clickability off in mini mode so that video_view_container's own
        // listener receives them.
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_purchase_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentPurchaseModal();
            }
        });
        initActivity();
    }


    /**
     * Custom fonts are requested by weight string ("700" for titles and the channel number, "400"
     * for body text and buttons) and applied only when the configuration enables them.
     */
    private void setCustomFontsIfNeed(){
        if(pvpHelper.isCustomFontsEnabled()){
            channel_number_indicator.setTypeface(pvpHelper.getCustomFont("700"));
            main_toolbar_title.setTypeface(pvpHelper.getCustomFont("400"));
            entry_title.setTypeface(pvpHelper.getCustomFont("700"));
            entry_desc.setTypeface(pvpHelper.getCustomFont("400"));
            entry_duration_text.setTypeface(pvpHelper.getCustomFont("400"));
            player_overlay_info_label.setTypeface(pvpHelper.getCustomFont("400"));
            download_progress.setTypeface(pvpHelper.getCustomFont("400"));
            tv_purchase_info.setTypeface(pvpHelper.getCustomFont("400"));
            btn_purchase_info.setTypeface(pvpHelper.getCustomFont("400"));
            tv_playpage_share.setTypeface(pvpHelper.getCustomFont("400"));
            tv_playpage_download.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }

    /**
     * mActivity stays null if the host context is not an Activity. Later methods dereference it,
     * so the fragment relies on an Activity host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }
    /**
     * Connecting to a cast session (started or resumed) pauses local playback and loads the stream
     * remotely from position 0 with autoplay. Ending, failing to start or failing to resume marks
     * playback LOCAL. The listener is registered on resume and removed in clean.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {            }

            @Override
            public void onSessionEnding(CastSession session) {
                // When the session is ending, the receiver's media is stopped before the session
                // closes.
                RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    remoteMediaClient.stop();
                }
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {

            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {

            }

            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                mLocation = PlaybackLocation.REMOTE;
                // Both branches load the remote media from position 0; the playing branch pauses
                // the local player first.
                if (player.isPlaying()) {
                    player.pause();
                    loadRemoteMedia(0, true);
                } else {
                    loadRemoteMedia(0, true);
                }
            }

            private void onApplicationDisconnected() {
                mLocation = PlaybackLocation.LOCAL;
            }
        };
    }

    /**
     * loadRemoteMedia returns without doing anything when there is no session, no remote client,
     * or no media info (no current item or no HLS URL).
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        MediaInfo mediaInfo = buildMediaInfo();
        if(mediaInfo == null)
            return;
        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(autoPlay)
                .setCurrentTime(position)
                .build());
    }

    /**
     * Metadata comes from the entry, else the live entry, else the channel's entry, and the stream
     * URL is the player's current HLS URL. A null return means there is nothing to cast.
     */
    private MediaInfo buildMediaInfo() {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if(entry!=null) {
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, entry.description);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, entry.name);
            movieMetadata.addImage(new WebImage(Uri.parse(entry.thumbnailUrl)));
        }else if (liveEntry != null){

            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, liveEntry.description);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, liveEntry.name);
            movieMetadata.addImage(new WebImage(Uri.parse(liveEntry.thumbnailUrl)));

        }else if (channel !=null){

            // In the channel branch the description is read through a cast of channel.entry to
            // PvpLiveEntry.
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, ((PvpLiveEntry)channel.entry).description);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, channel.entry.name);
            movieMetadata.addImage(new WebImage(Uri.parse(channel.entry.thumbnailUrl)));

        }else {
            return null;
        }
        // The media is described as an HLS stream ("application/vnd.apple.mpegurl") of buffered
        // type.
        String hlsUrl = player.getHlsUrl();
        if (hlsUrl == null)  return null;
        return new MediaInfo.Builder(hlsUrl)
                .setContentType("application/vnd.apple.mpegurl")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(movieMetadata)
                .build();
    }


    /**
     * audioFocus registers the settings observer on all of Settings.System (descendants included),
     * which is how volume changes reach onVolumeChanged, then requests long-term music focus. The
     * request result is only logged, and playback proceeds either way.
     */
    public void audioFocus() {
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, pvpSettingObserver);

        AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);

// Request audio focus for playback
        int result = audioManager.requestAudioFocus(focusChangeListener,
// Use the music stream.
                AudioManager.STREAM_MUSIC,
// Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("AudioFocus", "Audio focus received");
        } else {
            Log.d("AudioFocus", "Audio focus NOT received");
        }
    }

    /**
     * initActivity works in this order: pause any radio, set up the toolbar and fullscreen,
     * register receivers, reset the current category, copy the category items, derive the category
     * name, apply colors and orientation layout, build the views, and log the load event. An
     * exception is logged and skips the remaining steps.
     */
    void initActivity() {
        try{
            PlayingRadioFactory.getInstance().stopTemporary();

            if(showToolbar){
                setToolbar();
            }
            hideStatusBar();

            setupActivityReceiver();
            uiUtils.setCurrentCategory(null);
            categoryItems = new ArrayList<>(uiUtils.currentCategoryItems);
            categoryName = uiUtils.currentCategoryName;
            // For a nav item {"type":"gallery","value":"Kids"} with no stored category name, the
            // name becomes "Kids" and is written back to uiUtils.
            if((categoryName == null || categoryName.equals("")) && uiUtils.currentNavItem.containsKey("type")) {
                if( uiUtils.currentNavItem.get("type").equals("gallery") && uiUtils.currentNavItem.containsKey("value") ){
                    categoryName = (String) uiUtils.currentNavItem.get("value");
                    uiUtils.currentCategoryName = categoryName;
                }
            }
            setupColors();
            setPlayPageView(getResources().getConfiguration());
            initView();
            logPlayerLoadEvent();
            ((BambooGalleryActivity) getContext()).hideInAppAdSdk(true);
        }catch (Exception e){
            LogUtils.logDebug("PLAYPAGEACTIVITY_ERROR", e.toString());
        }
    }

    /**
     * If none of entry, channel or liveEntry is set yet (the embed path loads them after a
     * category response), the "cpll" event is still logged, without updating the id or name.
     */
    private void logPlayerLoadEvent() {

            if (entry != null) {
                pvpPlayerAnalyticsHelper.setItemId(entry.id);
                pvpPlayerAnalyticsHelper.setVideoName(entry.name);
            } else if (channel != null) {
                pvpPlayerAnalyticsHelper.setItemId(channel.getId());
                pvpPlayerAnalyticsHelper.setVideoName(channel.name);

            } else if (liveEntry != null) {
                pvpPlayerAnalyticsHelper.setItemId(liveEntry.id);
                pvpPlayerAnalyticsHelper.setVideoName(liveEntry.name);
            }

        pvpPlayerAnalyticsHelper.logEvent("cpll");
        }


    /**
     * initView builds the EPG and TV guide views, sizes the video area, and then either fetches
     * the entry's category (embed player configured) or loads the player directly. It then sets up
     * ads, copies the channel list and prepares the EPG. Exceptions are logged and end the method
     * early.
     */
    public void initView() {
        try{
            epgView = EPGView_.build(getContext());
            epgView.setEPGClickListener(this);
            epgView.setEPGLoadListener(this);

            // The shared EPG time window is computed once and reused; a zero start or end means it
            // has not been defined yet.
            if (uiUtils.epgStart == 0 || uiUtils.epgEnd == 0) {
                uiUtils.defineEpgTimeWindow();
            }

            epgView.startOfEpg = uiUtils.epgStart;
            epgView.endOfEpg = uiUtils.epgEnd;

            // A program tap in the TV guide reloads EPG page data for the tapped day's
            // start-to-end range. The close button calls presentTvGuide, which toggles the guide.
            tvGuideView = new TvGuideView(getContext(), new onGuideViewClickListener() {
                @Override
                public void onProgramClicked(long timestamp, PvpChannelScheduleItem program) {
                    List<PvpChannelScheduleItem> programs = new ArrayList<>();
                    Date date = new Date(timestamp);
                    loadEpgItems(10, EPGView.pageNumber,BambooDateUtils.Companion.getStartingDateRange(date,false).getTime(),BambooDateUtils.Companion.getEndDateRange(date,false).getTime());
                }
                @Override
                public void onCloseClicked() {
                    presentTvGuide();
                }
            });

            // On phones the video area takes 27% of the screen height and the EPG container 71%.
            // For a 2000 px tall screen that is 540 px and 1420 px.
            if(!pvpHelper.isTvScreen()){
                int screenHeight =  pvpHelper.getScreenDimensions("height");

                video_view_container.getLayoutParams().height = (int) (screenHeight * 0.27);

                epg_container.getLayoutParams().height = (int) (screenHeight * 0.71);

                epg_container.addView(epgView);
                epg_container.addView(tvGuideView);
                // The TV guide is the second child added, index 1, and starts hidden.
                // presentTvGuide toggles it.
                epg_container.getChildAt(1).setVisibility(View.GONE);
            }else{
                // On TV the video area takes the full screen height, and when VFR play-page ads
                // are enabled the player's ad view replaces the gallery ads.
                video_view_container.getLayoutParams().height = pvpHelper.getScreenDimensions("height");
                if( pvpHelper.isVfrPlaypageEnabled()){
                    ((BambooGalleryActivity) getContext()).getVfrAdsHelper().setSdkMonView(playerSdkMon);
                    ((BambooGalleryActivity) getContext()).hideGalleryVfrAds();
                }
            }
            container_playpage_download.setOnClickListener(this);

            delete_btn.setOnClickListener(this);

            uiUtils.adPlayed = false;

            embedSrc = pvpHelper.getEmbedPlayerSrc();
            embedBaseUrl = pvpHelper.getEmbedPlayerBaseUrl();

            // The embed path sends this fragment as the category callback. The answer arrives in
            // categoryRequestSuccess or categoryRequestFail, and both go through
            // monitizationResult before loading the player.
            if (uiUtils.getCurrentlyPlayingEntry() != null && embedBaseUrl != null && !embedBaseUrl.equals("") && embedSrc != null && !embedSrc.equals("")) {
                categoryModel.getCategory(uiUtils.getCurrentlyPlayingEntry().categories, this, null);
            } else {
                loadingBambooPlayer();
            }

            if (pvpHelper.isGoogleMobileAdsEnabled()) {
                initAdMob();
            } else {
                adView.setVisibility(View.GONE);
            }

            if (uiUtils.channels != null)
                channels = uiUtils.channels;

            // prepareEpgUi is called after the channels copy so that showEpgOverlay can reuse an
            // existing list instead of fetching one.
            prepareEpgUi();
        } catch (Exception e) {
            LogUtils.logError("PLAYPAGEACTIVITY_INITVIEW", e.toString());
        }

    }

    /**
     * initAdMob loads a banner into adView. Failures inside are swallowed, leaving the view in its
     * prior state.
     */
    public void initAdMob() {
        try {

            AdRequest adRequest;

            // The child-directed flag is set on the global MobileAds request configuration, so it
            // affects later requests as well. Both branches then build the same plain AdRequest.
            if (pvpHelper.isGoogleMobileAdsTagForChildDirectedTreatmentEnabled()) {

                RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();

                MobileAds.setRequestConfiguration(requestConfiguration);

                adRequest = new AdRequest.Builder().build();

            } else {
                adRequest = new AdRequest.Builder().build();
            }
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    // Tagging the view true on load lets setPlayPageView re-show the banner when
                    // returning to portrait; a banner that never loaded stays hidden.
                    adView.setTag(true);
                    // Code to be executed when an ad finishes loading.
                    Log.d("BambooPlayPageActivity", "onAdLoaded ");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    Log.d("BambooPlayPageActivity", "onAdFailedToLoad, error code: " + error.getCode());
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    Log.d("BambooPlayPageActivity", "onAdOpened");
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    Log.d("BambooPlayPageActivity", "onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    Log.d("BambooPlayPageActivity", "onAdClosed");
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

            });
        } catch (Exception e) {

        }
    }


    /**
     * The task first runs immediately (delay 0) and then every 10000 ms on the Timer's own thread.
     * The null check keeps it to one timer per fragment.
     */
    public void setUserHistoryTimer() {
        if( historyTimer == null ) {
            historyTimer = new Timer();
            historyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    makeUserHistoryTimerTask();
                }
            }, 0, 10000);
        }
    }

    /**
     * makeUserHistoryTimerTask runs on the Timer thread. Any exception, such as a player call
     * failing, logs the problem and cancels the timer for good.
     */
    void makeUserHistoryTimerTask() {
        try {
            // check that player is playing and send the user history
            if (player.isPlaying()) {
                LogUtils.logDebug("PLAY_PAGE_ACTIVITY","Update History");
                sendUserHistory();
            }
        } catch (Exception e) {
            PvpHelper.pvpLog("PLAY_PAGE_ACTIVITY", "Can't update user history: " + e.getMessage(), PvpHelper.logType.info, true);
            cancelUserHistoryTimer();
        }
    }

    /**
     * sendUserHistory posts the playing entry id and the current position, plus a watch state when
     * one can be computed, asking the server to expand the entry. Nothing is sent without a
     * current entry or a player.
     */
    private void sendUserHistory() {
        if ((uiUtils.getCurrentlyPlayingEntry() != null) && (player != null)) {
            HashMap<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("entry", uiUtils.getCurrentlyPlayingEntry().id);
            bodyMap.put("time", player.getEntryCurrentPosition());

            int watchingState = getWatchingState(player);

            if ( watchingState != -1 ) {
                bodyMap.put("state", watchingState);
            }

            bodyMap.put("expand", "entry");
            userHistoryModel.postUserHistory(bodyMap);
        }
    }

    /**
     * getWatchingState returns 2 when more than 95% has been watched and 1 otherwise. For a 600 s
     * video, position 570 gives exactly 0.95 and state 1, while 580 gives about 0.967 and state 2.
     * It returns -1 (state omitted) for an unknown or zero duration or an unknown position.
     */
    private int getWatchingState(BambooPlayer player) {
        float currentPos = player.getEntryCurrentPosition();
        float duration = player.getEntryDuration();

        // -2.14748365E9f marks an unknown duration
        if ( duration == -2.14748365E9f || duration == 0 || currentPos == -1) {
            return -1;
        }

        double currentPercent = ( currentPos / duration );

        if ( currentPercent > 0.95) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * cancelUserHistoryTimer is reached only from the timer's own task, so historyTimer is set
     * whenever it runs.
     */
    void cancelUserHistoryTimer() {
        historyTimer.cancel();
    }


    /**
     * A subscription check happens only when the forced player type is "auto" and the category
     * carries a non-empty monetizationType equal to "subscription". Any other type, a missing type
     * or a null category loads the player directly.
     */
    public void monitizationResult(PvpCategory category) {
        if (pvpHelper.getForcePlayerType().equals("auto") && category != null && category.info != null && category.info.containsKey("monetizationType") && category.info.get("monetizationType") != null && !category.info.get("monetizationType").equals("")) {
            String monitizationType = (String) category.info.get("monetizationType");
            if (monitizationType != null && monitizationType.equals("subscription")) {
                categoryModel.verifySubscriptionForCategoryId(category, entry, this);
            } else {
                loadingBambooPlayer();
            }
        } else {
            loadingBambooPlayer();
        }
    }


    /**
     * loadingBambooPlayer creates a fresh overlay fragment, reloads the current items from
     * uiUtils, and sends playback through the country gate: an allowed user goes on to the
     * purchase check, a blocked one gets the dialog. Catch-up controls are enabled on phones for
     * live content, and the history timer starts for VOD entries when history is enabled.
     */
    public void loadingBambooPlayer() {
        catchUp = pvpHelper.getCatchUpEnabled();

        player.setPlayerInterface(this);

        playerOverlayFragment = BambooPlayerOverlayFragment_.newInstance(getContext());
        entry = uiUtils.getCurrentlyPlayingEntry();
        liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
        channel = uiUtils.getCurrentlyPlayingChannel();

        if(canPlay()){
            checkIfPaid();
        }else{
            blockByCountry();
        }

        if (catchUp && (channel != null || liveEntry != null) && ! pvpHelper.isTvScreen())
            player.playerController.setCatchUpMobile(true);

        if (entry != null) {
            if (pvpHelper.isHistoryEnabled())
                setUserHistoryTimer();
        }
    }

    /**
     * setupActivityReceiver is called from initActivity and onResume; the null checks keep each
     * receiver registered at most once. A login change reloads the video unless a download is in
     * progress; going to the background stops a visible playing player and the still-watching
     * timer; returning to the foreground re-runs the country and purchase gate.
     */
    void setupActivityReceiver() {
        // Login/Logout
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!BambooPlayPageActivity.this.isDownloadAction)
                        retryLoadingVideo();
                }
            };
            mActivity.registerReceiver(loginReceiver, new IntentFilter("userLoginChanged"));
        }

        // Application in background
        if (backgroundReceiver == null) {
            backgroundReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (player.getVisibility() == View.VISIBLE && player.isPlaying()) {
                        player.stop();
                    }

                    cancelStillWatchingTimer();
                }
            };
            mActivity.registerReceiver(backgroundReceiver, new IntentFilter("PvpAppBackgroundNotification"));
        }


        // Application in foreground
        if (foregroundReceiver == null) {
            foregroundReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(canPlay()){
                        checkIfPaid();
                    }else{
                        blockByCountry();
                    }
                }
            };
            mActivity.registerReceiver(foregroundReceiver, new IntentFilter("PvpAppForegroundNotification"));
        }


        // Beacon fail
        if (beaconReceiver == null) {
            beaconReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    showBeaconFailAlert();
                }
            };
            mActivity.registerReceiver(beaconReceiver, new IntentFilter("BeaconFailedBroadcast"));
        }
    }

    /**
     * A beacon failure pauses playback and shows a dialog that cannot be skipped other than by its
     * OK button, which runs exitActivity.
     */
    void showBeaconFailAlert() {
        player.pause();

        new AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(""))
                .setMessage(localizationHelper.localizedString(getString(R.string.player_playback_dialog_interrupted)))

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.player_playback_dialog_ok)), (dialog, which) -> {
                    exitActivity();
                })
                .show();
    }


    /**
     * On Resume of activity
     */
    @Override
    public void onResume() {
        // The cast listener is added here and removed by clean on pause, so it is active only
        // while the fragment is resumed. Receivers are re-registered after clean removed them.
        super.onResume();

        try {
            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }catch (Exception e) {

        }

        handleVideoPlaybackState();
        setupActivityReceiver();
    }

    /**
     * handleVideoPlaybackState acts only when a player exists, is not playing and the screen is
     * on. It restarts the beacon, resumes playback if onPause flagged it and the gallery settings
     * screen is not open, and asks the gallery to restore the player's state.
     */
    public void handleVideoPlaybackState(){
        if (player != null && !player.isPlaying() && pvpHelper.isScreenOn()) {
            try {
                beaconHelper.start();
                if (shouldResumePlayback && !((BambooGalleryActivity) mActivity).isShowingSettings)
                    player.resume();

                if(mActivity!=null && mActivity instanceof BambooGalleryActivity){
                    ((BambooGalleryActivity) mActivity).restoreVideoPlayerState();
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * clean is called from onPause, onStop and onDestroyView. Its cancel and unsubscribe steps
     * null-check their fields, so repeated calls do no double work on timers or receivers.
     */
    private void clean(){
        beaconHelper.stop();
        cancelScheduleHideTimer();
        cancelStillWatchingTimer();
        cancelEpgTimer();
        unsubscribeFromReceivers();

        try {
            mCastContext.getSessionManager().removeSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }catch (Exception e) {

        }
    }

    /**
     * On Pause of activity
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // shouldResumePlayback is set before the pause decision, so onResume may resume even
            // when the player was not paused here.
            shouldResumePlayback = true;
            // The condition reduces to pausing unless background playback is allowed and PiP is
            // enabled on a non-TV device. For example, with background playback allowed, PiP on
            // and a phone, playback continues; with PiP off it pauses.
            if (((pvpHelper.isAllowBackgroundPlayback() && !sharedPreferences.isPipEnabled().get()) || !pvpHelper.isAllowBackgroundPlayback()) || pvpHelper.isTvScreen()) {
                if (player.getVisibility() == View.VISIBLE && (player.isPlaying() || player.isAdsPlaying())) {
                    player.pause();

                }
            }
            // clean runs even when the player keeps playing, so timers, receivers and the cast
            // listener stop on every pause.
            clean();
        } catch (Exception e) {
        }

    }

    /**
     * unsubscribeFromReceivers unregisters each receiver and nulls its field. An exception from
     * one unregister skips the remaining ones.
     */
    private void unsubscribeFromReceivers() {
        try {
            // Cleared receivers get registered again by setupActivityReceiver on resume
            if (loginReceiver != null) {
                mActivity.unregisterReceiver(loginReceiver);
                loginReceiver = null;
            }

            if (backgroundReceiver != null) {
                mActivity.unregisterReceiver(backgroundReceiver);
                backgroundReceiver = null;
            }

            if (foregroundReceiver != null) {
                mActivity.unregisterReceiver(foregroundReceiver);
                foregroundReceiver = null;
            }

            if (beaconReceiver != null) {
                mActivity.unregisterReceiver(beaconReceiver);
                beaconReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * On Stop of activity
     */
    @Override
    public void onStop() {
        // onStop stops (not just pauses) a visible playing player when background playback is
        // disallowed, then cleans up and unregisters from EventBus, balancing the registration in
        // onStart.
        super.onStop();

        try {
            if (!pvpHelper.isAllowBackgroundPlayback()) {
                if (player.getVisibility() == View.VISIBLE && player.isPlaying())
                    player.stop();
            }

            clean();

            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    /**
     * stopPlayer clears shouldResumePlayback so that a later onResume does not restart what was
     * stopped on purpose.
     */
    public void stopPlayer(){
        try{
            if(player!=null) {
                LogUtils.logDebug("PLAYBACK_COMMAND", "STOP_PLAYER");
                player.stop();
                shouldResumePlayback = false;
            }
        } catch (Exception e){

        }
    }

    /**
     * onDestroy cancels the history timer, unregisters the settings observer, gives up audio focus
     * and logs the last play duration. The observer and audio focus were set up in onCreate
     * through audioFocus.
     */
    @Override
    public void onDestroy() {

        try{
            LogUtils.logDebug("Activitystate_Play page activity","Destroy");
            if (historyTimer != null) {
                historyTimer.cancel();
            }
            getContext().getContentResolver().unregisterContentObserver(pvpSettingObserver);
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
            uiUtils.adPlayed = false;
            pvpPlayerAnalyticsHelper.logLastPlayDuration();
            // While a Kidoz interstitial is playing, exitActivity is skipped. The observer,
            // adPlayed and duration logging above still run.
            if( !uiUtils.kidozInterstitialPlaying ) {
                exitActivity();
            }
        }catch (Exception e){

        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {

        LogUtils.logDebug("Activitystate" + "_" + "Play page activity", "OnDestroyView.");

        // Resetting adPlayed before exitActivity lets exitActivity stop and destroy the player
        // unless the kidozInterstitialPlaying flag is set.
        uiUtils.adPlayed = false;

        //stop player if still playing
        if (player.getVisibility() == View.VISIBLE) {
            if (player.isPlaying()) {
                player.stop();
            }
        }

        // When hosted by the gallery, the playback service is stopped and the ads return: the
        // gallery's VFR ads when enabled, otherwise the helper's view is hidden. The player's own
        // ad view is hidden in both cases.
        if (this.mActivity instanceof BambooGalleryActivity) {

            mActivity.stopService(new Intent(mActivity, PlaybackService.class));

            if (this.getVfrAdsHelper() != null) {
                playerSdkMon.setVisibility(View.GONE);
                if (pvpHelper.isVfrEnabled()) {
                    ((BambooGalleryActivity) this.getContext()).displayGalleryVfrAds();
                } else {
                    getVfrAdsHelper().hideView();
                }
            }
        }

        // Radio resumes before the player is torn down, so gallery audio continues after leaving
        // the page.
        resumeRadioIfNeeded();
        clean();
        if (!uiUtils.kidozInterstitialPlaying) {
            exitActivity();
        }
        super.onDestroyView();

        // After super.onDestroyView the host's action bar loses the up arrow and the gallery's
        // menu icon is restored.
        if (this.mActivity != null) {

            ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                if (mActivity instanceof BambooGalleryActivity) {
                    ((BambooGalleryActivity) mActivity).setupCustomMenuIcon();
                }
            }
        }
    }

    /**
     * setupColors applies theme colors from configuration to the page, icons, chips and dividers.
     * It reads only configuration and has no effect on playback.
     */
    public void setupColors() {

        //Layout bg_color
        activity_play_page_layout.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));

        //Entry title
        entry_title.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor", "primaryTextColor"));

        //Entry desc
        String backgroundColorHex = pvpColors.getColorHexStringFromConfig("backgroundColor");
        String primaryHexText = pvpColors.getColorHexStringFromConfig("primaryTextColor");

        // If the background and primary text hex strings match (compared case-insensitively), the
        // description uses the secondary highlight color instead of the secondary text color.
        if (backgroundColorHex.equalsIgnoreCase(primaryHexText))
            entry_desc.setTextColor(pvpColors.getParsingColorFromConfig("secondaryHighlightColor"));
        else
            entry_desc.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));

        //Entry Duration
        entry_duration_text.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));

        //Share item text
        tv_playpage_share.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));

        //Download item text
        tv_playpage_download.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));

        //Category Chevron
        category_chevron.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Duration Icon
        entry_duration_icon.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Share Icon
        share_btn.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Download Icon
        download_btn.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Delete Icon
        delete_btn.setImageTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));

        //Channel number indicator
        channel_number_indicator.setBackgroundColor(ColorUtils.setAlphaComponent(pvpColors.getParsingColorFromConfig("epgBackgroundColor"), 180));
        // The channel indicator background is the EPG background at alpha 180 of 255, so video
        // stays partly visible behind the number.
        channel_number_indicator.setTextColor(pvpColors.getParsingColorFromConfig("epgHighlightColor"));

        if (!pvpHelper.isTvScreen())
            channel_number_indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Download progress
        download_progress.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor", "primaryTextColor"));

        //Button
        btn_purchase_info.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));
        btn_purchase_info.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonPrimaryColor"), pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
        //Purchase Info Text
        tv_purchase_info.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor", "primaryTextColor"));
        //Purchase Logo
        iv_purchase_logo.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));

        //Divider Share
        divider_playpage_share.setBackground(uiHelper.createDividerGradientDrawable(
                new int[]{
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30),
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 90),
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30)
                }, GradientDrawable.Orientation.BOTTOM_TOP)
        );

        //Divider Download
        divider_playpage_download.setBackground(uiHelper.createDividerGradientDrawable(
                new int[]{
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30),
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 90),
                        pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30)
                }, GradientDrawable.Orientation.BOTTOM_TOP)
        );

        // Dark primary color on a dark background uses the button border color instead
        String configKey = "primaryColor";
        // When both the primary color and the background are dark, the recents divider uses the
        // button border color so that it stays visible.
        if (pvpColors.isColorDark(configKey) && pvpColors.isBackgroundDark()) {
            configKey = "buttonBorderColor";
        }
        //Divider recents
        divider_recents_playpage.setBackground(uiHelper.createDividerGradientDrawable(
                new int[]{
                        pvpColors.getParsingColorTransparencyFromConfig(configKey, 30),
                        pvpColors.getParsingColorTransparencyFromConfig(configKey, 90),
                        pvpColors.getParsingColorTransparencyFromConfig(configKey, 30)
                }, GradientDrawable.Orientation.LEFT_RIGHT)
        );
    }

    /**
     * checkIfPaid first redraws the loading state and restores the player if the purchase panel
     * was showing. Free content then goes to checkChannelAndStartVideo, and paid content either is
     * blocked on TV or triggers an asynchronous entry purchase query answered by
     * entryPurchaseSuccess or entryPurchaseFail.
     */
    public void checkIfPaid() {
        initializeVideoPage();
        if (container_purchase_info.getVisibility() == View.VISIBLE) {
            container_purchase_info.setVisibility(View.GONE);
            player.setVisibility(View.VISIBLE);
        }

        Pair<String, PvpEntryInfo> entryPair = getEntryInfoPair();
        String entryId = entryPair.first;
        PvpEntryInfo entryInfo = entryPair.second;

        if (entryInfo != null) {
            float price = 0.0f;
            // An unparseable price leaves price at 0.0.
            try {
                price = Float.parseFloat(entryInfo.price);
            } catch (Exception e) {}
            // An item is treated as free when its price is not above 0 and it has no package id
            // (null, empty, or the literal "[object Object]"). For example, price "0" with
            // packageId "" plays immediately, while price "4.99" or any real package id triggers
            // the purchase check.
            if (!(price > 0.0f) && (entryInfo.packageId == null
                    || entryInfo.packageId.equalsIgnoreCase("[object Object]")
                    || entryInfo.packageId.equalsIgnoreCase(""))) {
                premiumContent = false;
                checkChannelAndStartVideo();
            } else {
                if (pvpHelper.isTvScreen() && !pvpHelper.isTvPurchaseEnabled()) {
                    purchaseBlocked();
                } else {
                    // Both flags are set before the query; purchaseQueryRequest also keeps
                    // handleCategoryPackageState from querying again later.
                    purchaseQueryRequest = true;
                    purchaseQueryInRequest = true;
                    entryModel.verifyPurchaseForEntryId(entryId, this);
                }
            }
        } else {
            premiumContent = false;
            checkChannelAndStartVideo();
        }
    }

    /**
     * initializeVideoPage puts a thumbnail into the player as its loading state and fills the
     * detail texts and chips before playback starts. Exceptions are logged and leave the page
     * partly filled.
     */
    private void initializeVideoPage() {
        try {
            LogUtils.logDebug("PLAYPAGEACTIVITY_INITIALIZE" + "-", "initializevideopage.");
            entry = uiUtils.getCurrentlyPlayingEntry();
            liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
            channel = uiUtils.getCurrentlyPlayingChannel();
            // Thumbnails are requested at 800x450 on phones and 2560x1440 on TV, both 16:9.
            int width = 800;
            int height = 450;

            if (pvpHelper.isTvScreen()) {
                width = 2560;
                height = 1440;
            }

            Uri thumbnailURL = null;
            if (entry != null) {
                thumbnailURL = entry.generateThumbnailURL(this.getActivity(), width, height, 5);
            } else if (channel != null) {
                if (tvGuideView != null) {
                    tvGuideView.setCurrentlyPlayingItem(channel);
                }
                thumbnailURL = channel.entry.generateThumbnailURL(this.getActivity(), width, height, 5);
            } else if (liveEntry != null) {
                thumbnailURL = liveEntry.generateThumbnailURL(getActivity(), width, height,5);
            }

            LogUtils.logDebug("PLAYPAGEACTIVITY__THUMBNAILURL" + "-", String.valueOf(thumbnailURL));

            String thumbnailUrlString = "";

            if (thumbnailURL != null)
                thumbnailUrlString = thumbnailURL.toString();

            if (player != null) {
                player.setLoadingState(thumbnailUrlString);
            }
            // Passing true keeps fillEntryDetails from rebuilding the related-entries list at this
            // stage and hides the download button.
            fillEntryDetails(true);
            applyCategoriesTags();
        } catch (Exception e) {
            LogUtils.logDebug("BambooPlayPageActivity", e.toString());
        }
    }

    /**
     * purchaseBlocked shows a non-cancelable dialog. Its OK button ends a download attempt by
     * clearing isDownloadAction; otherwise it closes the player through backPressDelayed.
     */
    void purchaseBlocked() {
        new AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(getString(R.string.premium_content)))
                .setMessage(localizationHelper.localizedString(getString(R.string.tv_purchase_locked)) + pvpHelper.getWebsiteText())
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), (dialog, which) -> {
                    if (isDownloadAction) {
                        isDownloadAction = false;
                    } else {
                        backPressDelayed();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * getEntryInfoPair returns the id and info of the entry, else the live entry, else the
     * channel's entry. With none set it returns an empty id and null info, which checkIfPaid
     * treats as free.
     */
    private Pair<String, PvpEntryInfo> getEntryInfoPair() {
        PvpEntryInfo entryInfo = null;
        String entryId = "";

        if (entry != null) {
            entryInfo = entry.info;
            entryId = entry.id;
        } else if (liveEntry != null) {
            entryInfo = liveEntry.info;
            entryId = liveEntry.id;
        } else if (channel != null) {
            entryInfo = channel.entry.info;
            entryId = channel.entry.id;
        }

        return new Pair<>(entryId, entryInfo);
    }

    /**
     * When the country is not allowed, a Firebase "country_not_allowed" event is logged whose data
     * says whether the user is an admin (manager role), has a bypass, or is blocked. Playback is
     * refused only when none of the three allows it.
     */
    private boolean canPlay() {
        PvpUser currentUser = pvpHelper.getCurrentUser();
        boolean countryAllowed = pvpHelper.isCountryAllowed();
        boolean isAdmin = (currentUser != null) && currentUser.hasRole(PvpUser.userRole.managerRole);
        boolean bypassCountryRestriction = (currentUser != null) && currentUser.bypassCountryRestriction();

        if (!countryAllowed) {
            String data = isAdmin ? "isAdmin" : bypassCountryRestriction ? "bypassCountryRestriction" : "country_not_allowed";

            FirebaseAnalytics fireStore = FirebaseAnalytics.getInstance(getContext());
            Bundle fireStoreBundle = new Bundle();
            fireStoreBundle.putString("user_udid", sharedPreferences.userDeviceId().get());
            if (pvpHelper.getCurrentUser() != null) {
                fireStoreBundle.putString("userId", (pvpHelper.getCurrentUser() != null) ? pvpHelper.getCurrentUser().id : null);
            }
            fireStoreBundle.putString("data", data);
            fireStore.logEvent("country_not_allowed", fireStoreBundle);
        }

        if (!countryAllowed && !isAdmin && !bypassCountryRestriction) {
            return false;
        }
        return true;
    }

    /**
     * blockByCountry shows a non-cancelable dialog whose OK button calls onPlayerError, which
     * stops the playback service when hosted by the gallery.
     */
    void blockByCountry() {
        new AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(getString(R.string.player_country_blocked_dialog)))
                .setMessage(localizationHelper.localizedString(getString(R.string.player_country_blocked_dialog_text)))
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), (dialog, which) -> onPlayerError())
                .setCancelable(false)
                .show();
    }

    /**
     * A live entry without a resolved channel is first looked up as a channel;
     * channelRequestSuccess then stores it and calls startVideo.
     */
    private void checkChannelAndStartVideo() {
        if (liveEntry != null && channel == null) {
            channelModel.getChannel(liveEntry.id, this, true, true);
        } else {
            startVideo();
        }
    }

    /**
     * With mobile EPG enabled, a live entry triggers a channel lookup by entry id (answered in
     * channelRequestSuccess(list)), while a channel shows the EPG overlay directly.
     */
    private void prepareEpgUi() {
        if (pvpHelper.isEnableChannelMobileEpg()) {
            liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
            channel = uiUtils.getCurrentlyPlayingChannel();

            if (liveEntry != null) {
                liveEntryChannelQuery = true;
                channelModel.getChannelsByEntryId(liveEntry.id, this);
            } else if (channel != null) {
                showEpgOverlay();
            }
        }
    }

    /**
     * startVideo shows the player, reloads the current items, plays whichever is set (entry first,
     * then channel, then live entry), and refreshes category items, details, overlay and EPG.
     * Exceptions are printed and end the method.
     */
    public void startVideo() {

        try {

            container_purchase_info.setVisibility(View.GONE);
            player.setVisibility(View.VISIBLE);

            player.setPremiumContent(premiumContent);

            entry = uiUtils.getCurrentlyPlayingEntry();
            liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
            channel = uiUtils.getCurrentlyPlayingChannel();
            player.hideProgress();

            if (entry != null) {
                // Entries without info default to watch state 2, which plays from the start. State
                // 0 with a stored last watch duration is promoted to 1, and state 1 turns on
                // resume so playback continues from history.
                int watchState = (entry.info != null) ? entry.info.watchState : 2;

                if (watchState == 0 && entry.getLastWatchDuration(getContext()) > 0)
                    watchState = 1;

                if (watchState == 1) {

                    uiUtils.entryResume = true;
                    player.historyResume = true;
                    uiUtils.setEntryResume(false);
                }

                startEntryVideo();

            } else if (channel != null) {
                player.playChannel(channel);
                if (tvGuideView != null) {
                    tvGuideView.setCurrentlyPlayingItem(channel);
                }

            } else if (liveEntry != null) {
                player.playLiveEntry(liveEntry);
            }

            // categoryItems is refreshed here, before fillEntryDetails calls showEntries, which
            // filters the playing item out of this copy.
            categoryItems = new ArrayList(uiUtils.currentCategoryItems);
            categoryName = uiUtils.currentCategoryName;

            fillEntryDetails();
            setupOverlayFragment();

            prepareEpgUi();
            LogUtils.logDebug("PLAYBACK_COMMAND", "START_PLAYER");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getResumePosition gives the percentage watched as an int. For example, watchTime 30 of a 120
     * s entry gives 25. Any exception, such as a missing info object, returns 0.
     */
    public int getResumePosition() {
        try {
            double watchTime = 0;
            int entryDuration = 0;

            if (entry != null) {
                watchTime = entry.info.watchTime;
                entryDuration = entry.duration;
            } else if (liveEntry != null) {
                watchTime = liveEntry.info.watchTime;
                entryDuration = (int) liveEntry.duration;
            }

            return (int) ((watchTime / entryDuration) * 100);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The player previews the resume point before the dialog opens. Yes sets the resume flags
     * before starting; No starts the entry without them.
     */
    public void showResumeDialog() {
        if (player != null) {
            player.previewResumeSeekPosition(getResumePosition());
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(getString(R.string.text_resume_playback)))
                .setMessage(localizationHelper.localizedString(getString(R.string.text_resume_playback_description)))
                .setCancelable(false)
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.gallery_leave_app_dialog_yes_btn)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uiUtils.entryResume = true;
                        player.historyResume = true;
                        uiUtils.setEntryResume(false);
                        startEntryVideo();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.gallery_leave_app_dialog_no_btn)), (dialogInterface, which) -> {
                    startEntryVideo();
                    dialogInterface.dismiss();
                }).create();
        // Focused buttons scale to 1.3 so that the D-pad selection is visible on TV, and Yes gets
        // focus first.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                negativeButton.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        v.setScaleX(1.3f);
                        v.setScaleY(1.3f);
                    } else {
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                    }
                });

                positiveButton.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        v.setScaleX(1.3f);
                        v.setScaleY(1.3f);
                    } else {
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                    }
                });

                positiveButton.requestFocus();
            }
        });
        dialog.show();
    }

    /**
     * startEntryVideo requires this.entry to be set. It plays the entry, logs the select event,
     * and tells the player which nav view type it came from.
     */
    private void startEntryVideo() {
        player.setVisibility(View.VISIBLE);
        player.playEntry(this.entry);
        sendFirabaseEvent("entry", this.entry.id, this.entry.name);
        player.setPreviousViewType((String) uiUtils.currentNavItem.get("type"));
    }

    /**
     * sendFirabaseEvent logs a Firebase "select_content" event with the device id and user, then
     * sets the analytics item and logs "cclk".
     */
    private void sendFirabaseEvent(String contentType, String itemId, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("user_udid", sharedPreferences.userDeviceId().get());
        PvpUser currentUser = pvpHelper.getCurrentUser();
        bundle.putString("userId", currentUser != null ? currentUser.id : null);
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemName);

        mFirebaseAnalytics.logEvent("select_content", bundle);


        pvpPlayerAnalyticsHelper.setItemId(itemId);
        pvpPlayerAnalyticsHelper.setVideoName(itemName);
        pvpPlayerAnalyticsHelper.logEvent("cclk");
    }

    /**
     * exitActivity does nothing while an ad has played or the kidozInterstitialPlaying flag is
     * set; otherwise it stops and destroys the player, swallowing errors.
     */
    void exitActivity() {
        if (uiUtils.adPlayed || uiUtils.kidozInterstitialPlaying) {
            return;
        }
        try {
            player.stop();
            player.onDestroy();
        } catch (Exception e) {
        }
    }


    /**
     * The isAdded check matters because a detached fragment throws when asked for its resources.
     */
    private void updatePlayerAspectRatio() {
        if (isAdded()) {
            setPlayPageView(this.getResources().getConfiguration());
        }
    }

    /**
     * fillEntryDetails takes an optional flag. With no argument or false it rebuilds the related
     * entries; with true it hides the download button instead. The VOD branch reads uiUtils'
     * current entry, while the live and channel branches use the fields.
     */
    private void fillEntryDetails(boolean... params) {

        extendedInfoView.hideContent();
        if (uiUtils.getCurrentlyPlayingEntry() != null) {
            PvpEntry entry = uiUtils.getCurrentlyPlayingEntry();
            entryId = entry.id;
            entryName = entry.getName(getContext());
            entryDescription = entry.getDescription(getContext());

            if (entry.duration == 0) {
                entry_duration_text.setVisibility(View.GONE);
                entry_duration_icon.setVisibility(View.GONE);
            } else {
                entry_duration_text.setVisibility(View.VISIBLE);
                entry_duration_icon.setVisibility(View.VISIBLE);
                // In right-to-left languages, "min" and "sec" in the duration text are replaced
                // with localized strings.
                String duration = entry.getDurationInMinutes(getContext());
                String durationClean = duration;
                if (localizationHelper.isRtl()) {
                    durationClean = duration.replaceAll("min", localizationHelper.localizedString(getString(R.string.min)));
                    durationClean = durationClean.replaceAll("sec", localizationHelper.localizedString(getString(R.string.sec)));
                }

                entry_duration_text.setText(durationClean);
            }
            try {
                // With no duration shown, the chip row is aligned to the end so that it fills the
                // space left by the duration.
                if (entry.duration == 0) {
                    ((RelativeLayout.LayoutParams) category_chip_group_scroll.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
                }
            } catch (Exception e) {

            }

            if (pvpHelper.getOfflineModeEnabled()) {
                container_download.setVisibility(View.VISIBLE);
                tv_playpage_download.setVisibility(View.VISIBLE);
                container_playpage_download.setVisibility(View.VISIBLE);
                // An entry already on disk shows the delete control; otherwise the download
                // control shows, replaced by a 0% progress display while a download for this id is
                // in progress.
                if (isFileExistUseCase.isFileExist(getContext(), entry.id)) {
                    delete_btn.setVisibility(View.VISIBLE);
                    download_btn.setVisibility(View.GONE);
                    tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.delete)));
                } else {
                    tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.download)));
                    delete_btn.setVisibility(View.GONE);
                    download_btn.setVisibility(View.VISIBLE);
                    if (DownloadVideoFileUseCase.fileDownloadStatus.containsKey(entryId)) {
                        download_btn.setVisibility(View.GONE);
                        download_progress_bar.setVisibility(View.VISIBLE);
                        download_progress.setVisibility(View.VISIBLE);
                        download_progress.setText("0%");
                        tv_playpage_download.setText(" " + localizationHelper.localizedString(getString(R.string.downloaded)));
                    } else {
                        download_progress_bar.setVisibility(View.GONE);
                        download_progress.setVisibility(View.GONE);
                    }
                }
            } else {
                container_download.setVisibility(View.GONE);
                download_btn.setVisibility(View.GONE);
                delete_btn.setVisibility(View.GONE);
                tv_playpage_download.setVisibility(View.GONE);
            }

            getSpeakerDetails();
        } else if (liveEntry != null) {
            // Live entries and channels cannot be downloaded, so their download and delete
            // controls are hidden.
            entryId = liveEntry.id;
            entryName = liveEntry.getName(getContext());
            entryDescription = liveEntry.getDescription(getContext());
            category_chip_group.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.GONE);
            container_playpage_download.setVisibility(View.GONE);
            delete_btn.setVisibility(View.GONE);

        } else if (channel != null) {
            entryId = channel.getId();
            entryName = channel.name;
            category_chip_group.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.GONE);
            delete_btn.setVisibility(View.GONE);

            container_playpage_download.setVisibility(View.GONE);
            // A channel's description comes from its entry cast to PvpLiveEntry; a channel without
            // an entry gets an empty description and no category chevron.
            if (channel.entry != null) {
                entryDescription = ((PvpLiveEntry) channel.entry).description;
            } else {
                entryDescription = "";
                category_chevron.setVisibility(View.GONE);
            }
        }
        container_player_options.setVisibility(View.VISIBLE);


        try {
            String tempName = entryName;
            // Toolbar titles longer than 23 characters are cut to 20 plus "...". A 30-character
            // name becomes 23 characters.
            if (tempName.length() > 23) {
                tempName = tempName.substring(0, 20) + "...";
            }
            main_toolbar_title.setText(tempName);
        } catch (Exception e) {
        }
        entry_title.setText(entryName);

        // An empty description hides the view and clears its content; a non-empty one is shown
        // collapsed to 250 characters with a "see more" link.
        if (entryDescription != null) {
            if (entryDescription.length() == 0) {
                entry_desc.setVisibility(View.GONE);
                entry_desc.setContent("");
            } else {
                entry_desc.setVisibility(View.VISIBLE);
                entry_desc.setTextMaxLength(250);
                entry_desc.setSeeMoreTextColor(R.color.seemore_color);
                entry_desc.setContent(entryDescription);
            }

        } else entry_desc.setVisibility(View.GONE);

        // This second pass re-applies the same limits on the existing content, or hides the view
        // when the description is empty.
        if (entryDescription != null && entryDescription.length() == 0) {
            entry_desc.setVisibility(View.GONE);
        } else {
            entry_desc.setTextMaxLength(250);
            entry_desc.setSeeMoreTextColor(R.color.seemore_color);
        }

        // TV layouts drop the related entries, the recents divider and the EPG; phones get fixed
        // 16 and 14 sp text sizes.
        if (pvpHelper.isTvScreen()) {
            vod_fragment_play_page.setVisibility(View.GONE);
            setRecentsDividerVisibilty(View.GONE);

            epg_container.setVisibility(View.GONE);
        } else {
            entry_title.setTextSize(16);
            entry_desc.setTextSize(14);
        }

        // The channel number stays visible only while the overlay is showing.
        if (!isOverlayShowing) {
            hideChannelNumber();
        }

        setupShareButton();

        // params is the optional flag described above: absent or false rebuilds the related
        // entries, true hides the download button.
        if (params.length == 0) {
            showEntries();
        } else if (params[0]) {
            download_btn.setVisibility(View.GONE);
        } else {
            showEntries();
        }
    }

    /**
     * getSpeakerDetails fills the speaker panel for the current entry. Speakers fetched before are
     * shown from entry.info.speakerInfo; otherwise each speaker id triggers one asynchronous user
     * request.
     */
    private void getSpeakerDetails() {
        try {
            String[] speakers = null;
            if (entry.info.speakers != null) {
                if (entry.info.speakersFetched) {
                    if (entry.info.speakerInfo.size() > 0) {
                        extendedInfoView.showContent(entry.info.speakerInfo);
                    }
                    return;
                }

                // A string like ["u1","u2"] loses its brackets, splits on commas, and each id
                // loses its quotes before the request, giving u1 and u2.
                if (entry.info.speakers instanceof String)
                    speakers = ((String) entry.info.speakers).replaceAll("\\[|\\]", "").split(",");
                else if (entry.info.speakers instanceof List) {
                    speakers = ((List<?>) entry.info.speakers).toArray(new String[0]);
                }
                if (speakers == null) {
                    extendedInfoView.hideContent();
                    return;
                }
                extendedInfoView.displayLoader();
                final List<PvpUser> speakerInfoList = new ArrayList<PvpUser>();
                // The fetched flag is set before any reply arrives, so returning to this entry
                // shows what is cached instead of fetching again.
                entry.info.speakersFetched = true;
                entry.info.speakerInfo.clear();

                for (int i = 0; i < speakers.length; i++) {

                    String[] finalSpeakers = speakers;
                    pvpUserModel.getUser(speakers[i].replaceAll("\"", ""), new PvpUserModelCallback() {
                        @Override
                        public void userRequestSuccess(PvpUser user) {

                            // A user already in the list, compared by id ignoring case, is not
                            // added twice.
                            Optional<PvpUser> userObj = Iterables.tryFind(speakerInfoList, new Predicate<PvpUser>() {
                                @Override
                                public boolean apply(PvpUser userItem) {
                                    return userItem.id.equalsIgnoreCase(user.id);
                                }
                            });

                            if (userObj.orNull() == null) {
                                speakerInfoList.add(user);
                                entry.info.speakerInfo.add(user);
                            }

                            // The panel appears once the number of distinct users equals the
                            // number of requested ids, and it is updated on the UI thread because
                            // the callback may arrive elsewhere.
                            if (speakerInfoList.size() == finalSpeakers.length) {
                                getActivity().runOnUiThread(() -> {
                                    extendedInfoView.showContent(speakerInfoList);
                                });

                            }


                        }

                        @Override
                        public void userRequestFail() {
                            extendedInfoView.hideContent();
                        }

                        @Override
                        public void userRequestSuccess(List<PvpUser> list) {

                        }
                    });
                }
            } else extendedInfoView.hideContent();
        } catch (Exception e) {

            LogUtils.logError("ERROR", e.getMessage());
        }
    }

    /**
     * applyCategoriesTags rebuilds the category chips. The comma-separated category names of the
     * current item are each fetched asynchronously, and a chip is added per success, in reply
     * order.
     */
    private void applyCategoriesTags() {
        String[] categories = new String[0];
        String ids;
        if (entry != null) {
            categories = entry.categories.split(",");
            ids = entry.categoriesIds;
        } else if (liveEntry != null) {
            category_chip_group.setVisibility(View.VISIBLE);
            categories = liveEntry.categories.split(",");
            ids = liveEntry.categoriesIds;

        } else if (channel != null) {
            if (channel.entry != null) {
                categories = channel.entry.categories.split(",");
                ids = channel.entry.categoriesIds;
            } else  category_chevron.setVisibility(View.GONE);
        }

        // Splitting an empty string still gives one empty element, so the chevron is hidden only
        // when no item supplied a category string.
        if (categories.length > 0) {
            if (category_chip_group.getChildCount() > 0) {
                category_chip_group.removeViews(0, category_chip_group.getChildCount());
            }
            category_chip_group.setVisibility(View.VISIBLE);

            final List<String> tags = new ArrayList<>();
            final List<PvpCategory> categoriesList = new ArrayList<>();
            for (int i = 0; i < categories.length; i++) {
                String category = categories[i];
                categoryModel.getCategory(category, new PvpCategoryModelCallback() {
                    @Override
                    public void categoryRequestSuccess(PvpCategory category) {
                        categoriesList.add(category);
                        String categoryName = category.getCategoryName(localizationHelper.getLanguage());
                        LogUtils.logDebug("FETCH CATEGORY ITEM-->", "SUCCESS-->" + categoryName);
                        tags.add(categoryName);
                        addCategoryChip(category);
                        // A category that lists packages makes the entry subject to package
                        // purchase, so the player is stopped and the purchase is checked.
                        if (category.info != null && category.info.containsKey("packages")) {
                            ArrayList<String> packageIds = (ArrayList<String>) category.info.get("packages");
                            if (packageIds != null && packageIds.size() > 0) {
                                uiUtils.setCurrentCategoryPackages(packageIds);
                                handleCategoryPackageState();
                            }
                        }

                    }

                    @Override
                    public void categoryRequestFail() {

                    }

                    @Override
                    public void categoryRequestSuccess(ArrayList<PvpCategory> list) {

                    }
                }, null);

            }
        } else category_chevron.setVisibility(View.GONE);
    }

    /**
     * handleCategoryPackageState acts at most once per fragment, and not at all if checkIfPaid
     * already queried the purchase. The answer comes back through entryPurchaseSuccess or
     * entryPurchaseFail.
     */
    private void handleCategoryPackageState() {

        if (!categoryPackageState && !purchaseQueryRequest) {
            categoryPackageState = true;
            stopPlayerDelayed();
            entryModel.verifyPurchaseForEntryId(entryId, this);
        }


    }

    /**
     * Despite the name, stopPlayerDelayed stops the player immediately.
     */
    public void stopPlayerDelayed() {
        stopPlayer();
    }

    /**
     * setupShareButton shows the share row only when sharing is allowed and opens the system
     * chooser with getShareVideoIntent.
     */
    private void setupShareButton() {
        if (pvpHelper.isAllowShare()) {
            container_share.setVisibility(View.VISIBLE);
            tv_playpage_share.setText(localizationHelper.localizedString(getString(R.string.share)));
            container_share.setOnClickListener(view -> {
                try {
                    startActivity(Intent.createChooser(getShareVideoIntent(), null));
                } catch (Exception e) {

                }
            });
        } else container_share.setVisibility(View.GONE);
    }

    private Intent getShareVideoIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(android.content.Intent.ACTION_SEND);
        // ENTRY_NAME_NO_SPACE is replaced before ENTRY_NAME because the latter is a prefix of the
        // former. With the name "My Show", "Watch ENTRY_NAME_NO_SPACE" becomes "Watch My_Show".
        String message = pvpHelper.getShareText().replace("ENTRY_NAME_NO_SPACE", getEntryName().replace(" ", "_"));
        message = message.replace("ENTRY_NAME", getEntryName());
        message = message.replace("ENTRY_ID", getEntryId());
        String subject = pvpHelper.getShareSubject().replace("ENTRY_NAME", getEntryName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    /**
     * addCategoryChip builds a styled chip for one category and appends it to the chip group.
     * Errors are printed and leave the chip out.
     */
    public void addCategoryChip(final PvpCategory category) {
        try {
            String tag = category.fullName;
            String categoryName = category.name;
            final String categoryId = tag;
            Chip chip = new Chip(category_chip_group.getContext());
            chip.setPadding(pvpHelper.convertDpToPixel(6), pvpHelper.convertDpToPixel(0), 0, pvpHelper.convertDpToPixel(0));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            chip.setHeight(pvpHelper.convertDpToPixel(30));
            chip.setText(categoryName);
            chip.setTag(tag);
            chip.setTextStartPadding(pvpHelper.convertDpToPixel(5));
            chip.setTextEndPadding(pvpHelper.convertDpToPixel(0));
            chip.setMinHeight(pvpHelper.convertDpToPixel(30));
            chip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap opens the category page only when the category's fullName, stored as
                    // the chip tag, is non-empty.
                    if (categoryId != null && !categoryId.isEmpty()) {
                        ((BambooGalleryActivity) getContext()).openCategoryPage(category);
                    }
                }
            });
            chip.setTextColor(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor"));
            chip.setChipIconTint(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("playPageSecondaryTextColor", "secondaryTextColor")));
            chip.setChipBackgroundColor(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));
            if (pvpHelper.isCustomFontsEnabled())
                chip.setTypeface(pvpHelper.getCustomFont("700"));
            category_chip_group.addView(chip);
            if (pvpHelper.isForceRtl()) {
                // With forced right-to-left layout, the scroll view jumps to its right end 20 ms
                // after the chip is added so that the start of the row is in view.
                new Handler().postDelayed(() -> {
                    try {
                        if (category_chip_group_scroll != null) {
                            category_chip_group_scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    } catch (Exception e) {
                    }
                }, 20);
            }
        } catch (Exception e) {
            System.out.println(e);

        }
    }

    /**
     * displayChannelNumberAndHide does nothing while the overlay is up, since the overlay shows
     * its own number. Otherwise it cancels any pending hide, shows the number and schedules a hide
     * in 5 s.
     */
    private void displayChannelNumberAndHide() {
        LogUtils.logDebug("PLAYPAGEACTIVITY-->", "DISPLAYCHANNELNUMBERANDHIDE");

        if (isOverlayShowing) {
            return;
        }

        channelNumberPreviewHandler.removeCallbacks(channelNumberPreviewRunnable);

        channel_number_indicator.setVisibility(View.GONE);

        displayChannelNumber();

        channelNumberPreviewHandler.postDelayed(channelNumberPreviewRunnable, 5000);
    }

    public void displayChannelNumber() {
        setChannelNumberOrName();
        channel_number_indicator.setVisibility(View.VISIBLE);
    }

    public void hideChannelNumber() {
        if (channel_number_indicator != null) {
            channel_number_indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Channels with a positive number show it; others show their name. The indicator is made
     * visible even when no channel is set.
     */
    public void setChannelNumberOrName() {
        try {
            if (channel != null) {
                if (channel.getChannelNumber() > 0) {
                    channel_number_indicator.setText(channel.getChannelNumberStr());
                } else {
                    channel_number_indicator.setText(channel.name);
                }
            }
            channel_number_indicator.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }

    }

    /**
     * The EPG task first runs after 5 s and then every 10 s on the Timer thread. The static
     * epgTimer field keeps it to one timer until cancelEpgTimer.
     */
    public void startEpgTimer() {
        if (epgTimer == null) {
            epgTimer = new Timer();
            epgTimerTimerTask = new TimerTask() {
                @Override
                public void run() {
                    updateCurrentPlayingItem();
                }
            };
            epgTimer.schedule(epgTimerTimerTask, 5000, 1000 * 10);
        }
    }




    /**
     * While a live channel is on, this checks whether the live program has moved past the one
     * selected in the EPG and, if so, moves the selection and, for YouTube channels, the stream.
     * The analytics helper then gets the selected item's entry id.
     */
    public void updateCurrentPlayingItem(){
        try {
            LogUtils.logDebug("PLAYPAGEACTIVITY-->124","UPDATECURRENTPLAYINGITEM");
            boolean isLive = false;
            PvpChannel channel = null;
            if (epgView != null){
                isLive = epgView.isLive;
                channel = epgView.currentChannel;
            }
            if (channel != null && isLive){
                PvpChannelScheduleItem currentEvent = channel.getCurrentItem(pvpHelper.getServerTimeOffset());
                PvpChannelScheduleItem selectedEvent = epgView.getSelectedEventItem();
                // A current event that ends later than the selected one means the schedule has
                // advanced.
                if (selectedEvent!=null && currentEvent.getEndTimeFromSchedule()>selectedEvent.getEndTimeFromSchedule()){
                    int position = channel.getScheduleItems().indexOf(currentEvent);
                    // Channels with an EPG label keep their selection.
                    if (!channel.hasEpgLabel()){
                        LogUtils.logDebug("PLAYPAGEACTIVITY-->124","UPDATECURRENTPLAYINGITEM---updateselectedevent"+position);
                        epgView.selectEvent(position);
                        if (tvGuideView!=null)
                            tvGuideView.onProgramChanged();
                    }
                    if (channel.isYoutubeChannel()){
                        // A YouTube stream is restarted at the new program only when it is neither
                        // playing nor paused.
                        if (ytPlayerState!= PlayerConstants.PlayerState.PLAYING && ytPlayerState != PlayerConstants.PlayerState.PAUSED){
                            player.playChannel(channel,position);
                        }
                    }
                }
                if (epgView.getSelectedEventItem() != null) {
                    pvpPlayerAnalyticsHelper.setCurrentPlayingItem(epgView.getSelectedEventItem().entry.id);
                }
            }
        }catch (Exception e){

        }

    }



    /**
     * onPictureInPictureModeChanged records PiP state in uiUtils and the player. Entering PiP
     * registers a "media_control" receiver and hides the details; leaving PiP unregisters it and
     * shows them again.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        uiUtils.isPip = isInPictureInPictureMode;
        player.setPip(isInPictureInPictureMode);
        if (isInPictureInPictureMode) {
            pipHelper = new PictureInPictureBroadCastHelper(getContext(),player);
            // If the mini player is on, toggleMiniPlayer is called to reapply its UI state before
            // centering the player.
            if (BambooPlayer.miniPlayer){
                toggleMiniPlayer();
            }

            player.setGravity(Gravity.CENTER);
            entry_info_container.setVisibility(View.GONE);
            mActivity.registerReceiver(pipHelper,new IntentFilter("media_control"));
        }
        else{
            mActivity.unregisterReceiver(pipHelper);
            pipHelper = null;
            entry_info_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPlayerError stops the background playback service when hosted by the gallery; nothing else
     * changes.
     */
    @Override
    public void onPlayerError(String ...errorMessage) {
        if (mActivity instanceof BambooGalleryActivity){
            mActivity.stopService(new Intent(mActivity, PlaybackService.class));
        }
    }

    //region Player Listeners


    @Override
    public void toggleMiniPlayer() {
        // toggleMiniPlayer does nothing on TV. In mini mode the player stops taking taps and hides
        // its controls, and a tap on the container restores full size. Otherwise controls return
        // unless PiP is active.
        if (pvpHelper.isTvScreen()){
            return;
        }
        if (BambooPlayer.miniPlayer){
            player.setClickable(false);
            showPlayerControls(false);
            video_view_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    player.setMiniPlayerState(false);
                }
            });
        }else {
            if (!uiUtils.isPip){
                showPlayerControls(true);
            }else{
                showPlayerControls(false);
            }
            player.setClickable(true);
            video_view_container.requestFocus();
        }
        player.requestLayout();
        if (mActivity instanceof BambooGalleryActivity){
            ((BambooGalleryActivity)mActivity).minimizePlayer(BambooPlayer.miniPlayer);
        }
    }

    /**
     * closePlayer asks the gallery to force-close the player with both of its flags true.
     */
    @Override
    public void closePlayer() {
        if (mActivity instanceof BambooGalleryActivity){
            ((BambooGalleryActivity)mActivity).forceClosePlayer(true,true);

        }
    }

    private void showPlayerControls(boolean isShow){
        if (player!=null){
            if (player.playerController!=null)
                player.playerController.showControls(isShow);
        }
    }

    /**
     * onPlayerStart re-fits the layout to the video, starts the beacon, arms the still-watching
     * timer for channels when configured, and sets the PiP action to pause.
     */
    @Override
    public void onPlayerStart() {
        updatePlayerAspectRatio();
        beaconHelper.start();
        if (channel!=null){

            if (pvpHelper.showStillWatchingDialog()){
                startStillWatchingTimer();
            }

        }
        updatePictureInPictureUi(R.drawable.ic_pause, "Pause", 2, 2);
    }


    /**
     * updatePictureInPictureUi rebuilds the PiP action row (rewind, play or pause, forward for
     * VOD; only play or pause for live) and sets it on the activity. It does nothing below API O
     * or on TV.
     */
    private void updatePictureInPictureUi(int iconResId, String name, int controlType, int requestCode){

        try {
            // On Android version >= 8, create and set PiP params.

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }

            if (pvpHelper.isTvScreen()){
                return;
            }

            final ArrayList<RemoteAction> actions = new ArrayList<>();

            // Rewind and forward use their own request codes (4 and 5), and the main action's
            // request code matches its control type (1 play, 2 pause). PendingIntents with equal
            // request codes and matching intents would be shared, and then their extras would not
            // change.
            if (uiUtils.getCurrentlyPlayingEntry() != null){
                final PendingIntent rewindPii = PendingIntent.getBroadcast(mActivity, 4,
                        new Intent("media_control")
                                .putExtra("control_type", 4), PendingIntent.FLAG_IMMUTABLE);
                final Icon icon2 = Icon.createWithResource(mActivity, R.drawable.ic_skip_rewind);
                actions.add( new RemoteAction(icon2, "Rewind", "Rewind", rewindPii));
            }

            final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    mActivity, requestCode,
                    new Intent("media_control")
                            .putExtra("control_type", controlType), PendingIntent.FLAG_IMMUTABLE
            );

            // Create a remote action with the given icon and pending intent.
            final Icon icon = Icon.createWithResource(mActivity, iconResId);
            actions.add(new RemoteAction(icon, name, name, pendingIntent));

            if (uiUtils.getCurrentlyPlayingEntry() != null) {
                final PendingIntent forwardPii = PendingIntent.getBroadcast(mActivity, 5,
                        new Intent("media_control")
                                .putExtra("control_type", 5), PendingIntent.FLAG_IMMUTABLE);
                final Icon icon3 = Icon.createWithResource(mActivity, R.drawable.ic_skip_fast);
                actions.add(new RemoteAction(icon3, "Forward", "Forward", forwardPii));
            }

            // mPiPParamsBuilder is null when PiP was not configured in afterViews; the resulting
            // exception is caught and logged.
            mPiPParamsBuilder.setActions(actions);

            mActivity.setPictureInPictureParams(mPiPParamsBuilder.build());

        }catch (Exception e){
            LogUtils.logDebug("PIPCONTROLS", e.getMessage());
        }
    }

    @Override
    public void onPlayerSeeked() {
        sendUserHistory();
    }

    /**
     * onPlayerPlayPause: playing locally stops the radio, stops and ends any cast session, and
     * records history; pausing offers the radio back.
     */
    @Override
    public void onPlayerPlayPause(boolean onPlay) {
        if (onPlay){
            updatePictureInPictureUi(R.drawable.ic_pause_circle_filled_black_24dp, "Pause", 2, 2);
            stopRadio();
            if (mCastSession != null && mCastContext != null){
                RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                if (remoteMediaClient != null){
                    remoteMediaClient.stop();
                }
                mCastContext.getSessionManager().endCurrentSession(true);
            }
            sendUserHistory();
        }else{
            updatePictureInPictureUi(R.drawable.ic_noun_play, "Play", 1, 1);
            resumeRadioIfNeeded();
        }

        // The PiP action is recomputed from the player's actual state, which overrides the choice
        // made from onPlay above.
        verifyPlaybackState();


        if (getActivity() instanceof BambooGalleryActivity) {
            ((BambooGalleryActivity)getActivity()).updatePlaybackService(getEntryName(),onPlay,false);
        }

    }



    //endregion

    private void verifyPlaybackState(){
        // verifyPlaybackState shows the play action when nothing plays and the pause action when
        // something does.
        if (!isPlaying()){
           updatePictureInPictureUi(R.drawable.ic_noun_play, "Play", 1, 1);
        }else{
            updatePictureInPictureUi(R.drawable.ic_pause_circle_filled_black_24dp, "Pause", 2, 2);
        }
    }


    /**
     * resumeRadioIfNeeded restarts the gallery radio only when resuming radio is allowed and the
     * radio is not already playing.
     */
    private void resumeRadioIfNeeded(){
        if (getActivity() instanceof BambooGalleryActivity){
            if (PlayingRadioFactory.getInstance().isAllowResumeRadio()){
                if (!PlayingRadioFactory.getInstance().isRadioPlaying()){
                    ((BambooGalleryActivity)getActivity()).startPlayRadio();
            }
            }
        }
    }

    private void stopRadio(){
        if (getActivity() instanceof BambooGalleryActivity){
            ((BambooGalleryActivity)getActivity()).stopPlayRadio(true);
        }
    }


    @Override
    public void onPlayerVideoSizeChanged(int width, int height) {
        updatePlayerAspectRatio();
    }



    /**
     * YouTube channel states are handled only with a player, a channel and mobile EPG enabled.
     * PAUSED and PLAYING update the PiP action and the radio, ENDED moves to the next program, and
     * the state is stored for the next call.
     */
    @Override
    public void onYoutubePlayerStateChanged( PlayerConstants.PlayerState state) {
        if (player != null && channel!=null &&  pvpHelper.isEnableChannelMobileEpg()){
               if (state == PlayerConstants.PlayerState.PAUSED){
                   updatePictureInPictureUi(R.drawable.ic_noun_play, "Play", 1, 1);
                   resumeRadioIfNeeded();
               }
               else if (state == PlayerConstants.PlayerState.PLAYING){
                   stopRadio();
                   updatePictureInPictureUi(R.drawable.ic_pause_circle_filled_black_24dp, "Pause", 2, 2);
               }
                // On ENDED, a live view replays the channel at its current program; otherwise the
                // program after the selected one plays and becomes the selection.
                if (state == PlayerConstants.PlayerState.ENDED ){
                int position = channel.getCurrentItemPlayingPosition(pvpHelper.getServerTimeOffset());
                if (epgView.isLive){
                    player.playChannel(channel);
                }else {
                    position = epgView.selectedProgramPosition + 1;
                    player.playChannel(channel,position);
                }
                epgView.selectEvent(position);
            }else if (state==PlayerConstants.PlayerState.PLAYING && epgView.isLive && ytPlayerState==PlayerConstants.PlayerState.PAUSED){
                PvpChannelScheduleItem program = channel.getCurrentItem(pvpHelper.getServerTimeOffset());
                int position = channel.getCurrentItemPlayingPosition(pvpHelper.getServerTimeOffset());
                if (position == epgView.selectedProgramPosition) {
                    // Resuming a live program that was paused seeks to the live offset, clamped at
                    // 0; if the live program changed meanwhile, the channel restarts and the
                    // selection moves.
                    float seekValue = Math.max(0L, program.getSeekOffset(pvpHelper.getServerTimeOffset()));
                    player.seekYoutubeToSeconds(seekValue);
                } else {
                    player.playChannel(channel);
                    epgView.selectEvent(position);
                }
            }else if (state==PlayerConstants.PlayerState.PAUSED && pvpHelper.getCatchUpEnabled()){
                // With catch-up enabled, a pause takes the EPG out of live mode.
                epgView.isLive=false;
            }
            this.ytPlayerState = state;
        }
    }

    /**
     * exitPictureInPicture asks the gallery to leave PiP and swallows any error.
     */
    public void exitPictureInPicture(){
        try {
            if (mActivity instanceof BambooGalleryActivity){
                ((BambooGalleryActivity)mActivity).exitPip();
            }
        }catch (Exception e){

        }
    }
    @Override
    public void onPlayerComplete() {
        sendUserHistory();
        // An empty category list skips up-next. The analytics call reads upNextIndex, so it must
        // run before the index advances, and before the switch, which rebuilds categoryItems.
        if (pvpHelper.getUpNextEnabled()){
            // With three items and upNextIndex 2, item 2 plays and the index wraps to 0.
            if (categoryItems.size()>0){
                handleNexteventAnalytics();
                itemClicked(upNextIndex, null);
                if (upNextIndex<categoryItems.size()-1){
                    upNextIndex +=1;
                }else{
                    upNextIndex = 0;
                }
            }
        }
    }


    /**
     * presentUpcomingItem shows the up-next card only for VOD outside PiP and the mini player,
     * with up-next enabled, and only when the next item's class is exactly PvpEntry.
     */
    @Override
    public void presentUpcomingItem() {
        try {
            if (uiUtils.getCurrentlyPlayingLiveEntry() == null && uiUtils.getCurrentlyPlayingChannel() == null &&  !uiUtils.isPip && pvpHelper.getUpNextEnabled())
            {
                if (categoryItems.size()>0){
                    if (categoryItems.get(upNextIndex).getClass() == PvpEntry.class){
                        PvpEntry entry = (PvpEntry) categoryItems.get(upNextIndex);
                        if (this.player!=null && entry != null){
                            if (!getMiniPlayerState())
                                this.player.showUpcomingMediaInfoView(entry);
                        }
                    }
                }
            }
        }catch (Exception e){

        }

    }

    /**
     * presentTvGuide toggles the inline guide on phones and opens the overlay guide on TV.
     */
    @Override
    public void presentTvGuide() {
        if (tvGuideView!=null){
            if (!pvpHelper.isTvScreen()){
                tvGuideView.showHideView();
            }else{
                displayTvGuideOverLay();
            }
        }
    }

    /**
     * getVfrAdsHelper returns the gallery's VFR ads helper, or null for any other host or on
     * error.
     */
    public BambooVfrAdsHelper getVfrAdsHelper(){
        try {
            if (mActivity instanceof BambooGalleryActivity){
                return ((BambooGalleryActivity)mActivity).getVfrAdsHelper();
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * onAdsStarted hides the VFR ad view while player ads run; onAdsCompleted shows it again on TV
     * play pages with VFR enabled.
     */
    @Override
    public void onAdsStarted() {
        if (getVfrAdsHelper() != null) {
            getVfrAdsHelper().hideView();
        }
    }

    @Override
    public void onAdsCompleted() {
        if (pvpHelper.isTvScreen() && pvpHelper.isVfrPlaypageEnabled()){
            if (getVfrAdsHelper()!=null){
                getVfrAdsHelper().showView();
            }
        }
    }

    /**
     * handleNexteventAnalytics sets the analytics item from categoryItems[upNextIndex], matching
     * the class exactly. It also stores that item in the entry, liveEntry or channel field before
     * logging "Next".
     */
    private void handleNexteventAnalytics(){
        try {
            String title = "";
            if (categoryItems.get(upNextIndex).getClass() == PvpEntry.class){
                entry = (PvpEntry) categoryItems.get(upNextIndex);
                title = entry.name;
                String entryId = entry.id;
                pvpPlayerAnalyticsHelper.setItemId(entryId);
                pvpPlayerAnalyticsHelper.setVideoName(title);
            }else if(categoryItems.get(upNextIndex).getClass() == PvpLiveEntry.class){
                liveEntry = (PvpLiveEntry) categoryItems.get(upNextIndex);
                title = liveEntry.name;
                String channelId = liveEntry.id;
                pvpPlayerAnalyticsHelper.setChannelId(channelId);
                pvpPlayerAnalyticsHelper.setVideoName(title);
            }else if(categoryItems.get(upNextIndex).getClass() == PvpChannel.class){
                channel = (PvpChannel) categoryItems.get(upNextIndex);
                title = channel.name;
                String channelId = channel.getId();
                pvpPlayerAnalyticsHelper.setChannelId(channelId);
                pvpPlayerAnalyticsHelper.setVideoName(title);
            }
            pvpPlayerAnalyticsHelper.logEvent("Next");
        }catch (Exception e){

        }
    }
    /**
     * hideStatusBar adds the fullscreen window flag, which hides the status bar for the host
     * activity.
     */
    void hideStatusBar(){
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * setPlayPageView lays out the page for an orientation. Landscape makes the player fill the
     * screen and hides the surrounding UI; portrait restores a 16:9 player with details, related
     * entries and EPG. The scroll offset of the details is kept across the change.
     */
    public void setPlayPageView(Configuration configuration) {
        player.setFullScreen(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (mActivity instanceof BambooGalleryActivity) {
            ((BambooGalleryActivity) mActivity).handleBottomNavigationView(
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        ((BambooGalleryActivity) mActivity).swipe_refresh_layout();

        ViewGroup.LayoutParams newLayoutParams = player.getLayoutParams();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float width = displayMetrics.widthPixels;

        ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        // The scroll position is read before the layout changes so that the listener below can
        // restore it.
        final int entryInfoContainerScrollY = entry_info_container.getScrollY();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (actionBar != null) {
                actionBar.hide();
            }
            if (extendedInfoView != null) {
                extendedInfoView.hideContent();
            }
            entry_info.setVisibility(View.GONE);

            newLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            newLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            video_view_container.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            video_view_container.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;

            vod_fragment_play_page.setVisibility(View.GONE);

            setRecentsDividerVisibilty(View.GONE);

            epg_container.setVisibility(View.GONE);

            // On phones with an embed player, landscape uses a black background; portrait restores
            // the configured one.
            if (embedSrc != null && !embedSrc.equals(""))
            {
                if (!pvpHelper.isTvScreen()) {
                    activity_play_page_layout.setBackgroundColor(Color.parseColor("#000000"));
                }
            }

            player.sendGoogleAnalyticsEvent("full_screen");
            if (adView != null && adView.getVisibility() == View.VISIBLE) {
                adView.setVisibility(View.GONE);
            }
        }
        else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                // Disable fullscreen mode
                if (extendedInfoView != null) {
                    extendedInfoView.displayContents();
                }

                // In PiP the player fills the small window, whatever the orientation.
                if (uiUtils.isPip){
                    if (player != null){
                        newLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        newLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    }
                }
                else{
                    if (actionBar != null) {
                        actionBar.show();
                    }

                    entry_info.setVisibility(View.VISIBLE);
                    newLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    // Height is the width divided by 1.78, about 16:9. A 1080 px wide screen gives
                    // round(606.74) = 607 px.
                    newLayoutParams.height = Math.round(width / 1.78f);

                    if (!pvpHelper.isTvScreen()) {
                        vod_fragment_play_page.setVisibility(View.VISIBLE);

                        setRecentsDividerVisibilty(View.VISIBLE);

                        int dimensions = pvpHelper.getScreenDimensions("height");

                        video_view_container.getLayoutParams().height = (int) (dimensions * 0.27);
                        epg_container.getLayoutParams().height = (int) (dimensions * 0.71);

                        boolean isEnableChannelMobileEpg = pvpHelper.isEnableChannelMobileEpg();

                        // The EPG container returns in portrait only with a channel list, a
                        // channel playing and mobile EPG enabled.
                        if (channels != null && channel != null && isEnableChannelMobileEpg) {
                            epg_container.setVisibility(View.VISIBLE);
                        }

                        // The mobile configuration key disableEntryDetails hides the detail
                        // sections while a channel plays.
                        if (channel != null && pvpHelper.getConfig().mobile.containsKey("disableEntryDetails") && (Boolean) pvpHelper.getConfig().mobile.get("disableEntryDetails")) {
                            entry_vod_info_container.setVisibility(View.GONE);
                            entry_desc_container.setVisibility(View.GONE);
                        }
                        if (embedSrc != null && !embedSrc.equals(""))
                        {
                            activity_play_page_layout.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
                        }
                    }
                    // The banner reappears only if it loaded earlier, which is marked by the true
                    // tag set in onAdLoaded.
                    if (pvpHelper.isGoogleMobileAdsEnabled() && adView.getTag() != null) {
                        if (adView.getTag() instanceof Boolean && (Boolean) adView.getTag()) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
            }
            // readPlayer applies the computed layout params to the player; in landscape they are
            // set on the existing params object directly.
            readPlayer(newLayoutParams);
        }


        // Restore the scroll position of the entry info once it has been laid out again
        entry_info_container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                entry_info_container.scrollTo(entry_info_container.getScrollX(), entryInfoContainerScrollY);
                entry_info_container.removeOnLayoutChangeListener(this);
            }
        });

   }

    /**
     * toggleFullscreen forwards to the gallery when it is the host.
     */
    @Override
    public void toggleFullscreen(boolean isfullscreen) {
        if (mActivity instanceof BambooGalleryActivity) {
            ((BambooGalleryActivity) mActivity).toggleFullscreen(isfullscreen);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // The player's controller adapts before the page layout changes for the new configuration.
        if (player != null && player.playerController != null) {
            player.playerController.onConfigurationChanged(configuration);
        }
        setPlayPageView(configuration);

    }

    /**
     * readPlayer puts the video container back at its origin and visible, since a switch animation
     * may have hidden it. Below API 21 the player is re-attached to the container with the new
     * params; otherwise the params are set in place.
     */
    void readPlayer(ViewGroup.LayoutParams params) {
        video_view_container.setX(0.0f);
        video_view_container.setY(0.0f);
        video_view_container.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Re-attach the player to the video container
            ViewGroup parent = (ViewGroup) player.getParent();
            if (parent != null) {
                parent.removeView(player);
                player.setLayoutParams(params);
                video_view_container.addView(player, params);
            }
        } else {
            player.setLayoutParams(params);
        }
    }

    /**
     * setToolbar turns off the drawer indicator and shows an up arrow tinted with the toolbar text
     * color; errors are ignored.
     */
    public void setToolbar() {
        try {
            if (mActivity instanceof BambooGalleryActivity) {
                ((BambooGalleryActivity) mActivity).drawerToggle.setDrawerIndicatorEnabled(false);
            }
            ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            drawable.setColorFilter(pvpColors.getParsingColorFromConfig("toolbarTextColor"), PorterDuff.Mode.SRC_ATOP);
            ((AppCompatActivity) mActivity).getSupportActionBar().setHomeAsUpIndicator(drawable);
        } catch (Exception e) {

        }
    }

    /**
     * showEpgOverlay switches the phone layout to the full EPG view, at most once while
     * isShowingFullEpgFragment is set. Without channels it requests the first 10 channels sorted
     * as the nav item asks, and the answer arrives in channelEpgRequestSuccess.
     */
    public void showEpgOverlay() {

        if(isShowingFullEpgFragment)
            return;

        this.isShowingFullEpgFragment = false;

        if (pvpHelper.isEnableChannelMobileEpg()) {
            epg_container.setVisibility(View.GONE);
            vod_fragment_play_page.setVisibility(View.GONE);

            setRecentsDividerVisibilty(View.GONE);

            entry_desc_container.setVisibility(View.GONE);
            entry_vod_info_container.setVisibility(View.GONE);
            entry_title.setVisibility(View.GONE);
            this.isShowingFullEpgFragment = true;

            if (channels == null || (channels != null && channels.isEmpty())) {
                String sortBy = "";
                // The nav item's sort map is sent as JSON, for example {"name":1}, or as an empty
                // string when absent.
                if (uiUtils.currentNavItem.get("sort") != null) {
                    Map<String, Object> current = (LinkedHashMap<String, Object>) uiUtils.currentNavItem.get("sort");
                    JSONObject params = new JSONObject(current);
                    sortBy = params.toString();
                }

                getChannelsEpg(sortBy, "{\"pageSize\":10}", uiUtils.epgStart, uiUtils.epgEnd);
            } else {
                epg_container.setVisibility(View.VISIBLE);
                showChannelsEpg();
            }
        }
    }


    /**
     * loadEpgItems fetches one EPG page for the paging EPG view. Passing two epoch times replaces
     * the time window and clears the old channel list.
     */
    @Override
    public void loadEpgItems(final int count, int pageIndex, Long... epgTimes) {
        if (pageIndex == currentEpgPage) {
            return;
        }

        currentEpgPage = pageIndex;

        LogUtils.logDebug("PLAYPAGEACTIVITY_CHANNEL_LOADEPGITEMS", "Size-->"+count+"--PAGEINDEX-->"+pageIndex);
        boolean clearOldEpg = false;
        String sortBy = "";
        if (uiUtils.currentNavItem.get("sort") != null) {
            Map<String, Object> current = (LinkedHashMap<String, Object>) uiUtils.currentNavItem.get("sort");
            JSONObject params = new JSONObject(current);
            sortBy = params.toString();
        }

        long epgStart = uiUtils.epgStart;
        long epgEnd = uiUtils.epgEnd;

        if (epgTimes != null && epgTimes.length == 2) {
            clearOldEpg = true;
            epgStart = epgTimes[0];
            epgEnd = epgTimes[1];
        }
        final boolean finalClearOldEpg = clearOldEpg;
        // count 10 and page 2 give {"pageSize":10,"pageIndex":2}.
        String pageParams = "{\"pageSize\":" + count + ",\"pageIndex\":" + pageIndex + "}";
        channelModel.getChannelsEpg(new PvpChannelModelCallback(){
            @Override
            public void channelEpgRequestSuccess(ArrayList<PvpChannel> channelsList, int total) {
                ArrayList<PvpChannel> results =  new ArrayList<>(channelsList);
                // Channels already in the list, compared by name, are dropped from the new page
                // before it is appended to the EPG view, so paging does not show a channel twice.
                if (finalClearOldEpg && !channels.isEmpty()) {
                    channels.clear();
                }
                for (PvpChannel newChannel : channelsList) {
                    for (PvpChannel currentChannel : channels) {
                        if (currentChannel.name.equals(newChannel.name)) {
                            results.remove(newChannel);
                            break;
                        }
                    }
                }
                uiUtils.channelsPageIndex = pageIndex;
                epgView.addPvpChannels(results, total);
            }

            @Override
            public void channelRequestFail() {
                // A failed page hands an empty list and a total of 0 to the EPG view so that its
                // loading state ends.
                epgView.addPvpChannels(new ArrayList<PvpChannel>(), 0);
            }

            @Override
            public void channelRequestSuccess(PvpChannel channel) {
            }

            @Override
            public void channelRequestSuccess(ArrayList<PvpChannel> channelsList) {
            }

            @Override
            public void channelScheduleRequestSuccess(PvpChannel channel) {
            }
        }, sortBy, pageParams, epgStart, epgEnd);
    }

    /**
     * getChannelsEpg uses this fragment as the callback, so the result arrives in
     * channelEpgRequestSuccess.
     */
    void getChannelsEpg(String sortBy, String pageParams, long epgStart, long epgEnd) {
        channelModel.getChannelsEpg(this, sortBy, pageParams, epgStart, epgEnd);
    }

    /**
     * channelEpgRequestSuccess replaces the channel list. An empty result restores the VOD layout;
     * otherwise the EPG is shown, and on TV the preview overlay appears once if configured.
     */
    @Override
    public void channelEpgRequestSuccess(ArrayList<PvpChannel> channels, int total) {
        try {
            this.channels = channels;
            if (channels == null || channels.size() == 0) {
                entry_desc_container.setVisibility(View.VISIBLE);
                if (epg_container != null) {
                    epg_container.setVisibility(View.GONE);
                }
                vod_fragment_play_page.setVisibility(View.VISIBLE);

                setRecentsDividerVisibilty(View.VISIBLE);

                entry_vod_info_container.setVisibility(View.VISIBLE);
                entry_title.setVisibility(View.VISIBLE);
                this.isShowingFullEpgFragment = false;
                fillEntryDetails();
            } else {
                if (epg_container != null) {
                    epg_container.setVisibility(View.VISIBLE);
                }
                showChannelsEpg();
                if (pvpHelper.isTvScreen() && pvpHelper.hasEpgPreviewOnStart() && !epgPreviewShown) {
                    epgPreviewShown = true;
                    showEpgPreview();
                }
            }
        } catch (Exception e) {
            LogUtils.logDebug("EXCEPTION", e.getMessage());
        }
    }

    /**
     * setRecentsDividerVisibilty toggles the divider above the related entries; it is hidden
     * whenever that list is hidden or empty.
     */
    private void setRecentsDividerVisibilty(int visibility) {
        divider_recents_playpage.setVisibility(visibility);
    }


    /**
     * showEpgPreview opens the overlay fragment and ignores any failure.
     */
    public void showEpgPreview() {

        try{
            displayOverlayFragment();
        }
        catch (Exception e){

        }

    }

    /**
     * showChannelsEpg finds the channel whose name matches the current item and moves it to index
     * 0. The EPG view and the overlay then start from it, and the EPG timer is started.
     */
    public void showChannelsEpg() {

        String itemName = null;
        PvpChannel startChannel = null;

        if (channel != null) {
            itemName = channel.name;
        } else if (entry != null) {
            itemName = entry.name;
        } else if (liveEntry != null) {
            itemName = liveEntry.name;
        }

        if (itemName != null) {
            for (PvpChannel newChannel : channels) {
                if (newChannel.name.equals(itemName)) {
                    startChannel = newChannel;
                    // With no channel playing, a name match turns the current item into that
                    // channel; a YouTube channel starts playing immediately.
                    if (channel == null) {
                        uiUtils.setCurrentlyPlayingChannel(newChannel);
                        channel = newChannel;
                        entry = null;
                        liveEntry = null;
                        if (channel.isYoutubeChannel()) {
                            player.playChannel(channel);
                        }
                    }
                    channels.remove(newChannel);
                    break;
                }
            }
            // not in the list: keep the current channel first
            if (startChannel == null) {
                // With no name match, the current channel is used as the start.
                startChannel = channel;
            }
        } else {
            startChannel = channels.get(0);
        }

        if (startChannel != null) {
            channels.add(0, startChannel);
        }

        epgView.setPvpChannels(channels, 0, uiUtils.channelsTotal);

        // channels.get(0) requires a non-empty list, which the callers provide.
        playerOverlayFragment.setCurrentChannel(channels.get(0));
        playerOverlayFragment.setChannels(channels);
        playerOverlayFragment.setEPGView(epgView);
        startEpgTimer();
    }

    @Override
    public void onChangeChanelClicked(int chanelPosition, PvpChannel cnl) {
        channel = cnl;
        onChannelClicked(channel);
    }

    /**
     * chanelPosition is used as an index into the channel's schedule items, both for logging and
     * for playChannel.
     */
    @Override
    public void onChangeChanelItemClicked(PvpChannel channel, int chanelPosition, long itemPosition) {
        this.channel = channel;
        logChangeItem(((PvpChannelScheduleItem) channel.getScheduleItems().get(chanelPosition)).entry.id, ((PvpChannelScheduleItem) channel.getScheduleItems().get(chanelPosition)).entry.name);
        uiUtils.setCurrentlyPlayingChannel(channel);
        fillEntryDetails();
        player.playChannel(channel, chanelPosition);
    }

    /**
     * logChangeChannel logs a Firebase select_content event of type "channel", sets the analytics
     * channel, logs "cclk", and updates the gallery's action bar title.
     */
    private void logChangeChannel(String id, String name) {
        Bundle params = new Bundle();
        params.putString("user_udid", sharedPreferences.userDeviceId().get());
        params.putString("userId", pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id: null);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        pvpPlayerAnalyticsHelper.setChannelId(id);
        pvpPlayerAnalyticsHelper.setVideoName(name);
        pvpPlayerAnalyticsHelper.logEvent("cclk");
        if (mActivity instanceof BambooGalleryActivity) {
            ((BambooGalleryActivity) mActivity).setActionbarTitle(name, false);
        }
    }

    /**
     * logChangeItem logs the same event as logChangeChannel with type "entry" and sets the
     * analytics item id instead of the channel id.
     */
    private void logChangeItem(String id, String name) {
        Bundle params = new Bundle();
        params.putString("user_udid", sharedPreferences.userDeviceId().get());
        params.putString("userId", pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id: null);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "entry");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        pvpPlayerAnalyticsHelper.setItemId(id);
        pvpPlayerAnalyticsHelper.setVideoName(name);
        pvpPlayerAnalyticsHelper.logEvent("cclk");

    }

    /**
     * "Now" is the device time in seconds minus the server offset. The first item with start < now
     * < end wins, and when none matches, index 0 is returned.
     */
    private int getCurrentItemPlayingPosition(ArrayList<PvpChannelScheduleItem> data) {
        long now = System.currentTimeMillis()/1000 - pvpHelper.getServerTimeOffset();
        int pos = 0;
        for (PvpChannelScheduleItem item : data) {
            if (item.getStartTimeFromSchedule() < now && item.getEndTimeFromSchedule() > now) {
                return pos;
            }
            ++pos;
        }
        return 0;
    }

    /**
     * startVideo runs even for a null channel, falling back to whatever items uiUtils holds.
     */
    @Override
    public void channelRequestSuccess(PvpChannel channel) {
        this.channel = channel;
        if (channel != null) {
            uiUtils.setCurrentlyPlayingChannel(channel);
        }
        startVideo();
    }

    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> list) {
        // The list answer to prepareEpgUi's query opens the EPG overlay when the live entry
        // belongs to a channel; any other list answer, such as the one requested after a schedule
        // load, goes to the overlay fragment.
        if (liveEntryChannelQuery) {
            liveEntryChannelQuery = false;
            if (list.size() > 0) {
                showEpgOverlay();
            }
        } else {
            playerOverlayFragment.setChannels(list);
        }
    }

    /**
     * Download and delete taps require a signed-in user. Storage permission is requested only on
     * API 23 to 28, and the dialog opens after the permission result either way.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.container_playpage_download || viewId == R.id.delete_btn) {
            if (pvpHelper.getCurrentUser() == null) {
                showLoginDialog();
            } else {
                isDownloadAction = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    storagePermissionRequestLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    showDownloadDialog();
                }
            }
        }
    }

    /**
     * showLoginDialog is a cancelable notice with a single OK button.
     */
    private void showLoginDialog() {
        String title = localizationHelper.localizedString(getString(R.string.login_required));
        String message = localizationHelper.localizedString(getString(R.string.download_login_message));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), (dialog, id) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * showDownloadDialog asks whether to delete (file present) or download (file absent); Yes runs
     * downloadOrRemoveVideo and No ends the download action.
     */
    private void showDownloadDialog() {
        if (entry != null) {
            boolean fileExist = isFileExistUseCase.isFileExist(getContext(), entry.id);

            String title = fileExist ?
                    localizationHelper.localizedString(getString(R.string.delete_entry_dialog_title)) :
                    localizationHelper.localizedString(getString(R.string.download_entry_dialog_title));
            String message = fileExist ?
                    localizationHelper.localizedString(getString(R.string.delete_entry_dialog_message)) :
                    localizationHelper.localizedString(getString(R.string.download_entry_dialog_message));

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(title);
            builder .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_yes_btn)), (dialog, id) -> downloadOrRemoveVideo())
                    .setNegativeButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_no_btn)), (dialog, id) -> {
                        isDownloadAction = false;
                        dialog.dismiss();
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * downloadOrRemoveVideo shows progress, then deletes an existing file or starts a download.
     * The percentage text is hidden while deleting.
     */
    private void downloadOrRemoveVideo() {

        if (entry != null) {
            showDownloadProgress(isFileExistUseCase.isFileExist(getContext(), entry.id));

            if (isFileExistUseCase.isFileExist(getContext(), entry.id)) {
                deleteVideoFileUseCase.delete(entry.id);
            } else {


                String role = pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().role : null;
                String packageId = pvpHelper.getOfflinePackageId();
                // An offline package applies only when a package id is configured and the user has
                // none of the viewer, admin, root or manager roles; viewer is compared ignoring
                // case, the others exactly. Such users need the package, checked through
                // verifyPackagePurchased; others download at once.
                if (!TextUtils.isEmpty(packageId)
                        && (!PvpUser.userRole.viewerRole.toString().equalsIgnoreCase(role))
                        && (!PvpUser.userRole.adminRole.toString().equals(role))
                        && (!PvpUser.userRole.rootRole.toString().equals(role))
                        && (!PvpUser.userRole.managerRole.toString().equals(role))
                ) {

                    if (pvpHelper.isTvScreen() && !pvpHelper.isTvPurchaseEnabled()) {
                        purchaseBlocked();
                    } else {
                        userPurchaseModel.verifyPackagePurchased(packageId, this);
                    }
                } else {
                    downloadEntry();
                }
            }
        }
    }

    private void downloadEntry() {

        // The URL is built from the configured kaltura serviceUrl, the partner id, the partner id
        // followed by "00", the entry id, and fixed flavor and format segments ending in
        // video.mp4.
        String url = pvpHelper.getConfig().kaltura.get("serviceUrl") + "p/" + pvpHelper.getPartnerId() + "/sp/" + pvpHelper.getPartnerId() + "00" + "/playManifest/entryId/" + entryId + "/flavorParamId/0/format/url/protocol/https/video.mp4";
        // A literal entry_id placeholder in the URL, if any, is replaced with the entry id.
        downloadVideoFileUseCase.setVideoUrl(url.replace("entry_id", entry.id));
        downloadVideoFileUseCase.setPvpEntry(entry);
        LogUtils.logDebug("BambooPlayPageActivity", "Download-->start");
        downloadVideoFileUseCase.downloadVideo();
        // A 0% event is sent directly so that the progress display appears before the first real
        // update.
        onDownloadProgressChangeEvent(new DownloadProgressEvent(0, entry.id));
    }

    /**
     * A purchased package continues the pending action, download or playback; otherwise the
     * purchase screen opens.
     */
    @Override
    public void verifyPackagePurchasedSuccess(boolean applied) {
        if (applied) {
            if (isDownloadAction) {
                downloadEntry();
            } else {
                checkChannelAndStartVideo();
            }
        } else {
            presentPurchaseModal();
        }
    }

    /**
     * A failed package check does nothing during a download; for playback it shows the inline
     * panel in the channel EPG view and the purchase screen elsewhere.
     */
    @Override
    public void verifyPackagePurchasedFail() {
        if (!isDownloadAction) {
            if (isEpgView()) {
                presentPlayerPurchaseModal();
            } else {
                presentPurchaseModal();
            }
        }
    }

    /**
     * isEpgView is true when a channel or live entry plays from a nav item of type "channelsepg"
     * (any case).
     */
    public boolean isEpgView() {
        return (channel != null || liveEntry != null) && (uiUtils.currentNavItem.get("type").toString().equalsIgnoreCase("channelsepg"));
    }

    @Override
    public void onFileDeleted() {
        updateFileState(false);
        Toast.makeText(getContext(), localizationHelper.localizedString(getString(R.string.download_delete_success)), Toast.LENGTH_LONG).show();
    }

    /**
     * EventBus delivers progress on the main thread. Only events whose file name equals the
     * current entry id, ignoring case, update the page, showing for example "42% " with both
     * buttons hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressChangeEvent(DownloadProgressEvent event) {
        LogUtils.logDebug("BambooPlayPageActivity", "DOWNLOAD PROGRESS CHANGED-->" + event.getFileName() + "Actual Filename--> " + entry.id);
        if (event.getFileName().equalsIgnoreCase(entry.id)) {
            showDownloadProgress(false);
            download_progress.setText(event.getProgress() + "% ");
            tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.downloaded)));

            download_btn.setVisibility(View.GONE);
            delete_btn.setVisibility(View.GONE);

        }
    }

    /**
     * showDownloadProgress shows the bar and hides the download button; the percentage text shows
     * only when downloading, not deleting.
     */
    private void showDownloadProgress(boolean fileExist) {
        if (download_progress_bar != null)
            download_progress_bar.setVisibility(View.VISIBLE);
        if (download_progress != null)
            download_progress.setVisibility(fileExist ? View.GONE : View.VISIBLE);
        if (download_btn != null)
            download_btn.setVisibility(View.GONE);
    }

    /**
     * hideDownloadProgress hides the progress views and shows both buttons when offline mode is
     * on; updateFileState then picks one.
     */
    private void hideDownloadProgress() {
        if (download_progress_bar != null)
            download_progress_bar.setVisibility(View.GONE);
        if (download_progress != null)
            download_progress.setVisibility(View.GONE);
        if (download_btn != null)
            download_btn.setVisibility(pvpHelper.getOfflineModeEnabled() ?
                    View.VISIBLE : View.GONE);
        if (delete_btn != null)
            delete_btn.setVisibility(pvpHelper.getOfflineModeEnabled() ?
                    View.VISIBLE : View.GONE);
    }

    /**
     * updateFileState ends the download action and shows the delete control when the file exists
     * or the download control when it does not.
     */
    void updateFileState(boolean fileExist) {

        try {

            isDownloadAction = false;
            hideDownloadProgress();
            container_playpage_download.setVisibility(View.VISIBLE);

            if (fileExist) {
                delete_btn.setVisibility(pvpHelper.getOfflineModeEnabled() ? View.VISIBLE : View.GONE);
                download_btn.setVisibility(View.GONE);
                tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.delete)));

            } else {
                download_btn.setVisibility(pvpHelper.getOfflineModeEnabled() ? View.VISIBLE : View.GONE);
                tv_playpage_download.setText(localizationHelper.localizedString(getString(R.string.download)));
                delete_btn.setVisibility(View.GONE);

            }
        } catch (Exception e) {

        }
    }


    /**
     * showEntries rebuilds the related entries from the category items without the playing item,
     * capped at six, and replaces the related-entries fragment with them.
     */
    public void showEntries() {
        categoryItems = new ArrayList<Object>(uiUtils.currentCategoryItems);
        categoryName = uiUtils.currentCategoryName;
        PvpCategory categoryObj = new PvpCategory();
        categoryObj.name = "";
        Iterator<Object> vodIterator = categoryItems.iterator();
        while (vodIterator.hasNext()) {
            boolean remove = false;
            Object item = vodIterator.next();

            // For a VOD entry the first item with the same id is removed and the loop stops there.
            if (entry != null) {
                if (entry.id.equals(((PvpEntry) item).id)) {
                    remove = true;
                }
            } else if (liveEntry != null) {
                // For a live entry, entry and live-entry items are compared by id after an exact
                // class-name match; other types are kept.
                try {
                    String className = item.getClass().toString();
                    if (className.equals(PvpEntry.class.toString())) {
                        if (liveEntry.id.equals(((PvpEntry) item).id)) {
                            remove = true;
                        }
                    } else if (className.equals(PvpLiveEntry.class.toString())) {
                        if (liveEntry.id.equals(((PvpLiveEntry) item).id)) {
                            remove = true;
                        }
                    }
                } catch (Exception int_e) {
                }
            } else if (channel != null) {
                // while a channel plays, every item is removed
                vodIterator.remove();
                continue;
            }
            if (remove) {
                vodIterator.remove();
                break;
            }
        }
        // For example, 10 items minus the playing one leaves 9, of which the first 6 are shown.
        // subList is a view of categoryItems, not a copy.
        if (categoryItems.size() > 0) {
            if (categoryItems.size() < 6) {
                categoryObj.entries = categoryItems.subList(0, categoryItems.size());
            } else {
                categoryObj.entries = categoryItems.subList(0, 6);
            }
        } else {
            categoryObj.entries = categoryItems;
        }

        if (categoryObj.entries.isEmpty()) {
            setRecentsDividerVisibilty(View.GONE);
        }
        BambooVodFragment.ViewType viewType = BambooVodFragment.ViewType.CATEGORY;
        // The two-column layout lets the container wrap its content instead of using a fixed
        // height.
        if (pvpHelper.getPlayPageRelatedEntriesViewType().equals("two_columns")) {
            viewType = BambooVodFragment.ViewType.TWO_COLUMNS;
            ViewGroup.LayoutParams params = vod_fragment_play_page.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            vod_fragment_play_page.setLayoutParams(params);
        }
        ArrayList entriesCollection = new ArrayList<>();
        entriesCollection.add(categoryObj);
        bambooVodFragment = BambooVodFragment_.newInstance(entriesCollection, viewType, uiUtils.currentNavItem);
        bambooVodFragment.playPage = true;
        // Taps are routed to itemClicked on phones only.
        if (!pvpHelper.isTvScreen())
            bambooVodFragment.itemClickedListener = this;

        FragmentTransaction fragmentTransaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.vod_fragment_play_page, bambooVodFragment);
        // If commit throws, for example after the host saved its state, the change is retried with
        // commitAllowingStateLoss.
        try {
            fragmentTransaction.commit();
        } catch (Exception e) {
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception otherErr) {
            }
        }
        vod_fragment_play_page.requestFocus();
    }

    /**
     * toggleBars switches the host window between forced non-fullscreen and fullscreen.
     */
    public void toggleBars(boolean shouldShow) {
        if (shouldShow) {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * setupOverlayFragment applies to TV channels only: without a channel list the schedule is
     * fetched and the overlay container shown. The info label fades in if the overlay is hidden
     * and fades out after 5 s. Other cases hide the overlay container.
     */
    public void setupOverlayFragment() {
        if (channel != null && pvpHelper.isTvScreen()) {
            if (channels == null || channels.isEmpty()) {
                channelModel.getScheduleForChannel(channel, this);
                player_overlay_container.setVisibility(View.VISIBLE);
            }
            if (player_overlay_container.getVisibility() != View.VISIBLE) uiUtils.fadeIn(player_overlay_info_label);

            // The fade-out is posted to the label because the Timer task runs on its own thread.
            new Timer(getString(R.string.player_overlay_timer)).schedule(new TimerTask() {
                @Override
                public void run() {
                    player_overlay_info_label.post(() -> uiUtils.fadeOut(player_overlay_info_label));
                }
            }, 5000);
        } else {
            player_overlay_container.setVisibility(View.GONE);
        }
    }

    /**
     * displayOverlayFragment slides the overlay fragment in and sets isOverlayShowing; errors,
     * such as a transaction after state save, are ignored.
     */
    void displayOverlayFragment() {
        try {

            FragmentTransaction fragmentTransaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.trans_slide_in_up, R.anim.trans_slide_out_down, R.anim.trans_slide_in_up, R.anim.trans_slide_out_down);
            fragmentTransaction.replace(R.id.player_overlay_container, playerOverlayFragment);
            fragmentTransaction.commit();
            player_overlay_container.requestFocus();
            isOverlayShowing = true;
        } catch (Exception e) {
        }
    }

    void displayTvGuideOverLay() {
        try {

            FragmentTransaction fragmentTransaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.trans_slide_in_up, R.anim.trans_slide_out_down, R.anim.trans_slide_in_up, R.anim.trans_slide_out_down);
            fragmentTransaction.replace(R.id.player_overlay_container, playerOverlayFragment);
            fragmentTransaction.commit();
            player_overlay_container.requestFocus();
            isOverlayShowing = true;
            final Handler handler = new Handler();
            // FragmentTransaction.commit is asynchronous, so the TV guide is handed to the overlay
            // 100 ms later, once its view is more likely to exist.
            handler.postDelayed(() -> playerOverlayFragment.displayTvGuideVIew(tvGuideView), 100);

            if (pvpHelper.isTvScreen()) {
                int height = pvpHelper.getScreenDimensions("height");
                // On TV the overlay takes the screen height divided by 1.7, about 635 px of 1080,
                // anchored to the bottom.
                player_overlay_container.getLayoutParams().height = (int) (height / 1.7);
                ((RelativeLayout.LayoutParams) player_overlay_container.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        } catch (Exception e) {
        }
    }

    /**
     * removeOverlayFragment slides the overlay out and removes the fragment when the animation
     * ends. The flag is cleared immediately so that key handling treats the overlay as closed
     * during the animation.
     */
    void removeOverlayFragment() {
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.trans_slide_out_down);
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        slideDownAnimation.setDuration(shortAnimationDuration);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentTransaction fragmentTransaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(playerOverlayFragment);
                fragmentTransaction.commit();
                isOverlayShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        player_overlay_container.startAnimation(slideDownAnimation);

        isOverlayShowing = false;

        if (tvGuideView != null) {
            tvGuideView.closeTvGuideView();
        }
    }

    /**
     * enterChannelDigit appends digits into the visible indicator: "12" plus 3 gives "123" and
     * switches at once. A hidden indicator starts fresh, and three digits already shown restart
     * with the new digit. Shorter input waits 3 s for more digits.
     */
    private void enterChannelDigit(int digit) {
        // Text left in a hidden indicator is not part of the number being typed.
        String currentNumberText = channel_number_indicator.getVisibility() == View.VISIBLE ? channel_number_indicator.getText().toString() : "";
        channel_number_indicator.setVisibility(View.VISIBLE);
        if (currentNumberText.length() < 3) {
            currentNumberText += digit;
        } else {
            currentNumberText = Integer.toString(digit);
        }
        channel_number_indicator.setText(currentNumberText);
        currentNumberText = channel_number_indicator.getText().toString();
        if (currentNumberText.length() == 3) {
            cancelChannelSwitchTimer();
            switchToChannelWithNumber(Integer.parseInt(currentNumberText));
        } else {
            startChannelSwitchTimer();
        }
    }

    /**
     * Each digit restarts the 3 s wait; when it ends, the typed number, one to three digits, is
     * switched to on the UI thread.
     */
    void startChannelSwitchTimer() {
        cancelChannelSwitchTimer();
        channelSwitchTimer = new Timer(getString(R.string.player_channel_timer));
        channelSwitchTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Cleared by cancelChannelSwitchTimer, so a task from a cancelled timer does
                // nothing. The switch changes views, so it runs on the UI thread.
                channel_number_indicator.post(() -> {
                if (channelSwitchTimer != null) {
                    String currentNumberText = channel_number_indicator.getText().toString();
                    if (currentNumberText.length() > 0 && currentNumberText.length() <= 3) {
                        switchToChannelWithNumber(Integer.parseInt(currentNumberText));
                    }
                    cancelChannelSwitchTimer();
                }
                });
            }
        };
        channelSwitchTimer.schedule(channelSwitchTimerTask, 3000);
    }

    void cancelChannelSwitchTimer() {
        if (channelSwitchTimer != null) {
            channelSwitchTimer.cancel();
            channelSwitchTimer = null;
        }
    }

    /**
     * switchToChannelWithNumber searches the overlay's channel list for the number. A match
     * becomes the playing channel and opens the overlay, or restarts its hide timer if it is open.
     * The indicator is cleared whether or not a channel matched.
     */
    private void switchToChannelWithNumber(int number) {
        if (playerOverlayFragment != null && playerOverlayFragment.getChannels() != null) {
            for (PvpChannel channel : playerOverlayFragment.getChannels()) {
                if (channel.getChannelNumber() == number) {
                    this.channel = channel;
                    uiUtils.setCurrentlyPlayingChannel(channel);
                    playerOverlayFragment.switchChannelWithNumber(number);

                    startVideo();

                    if (!isOverlayShowing) {
                        displayOverlayFragment();
                        displayChannelNumber();
                    } else {
                        startScheduleHideTimer();
                    }
                    break;
                }
            }
            emptyChannelNumberIndicator();
        }
    }

    void emptyChannelNumberIndicator() {
        channel_number_indicator.setText("");
        channel_number_indicator.setVisibility(View.INVISIBLE);
    }

    /**
     * The fetched schedule goes to the overlay, whose hide timer is armed. The full channel list
     * is then requested, and channelRequestSuccess(list) passes it to the overlay.
     */
    @Override
    public void channelScheduleRequestSuccess(PvpChannel channelData) {
        long currentUnixTime = System.currentTimeMillis() / 1000L;
        pvpHelper.getServerTimeOffset();
        channelData.getScheduleItems();

        playerOverlayFragment.setCurrentChannel(channelData);

        playerOverlayFragment.showScheduleItems();

        startScheduleHideTimer();

        channelModel.getChannels(this, true);
    }

    /**
     * restartScheduleHideTimer is called on each TV key-up while the overlay shows. It also drops
     * a pending channel-number switch; a digit key re-arms that timer right after.
     */
    void restartScheduleHideTimer() {
        LogUtils.logDebug("PLAYPAGEACTIVITY-->", "RESTARTING EPG TIMER");
        cancelChannelSwitchTimer();
        startScheduleHideTimer();
    }

    /**
     * The overlay closes 10 s after the last restart, on the UI thread, and only if it is still
     * showing.
     */
    void startScheduleHideTimer() {
        cancelScheduleHideTimer();
        scheduleHideTimer = new Timer(getString(R.string.player_schedule_hide_timer));
        scheduleHideTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Does nothing once cancelScheduleHideTimer has cleared the field. The hide only
                // runs while the overlay is still up. It changes views, so it runs on the UI thread.
                player_overlay_container.post(() -> {
                if (scheduleHideTimer != null && isOverlayShowing) {
                    removeOverlayFragment();
                    cancelScheduleHideTimer();
                    hideChannelNumber();
                }
                });
            }
        };
        scheduleHideTimer.schedule(scheduleHideTimerTask, 10000);
    }

    void cancelScheduleHideTimer() {
        if (scheduleHideTimer != null) {
            scheduleHideTimer.cancel();
            scheduleHideTimer = null;
        }
    }

    /**
     * The still-watching dialog appears after the configured delay; Yes resumes and re-arms the
     * timer, No exits the player.
     */
    void startStillWatchingTimer() {
        cancelStillWatchingTimer();
        stillWatchingTimer = new Timer(getString(R.string.player_still_waiting_timer));
        stillWatchingTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips the dialog once cancelStillWatchingTimer has cleared the field. The dialog
                // is shown on the UI thread.
                player.post(() -> {
                if (stillWatchingTimer != null) {
                    showStillWatchingDialog();
                }
                });
            }
        };
        stillWatchingTimer.schedule(stillWatchingTimerTask, pvpHelper.showStillWatchingDialogDelay());
    }

    void cancelStillWatchingTimer() {
        if (stillWatchingTimer != null) {
            stillWatchingTimer.cancel();
            stillWatchingTimer = null;
        }
    }


    /**
     * cancelEpgTimer cancels and nulls both the static timer and its task so that startEpgTimer
     * can create new ones.
     */
    void cancelEpgTimer() {
        if (epgTimer != null) {
            epgTimer.cancel();
            epgTimer = null;
        }
        if (epgTimerTimerTask != null) {
            epgTimerTimerTask.cancel();
            epgTimerTimerTask = null;
        }
    }

    void showStillWatchingDialog() {
        player.pause();
        new android.app.AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(getString(R.string.player_still_watching_dialog)))
                .setMessage(localizationHelper.localizedString(getString(R.string.player_still_watching_dialog_text)))
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.player_still_watching_dialog_yes)), (dialog, which) -> {
                    player.resume();
                    startStillWatchingTimer();
                })
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.player_still_watching_dialog_no)), (dialog, which) -> {
                    exitActivity();
                })
                .setCancelable(false)
                .show();
    }


    /**
     * A successful entry purchase check marks the content premium and continues to playback.
     */
    @Override
    public void entryPurchaseSuccess() {
        purchaseQueryInRequest = false;
        premiumContent = true;
        checkChannelAndStartVideo();
    }

    /**
     * When the entry is not purchased, its package, if any, is checked next; otherwise the inline
     * panel (channel EPG view) or the purchase screen opens. An exception closes the player unless
     * a download is in progress.
     */
    @Override
    public void entryPurchaseFail() {
        purchaseQueryInRequest = false;
        PvpEntryInfo info = getEntryInfoPair().second;
        if (info != null && !TextUtils.isEmpty(info.packageId)) {
            userPurchaseModel.verifyPackagePurchased(info.packageId, this);
        } else {
            try {
                if (this.isEpgView()) {
                    presentPlayerPurchaseModal();
                } else {
                    presentPurchaseModal();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!this.isDownloadAction) {
                    backPressDelayed();
                }
            }
        }
    }

    /**
     * presentPlayerPurchaseModal replaces the stopped, hidden player with the purchase panel: full
     * screen on TV and 28% of the screen height on phones, such as 560 px of 2000.
     */
    @UiThread
    public void presentPlayerPurchaseModal() {
        exitPictureInPicture();
        if (player != null) {
            player.setVisibility(View.GONE);
            player.stop();
        }
        tv_purchase_info.setText(localizationHelper.localizedString(getString(R.string.content_locked_purchase_message)));
        btn_purchase_info.setText(localizationHelper.localizedString(getString(R.string.Purchase)));
        btn_purchase_info.requestFocus();
        container_purchase_info.setVisibility(View.VISIBLE);
        if (pvpHelper.isTvScreen()) {
            container_purchase_info.getLayoutParams().height = pvpHelper.getScreenDimensions("height");
            container_purchase_info.getLayoutParams().width = pvpHelper.getScreenDimensions("width");
            container_purchase_info.requestLayout();
        } else {
            container_purchase_info.getLayoutParams().height = (int) (pvpHelper.getScreenDimensions("height") * 0.28);
        }
    }

    @UiThread
    public void presentPurchaseModal() {
        try {
            exitPictureInPicture();
            // The purchase screen is opened for request code 3, which onActivityResult handles.
            // Its view type is the offline package during a download and pay-per-view otherwise.
            Intent intent = new Intent(getActivity(), BambooPaidSubscriptionActivity_.class);
            intent.putExtra("AUTH_VIEW_TYPE_EXTRA", isDownloadAction ? AuthViewType.OFFLINE_PACKAGE.toInt() : AuthViewType.PAY_PER_VIEW.toInt());
            startActivityForResult(intent, 3);
        } catch (Exception e) {

        }
    }

    /**
     * disableMiniPlayer restores the full-size player and leaves PiP if it is active.
     */
    void disableMiniPlayer() {
        if (player != null)
            player.setMiniPlayerState(false);
        if (uiUtils.isPip) {
            exitPictureInPicture();
        }
    }

    /**
     * backPressDelayed on TV closes the overlay if shown, else goes back in the activity; on
     * phones it force-closes the gallery player.
     */
    @UiThread
    void backPressDelayed() {
        try {
            if (pvpHelper.isTvScreen()) {
                if (isOverlayShowing) {
                    removeOverlayFragment();
                } else {
                    mActivity.onBackPressed();
                }
            } else {
                if (mActivity instanceof BambooGalleryActivity) {
                    ((BambooGalleryActivity) mActivity).forceClosePlayer(true, true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * retryLoadingVideo re-runs the country and purchase checks.
     */
    @UiThread
    void retryLoadingVideo() {
        try {
            if (canPlay()) {
                checkIfPaid();
            } else {
                blockByCountry();
            }
        } catch (Exception e) {
        }
    }

    @UiThread
    void dismissDialogAndStartVideo() {
        try {
            checkChannelAndStartVideo();
        } catch (Exception e) {
        }
    }

    /**
     * Selecting a channel while a live entry plays stores the channel's entry as the live entry;
     * otherwise the channel itself becomes current. Either way the choice is logged and the
     * purchase check runs again.
     */
    @Override
    public void onChannelClicked(PvpChannel item) {
        channel = item;
        if (liveEntry != null) {
            uiUtils.setCurrentlyPlayingLiveEntry(item.entry);
        } else {
            uiUtils.setCurrentlyPlayingChannel(item);
        }
        logChangeChannel(item.entry.id, item.entry.name);
        setChannelNumberOrName();
        checkIfPaid();
    }

    /**
     * setFirebaseSubscription logs a purchase-style event under screenName. The second
     * content_type put replaces the first, so the content argument does not reach the bundle.
     */
    public void setFirebaseSubscription(String screenName, String className,
                                        String content, String id, String eventName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("user_udid",sharedPreferences.userDeviceId().get());
        if(pvpHelper.getCurrentUser() != null)
            bundle.putString("userId",pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id : null);
        bundle.putString("data",className);
        bundle.putString("currency","USD");
        bundle.putString("content_type",content);
        bundle.putString("method","purchase");
        bundle.putString("item_id",id);
        bundle.putString("item_name",eventName);
        bundle.putString("content_type","Tweet with image");
        mFirebaseAnalytics.logEvent(screenName, bundle);
    }

    /**
     * dispatchKeyEvent returns an int to its caller: -1 while player ads run and for keys it
     * leaves alone, and 0, 1 or 2 from the branches that act. TV handling runs on key-up only;
     * other devices on key-up only close the history or upcoming views with Back.
     */
    public int dispatchKeyEvent(KeyEvent e) {
        int action = e.getAction();
        boolean shown = false;
        if(tvGuideView != null) {
            shown = tvGuideView.getTvGuideViewShowing();
        }
        LogUtils.logDebug("PLAYPAGEACTIVITY-->","ACTION CODE->"+action+"--KEYCODE-->"+e.getKeyCode());
        if(player != null && player.isAdsPlaying()) {
            return -1;
        }
        // ANDROID TV
        if (action == KeyEvent.ACTION_UP && pvpHelper.isTvScreen()) {
            if (isOverlayShowing && !shown) {
                // reset timer
                restartScheduleHideTimer();
            }
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // Digit keys build a channel number through enterChannelDigit.
                    enterChannelDigit(digitKeyCodes.get(e.getKeyCode()));
                    return -1;
                case KeyEvent.KEYCODE_BACK:
                    // The Back behavior comes from the remote-control configuration:
                    // "OVERLAY_FRAGMENT" only closes a channel's overlay, "DEFAULT" closes the
                    // top-most layer (overlay, history info, up-next card, then controls), and
                    // other values return -1.
                    String keyCodeBack = pvpHelper.getRemoteControllerConfig("KEYCODE_BACK");
                    switch (keyCodeBack) {
                        case "OVERLAY_FRAGMENT": {
                            Log.e("event", "back - fragment ");
                            if (channel != null) {
                                cancelScheduleHideTimer();
                                if (isOverlayShowing) {
                                    removeOverlayFragment();
                                    hideChannelNumber();
                                }
                            }
                            return 1;
                        }
                        case "DEFAULT": {
                            Log.e("event", "back - EXIT ");
                            if(isOverlayShowing) {
                                removeOverlayFragment();
                                hideChannelNumber();
                                return 1;
                            }
                            // For VOD the player's controller decides the Back result once no info
                            // layer is showing.
                            if(player != null && channel == null) {
                                if(player.isHistoryInfoVisible()) {
                                    player.hideHistoryInfoUi();
                                    return 0;
                                }
                                if (player.isUpcomingViewVisible()) {
                                    player.hideUpcomingInfoView();
                                    return 0;
                                }
                                return player.playerController.onBackPressed();
                            } else if (player != null && player.playerController.isControlsVisible()) {
                                player.playerController.showControls(false);
                                return 0;
                            }
                            return -1;
                        }
                        default: {
                            Log.e("event", "back - default ");
                            return -1;
                        }
                    }
                case KeyEvent.KEYCODE_SEARCH:
                    if (channel != null) {
                        cancelScheduleHideTimer();
                    }
                    return 2;
                // Menu opens the overlay and channel number for channels, stopping its auto-hide
                // timer; it returns 1 in every case.
                case KeyEvent.KEYCODE_MENU:
                    if (channel != null) {
                        cancelScheduleHideTimer();
                        if (isOverlayShowing) {
                            return 1;
                        }
                        displayOverlayFragment();
                        displayChannelNumber();
                    }
                    return 1;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    playOrPauseVideo();
                    return 2;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                    player.controlForward();
                    return 2;
                case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    player.controlRewind();
                    return 2;
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                  return -1;
                // Up switches to the previous channel and Down to the next when no overlay or
                // guide is showing; a single-channel EPG shows the overlay instead. With the
                // overlay open, the key moves its selection. For VOD, Up shows the info view
                // unless controls are visible.
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (channel != null) {
                        if (!isOverlayShowing && !shown) {
                            if (epgView != null && epgView.channelCount() == 1) {
                                defaultAction(e);
                                return 1;
                            }
                            switchPrevChannel();
                        }
                        if (isOverlayShowing && !shown) {
                            playerOverlayFragment.dpadUp();
                        }
                    } else {
                        if(entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onDPad();
                            } else {
                                if (player.isControlsVisible()) return -1;
                                showInfoView();
                            }
                        }
                    }
                    return 1;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (channel != null) {
                        if (isOverlayShowing && !shown) {
                            playerOverlayFragment.dpadDown();
                        }
                        if(!isOverlayShowing && !shown) {
                            if (epgView != null &&  epgView.channelCount() == 1) {
                                defaultAction(e);
                                return 1;
                            }
                            switchNextChannel();
                        }
                    } else {
                        if(entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onDPad();
                            } else {
                                if (player.isControlsVisible()) return -1;
                                hideInfoView();
                            }
                        }
                    }
                    return 1;
                }
                // With catch-up and no overlay, Right steps the DVR forward and updates the
                // overlay's catch-up index; otherwise the overlay opens. In right-to-left layouts
                // the overlay navigation direction is mirrored. For VOD, Right seeks forward
                // unless the up-next card is up.
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (player.isControlsVisible()) return -1;
                    if (channel != null) {
                        if (catchUp && !isOverlayShowing) {
                            player.setDvrForward();
                            playerOverlayFragment.updateCatchupItemIndex(player.getCurrentOffsetPosition());
                        } else {
                            defaultAction(e);
                        }
                        if (isOverlayShowing && !shown) {
                            // In right-to-left layouts the horizontal direction is mirrored
                            if (!(localizationHelper.isRtl() && localizationHelper.isRtlEnabled()) && !pvpHelper.isForceRtl())
                                playerOverlayFragment.dpadRight();
                            else {
                                playerOverlayFragment.dpadLeft();
                            }
                        }
                    } else {
                        if (entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onDPad();
                            } else {
                                player.controlForward();
                            }
                        }
                    }
                    return 1;
                }
                // Left mirrors Right: DVR rewind with catch-up, the opposite overlay direction,
                // and rewind for VOD.
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (player.isControlsVisible()) return -1;
                    if (channel != null) {
                        if (catchUp && !isOverlayShowing) {
                            player.setDvrRewind();
                            playerOverlayFragment.updateCatchupItemIndex(player.getCurrentOffsetPosition());
                        } else {
                            defaultAction(e);
                        }
                        if (isOverlayShowing && !shown) {
                            // In right-to-left layouts the horizontal direction is mirrored
                            if (!(localizationHelper.isRtl() && localizationHelper.isRtlEnabled()) && !pvpHelper.isForceRtl())
                                playerOverlayFragment.dpadLeft();
                            else {
                                playerOverlayFragment.dpadRight();
                            }
                        }
                    } else {
                        if (entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onDPad();
                            } else {
                                player.controlRewind();
                            }
                        }
                    }
                    return 1;
                }
                // Center on a channel toggles DVR play or pause with catch-up and no overlay. With
                // catch-up and the overlay open, the selected program's offset is rewound to, or
                // with no offset the live stream is restored. Otherwise the overlay selection is
                // entered or the controls are shown.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    if (channel != null) {
                        if (catchUp && !isOverlayShowing) {
                            player.playOrPauseVideoDVR();
                            if (isOverlayShowing && !shown) {
                                playerOverlayFragment.enter();
                            }
                        } else if (catchUp && isOverlayShowing && !playerOverlayFragment.isChangeChannel()) {
                            long offSet = playerOverlayFragment.getScheduleItemOffset();
                            if (offSet > 0) {
                                player.setDvrRewindToItem(offSet);
                                playerOverlayFragment.updateCatchupItemIndex(player.getCurrentOffsetPosition());
                            } else {
                                player.setOriginalHlsUrl();
                                playerOverlayFragment.updateCatchupItemIndex(0);
                            }
                            if (isOverlayShowing && !shown) {
                                playerOverlayFragment.enter();
                            }
                        } else {
                            if(catchUp) {
                                player.cleanDVR();
                            }
                            if (player.isAdsPlaying()) {
                                LogUtils.logDebug("PLAYPAGEACTIVITY_DPAD_CENTER", "0");
                                return 1;
                            } else if (isOverlayShowing && !shown) {
                                playerOverlayFragment.enter();
                                LogUtils.logDebug("PLAYPAGEACTIVITY_DPAD_CENTER", "1");
                            } else {
                                if(player.isControlsVisible()) {
                                    LogUtils.logDebug("PLAYPAGEACTIVITY_DPAD_CENTER", "2");
                                    return -1;
                                }
                                if (player != null) {
                                    if (!isOverlayShowing) {
                                        LogUtils.logDebug("PLAYPAGEACTIVITY_DPAD_CENTER", "3");
                                        player.playerController.showControls(true);
                                        return 1;
                                    }
                                }
                            }
                        }
                    } else {
                        // For VOD, Center shows the controls with initial focus, ends a seekbar
                        // drag, or re-shows them. A visible up-next card takes the key first.
                        if (entry != null) {
                            if (player.isUpcomingViewVisible()) {
                                return player.upcomingMediaInfoHelper.onEnterKey();
                            }  else {
                                if(!player.isControlsVisible()) {
                                    showPlayerControls(true);
                                    player.playerController.handleInitialFocus();
                                } else {
                                    if(player.isDragging()) {
                                        player.stopSeekbarTracking();
                                    } else {
                                        if (player.playerController.isShown()) {
                                            return -1;
                                        } else {
                                            player.playerController.showControls(true);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (liveEntry != null) {
                                if (player.isControlsVisible())
                                    return -1;
                                showPlayerControls(true);
                            }
                        }
                    }
                    return -1;
                }
                default: {
                    break;
                }
            }
        } else if(action == KeyEvent.ACTION_UP){
            if(player.isHistoryInfoVisible()) {
                if(e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    player.hideHistoryInfoUi();
                    return 0;
                }
                return -1;
            } else if(player.isUpcomingViewVisible()) {
                if(e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    player.hideUpcomingInfoView();
                    return 0;
                }
                return -1;
            }
        }
        // On TV these keys return 0 for every action, key-down included; the code is handed back
        // to the caller.
        if (pvpHelper.isTvScreen()) {
           switch (e.getKeyCode()) {
               case KeyEvent.KEYCODE_UNKNOWN:
               case KeyEvent.KEYCODE_ENVELOPE:
               case KeyEvent.KEYCODE_SEARCH:
               case KeyEvent.KEYCODE_ESCAPE:
               case KeyEvent.KEYCODE_ALT_LEFT:
               case KeyEvent.KEYCODE_ALT_RIGHT:
                   return 0;
           }
        }
        return -1;
    }

    /**
     * The beacon follows playback: it stops on pause and starts on resume.
     */
    public void playOrPauseVideo() {
        try {
            if (player.isPlaying()) {
                player.pause();
                beaconHelper.stop();
            } else {
                player.resume();
                beaconHelper.start();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * switchNextChannel prefetches the next EPG page of 10 when fewer than 2 channels remain after
     * the selection: with 10 loaded, position 9 triggers a load while 8 does not. The static page
     * number goes from 0 to 1, then up by one, and stops at the last page.
     */
    private void switchNextChannel() {
        if (epgView != null) {
            if (!isOverlayShowing) {
                epgView.nextChannel();
                // Load the next EPG page when the selection gets close to the end of the loaded channels
                if (epgView.channelCount() - epgView.selectedProgramPosition < 2) {
                    if (epgView.isLastPage())
                        return;

                    EPGView.pageNumber = EPGView.pageNumber != 0 ? EPGView.pageNumber + 1 : 1;
                    loadEpgItems(10, EPGView.pageNumber);
                }
            }
            displayChannelNumberAndHide();
        }
    }

    private void switchPrevChannel() {
        if (epgView != null) {
            epgView.prevChannel();
            displayChannelNumberAndHide();
        }
    }

    private void showInfoView() {
        if (player != null && player.isAdsPlaying()) {
            return;
        }
        if (player != null) {
            player.showMediaInfoView(View.VISIBLE);
        }
    }

    private void hideInfoView() {
        if (player != null) {
            player.showMediaInfoView(View.GONE);
        }
    }


    /**
     * defaultAction opens the overlay unless it or the player controls are already visible,
     * restarts its 10 s auto-hide, and shows the channel number. The event argument is not read.
     */
    public void defaultAction(KeyEvent event) {
        cancelScheduleHideTimer();
        if (!isOverlayShowing && !player.isControlsVisible()) {
            displayOverlayFragment();
        }
        startScheduleHideTimer();
        displayChannelNumber();
    }

    /**
     * A null view (up-next) or a host without an animation container switches at once; otherwise
     * the tapped item flies into the player area before the switch.
     */
    @Override
    public void itemClicked(int position, View view) {
        FrameLayout layout = mActivity.findViewById(R.id.animationContainer);
        if(view == null || layout == null) {
            onSwitchVideoAnimationEnded(position);
            return;
        }
        Animator animator = prepareSwitchVideoAnimation(position, layout, view);
        view.setVisibility(View.INVISIBLE);
        video_view_container.setVisibility(View.INVISIBLE);
        animator.start();
    }
    /**
     * prepareSwitchVideoAnimation snapshots the tapped item and the video area into image views in
     * the animation container. The source starts at the item's screen position, shifted up by the
     * toolbar height.
     */
    private Animator prepareSwitchVideoAnimation(int itemPosition, FrameLayout animateContainer, View view) {
        int images[] = new int[2];
        view.getLocationOnScreen(images);
        Bitmap sourceBitmap = uiUtils.getBitmapFromView(view);
        Bitmap targetBitmap = uiUtils.getBitmapFromView(video_view_container);
        animateContainer.removeAllViews();
        ImageView sourceView = new ImageView(mActivity);
        sourceView.setImageBitmap(sourceBitmap);
        sourceView.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        sourceView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ImageView targetView = new ImageView(mActivity);
        targetView.setImageBitmap(targetBitmap);
        targetView.setLayoutParams(new ViewGroup.LayoutParams(video_view_container.getMeasuredWidth(), video_view_container.getMeasuredHeight()));
        targetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        animateContainer.addView(sourceView);
        animateContainer.addView(targetView);

        main_toolbar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        sourceView.setX(images[0]);
        sourceView.setY(images[1] - main_toolbar.getMeasuredHeight());

        // The transformer interpolates positions and sizes between the source's position and the
        // player area at the origin, using the larger source dimension as a curve parameter.
        ExchangeTransformer transformer = new CurveExchangeTransformer(
                new ExchangeCoordinates(0,0, sourceView.getX(), sourceView.getY()),
                new ExchangeSizes(targetView.getMeasuredWidth(),
                        targetView.getMeasuredHeight(),
                        sourceView.getMeasuredWidth(),
                        sourceView.getMeasuredHeight()),
                Math.max(sourceView.getMeasuredWidth(),
                        sourceView.getMeasuredHeight()));

        // Over 600 ms each frame applies the transformer's positions and sizes to both snapshots;
        // at the end they are removed, the item is switched, and the real player area is shown
        // again.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(600);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            if (sourceView.getVisibility() != View.VISIBLE) {
                uiUtils.fadeIn(sourceView);
            }
            Pair pair = transformer.transform(animation.getAnimatedFraction());
            ExchangeCoordinates coordinates = (ExchangeCoordinates) pair.first;
            ExchangeSizes sizes = (ExchangeSizes) pair.second;
            sourceView.setX(coordinates.getSourceX());
            sourceView.setY(coordinates.getSourceY());

            ViewGroup.LayoutParams sourceLayout = sourceView.getLayoutParams();
            sourceLayout.width = (int) sizes.getSourceWidth();
            sourceLayout.height = (int) sizes.getSourceHeight();
            sourceView.setLayoutParams(sourceLayout);

            targetView.setX(coordinates.getTargetX());
            targetView.setY(coordinates.getTargetY());

            ViewGroup.LayoutParams targetLayout = targetView.getLayoutParams();
            targetLayout.width = (int) sizes.getTargetWidth();
            targetLayout.height = (int) sizes.getTargetHeight();
            targetView.setLayoutParams(targetLayout);
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    animateContainer.removeAllViews();
                    onSwitchVideoAnimationEnded(itemPosition);
                    video_view_container.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {

                }
            }
        });
        return animator;
    }

    /**
     * The argument shadows the upNextIndex field. onSwitchVideoAnimationEnded scrolls the details
     * to the top, adopts the chosen item as the current entry, live entry or channel, clearing the
     * other two, and loads it through the embed category check or loadingBambooPlayer.
     */
    private void onSwitchVideoAnimationEnded(int upNextIndex) {
        entry_info_container.post(()->{
            entry_info_container.scrollTo(0, 0);
            entry_info_container.pageScroll(NestedScrollView.FOCUS_UP);
            entry_info_container.smoothScrollTo(0, 0);
        });

        if (pvpHelper.getUpNextEnabled()) {
            // With up-next disabled, the field keeps its value and the tapped position is used
            // only for this switch.
            if (upNextIndex != this.upNextIndex) {
                this.upNextIndex = upNextIndex;
            }
        }

        String metaInfo = "";
        if (categoryItems.get(upNextIndex).getClass() == PvpEntry.class) {
            entry = (PvpEntry) categoryItems.get(upNextIndex);
            metaInfo = entry.name;
            uiUtils.setCurrentlyPlayingEntry(entry);
            entryId = entry.id;
            liveEntry = null;
            channel = null;

            // When SA video is enabled with a positive id and no ad has played yet, initView runs
            // again before loading.
            if (pvpHelper.isSAVideoEnable()&& (pvpHelper.getSAVideoID() > 0) && !uiUtils.adPlayed) {
                initView();
            }

        } else if (categoryItems.get(upNextIndex).getClass() == PvpLiveEntry.class) {
            liveEntry = (PvpLiveEntry) categoryItems.get(upNextIndex);
            metaInfo = liveEntry.name;
            uiUtils.setCurrentlyPlayingLiveEntry(liveEntry);
            entry = null;
            channel = null;

        } else if (categoryItems.get(upNextIndex).getClass() == PvpChannel.class) {
            channel = (PvpChannel) categoryItems.get(upNextIndex);
            metaInfo = channel.name;
            uiUtils.setCurrentlyPlayingChannel(channel);
            entry = null;
            liveEntry = null;
        }
        if (entry != null && embedBaseUrl != null && !embedBaseUrl.equals("") && embedSrc != null && !embedSrc.equals("")) {
            categoryModel.getCategory(uiUtils.getCurrentlyPlayingEntry().categories, this, null);
        } else {
            loadingBambooPlayer();
        }

        if (mActivity instanceof BambooGalleryActivity) {
            BambooGalleryActivity bambooGalleryActivity = (BambooGalleryActivity) mActivity;
            bambooGalleryActivity.setActionbarTitle(metaInfo, false);
        }
    }

    /**
     * WebViewClientActivity logs page start and finish. Returning true from
     * shouldOverrideUrlLoading means the WebView does not load links the page navigates to.
     */
    public class WebViewClientActivity extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            PvpHelper.pvpLog("PLAY_PAGE_ACTIVITY", "Webview of Facbook comments starts to load; URL: " + url, PvpHelper.logType.info, true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            PvpHelper.pvpLog("PLAY_PAGE_ACTIVITY", "Webview of Facbook comments finished loading; URL: " + url , PvpHelper.logType.info, true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return true;
        }
    }

    /**
     * onActivityResult forwards request code 2 to the purchase fragment. Code 3 comes from
     * presentPurchaseModal: result 1002 continues playback as premium, while 1003, 1004 and 0
     * (Activity.RESULT_CANCELED) close the player unless a download or the channel EPG view is
     * active.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (purchaseFragment != null) {
                    purchaseFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 3:
                if (isDownloadAction) {
                    updateFileState(false);
                }
                switch (resultCode) {
                    // payment completed
                    case 1002:
                        if (isDownloadAction) {
                            downloadEntry();
                        } else {
                            premiumContent = true;
                            dismissDialogAndStartVideo();
                        }
                        break;
                    case 1003:
                    case 1004:
                    case 0:
                        if (!isDownloadAction && !isEpgView() )
                            backPressDelayed();
                        break;
                }
                break;
        }
    }

    /**
     * A category is passed on only when it declares monetizationType and the player type is
     * "auto"; monitizationResult checks both again and loads the player otherwise.
     */
    @Override
    public void categoryRequestSuccess(PvpCategory category) {
        if (category != null && category.info != null &&
                category.info.containsKey("monetizationType")
                && pvpHelper.getForcePlayerType().equals("auto")) {
                monitizationResult(category);
        } else {
            monitizationResult(null);
        }
    }

    @Override
    public void categoryRequestFail() {
        monitizationResult(null);
    }

    @Override
    public void categorySubscriptionSuccess(PvpCategory category, Object data) {
        loadingBambooPlayer();
    }

    /**
     * A failed subscription check stores the category as current when it lists packages, then
     * opens the purchase screen. An exception, for example a packages value that is not a list,
     * closes the player instead.
     */
    @Override
    public void categorySubscriptionFail(PvpCategory category) {
        try {
        if ( category != null && category.info != null &&
                category.info.containsKey("packages") &&
                !((ArrayList)category.info.get("packages")).isEmpty()) {
            uiUtils.setCurrentCategory(category);
        }
            presentPurchaseModal();
        } catch (Exception ex) {
            ex.printStackTrace();
            backPressDelayed();
        }
    }

    //************** LIFECYCLE

    @Override
    public void onStart() {
        // onStart registers for EventBus so that onDownloadProgressChangeEvent receives progress;
        // onStop unregisters.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * isPlaying is false when there is no player.
     */
    public boolean isPlaying(){
      return (player != null && player.isPlaying());
    }

    /**
     * getEntryName and getEntryId return empty strings instead of null, which getShareVideoIntent
     * relies on for its replace calls.
     */
    public String getEntryName(){
        return entryName == null ? "" : entryName;
    }

    public String getEntryId(){
        return entryId == null ? "" : entryId;
    }

    public boolean getMiniPlayerState() {
        return  player == null ? false : player.getminiPlayerState() ;
    }

    /**
     * These callback variants belong to the implemented interfaces but are not part of the flows
     * here, so they do nothing.
     */
    @Override
    public void categoryRequestSuccess(ArrayList<PvpCategory> categories) { }
    @Override
    public void categoryPurchaseFail() { }
    @Override
    public void categoryPurchaseSuccess() { }
    @Override
    public void channelRequestFail(){ }
    @Override
    public void entryRequestSuccess(List<PvpEntry> list){}
    @Override
    public void entryRequestSuccess(PvpEntry PvpEntry){ }
    @Override
    public void entryRequestSuccessWithMeta(List<PvpEntry> items, PvpMeta meta){ }
    @Override
    public void entryRequestFail(){ }
    @Override
    public void entryPackageRequestSuccess(PvpPackage pkg, List<PvpPackage>... pkgs) { }
    @Override
    public void entryPackageRequestFail(){ }
}
