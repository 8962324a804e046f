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

/**
 * Fragment that drives the play page. It acts as the listener for the VOD fragment, entry lists,
 * the player and overlay, the EPG, purchase and download callbacks, and system volume changes.
 */
public class BambooPlayPageActivity extends Fragment implements BambooVodFragment.OnFragmentInteractionListener, BambooEntryListRecyclerViewAdapter.OnItemClickedListener, BambooPlayer.BambooPlayerInterface, PvpChannelModelCallback, PvpEntryModelCallback, PvpEntryPackageCallback, PvpEntryPurchaseCallback, BambooPlayerOverlayFragment.BambooPlayerOverlayListener, PvpCategoryModelCallback, PvpCategoryPurchaseCallback, PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback, View.OnClickListener, EPGView.ChangeChannelListener, EPGView.EpgLoadListener, DeleteVideoFileUseCase.Listener, PvpVolumeChangeListener {

    private static final String TAG = "BambooPlayPageActivity";
    public static final int MAX_CHANNEL_DIGITS = 3;
    // Maps Android digit key codes to their digit values
    public static final Map<Integer, Integer> digitKeyCodes;
    /**
     * These timers are static, so every instance of this class shares them. A new instance can see
     * or replace a timer that an earlier instance scheduled.
     */
    static Timer epgTimer;
    static TimerTask epgTimerTimerTask;

    PvpHelper pvpHelper;
    PvpLocalizationHelper localizationHelper;
    BambooUiUtils uiUtils;
    PvpChannelModel channelModel;
    PvpEntryModel entryModel;
    PvpCategoryModel categoryModel;
    PvpTokenModel tokenModel;

    PvpUserModel pvpUserModel;
    PvpUserPurchaseModel userPurchaseModel;

    private BambooUiHelper uiHelper;
    PvpColors pvpColors;
    PvpPlayerAnalyticsHelper pvpPlayerAnalyticsHelper;
    PvpUserHistoryModel userHistoryModel;
    SharedPreferences_ sharedPreferences;

    PvpBeaconHelper beaconHelper;
    private PvpContentSettingObserver pvpSettingObserver;
    ImageView iv_purchase_logo;
    TextView tv_purchase_info;

    // player sdkmon
    AdView adView;
    SdkMonView playerSdkMon;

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
    boolean premiumContent = false;
    TextView channel_number_indicator;

    private BambooPlayerOverlayFragment playerOverlayFragment;
    private BambooPurchaseFragment purchaseFragment;
    ActionBarDrawerToggle drawerToggle;
    ArrayList<PvpChannel> channels;

    private Timer channelSwitchTimer;
    private TimerTask channelSwitchTimerTask;
    private Activity mActivity;
    private CastContext mCastContext;
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private PlaybackLocation mLocation;
    private PictureInPictureParams.Builder mPiPParamsBuilder;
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
    private PvpChannel channel;
    private PvpEntry entry;
    private PvpLiveEntry liveEntry;
    private BambooVodFragment bambooVodFragment;
    private BambooPlayPageExtendedInfoView extendedInfoView;
    private SaveEntryToDatabaseUseCase saveEntryToDatabaseUseCase;
    private DownloadVideoFileUseCase downloadVideoFileUseCase;
    EPGView epgView;
    private TvGuideView tvGuideView;
    private IsFileExistUseCase isFileExistUseCase;
    private DeleteVideoFileUseCase deleteVideoFileUseCase;
    FirebaseAnalytics mFirebaseAnalytics;
    private Timer historyTimer;
    private Timer stillWatchingTimer;
    private TimerTask stillWatchingTimerTask;
    private PlayerConstants.PlayerState ytPlayerState;
    private boolean epgPreviewShown = false;
    private int position = 0;

    private	BroadcastReceiver backgroundReceiver;
    private	BroadcastReceiver foregroundReceiver;
    private	BroadcastReceiver loginReceiver;
    private BroadcastReceiver beaconReceiver;

    public static final String ENTRY = "entry";
    String entryId = "";
    String entryName = "";
    String entryDescription = "";

    boolean liveEntryChannelQuery = false;
    boolean catchUp = false;

    public Boolean showToolbar = false;

    private boolean isOverlayShowing = false;
    private boolean isShowingFullEpgFragment = false;
    private boolean isDownloadAction = false;
    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<>();
    /**
     * Also static and shared across instances, like the EPG timer above.
     */
    private static TimerTask scheduleHideTimerTask;
    private static Timer scheduleHideTimer;
    private boolean categoryPackageState = false;
    private int currentEpgPage = 0;
    private int upNextIndex = 0;
    String embedSrc = null;
    String embedBaseUrl = null;

    private static final int REQUEST_CODE_DOWNLOAD_FILE = 0x22e;

    private boolean shouldResumePlayback = false;
    private boolean purchaseQueryRequest = false;
    public boolean purchaseQueryInRequest  = false;
    public List categoryItems;
    public  String categoryName;
    /**
     * Posted through channelNumberPreviewHandler to hide the channel number indicator after a
     * preview.
     */
    private Runnable channelNumberPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            hideChannelNumber();
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment.
     */
    private Handler channelNumberPreviewHandler = new Handler();
    /**
     * Only a permanent focus loss pauses playback, and only if the player is currently playing.
     * Transient losses fall through and are ignored apart from one logged code.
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
    private int playerVolume;

    static {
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
        // Read-only once built, so callers cannot add or remap key codes.
        digitKeyCodes = Collections.unmodifiableMap(map);
    }

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Sends MUTE on every report of zero, even a repeated one. Sends UNMUTE only on a move from
     * zero to non-zero. Because playerVolume starts at 0, the first non-zero report sends UNMUTE.
     * Example: 0→5 sends UNMUTE, 5→7 sends nothing, 7→0 sends MUTE, 0→0 sends MUTE again.
     */
    @Override
    public void onVolumeChanged(int b) {
        if(b == 0)
            sendPlayerAnalytics("MUTE");
        else if(playerVolume == 0)
            sendPlayerAnalytics("UNMUTE");
        playerVolume = b;
    }

    private void sendPlayerAnalytics(String eventName) {
        pvpPlayerAnalyticsHelper.logEvent(eventName);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by this point, so getContext() and mActivity are set for the
        // rest of onCreate.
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
        // Must be created before audioFocus(), because audioFocus() registers this observer with
        // the content resolver.
        pvpSettingObserver = new PvpContentSettingObserver(getContext(), new Handler(), this);
        Log.d(TAG, "onCreate");
        audioFocus();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Report Screen Name

        mFirebaseAnalytics.setCurrentScreen(mActivity, "PlayPage", this.getClass().getSimpleName());

        setupCastListener();

        // If the shared cast context cannot be obtained, the exception is swallowed and
        // mCastContext and mCastSession stay null. loadRemoteMedia then returns early on the null
        // session.
        try {
            mCastContext = CastContext.getSharedInstance(getContext());
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        }catch (Exception e){}

        saveEntryToDatabaseUseCase = new SaveEntryToDatabaseUseCase(getContext());
        // A null mediaId or videoFileName counts as a failed download. The user sees an error
        // toast either way.
        downloadVideoFileUseCase = new DownloadVideoFileUseCase( (entry, mediaId, videoFileName) -> {
            if(mediaId != null && videoFileName != null){
                finalizeDownload(entry, mediaId, videoFileName);
            }else {
                Toast.makeText(mActivity.getApplicationContext(), localizationHelper.localizedString(getString(R.string.download_error)), Toast.LENGTH_SHORT).show();
                // Here entry is the downloaded entry passed to the callback, and
                // BambooPlayPageActivity.this.entry is the one on screen. The file state changes
                // only when their ids match, ignoring case.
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
     * Saves the downloaded file record and refreshes the download state only if the entry is still
     * the one displayed. If save() throws, neither the state update nor the completion toast runs.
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
     * registerForActivityResult must be called before this fragment reaches STARTED. So this
     * method has to run early in the lifecycle, and before storagePermissionRequestLauncher is
     * launched.
     */
    void afterViews() {

        storagePermissionRequestLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean result) {
                           // The download dialog opens whatever the permission result is.
                           showDownloadDialog();
                    }
                });

        LogUtils.logDebug("VIEWRENDERING-->", "PLAYPAGEACTIVITY");
        extendedInfoView = new BambooPlayPageExtendedInfoView(getContext(), activity_play_page_layout);
        setCustomFontsIfNeed();
        // PictureInPictureParams exists only from API 26. mPiPParamsBuilder stays null when PiP is
        // off or the device is older.
        if (pvpHelper.pipMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPiPParamsBuilder = new PictureInPictureParams.Builder();
        }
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
     * Applies custom typefaces only when enabled. Otherwise the views keep their layout fonts.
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
     * mActivity is set only when the host context is an Activity. The focus listener, toasts and
     * screen reporting all read it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }
    /**
     * Started or resumed sessions switch playback to the cast device. Ended or failed sessions
     * switch the location back to LOCAL. The starting, resuming and suspended events are ignored.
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
                // Stops remote playback while the session is still ending, because the media
                // client may be unavailable afterwards.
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

            // Both branches load remote media from position 0 with autoplay. Casting therefore
            // always starts from the beginning, not from the local position, and local playback is
            // paused first if it is running.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                mLocation = PlaybackLocation.REMOTE;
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
     * Does nothing when there is no session, no media client, or no media info to send.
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
     * Metadata comes from the first non-null source in this order: entry, then liveEntry, then
     * channel.entry. Returns null when none is set or the player has no HLS URL.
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

            // Assumes channel.entry is a PvpLiveEntry. Any other type throws ClassCastException
            // here.
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, ((PvpLiveEntry)channel.entry).description);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, channel.entry.name);
            movieMetadata.addImage(new WebImage(Uri.parse(channel.entry.thumbnailUrl)));

        }else {
            return null;
        }
        // Only the player's HLS stream is cast, so the content type below is the HLS MIME type.
        String hlsUrl = player.getHlsUrl();
        if (hlsUrl == null)  return null;
        return new MediaInfo.Builder(hlsUrl)
                .setContentType("application/vnd.apple.mpegurl")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(movieMetadata)
                .build();
    }


    /**
     * Called from onCreate, so getContext() is non-null here.
     */
    public void audioFocus() {
        // Watches all of Settings.System, including descendant URIs, so pvpSettingObserver hears
        // every system setting change and not just volume.
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, pvpSettingObserver);

        AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);

// Request audio focus for playback
        int result = audioManager.requestAudioFocus(focusChangeListener,
// Use the music stream.
                AudioManager.STREAM_MUSIC,
// Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // The result is only logged. Playback is not blocked when focus is refused.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("AudioFocus", "Audio focus received");
        } else {
            Log.d("AudioFocus", "Audio focus NOT received");
        }
    }
}
