/*
 * Plays one item at a time inside a RelativeLayout: an on-demand entry, a live entry, a scheduled
 * channel or a downloaded encrypted file, using either an ExoPlayer instance or an embedded
 * YouTube player. A play* call stores the item in entry, liveEntry or channel, stops what was
 * playing, shows a thumbnail and calls startVideo, which picks a source URL. The URL then goes
 * through setVideo, optional tokenization, tokenizeUrlCallback, and finally startNativePlayer or
 * startYoutubeVideo. Playback really starts in beginPendingPlayback, either at once or after
 * BambooAdsHelper runs pre-roll ads. Player, YouTube and model callbacks drive the progress UI,
 * analytics, retries through handlePlayerError, and the host BambooPlayerInterface. The retry
 * count, stream configuration index, mini-player flag and timers are static, so every instance
 * shares them.
 */
package com.evdevia.bambooplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.enums.KalturaMediaType;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bambooplayer.helpers.BambooAdsHelper;
import com.evdevia.bambooplayer.helpers.BambooHistoryUiHelper;
import com.evdevia.bambooplayer.helpers.BambooMiniPlayerHelper;
import com.evdevia.bambooplayer.helpers.BambooNativePlayerHelper;
import com.evdevia.bambooplayer.helpers.BambooPlayerConstants;
import com.evdevia.bambooplayer.helpers.EncryptedFileDataSourceFactory;
import com.evdevia.bambooplayer.helpers.OnStartOverClickListener;
import com.evdevia.bambooplayer.helpers.PlayerChannelLogoHelper;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpConfigModel;
import com.evdevia.pvpclient.models.PvpConfigModelCallback;
import com.evdevia.pvpclient.models.PvpConfigModel_;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpLiveEntryModel;
import com.evdevia.pvpclient.models.PvpLiveEntryModelCallback;
import com.evdevia.pvpclient.models.PvpLiveEntryModel_;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpDownloadedEntry;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.objects.PvpResult;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.objects.PvpYoutubeId;
import com.evdevia.pvpclient.services.AdIdListener;
import com.evdevia.pvpclient.services.PvpAdServiceHelper;
import com.evdevia.pvpclient.utils.PvpConstants;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper_;
import com.evdevia.pvpclient.utils.PvpKeyUtils;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.evdevia.pvpclient.utils.PvpLocationHelper;
import com.evdevia.pvpclient.utils.PvpLocationHelper_;
import com.evdevia.pvpclient.utils.PvpMediaMetaDataHelper;
import com.evdevia.pvpclient.utils.PvpNetworkStatusHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.chromium.net.CronetEngine;

/**
 * One object takes every callback the player needs: config, entry, live entry and channel model
 * results, control-view button presses, tokenization results, ExoPlayer events and ads-helper
 * events. Each callback reads and writes the same instance fields, so the order in which they
 * arrive decides what plays next.
 */
public class BambooPlayer
        extends RelativeLayout
        implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        PvpConfigModelCallback,
        PvpEntryModelCallback,
        PvpLiveEntryModelCallback,
        PvpChannelModelCallback,
        BambooPlaybackControlsView.BambooPlaybackControlsViewInterface,
        PvpEncryptionHelper.TokenizeUrlCallback,
        Player.Listener,
        BambooAdsHelper.AdsHelperInterface,
        OnStartOverClickListener {

    /**
     * handlePlayerError gives up only once retryCount is greater than this value. For a channel
     * each failure adds one, so four restarts happen and the fifth failure reaches onPlayerError.
     * A STATE_READY event resets the count.
     */
    public static final int MAX_RETRIES = 3;
    /**
     * The int form of ExoPlayer's long C.TIME_UNSET. getEntryDuration returns whole seconds as an
     * int, so it needs an int sentinel for an unknown duration.
     */
    public static final int TIME_UNSET = -2147483647;
    /**
     * Sentinel -1, the same value getEntryCurrentPosition returns when no native player exists.
     */
    public static final int POSITION_UNSET = -1;
    private static final String IMA_ADS_TAG = "ImaAds";
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Period in milliseconds of the watch-duration runnable. Each tick reports 10 seconds of
     * viewing (10000 / 1000).
     */
    private static final int WATCH_DURATION_DELAY = 10000;

    /**
     * Static, so every instance shares it. setMiniPlayerState writes it, and
     * invalidatePlayerLayout and getminiPlayerState read it.
     */
    public static boolean miniPlayer = false;
    /**
     * Starts at 16:9 (16 / 9 = 1.7777778) and is overwritten by onVideoSizeChanged with the
     * current video's width divided by its height.
     */
    public static float videoAspectRatio = 1.7777778f;
    private static final String ADS_PLUGIN_TAG = "ImaPluginAds";
    private static final String TAG = "BambooPlayer";
    /**
     * Set only by the layout constructor from the XML attribute. Because it is static, the last
     * inflated player's attribute value applies to every instance.
     */
    private static boolean useCustomControls = false;
    /**
     * Built only in the two-argument constructor; the code-only constructor leaves it as it was.
     */
    private static DefaultBandwidthMeter BANDWIDTH_METER;
    /**
     * Makes onPlayerStart and the "Play" event fire once per startVideo call. startVideo(int)
     * resets it, and the first READY or rendering-start event sets it.
     */
    private static boolean playerStarted = false;
    /**
     * -1 means the default stream. handlePlayerError increments it to step through alternative
     * sources, and resetCurrentStreamConfigIndex returns it to the default: 0 below API 21, -1
     * otherwise.
     */
    private static int currentStreamConfigIndex = -1;
    /**
     * Number of restarts counted since the last successful READY. It is compared against
     * MAX_RETRIES.
     */
    private static int retryCount = 0;
    /**
     * cancelRetryTimer cancels and clears this timer and its task. Every playback state change
     * calls cancelRetryTimer.
     */
    static Timer retryTimer = null;
    /**
     * Created by startIsLiveTimer and cleared by cancelIsLiveTimer. While it is non-null, a second
     * start request does nothing, so only one poller runs across all instances.
     */
    static Timer isLiveTimer = null;
    static TimerTask isLiveTimerTask = null;
    static TimerTask retryTimerTask = null;
    /**
     * Created only when the config supplies a tracking id. While it is null,
     * sendGoogleAnalyticsEvent skips the Google Analytics hit but still logs to the other sinks.
     */
    private static Tracker googleAnalyticsTracker;
    private static GoogleAnalytics googleAnalytics;
    static {
        // Cookies are accepted only from the server that set them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Current channel. Most play methods set exactly one of channel, liveEntry and entry and null
     * the others. getCurrentEntryId checks them in the order entry, liveEntry, channel.
     */
    public PvpChannel channel;
    Context context;
    public YouTubePlayer youTubePlayer;
    private PvpHelper pvpHelper;
    private PvpConfigModel configModel;
    PvpChannelScheduleItem currentPlayingItem;
    PvpPlayerAnalyticsHelper pvpPlayerAnalyticsHelper;
    SharedPreferences sharedPreferences;
    /**
     * Current live entry. startVideo, the DVR methods and checkIfLive give it priority over
     * channel.
     */
    public PvpLiveEntry liveEntry;
    /**
     * Current on-demand entry. When non-null, setVideo skips tokenization and tokenizeUrlCallback
     * starts playback through the ads path.
     */
    public PvpEntry entry;
    public BambooPlayerDvrControls player_dvr_controls;
    public BambooPlaybackControlsView playerController;
    public LinearLayout kaltura_player_root;
    /**
     * The last URL handed to the native player, after placeholder substitution.
     * processFormattedTags also reads it to fill [MEDIA_URL] and the ads helper receives it as the
     * content URL.
     */
    public Uri video;
    public BambooPlayerInterface playerInterface;
    public BambooUpcomingMediaInfoHelper upcomingMediaInfoHelper;
    private RelativeLayout playerContainer;
    private ImageView player_image;
    private ImageView player_watermark;
    private PvpChannelModel channelModel;
    private PvpEntryModel entryModel;
    private PvpLiveEntryModel liveEntryModel;
    private ConstantAnchorMediaController mediaControls;
    private BambooAdsHelper mBambooAdsHelper;
    private YouTubePlayerView youTubePlayerView;
    private StyledPlayerView exoPlayerView;
    private View rootView;
    private LinearLayout containerMiniPlayer;
    private RelativeLayout bamboo_player_countdown_container;
    private RelativeLayout playerWrapper;
    private ProgressBar progress_bar;
    private PvpLocationHelper pvpLocationHelper;
    private boolean playerVisibility = true;
    private SharedPreferences_ preferences;
    private PvpColors pvpColors;
    private HttpDataSource.Factory httpDataSourceFactory;
    private DataSource.Factory mediaDataSourceFactory;
    private Handler mainHandler;
    /**
     * "channelsEpg", compared without case, hides the minimize button and makes
     * miniPlayerAvailable return false.
     */
    private String previousViewType = "";
    /**
     * Only stored and reported through isCurrentItemPremium.
     */
    private boolean premiumContent = false;
    /**
     * Passed to setPlayWhenReady on each new ExoPlayer. It is forced false once a custom ads
     * config exists, so the player waits for beginPendingPlayback to call play().
     */
    private boolean shouldAutoPlay = true;
    private SimpleExoPlayer exoPlayer;
    private CountDownTimer liveEntryTimer;
    private ImaAdsLoader adsLoader;
    private RelativeLayout mediaInfoWrapper;
    private LinearLayout errorView;
    private TextView tvMediaInfoTitle;
    private TextView tvMediaInfoDescription;
    private TextView tvMediaInfoTime;
    private TextView tvErrorDescription;
    private ImageView ivMediaInfoThumbnail;
    private PvpEncryptionHelper encryptionHelper;
    private TextView bamboo_player_countdown_text;
    private TextView bamboo_player_countdown_title;
    private TextView bamboo_player_countdown_indicator_minutes;
    private TextView bamboo_player_countdown_indicator_hours;
    private TextView bamboo_player_countdown_indicator_days;
    private TextView bamboo_player_countdown_indicator_seconds;
    private PvpLocalizationHelper pvpLocalizationHelper;
    /**
     * Written only through setAdsPlayingStatus. isAdsPlaying asks the ads helper instead of
     * reading this field.
     */
    private boolean adsPlaying = false;
    private TextView debugTextView;
    /**
     * When true, the next beginPendingPlayback seeks to the saved watch position, shows the
     * history banner and clears the flag. The flag stays set if no position above zero is stored.
     */
    public boolean historyResume = false;
    /**
     * Recomputed in startNativePlayer. beginPendingPlayback seeks to resumeWindow and
     * resumePosition only when it is true.
     */
    private boolean hasResumePosition = false;
    /**
     * -1 means no saved position; clearResumePosition sets it.
     */
    private int resumeWindow;
    /**
     * Milliseconds. It holds Long.MIN_VALUE + 1 (the long TIME_UNSET value) when the window was
     * not seekable or the position was cleared.
     */
    private long resumePosition;
    /**
     * When true, buildHttpDataSourceFactory tries a Cronet-backed factory first and falls back to
     * DefaultHttpDataSource if that fails.
     */
    private boolean useCronetEngine = true;
    private MediaItem mediaItem;
    private DefaultTrackSelector trackSelector;
    /**
     * Holds "id" and "seek" (a boxed Long) for a YouTube video that is waiting to start. While it
     * is non-empty, beginPendingPlayback loads YouTube instead of playing the native player.
     */
    private HashMap<String, Object> ytPendingPlayback = new HashMap<>();
    /**
     * Filled asynchronously by initAdId. Until the callback arrives it stays "", and that empty
     * value is what [DEVICE_IDENTIFIER] receives.
     */
    private String advertisementId = "";
    private Boolean isLimitedTrackingEnabled = false;
    private final boolean showPlayerDebugView = false;
    /**
     * Built once in setup. streamEnded shows it only if it is not already on screen.
     */
    private AlertDialog streamEndDialog;
    /**
     * Bound to the looper of the thread that constructs the view, so the duration runnable runs
     * there.
     */
    private Handler watchDurationHandler = new Handler();
    /**
     * Running total in seconds: each tick adds 10 before reporting, giving 10, 20, 30 and so on.
     */
    private int watchDuration;
    private boolean isLive = false;
    private boolean isPip = false;
    private Runnable watchDurationRunnable;
    private BambooMediaInfoOverlayHelper mediaInfoOverlayHelper;
    private PlayerChannelLogoHelper playerChannelLogoHelper;
    private EventLogger eventLogger;
    /**
     * NATIVE or YOUTUBE. It decides which branch resume() takes and whether processFormattedTags
     * fills [MEDIA_URL]. setPlayerType also forwards it to the ads helper.
     */
    private BambooPlayerConstants.PLAYER_TYPE mPlayerType;
    /**
     * Set true in onPlayerError. From then on every position discontinuity saves the resume
     * position.
     */
    private boolean needRetrySource;
    // basic DVR state
    long currentOffsetPosition = 0;
    /**
     * Epoch seconds at which a DVR pause began. On resume, the elapsed time is added to
     * currentOffsetPosition.
     */
    long lastOffsetCreationTime = 0;
    /**
     * Toggled by playOrPauseVideoDVR; true means the DVR stream is playing.
     */
    boolean dvrIsPlay = true;
    /**
     * True only when the same object (by reference) is played again. It suppresses pre-roll ads,
     * and startNativePlayer releases the IMA loader when it is set.
     */
    boolean isCurrentChannel = false;
    /**
     * The DVR URL being played. startVideo prefers it over liveEntry.hlsStreamUrl until cleanDVR
     * clears it.
     */
    String hlsDvrUrl = null;
    String hlsDvrBaseUrl = null;
    /**
     * Stream base used in setDvrHlsOffsetUrl to cut the stream name out of an ABR URL; it is empty
     * when the config lacks it.
     */
    String hlsAbrBase = null;
    String hlsAbrStreamNameSuffix = null;
    String hlsDvrStreamNameSuffix = null;
    private BambooHistoryUiHelper historyUiHelper;
    private BambooDebugTextViewHelper debugTextViewHelper;
    private BambooMiniPlayerHelper bambooMiniPlayerHelper;
    private int MIN_BUFFER_DURATION = 25000; // min buffer 25 seconds
    private int MAX_BUFFER_DURATION = 25000; // max buffer 25 seconds
    private int MIN_PLAYBACK_START_BUFFER = 3000;
    private int MIN_PLAYBACK_RESUME_BUFFER = 3000;
    /**
     * Last state reported by the YouTube listener; it is UNKNOWN until the first callback. pause,
     * resume, isPlaying and handlePlaybackOverlapping all read it.
     */
    private PlayerConstants.PlayerState ytPlayerState = PlayerConstants.PlayerState.UNKNOWN;
    /**
     * Counts repeated onVideoId reports for the same id. At 10 playback is abandoned with an
     * error. Only stop() resets it.
     */
    private int playRequestCount = 0;
    private String playRequestId = "";
    /**
     * Set by handlePlayerError before a restart. startNativePlayer reads it to keep the saved
     * resume position, and the next showImage call clears it and skips the thumbnail, so the
     * poster does not flash during a retry.
     */
    private boolean playbackRestartCommand = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * constructor for codeinit
     *
     * @param context
     */
    public BambooPlayer(Context context) {
        // Code-only construction: BANDWIDTH_METER and useCustomControls keep whatever values they
        // already hold.
        super(context);
        setup(context);
    }

    /**
     * constructor for layout;
     *
     * @param context
     * @param attrs
     */
    public BambooPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Rebuilt on each layout inflation and stored statically.
        BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(context)
                .build();

        // The attribute is read from the app's own namespace. When it is missing, custom controls
        // are switched off.
        String useCustomControlsAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "useCustomControls");
        if (useCustomControlsAttr != null) {
            useCustomControls = Boolean.parseBoolean(useCustomControlsAttr);
        } else {
            useCustomControls = false;
        }

        setup(context);
    }
    /**
     * This method will a cancel the current seekbar dragging observation.
     */
    public void stopSeekbarTracking(){
        // Ends any seek-bar drag the controller is tracking. With no controller this does nothing.
        if(playerController != null){
            playerController.stopTrackingSeekbar();
        }
    }


    public void setPremiumContent(boolean value) {
        premiumContent = value;
        LogUtils.logDebug("PLAYINGITEM_PREMIUMS", "content--" + premiumContent);
    }

    public boolean isCurrentItemPremium() {
        return premiumContent;
    }

    @Override
    public void onStartFromBeginingClicked() {
        // Acts only on the native player; a YouTube item is not rewound.
        if (exoPlayer != null) {
            exoPlayer.seekTo(0);
        }
    }

    public void setPreviousViewType(String previousViewType) {
        this.previousViewType = previousViewType;
        // Must run after setup, because playerController is looked up there.
        if (previousViewType.equalsIgnoreCase("channelsEpg")) {
            playerController.invalidateMinimizeButton(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // stop() releases the native player, the ads and the timers when the view leaves the
        // window. Any exception is swallowed so detaching never fails.
        try {
            super.onDetachedFromWindow();
            this.stop();
        } catch (Exception e) {

        }
    }

    public PlayerChannelLogoHelper getChannelBrandingHelper(){
        return  playerChannelLogoHelper;
    }
    /**
     * <p>This function is used to set the player in mini player mode.
     * the View specified in BambooMiniPlayerHelper object is used as the mini player view.
     * Logic to handle the mini player state should be written from BambooPlayerInterface.toggleMiniPlayer()
     * </p>
     *
     * @param status
     * @param args
     */
    public void setMiniPlayerState(boolean status, boolean... args) {
        try {
            // The requested state is written first and then forced back to false when the mini
            // player is not allowed. Passing any extra argument asks the host to close the player
            // in that case; for example, setMiniPlayerState(true, true) during a channel closes
            // the player.
            BambooPlayer.miniPlayer = status;
            if (!miniPlayerAvailable()) {
                BambooPlayer.miniPlayer = false;
                // Only the presence of the extra argument matters, not its value.
                if (args.length > 0) {
                    playerInterface.closePlayer();
                }
            }

            if (playerController != null) {
                playerController.setMiniPlayerMode(BambooPlayer.miniPlayer);
            }
            if(bambooMiniPlayerHelper != null){
                bambooMiniPlayerHelper.setVisibility(BambooPlayer.miniPlayer);
            }
            if (BambooPlayer.miniPlayer) {
                if (historyUiHelper != null) {
                    historyUiHelper.hidePlaybackHistoryInfo();
                }
                if(upcomingMediaInfoHelper != null){
                    playerController.presentUpcomingView = false;
                    upcomingMediaInfoHelper.hideView();
                }
                // The watermark is hidden in mini mode; invalidateWaterMark restores it when
                // returning to full size.
                player_watermark.setVisibility(GONE);
            } else {
                invalidateWaterMark();
            }

            // The layout is resized before the host is told, and the host's toggleMiniPlayer runs
            // even when the request was forced back to false.
            invalidatePlayerLayout();
            playerInterface.toggleMiniPlayer();

        }catch (Exception e){
            LogUtils.logError("BAMBOOPLAYER",e.toString());
        }
    }



    public void setPip(boolean isPip){
        // The watermark is adjusted only while it is visible. Entering PiP scales it to 40% and
        // moves it 50 px right and 50 px up; leaving undoes both. The shift is relative to the
        // current spot, so true and false calls have to alternate to return it to its original
        // place.
        this.isPip = isPip;
        if(player_watermark.getVisibility() == View.VISIBLE){
            if(isPip){
                player_watermark.setScaleX(0.4f);
                player_watermark.setScaleY(0.4f);
                player_watermark.setX(player_watermark.getX() + 50);
                player_watermark.setY(player_watermark.getY() - 50);
            }
            else{
                player_watermark.setScaleX(1.0f);
                player_watermark.setScaleY(1.0f);
                player_watermark.setX(player_watermark.getX() - 50);
                player_watermark.setY(player_watermark.getY() + 50);
            }
        }
        playerController.setPip(isPip);
    }

    public boolean isUpcomingViewVisible(){
        if(upcomingMediaInfoHelper != null){
            return upcomingMediaInfoHelper.getUpcomingInfoVisibility();
        }
        return false;
    }

    public void hideUpcomingInfoView(){
        if(upcomingMediaInfoHelper != null){
            upcomingMediaInfoHelper.hideView();
        }
    }

    public boolean isHistoryInfoVisible(){
        if(historyUiHelper != null){
            return historyUiHelper.isVisible();
        }
        return false;
    }

    public void hideHistoryInfoUi(){
        if(historyUiHelper != null){
            historyUiHelper.hidePlaybackHistoryInfo();
        }
    }

    /**
     * @return mini player state
     */
    public boolean getminiPlayerState(){
        return miniPlayer;
    }
    /**
     * @return mini player availability
     */
    public boolean miniPlayerAvailable(){
        // The mini player is allowed only for on-demand entries. It is refused when the feature is
        // off, on TV, while a channel or live entry is set, or when the player was opened from the
        // channels EPG.
        if(!pvpHelper.getMiniPlayer()){
            return false;
        }
        if(pvpHelper.isTvScreen()){
            return false;
        }
        if(channel != null){
            return false;
        }
        if(liveEntry != null){
            return false;
        }
        if(previousViewType != null && previousViewType.equalsIgnoreCase("channelsepg")){
            return false;
        }
        return true;
    }

    private void setup(Context context) {
        // The order matters. The helpers are obtained first, inflateLayout must run before any
        // findViewById, and the overlay and logo helpers need the inflated views.
        this.context = context;
        initAdId();
        pvpHelper = PvpHelper_.getInstance_(context);
        pvpLocationHelper = PvpLocationHelper_.getInstance_(context);
        preferences = new SharedPreferences_(context);
        pvpColors = PvpColors_.getInstance_(context);
        pvpPlayerAnalyticsHelper = PvpPlayerAnalyticsHelper_.getInstance_(context);
        encryptionHelper = PvpEncryptionHelper_.getInstance_(context);
        pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(context);
        configModel = PvpConfigModel_.getInstance_(context);
        entryModel = PvpEntryModel_.getInstance_(context);
        liveEntryModel = PvpLiveEntryModel_.getInstance_(context);
        channelModel = PvpChannelModel_.getInstance_(context);
        // Mode 0 (private). getHlsUrl reads the server base URL from this store and
        // getDrmLicenseUrl reads the token.
        sharedPreferences = this.context.getApplicationContext().getSharedPreferences("SharedPreferences", 0);
        // Inflation also creates the mini-player and history helpers, which the later steps rely
        // on.
        inflateLayout(context);
        mediaInfoOverlayHelper = new BambooMediaInfoOverlayHelper(getContext(), this);
        // releaseFocus clears the controller's button focus. onPlayClicked reports completion so
        // the host can move to the upcoming item.
        upcomingMediaInfoHelper = new BambooUpcomingMediaInfoHelper(getContext(), this, new BambooUpcomingMediaInfoHelper.onViewClickListener() {
            @Override
            public void releaseFocus() {

                if(playerController != null){
                    playerController.clearButtonFocus();
                }

            }

            @Override
            public void onPlayClicked() {
               playerInterface.onPlayerComplete();
            }
        });
        exoPlayerView = findViewById(R.id.video_view);
        // A black shutter covers the video surface until the first frame arrives.
        exoPlayerView.setShutterBackgroundColor(Color.BLACK);
        youTubePlayerView = findViewById(R.id.youtube_player);
        // Uses rootView, so it depends on inflateLayout having already run.
        playerChannelLogoHelper = new PlayerChannelLogoHelper(getContext(), rootView);
        debugTextView = findViewById(R.id.debug_view);
        playerWrapper = findViewById(R.id.wrapper_bamboo_player);
        progress_bar = findViewById(R.id.progress_bar);
        player_image = findViewById(R.id.player_logo);
        player_watermark = findViewById(R.id.player_watermark);
        kaltura_player_root = findViewById(R.id.kaltura_player_root);
        playerController = findViewById(R.id.kaltura_player_controls);
        player_dvr_controls = findViewById(R.id.player_dvr_controls);
        playerContainer = findViewById(R.id.playercontainer);
        bamboo_player_countdown_container = findViewById(R.id.bamboo_player_countdown_container);
        bamboo_player_countdown_text = findViewById(R.id.bamboo_player_countdown_text);
        bamboo_player_countdown_title = findViewById(R.id.bamboo_player_countdown_title);
        bamboo_player_countdown_indicator_days = findViewById(R.id.bamboo_player_countdown_indicator_days);
        bamboo_player_countdown_indicator_hours = findViewById(R.id.bamboo_player_countdown_indicator_hours);
        bamboo_player_countdown_indicator_minutes = findViewById(R.id.bamboo_player_countdown_indicator_minutes);
        bamboo_player_countdown_indicator_seconds = findViewById(R.id.bamboo_player_countdown_indicator_seconds);
        containerMiniPlayer = findViewById(R.id.container_mini_player);
        // sample mediainfo views
        mediaInfoWrapper = findViewById(R.id.wrapper_media_info);
        tvMediaInfoTitle = findViewById(R.id.tv_media_info_title);
        tvMediaInfoDescription = findViewById(R.id.tv_media_info_description);
        tvMediaInfoTime = findViewById(R.id.tv_media_info_time);
        ivMediaInfoThumbnail = findViewById(R.id.iv_media_info_thumbnail);
        errorView = findViewById(R.id.wrapper_player_error);
        tvErrorDescription = findViewById(R.id.tv_playback_error_description);

        // Countdown labels are localized once here. playLiveEntry fills only the numbers.
        bamboo_player_countdown_title.setText(pvpLocalizationHelper.localizedString(getResources().getString(R.string.bamboo_player_countdown_title)));
        bamboo_player_countdown_indicator_days.setText(pvpLocalizationHelper.localizedString(getResources().getString(R.string.days)));
        bamboo_player_countdown_indicator_hours.setText(pvpLocalizationHelper.localizedString(getResources().getString(R.string.hours)));
        bamboo_player_countdown_indicator_minutes.setText(pvpLocalizationHelper.localizedString(getResources().getString(R.string.minutes)));
        bamboo_player_countdown_indicator_seconds.setText(pvpLocalizationHelper.localizedString(getResources().getString(R.string.seconds)));

        // init mediainfooverlay helper
        playerController.setMediaInfoOverlayHelper(mediaInfoOverlayHelper);
        // The controller needs both helpers to show the media-info and upcoming overlays on its
        // own.
        playerController.setUpcomingMediaInfoHelper(upcomingMediaInfoHelper);

        // invalidate views
        progress_bar.getIndeterminateDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"), PorterDuff.Mode.MULTIPLY);
        // Both the spinner tint and the wrapper background come from config colors.
        playerWrapper.setBackgroundColor(pvpColors.getParsingColorFromConfig("menuBackgroundColor"));

        //init mediacontrols
        if (mediaControls == null && !pvpHelper.isTvScreen()) {
            // Attached only off TV, and only once.
            mediaControls = new ConstantAnchorMediaController(context, exoPlayerView);
        }


        // get config
        configModel.getConfig(null);

        // set player interface
        if (BambooPlayerInterface.class.isAssignableFrom(context.getClass())) {
            // A hosting context that implements BambooPlayerInterface is wired up automatically.
            // Otherwise setPlayerInterface must be called before playback, because several paths
            // (setMiniPlayerState, onAdsStarted, onStartFromBegining's stream-end dialog) call
            // playerInterface without a null check.
            setPlayerInterface((BambooPlayerInterface)context);
        }

        // init google analytics
        setupGoogleAnalytics(context);
        //init firebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);


        // set dvr configs
        hlsDvrBaseUrl = pvpHelper.getConfig() != null && pvpHelper.getConfig().mobile.containsKey("hlsDvrBaseUrl") ? pvpHelper.getConfig().mobile.get("hlsDvrBaseUrl").toString() : "";
        // Both values fall back to "" when the config or the key is missing. The fixed suffixes
        // below let setDvrHlsOffsetUrl tell a DVR URL from an ABR URL.
        hlsAbrBase = pvpHelper.getConfig() != null && pvpHelper.getConfig().mobile.containsKey("hlsAbrBase") ? pvpHelper.getConfig().mobile.get("hlsAbrBase").toString() : "";
        hlsAbrStreamNameSuffix = "_abr/";
        hlsDvrStreamNameSuffix = "_dvr/";

        // Routes DVR, seek, minimize, full-screen and guide buttons back into this class.
        playerController.setBambooPlaybackControlsViewInterface(this);

        // OK stops is-live polling and reports an error to the host, which is expected to close
        // the player.
        streamEndDialog = new AlertDialog.Builder(context)
                .setTitle(pvpLocalizationHelper.localizedString(context.getString(R.string.player_stream_ended)))
                .setMessage(pvpLocalizationHelper.localizedString(context.getString(R.string.player_stream_ended_text)))
                .setPositiveButton(pvpLocalizationHelper.localizedString(context.getString(R.string.ok)), (dialog, which) -> {
                    this.cancelIsLiveTimer();
                    playerInterface.onPlayerError();
                })
                .create();

        // Reschedules itself every 10 s, so only one chain should be pending at a time.
        // restartWatchDurationAnalytics removes any pending one before posting the first tick.
        watchDurationRunnable = () -> {
            this.sendAnalyticsDurationEvent(watchDuration += 10);
            watchDurationHandler.postDelayed(watchDurationRunnable, WATCH_DURATION_DELAY);
        };

        // The ads helper gets the controller and wrapper so it can overlay ad UI, and gets this
        // view for its callbacks (onAdsStarted, beginPendingPlayback and the rest).
        mBambooAdsHelper = new BambooAdsHelper(getContext(), playerController,playerWrapper, this, this);

        invalidateWaterMark();

    }
    private void invalidateWaterMark(){
        // An empty URL hides the watermark; otherwise Glide loads it into the view.
        if(!pvpHelper.getPlayerWaterMark().isEmpty()){
            player_watermark.setVisibility(VISIBLE);
            Glide.with(context).load(pvpHelper.getPlayerWaterMark()).into(player_watermark);
        }
        else{
            player_watermark.setVisibility(GONE);
        }
    }

    private void initAdId(){
        // Asynchronous. Ad tags built before the callback carry an empty identifier and a
        // do-not-track value of 0.
        PvpAdServiceHelper helper = new PvpAdServiceHelper(context, new AdIdListener() {
            @Override
            public void onAdIdReceived(String id, Boolean isLimitedTrackingEnabled) {
                advertisementId = id;
                BambooPlayer.this.isLimitedTrackingEnabled = isLimitedTrackingEnabled;
            }
        });
        helper.getAdId();
    }

    public boolean isControlsVisible() {
        if (playerController != null) {
            return playerController.isControlsVisible();
        }
        return false;
    }

    public boolean isFullScreen() {
        // Assumes playerController was found in setup.
        return playerController.isFullScreen();
    }

    public void setFullScreen(boolean value) {
        // The container is resized after the mode changes so its size matches the new state.
        playerController.setFullScreen(value);
        invalidatePlayerLayout();
    }

    private void restartWatchDurationAnalytics() {
        // The count restarts at zero and any pending tick is removed, so no second chain starts.
        // The first report arrives 10 s later.
        watchDuration = 0;
        watchDurationHandler.removeCallbacks(watchDurationRunnable);
        watchDurationHandler.postDelayed(watchDurationRunnable, WATCH_DURATION_DELAY);
    }

    private void pauseWatchDurationAnalytics() {
        // Only removes pending ticks; watchDuration keeps its total so reporting continues from
        // there.
        watchDurationHandler.removeCallbacks(watchDurationRunnable);
    }

    private void resumeWatchDurationAnalytics() {
        // The next tick is scheduled 10 s from now, continuing the kept total.
        watchDurationHandler.postDelayed(watchDurationRunnable, WATCH_DURATION_DELAY);
    }

    private void stopWatchDurationAnalytics() {
        // Clears both the total and any pending tick; used when playback ends.
        watchDuration = 0;
        watchDurationHandler.removeCallbacks(watchDurationRunnable);
    }

    /**
     * seeks the youtube player to the given time
     *
     * @param time
     */
    public void seekYoutubeToSeconds(float time) {
        // youTubePlayer is set only in the YouTube onReady callback, so this must not be called
        // before the YouTube player has initialised.
        youTubePlayer.seekTo(time);
    }

    private void setupGoogleAnalytics(Context context) {
        // With no tracking id the static tracker keeps any value a previous instance set.
        String trackingId = pvpHelper.googleAnalyticsTrackingId();
        if (trackingId != null) {
            googleAnalytics = GoogleAnalytics.getInstance(context);
            googleAnalyticsTracker = googleAnalytics.newTracker(trackingId);
        }
    }

    public void sendGoogleAnalyticsEvent(String eventName, boolean... fromChannels) {
        // Each event goes to up to three sinks: Google Analytics when a tracker exists, Firebase
        // as "bamboo_player_events", and the player analytics helper. Passing any extra argument,
        // as in ("Play", true) for channels and live items, skips the last sink.
        if (googleAnalyticsTracker != null) {
            googleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("BambooPlayer")
                    .setAction(eventName)
                    .setValue(1)
                    .build()
            );
        }
        // The Firebase bundle carries the device id, the user id (null when logged out), the
        // action, and the id and name from getCurrentEntryId and getCurrentEntryName.
        if(mFirebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putString("user_udid",preferences.userDeviceId().get());
            String userId = pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id : null;
            bundle.putString("userId", userId);
            bundle.putString("action",eventName);
            bundle.putString("item_id",getCurrentEntryId());
            bundle.putString("item_name",getCurrentEntryName());
            mFirebaseAnalytics.logEvent("bamboo_player_events", bundle);
        }
        // Only the presence of the argument is checked, not its value.
        if (fromChannels.length == 0) {
            pvpPlayerAnalyticsHelper.logEvent(eventName);
        }
    }

    public void sendAnalyticsDurationEvent(int duration) {
        // The Firebase value is always the fixed 10-second tick (WATCH_DURATION_DELAY / 1000),
        // whatever duration is passed in.
        if(mFirebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putString("user_udid",preferences.userDeviceId().get());
            String userId = pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id : null;
            bundle.putString("userId", userId);
            bundle.putString("action","watch_duration");
            bundle.putInt("value",WATCH_DURATION_DELAY / 1000);
            bundle.putString("item_id",getCurrentEntryId());
            bundle.putString("item_name",getCurrentEntryName());
            mFirebaseAnalytics.logEvent("bamboo_player_events", bundle);
        }
        // Playback analytics receive the tick only while isPlaying() is true, so paused time is
        // not counted there.
        if (isPlaying()) {
            pvpPlayerAnalyticsHelper.logPlayDuration(WATCH_DURATION_DELAY / 1000);
        }
    }

    private String getCurrentEntryId() {
        // Precedence is entry, then liveEntry, then channel. With none set it returns "", which is
        // also what analytics and ad tags receive.
        if (entry != null) {
            return entry.id;
        } else if (liveEntry != null) {
            return liveEntry.id;
        } else if (channel != null) {
            return channel.getId();
        } else {
            return "";
        }
    }

    private String getCurrentEntryName() {
        if (entry != null) {
            return entry.name;
        } else if (liveEntry != null) {
            return liveEntry.name;
        } else if (channel != null) {
            return channel.name;
        } else {
            return "";
        }
    }

    private long getHistoryResumePosition() {
        // The saved watch time is stored in seconds and ExoPlayer seeks in milliseconds. For
        // example, 95 s becomes 95000. It returns 0 when neither an entry nor a live entry is set.
        long result;
        if (entry != null) {
            result = entry.getLastWatchDuration(getContext());
        } else if (liveEntry != null) {
            result = liveEntry.info.watchTime;
        } else {
            return 0;
        }
        // 0 stays 0, which beginPendingPlayback treats as "no history".
        return result * 1000;
    }

    public void previewResumeSeekPosition(int position) {
        // Zero or negative positions leave the seek-bar preview unchanged.
        if (position > 0) {
            if (playerController != null) {
                playerController.setResumeSeekbarPreview(position);
            }
        }
    }

    public void inflateLayout(Context context) {
        // Uses the service from the given context rather than LayoutInflater.from.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so rootView is the player and
        // the layout's children become its children.
        rootView = inflater.inflate(R.layout.bamboo_player, this, true);
        // Both helpers are built here because they look up views inside the inflated layout.
        bambooMiniPlayerHelper = new BambooMiniPlayerHelper(rootView, this.context, this);
        historyUiHelper = new BambooHistoryUiHelper(this.context,rootView, this);
    }

    public void setLoadingState(String thumbUrl) {
        // Shows the spinner and the thumbnail without starting playback.
        showProgress();
        showImage(thumbUrl);
    }

    public void playEntry(PvpEntry entry) {
        // Server time in epoch seconds: device seconds minus the server offset. For example, a
        // device clock of 1000 with an offset of 5 gives 995.
        long currentTime = System.currentTimeMillis() / 1000 - pvpHelper.getServerTimeOffset();
        // An item is scheduled when it starts in the future and the current user cannot bypass
        // scheduling. getCurrentUser is dereferenced here, so a user must be logged in.
        boolean isScheduled = entry.startDate > currentTime && !pvpHelper.getCurrentUser().bypassSchedulingRestriction();

        // Only non-live items that have already started play on demand. Live items and scheduled
        // items go through playLiveEntry so the countdown or live handling applies.
        if (entry.mediaType != KalturaMediaType.LIVE_STREAM_FLASH && !isScheduled) {
            this.entry = entry;
            liveEntry = null;
            channel = null;
            // The previous playback is stopped before the new thumbnail is shown.
            stop();
            // The thumbnail size is 2560x1440 on TV and 800x450 elsewhere, both 16:9.
            Uri thumbUrl = pvpHelper.isTvScreen() ? entry.generateThumbnailURL(context, 2560, 1440, 5) : entry.generateThumbnailURL(context, 800, 450, 5);
            showImage(thumbUrl.toString());
            // Without a config the request is repeated with this view as callback, and
            // configRequestSuccess then calls startVideo.
            if (pvpHelper.getConfig() != null) {
                startVideo();
            } else {
                configModel.getConfig(this);
            }
        } else {
            // Passing the scheduled flag stops playLiveEntry from converting a VIDEO item straight
            // back into playEntry.
            PvpLiveEntry liveEntry = PvpLiveEntry.initFromEntry(entry);
            if(isScheduled) {
                playLiveEntry(liveEntry, isScheduled);
            } else {
                playLiveEntry(liveEntry);
            }

        }
        // Set after the fields change so the id belongs to the item just chosen.
        pvpPlayerAnalyticsHelper.setItemId(getCurrentEntryId());

    }

    public void playEntry(String id) {
        // Asynchronous; entryRequestSuccess forwards the fetched entry to playEntry.
        entryModel.getEntry(id, this);
    }

    public void playChannel(PvpChannel channel) {
        // Compares references. Replaying the same PvpChannel object sets the flag, which skips
        // pre-roll ads and keeps the IMA loader released.
        isCurrentChannel = this.channel != null && this.channel == channel;
        entry = null;
        liveEntry = null;
        this.channel = channel;
        // Stops only when something is playing; a paused player is left for startVideo to reuse or
        // rebuild.
        if (isPlaying()) {
            stop();
        }

        Uri thumbUrl = pvpHelper.isTvScreen() ? channel.entry.generateThumbnailURL(context, 2560, 1440, 5) : channel.entry.generateThumbnailURL(context, 800, 450, 5);

        // Stops any running channel-change ad before the new channel starts.
        if(mBambooAdsHelper != null){
            mBambooAdsHelper.stop();
        }

        showImage(thumbUrl.toString());
        // Same config fallback as playEntry.
        if (pvpHelper.getConfig() != null) {
            startVideo();
            pvpHelper.isDrmEnabled();
        } else {
            Log.e(TAG, "Why get config from player");
            configModel.getConfig(this);
        }
        // Analytics name and id follow the fields just set.
        pvpPlayerAnalyticsHelper.setVideoName(getCurrentEntryName());
        pvpPlayerAnalyticsHelper.setChannelId(getCurrentEntryId());
    }

    public void playChannel(PvpChannel channel, int index) {
        // Plays the schedule slot at index. The slot's seek offset is in seconds behind live and
        // drives either a DVR rewind or the YouTube start position.
        isCurrentChannel = this.channel == channel;

        this.channel = channel;

        // Any running ad is stopped and its view hidden before switching.
        if(mBambooAdsHelper != null){
            mBambooAdsHelper.stop();
            mBambooAdsHelper.hideView();
        }
        // index must be within getScheduleItems().
        currentPlayingItem = channel.getScheduleItems().get(index);
        PvpYoutubeId youtubeId = channel.getScheduledYoutubeId(index);

        // A native slot is a non-YouTube channel, or a slot with no YouTube id.
        if (!channel.isYoutubeChannel() || youtubeId == null) {

            // Only a different channel triggers a full restart; on the same channel the switch is
            // logged for analytics only.
            if (!isCurrentChannel) {
                playChannel(channel);
            } else {
                pvpPlayerAnalyticsHelper.logChannelSwitchEvent(channel, currentPlayingItem);
            }

            // A positive offset means the slot began in the past, so playback jumps back that many
            // seconds through the DVR URL.
            long pos = currentPlayingItem.getSeekOffset(pvpHelper.getServerTimeOffset());

            if (pos > 0) {
                setDvrRewindToItem(pos);
            }

        } else {
            pvpPlayerAnalyticsHelper.setVideoName(getCurrentEntryName());
            pvpPlayerAnalyticsHelper.setChannelId(getCurrentEntryId());
            // The native player is released and its reference dropped, so a later native start
            // builds a fresh one.
            stopNativePlayer();
            exoPlayer = null;
            // The YouTube start position comes from the same slot offset.
            startYoutubeVideo(youtubeId, currentPlayingItem.getSeekOffset(pvpHelper.getServerTimeOffset()));
        }
    }

    // play local files

    public void playDownloadEntry(PvpDownloadedEntry entry) {
        // The local thumbnail is shown, then the encrypted local file plays through its own player
        // setup, with no ads and no DRM.
        stop();
        showImage(entry.getThumbnailLocalPath());
        startDownloadedVideo(entry.getVideoLocalPath());
    }


    /**
     * @param liveEntry
     * @param isScheduled
     */
    public void playLiveEntry(PvpLiveEntry liveEntry, boolean... isScheduled) {
        // A VIDEO-type live entry with no scheduled flag is converted and played on demand.
        // Otherwise, in order: a future start shows a countdown, an ended stream shows the end
        // dialog, a blocked country shows a blocking dialog, and anything else starts playback.
        if (liveEntry.mediaType == KalturaMediaType.VIDEO && isScheduled.length == 0) {
            PvpEntry entry = PvpEntry.initFromLiveEntry(liveEntry);
            playEntry(entry);
        } else {
            // Replaying the same object counts as the current item and suppresses pre-roll ads.
            isCurrentChannel = this.liveEntry != null && this.liveEntry == liveEntry;

            this.liveEntry = liveEntry;

            this.entry = null;
            channel = null;

            Uri thumbUrl = pvpHelper.isTvScreen() ? liveEntry.generateThumbnailURL(context, 2560, 1440, 5) : liveEntry.generateThumbnailURL(context, 800, 450, 5);
            showImage(thumbUrl.toString());
            // Here the thumbnail is shown before stop(), the reverse of playEntry.
            stop();
            // Server-adjusted epoch seconds, as in playEntry.
            long currentTime = System.currentTimeMillis() / 1000 - pvpHelper.getServerTimeOffset();
            // The countdown applies only when the start is in the future and the user cannot
            // bypass scheduling.
            if(liveEntry.startDate > currentTime && !pvpHelper.getCurrentUser().bypassSchedulingRestriction()) {
                // Days, hours mod 24, minutes minus whole hours, and seconds minus whole minutes.
                // For example, 90061 s gives 1 day, 25 % 24 = 1 hour, 1501 − 1500 = 1 minute and
                // 90061 − 90060 = 1 second, shown as "01 : 01 : 01 : 01".
                long timeLeft = liveEntry.startDate - currentTime;
                // Locale.ENGLISH keeps ASCII digits whatever the device locale is.
                bamboo_player_countdown_text.setText(String.format(Locale.ENGLISH, "%02d : %02d : %02d : %02d",
                        TimeUnit.SECONDS.toDays(timeLeft),
                        TimeUnit.SECONDS.toHours(timeLeft) % 24,
                        TimeUnit.SECONDS.toMinutes(timeLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(timeLeft)),
                        TimeUnit.SECONDS.toSeconds(timeLeft) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(timeLeft))));

                bamboo_player_countdown_container.setVisibility(VISIBLE);

                // Ticks each second using the same layout. stop() cancels it, so starting another
                // item ends the countdown.
                liveEntryTimer = new CountDownTimer(timeLeft * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        bamboo_player_countdown_text.setText(String.format(Locale.ENGLISH, "%02d : %02d : %02d : %02d",
                                TimeUnit.MILLISECONDS.toDays(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24,
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the item is re-entered without the scheduled
                        // flag: a VIDEO entry goes to playEntry and a live stream to
                        // playLiveEntry.
                        if (liveEntry.mediaType == KalturaMediaType.VIDEO) {
                            PvpEntry entry = PvpEntry.initFromLiveEntry(liveEntry);
                            playEntry(entry);
                        } else {
                            playLiveEntry(liveEntry);
                        }
                    }
                };
                liveEntryTimer.start();
            } else if(liveEntry.endDate > 0 && liveEntry.endDate < currentTime) {
                streamEnded();
            } else if (!pvpHelper.isCountryAllowed() && !pvpHelper.getCurrentUser().bypassCountryRestriction() && !pvpHelper.getCurrentUser().role.equals(PvpUser.userRole.adminRole.toString()) && !pvpHelper.getCurrentUser().role.equals(PvpUser.userRole.rootRole.toString()) && !pvpHelper.getCurrentUser().role.equals(PvpUser.userRole.managerRole.toString())) {
                System.out.println("blocked by country");
                // The dialog cannot be dismissed by back or an outside tap, so the host always
                // receives onPlayerError.
                new AlertDialog.Builder(context)
                        .setTitle(pvpLocalizationHelper.localizedString(context.getString(R.string.player_country_blocked_dialog)))
                        .setMessage(pvpLocalizationHelper.localizedString(context.getString(R.string.player_country_blocked_dialog_text)))
                        .setPositiveButton(pvpLocalizationHelper.localizedString(context.getString(R.string.ok)), (dialog, which) -> {
                            playerInterface.onPlayerError();
                        })
                        .setCancelable(false)
                        .show();
            } else {
                // The countdown from an earlier scheduled state is hidden before playback.
                bamboo_player_countdown_container.setVisibility(GONE);
                if (pvpHelper.getConfig() != null) {
                    startVideo();
                    // Always-live configs skip polling. Otherwise checkIfLive runs periodically
                    // and may show the stream-end dialog.
                    if (!pvpHelper.isAlwaysLive()) {
                        startIsLiveTimer();
                    }
                    pvpHelper.isDrmEnabled();
                } else {
                    configModel.getConfig(this);
                }
            }
        }
        // Analytics are updated on every path, including countdown and blocked states.
        pvpPlayerAnalyticsHelper.setVideoName(getCurrentEntryName());
        pvpPlayerAnalyticsHelper.setItemId(getCurrentEntryId());
    }

    public void playLiveEntry(String id) {
        // Asynchronous; liveEntryRequestSuccess forwards the result to playLiveEntry.
        liveEntryModel.getLiveEntry(id, this);
    }

    public void playChannel(String id) {
        // Asynchronous; channelRequestSuccess forwards the result to playChannel.
        channelModel.getChannel(id, this);
    }

    private AdsLoader getAdsLoader(MediaItem.AdsConfiguration adTagUri) {

        // Built lazily once and reused until releaseAdsLoader nulls it. Continuous playback lets
        // the loader request ads ahead of time.
        if (adsLoader == null) {
            adsLoader = new ImaAdsLoader.Builder(context).setEnableContinuousPlayback(true).build();

        }

        // Rebound on every call because the ExoPlayer may have been rebuilt since the loader was
        // created.
        adsLoader.setPlayer(exoPlayer);

        return adsLoader;

    }

    private void startDownloadedVideo(String videoPath) {

        // The key and IV bytes come from PvpKeyUtils. The same values must match those used when
        // the file was written, or decryption yields unplayable data.
        SecretKeySpec key = new SecretKeySpec(PvpKeyUtils.generateKey(PvpConstants.BAMBOO_VIDEO_SCHEME), "AES");

        IvParameterSpec iv = new IvParameterSpec(PvpKeyUtils.generateKey(PvpConstants.BAMBOO_VIDEO_SPEC));

        // The factory decrypts the file while it is read; the transfer listener does nothing on
        // any event.
        EncryptedFileDataSourceFactory dataSourceFactory = new EncryptedFileDataSourceFactory(key, iv, new TransferListener() {
            @Override
            public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

            }

            @Override
            public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {

            }

            @Override
            public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {

            }

            @Override
            public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {

            }
        });

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // A new selector and logger are created on every call; stopNativePlayer clears them again.
        trackSelector = new DefaultTrackSelector(context);

        eventLogger = new EventLogger(trackSelector);

        // Default buffering, unlike the helper-built load control used for streams.
        LoadControl loadControl = new DefaultLoadControl();

        try {
            // Set before building so the ads helper and resume() treat this as native playback.
            setPlayerType(BambooPlayerConstants.PLAYER_TYPE.PLAYER_TYPE_NATIVE);
            // prepare the BambooPlayer.
            exoPlayer =
                    new SimpleExoPlayer.Builder(context)
                            .setLoadControl(loadControl)
                            .setTrackSelector(trackSelector).build();
            // A plain player with no ads loader, no DRM and no custom media source factory.
            exoPlayerView.setPlayer(exoPlayer);
            // FILL stretches the video to the view; startNativePlayer switches back to FIT for
            // streams.
            exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            playerController.setPlayer(exoPlayerView);
            playerController.setControlsType(BambooPlaybackControlsView.ControlsType.DEFAULT);
            // Progressive extraction reads the container straight from the decrypting data source.
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .createMediaSource(new MediaItem.Builder().setUri(videoPath).build());
            exoPlayer.setMediaSource(videoSource);
            exoPlayer.addListener(this);
            exoPlayer.addListener(eventLogger);
            exoPlayer.prepare();
            // Starts as soon as it is ready; no ads or pending-playback step is involved.
            exoPlayer.setPlayWhenReady(true);

        } catch (Exception e) {
            LogUtils.logDebug("error", e.getMessage());
        }
    }


    public void pause() {
        // Pauses the ads, then the native player (saving its position), then YouTube, and always
        // brings up the controls with focus.
        LogUtils.logDebug(TAG, "playerstate-->PAUSE");

        // Ad playback is paused before the content player so neither keeps playing underneath the
        // other.
        if (mBambooAdsHelper != null) {

            mBambooAdsHelper.pause();

        }

        if (exoPlayerView != null) {
            if (exoPlayerView.getPlayer() != null) {

                exoPlayerView.getPlayer().setPlayWhenReady(false);

                // The position is saved so a later restart can seek back to it.
                updateResumePosition();
            }
        }

        // UNKNOWN and UNSTARTED are included because no state may have been reported yet.
        // Exceptions are ignored, for example when youTubePlayer is still null before onReady.
        if (ytPlayerState == PlayerConstants.PlayerState.PLAYING || ytPlayerState == PlayerConstants.PlayerState.BUFFERING || ytPlayerState == PlayerConstants.PlayerState.UNKNOWN || ytPlayerState == PlayerConstants.PlayerState.UNSTARTED) {
            // A failed YouTube pause must not stop the controls from showing.
            try {
                youTubePlayer.pause();
            } catch (Exception ex) {
            }

        }
        // The controls are shown on every pause so the user can resume.
        playerController.showControls(true);
        playerController.handleInitialFocus();
    }

    public void resume() {
        LogUtils.logDebug("BAMBOOPLAYER->", "RESUME");
        // Only the first matching branch runs: paused ads first, then a paused native player, then
        // a started YouTube player that is not playing. Exceptions are swallowed.
        try {
            // A paused ad resumes before the content, so content never plays over a pending ad.
            if (mBambooAdsHelper != null && mBambooAdsHelper.isAdsPaused()) {
                mBambooAdsHelper.resume();
            } else if (exoPlayerView != null && exoPlayerView.getPlayer() != null && !exoPlayerView.getPlayer().getPlayWhenReady() && mPlayerType == BambooPlayerConstants.PLAYER_TYPE.PLAYER_TYPE_NATIVE) {
                // A controller-owned MediaPlayer takes precedence over ExoPlayer when it exists.
                if(playerController.nativeMediaPlayer != null) {
                    playerController.nativeMediaPlayer.start();
                } else {
                    exoPlayerView.getPlayer().setPlayWhenReady(true);
                }

            } else if (ytPlayerState != PlayerConstants.PlayerState.UNKNOWN && ytPlayerState != PlayerConstants.PlayerState.PLAYING && mPlayerType == BambooPlayerConstants.PLAYER_TYPE.PLAYER_TYPE_YOUTUBE) {
                // YouTube is resumed only after it has reported some state other than UNKNOWN.
                youTubePlayer.play();
            }
            playerController.handleInitialFocus();
        } catch (Exception ex) {
        }
    }

    public void stop() {
        // Resets the request counter, cancels the countdown, hides the history banner, releases
        // the native player, pauses YouTube (keeping it initialised), stops ads, releases the IMA
        // loader and cancels both timers. An exception in any step skips the steps after it
        // without reporting.
        try {
            Log.d("BambooPlayer", "In stop");
            // A fresh attempt starts the YouTube repeat count at zero.
            playRequestCount = 0;
            if (liveEntryTimer != null) {
                liveEntryTimer.cancel();
                liveEntryTimer = null;
            }
            if(historyUiHelper != null){
                historyUiHelper.hidePlaybackHistoryInfo();
            }
            // stopNativePlayer dereferences exoPlayerView, so it is called only once the view
            // exists.
            if (exoPlayerView != null) {
                stopNativePlayer();
            }

            // YouTube is paused rather than released, so the same player can load the next video.
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }

            if (mBambooAdsHelper != null) {
                mBambooAdsHelper.stop();
            }

            // Released separately from stopNativePlayer so ads end even when the controller's
            // MediaPlayer path was taken.
            releaseAdsLoader();

            // Cancelling both timers stops retries and is-live polling from firing for an item
            // that is no longer playing.
            cancelRetryTimer();
            cancelIsLiveTimer();

        } catch (Exception ex) {

        }

    }

	/* ************************* DVR START ************************** */

    public void setDvrHlsOffsetUrl() {
        // Builds a URL hlsOffsetText-compatible offset seconds behind live, then plays it through
        // setVideo. A URL matching neither suffix leaves hlsDvrUrl as it was, and any exception
        // abandons the change silently.
        try {
            // liveEntry first, then the channel's entry, otherwise "".
            String hlsUrl = currentHlsStreamUrl();

            // A DVR URL is recognised by the "_dvr/" suffix.
            if (hlsUrl.indexOf(hlsDvrStreamNameSuffix) > -1) {
                // Keeps the text before the first "-" anywhere in the URL and appends the offset.
                // For example, an offset of 120 turns ".../p-0.m3u8" into ".../p-120.m3u8",
                // provided no "-" appears earlier in the URL.
                hlsDvrUrl = hlsUrl.split("-")[0];
                hlsDvrUrl += "-" + currentOffsetPosition + ".m3u8";
            } else if (hlsUrl.indexOf(hlsAbrStreamNameSuffix) > -1) {
                // split treats hlsAbrBase as a regular expression. The stream name is the text
                // between that base and "_abr/"; for example, base ".../" followed by
                // "chan_abr/index.m3u8" gives "chan".
                String partner_id = hlsUrl.split(hlsAbrBase)[1];
                String parsedPartnerId = partner_id.split(hlsAbrStreamNameSuffix)[0];
                // The config URL template carries STREAM_NAME and OFFSET placeholders; only their
                // first occurrences are replaced.
                hlsDvrUrl = hlsDvrBaseUrl.replaceFirst("STREAM_NAME", parsedPartnerId);
                hlsDvrUrl = hlsDvrUrl.replaceFirst("OFFSET", Long.toString(currentOffsetPosition));
            }

            // Goes through setVideo so tokenization and tag substitution apply to DVR URLs too.
            setVideo(hlsDvrUrl);

        } catch (Exception e) {
        }

    }

    public void cleanDVR() {
        // Afterwards startVideo for a live entry falls back to liveEntry.hlsStreamUrl.
        this.hlsDvrUrl = null;
    }

    public String hlsOffsetText(long seconds) {
        // Splits seconds into h:mm:ss with zero padding and omits hours when zero. For example,
        // 3725 gives "01:02:05" plus the hours-ago text, and 125 gives "02:05" plus the
        // minutes-ago text; 12 hours shows as "12:".
        long hrs = seconds / 3600;
        long min = (seconds - hrs * 3600) / 60;
        long ssec = seconds - hrs * 3600 - min * 60;

        String hControl = "";
        // Only single-digit hours get a leading zero.
        if (hrs > 0) {
            if (hrs < 10) {
                hControl = "0";
            }
            hControl += hrs + ":";
        }
        String mControl = "";
        if (min < 10) {
            mControl = "0";
        }
        mControl += min + ":";

        String sControl = "";
        if (ssec < 10) {
            sControl = "0";
        }
        sControl += ssec;

        String result = hControl + mControl + sControl;
        // The suffix text depends only on whether whole hours are present.
        if (hrs > 0) {
            result += context.getString(R.string.hours_ago);
        } else {
            result += context.getString(R.string.minutes_ago);
        }

        return result;
    }

    public long getCurrentOffsetPosition() {
        return this.currentOffsetPosition;
    }

    public void setOriginalHlsUrl() {
        // Only a live entry has an original stream to return to; for channels this does nothing.
        if (liveEntry != null) {

            hlsDvrUrl = liveEntry.hlsStreamUrl;
            currentOffsetPosition = 0;
            setVideo(hlsDvrUrl);
        }
    }

    @Override
    public void setDvrForward() {
        // Moves 15 s toward live. For example, an offset of 40 becomes 25 and stays on DVR, and 10
        // becomes −5, which is clamped to 0 and returns to the original live URL.
        boolean atLive = false;
        // When already at live, the else branch just re-asserts the live URL and state.
        if (currentOffsetPosition > 0) {
            // Exactly 15 reaches 0 without going negative, so it takes the DVR-URL path with
            // offset 0 and the controller then shows live.
            currentOffsetPosition = currentOffsetPosition - 15;

            // Overshooting past live switches back to the original stream instead of building a
            // URL with offset 0.
            if (currentOffsetPosition < 0) {
                currentOffsetPosition = 0;
                setOriginalHlsUrl();
                playerController.setSeekBar(false);
                atLive = true;
            } else {
                setDvrHlsOffsetUrl();
                playerController.setSeekBar(true);
            }
            // Restarts the native player on the URL just set.
            startNativePlayer();
            if (currentOffsetPosition == 0) {
                playerController.setIsLive(true);
            } else {
                playerController.setIndicatorText(hlsOffsetText(currentOffsetPosition), atLive);
            }

        } else {

            // At live: a live entry uses its own stream; a channel rebuilds from the channel
            // entry's URL.
            currentOffsetPosition = 0;
            if (liveEntry != null) {
                setOriginalHlsUrl();
            } else {
                hlsDvrUrl = currentHlsStreamUrl();
                setVideo(hlsDvrUrl);
            }
            playerController.setSeekBar(false);
            playerController.setIsLive(true);

        }
        // The controls and the DVR bar both switch to the forward look and are shown.
        playerController.setControlsType(BambooPlaybackControlsView.ControlsType.FORWARD);
        playerController.showControls(true);

        player_dvr_controls.setControlsType(BambooPlayerDvrControls.ControlsType.DVR_FORWARD);
        player_dvr_controls.showControls(true);
    }

    private String currentHlsStreamUrl() {
        // Returns "" when nothing is set; a DVR URL built from "" matches neither suffix.
        if (liveEntry != null) {
            return liveEntry.hlsStreamUrl;
        } else {
            if (channel != null && channel.entry != null) {
                return channel.entry.hlsStreamUrl;
            } else {
                return "";
            }
        }
    }

    public void setDvrRewindToItem(long pos) {
        // pos is seconds behind live. For example, a slot that began 600 s ago gives the indicator
        // "10:00" plus the minutes-ago text.
        currentOffsetPosition = pos;
        setDvrHlsOffsetUrl();
        startNativePlayer();
        playerController.setSeekBar(true);
        playerController.setControlsType(BambooPlaybackControlsView.ControlsType.REWIND);
        playerController.showControls(true);
        // An offset of 0 means live, so the live badge replaces the offset text.
        if (currentOffsetPosition == 0) {
            playerController.setIsLive(true);
        } else {
            playerController.setIndicatorText(hlsOffsetText(currentOffsetPosition), false);
        }

        player_dvr_controls.setControlsType(BambooPlayerDvrControls.ControlsType.DVR_REWIND);
        player_dvr_controls.showControls(true);
    }

    @Override
    public void setDvrRewind() {
        // Each press goes 15 s further back; no upper bound is applied here.
        setDvrRewindToItem(currentOffsetPosition + 15);
    }

    @Override
    public void playOrPauseVideoDVR() {
        // Pausing records the time. Resuming adds the paused seconds to the offset, so playback
        // continues from the same content even though live kept moving. For example, an offset of
        // 30 paused for 20 s resumes at 50.
        if (dvrIsPlay == true) {
            // Epoch seconds, matching the resume arithmetic below.
            lastOffsetCreationTime = System.currentTimeMillis() / 1000;
            if (exoPlayerView != null) {
                exoPlayerView.getPlayer().setPlayWhenReady(false);
            }
            dvrIsPlay = false;
            playerController.setControlsType(BambooPlaybackControlsView.ControlsType.PAUSE);
            player_dvr_controls.setControlsType(BambooPlayerDvrControls.ControlsType.DVR_PAUSE);
        } else {
            // Device time, not server time: only the difference is used, so the server offset
            // cancels out.
            long currentTime = System.currentTimeMillis() / 1000;
            long timeDifferent = currentTime - lastOffsetCreationTime;
            // The offset grows by the time spent paused, keeping the same point in the stream.
            currentOffsetPosition = currentOffsetPosition + timeDifferent;

            // A new URL for the new offset is built and played.
            setDvrHlsOffsetUrl();

            if (exoPlayerView != null) {
                exoPlayerView.getPlayer().setPlayWhenReady(true);
            }
            dvrIsPlay = true;
            playerController.setSeekBar(true);
            if (currentOffsetPosition == 0) {
                playerController.setIsLive(true);
            } else {
                playerController.setIndicatorText(hlsOffsetText(currentOffsetPosition), false);
            }

            playerController.setControlsType(BambooPlaybackControlsView.ControlsType.PLAY);
            player_dvr_controls.setControlsType(BambooPlayerDvrControls.ControlsType.DVR_PLAY);


        }
        playerController.showControls(true);
        player_dvr_controls.showControls(true);

    }


    /****************************** DVR END *********************************/

    @Override
    public void toggleFullScreenMode(boolean status) {
        // Full-screen handling is delegated to the host; setFullScreen is the path that resizes
        // this view.
        this.playerInterface.toggleFullscreen(status);
    }

    @Override
    public void controlForward() {
        // Seeks 15 s forward within the current item and keeps the controls visible.
        playerController.seekBy(15);
        playerController.showControls(true);
    }

    @Override
    public void controlMinimize() {
        // Goes through setMiniPlayerState so availability is checked.
        setMiniPlayerState(!miniPlayer);
    }

    @Override
    public void presentUpcomingVideoView() {
        playerInterface.presentUpcomingItem();
    }

    @Override
    public void presentTvGuide() {
        if(playerInterface != null){
            playerInterface.presentTvGuide();
        }
    }

    @Override
    public boolean isChannel() {
        return channel == null ? false : true;
    }

    private void invalidatePlayerLayout(){
        // Starts from the full screen size and scales it. In mini mode, width is 27.5% and height
        // 80% with a 50 px left margin; for example, 1920x1080 becomes 528x864.
        int height = pvpHelper.getScreenDimensions("height");
        int width = pvpHelper.getScreenDimensions("width");
        float horizontalRatio = 1f;
        float verticalRatio = 1f;
        int horizontalGap = 0;
        // Outside mini mode both ratios stay 1, so the container takes the full screen size.
        if(miniPlayer){
            horizontalGap = 50;
            pvpHelper.getNavigationBarHeight();
            verticalRatio = 0.8f;
            horizontalRatio = 0.275f;
        }

        // The cast truncates: 1920 * 0.275 gives 528.
        width = (int) (width*horizontalRatio);
        height = (int)(height * verticalRatio);

        // Full screen off TV uses MATCH_PARENT and overrides both ratios.
        if(isFullScreen() && !pvpHelper.isTvScreen()){
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();

        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setMargins(horizontalGap,0,0,0);
        playerContainer.setLayoutParams(layoutParams);
        playerContainer.requestLayout();
        if(!pvpHelper.isTvScreen()){
            playerContainer.setBackgroundColor(Color.BLACK);
        }

        // The error overlay gets the same size so it covers exactly the video area.
        errorView.getLayoutParams().height = height;
        errorView.getLayoutParams().width = width;
        errorView.invalidate();

    }

    @Override
    public void controlRewind() {
        // Seeks 15 s back within the current item and keeps the controls visible.
        playerController.seekBy(-15);
        playerController.showControls(true);
    }


    private void stopNativePlayer() {
        // With a controller-owned MediaPlayer it only pauses that. Otherwise the ExoPlayer is
        // paused, its position saved, then stopped, released and detached. In both cases the IMA
        // loader is released afterwards.
        try {
            // The controller's MediaPlayer path keeps ExoPlayer untouched.
            if(playerController.nativeMediaPlayer != null){
                playerController.nativeMediaPlayer.pause();
            }else {

                if (exoPlayerView.getPlayer() != null) {
                    exoPlayerView.getPlayer().setPlayWhenReady(false);
                }

                // Must run before release: once exoPlayer is null, updateResumePosition has
                // nothing to read.
                updateResumePosition();

                if (exoPlayer != null) {
                    exoPlayer.stop();
                    exoPlayer.release();
                    exoPlayer = null;
                }

                // Covers a player attached to the view that is not the exoPlayer field, such as
                // one built for a downloaded file.
                if (exoPlayerView.getPlayer() != null) {
                    exoPlayerView.getPlayer().release();
                    exoPlayerView.setPlayer(null);
                }

                // Clearing these makes startNativePlayer build a new selector and logger with the
                // next player.
                trackSelector = null;
                eventLogger = null;
            }
            EventLogger.printDebug("NATIVE PLAYER", "Player Released");
            // The loader is detached from the dead player before being released.
            if (adsLoader != null) {
                adsLoader.setPlayer(null);
                releaseAdsLoader();
            }

        } catch (Exception ex) {
            Log.e(getClass().getName(), "Exception: " + ex.toString());
            ex.printStackTrace();
        }
    }

    private void releaseAdsLoader() {
        // Also clears the overlay frame, which holds the ad UI the loader added. It needs
        // exoPlayerView.
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            // Without this, the old ad UI could remain above the next item.
            exoPlayerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    public boolean isPlaying() {

        // True while native content or an ad is playing.
        if (exoPlayerView != null && exoPlayerView.getPlayer() != null) {
            if (exoPlayerView.getPlayer().isPlayingAd() || exoPlayerView.getPlayer().isPlaying()) {
                return true;
            }
        }
        // Otherwise it reports the native play-when-ready flag, which is true while buffering with
        // playback requested.
        boolean playerPlaying = exoPlayerView != null && exoPlayerView.getPlayer() != null ? (exoPlayerView.getPlayer().getPlayWhenReady()) : false;
        // YouTube is consulted only when the native player does not report playing.
        if (!playerPlaying && youTubePlayer != null) {
            playerPlaying = ytPlayerState == PlayerConstants.PlayerState.PLAYING;
        }

        return playerPlaying;
    }

    /**
     * starts the current item from the default stream configuration
     */
    protected void startVideo() {
        // The default source comes first: -1, or 0 below API 21.
        resetCurrentStreamConfigIndex();

        startVideo(currentStreamConfigIndex);
    }

    void setVideo(String url) {


        // Only live entries and channels are tokenized; entries go straight through. Tokenization
        // is asynchronous and its result arrives in tokenizeUrlCallback.
        if (pvpHelper.isTokenizationEnable() && entry == null) {
            encryptionHelper.tokenizeUrl(url, this);
        } else {
            tokenizeUrlCallback(url);
        }


    }

    @Override
    public void tokenizeUrlCallback(String tokenizedUrl) {

        // Placeholders are filled in for the stream URL. [MEDIA_URL] is read from the field video,
        // which is reassigned only after this call.
        tokenizedUrl = processFormattedTags(tokenizedUrl, "media");

        video = Uri.parse(tokenizedUrl);
        LogUtils.logDebug("TOKENIZEURL",video.toString());
        String cTitle = "";
        // An entry starts through the ads path; passing any argument selects it.
        if (entry != null) {

            // The vararg makes startNativePlayer call handleChannelChangeAds instead of playing at
            // once.
            startNativePlayer(false);
            cTitle = entry.name;
            playerController.setControlsType(BambooPlaybackControlsView.ControlsType.DEFAULT);
            playerController.setMiniPlayerAvailable(true);

        } else if (liveEntry != null || channel != null) {
            // Live content never offers the mini player.
            playerController.setMiniPlayerAvailable(false);
            // Equality holds only when neither tokenization nor substitution changed the raw
            // stream URL; that case means playback is at the live edge.
            if (currentHlsStreamUrl().equals(tokenizedUrl)) {
                currentOffsetPosition = 0;
            }


            // Title for the mini player: a live entry's localized name, otherwise the channel
            // name.
            cTitle = liveEntry != null ? liveEntry.getName(context) : channel.name ;


            // A non-empty ad tag on a newly selected item means a pre-roll is due.
            String adTagUrl = formattedAdTagUrl();
            // The same item played again skips ads and starts directly.
            if (!isCurrentChannel && adTagUrl != null && adTagUrl.length() > 0) {
                startNativePlayer(false);

                playerController.setControlsType(BambooPlaybackControlsView.ControlsType.LIVE);
            } else {
                // No ads: the live badge is shown at offset 0, otherwise the offset text.
                startNativePlayer();
                playerController.setControlsType(BambooPlaybackControlsView.ControlsType.LIVE);
                if (currentOffsetPosition == 0) {
                    playerController.setIsLive(true);
                } else {
                    playerController.setIndicatorText(hlsOffsetText(currentOffsetPosition), true);
                }
            }
        }
        if(bambooMiniPlayerHelper != null){
        bambooMiniPlayerHelper.setCurrentTitle(cTitle);}
    }

    private String processFormattedTags(String url, String adTagName) {
        // Builds a map from bracketed placeholders to values from the current item, the device,
        // the app and the location, and replaces each literal occurrence in url. It is used for
        // stream URLs ("media") and ad tags ("vast"). Placeholders missing from the map stay in
        // the text, and any exception returns url unchanged.
        try {
            String mediaId = "";
            String mediaName  = "";
            String entryDescription = "";
            Map<String,Object> tagComponents = null;
            String genre =  "";
            String season = "";
            String producer = "";
            String rating = "";
            String channelName ="";
            int isLiveStream = 0;
            // The item's id, name, description and tag components are taken from entry, liveEntry
            // or channel, in that order.
            if(entry != null) {
                mediaId = entry.id;
                mediaName = entry.name;
                if(entry.description != null ){
                    entryDescription = entry.description;
                }
                tagComponents = PvpMediaMetaDataHelper.Companion.generateTagComponents(entry);
            }else if(liveEntry != null) {
                mediaId = liveEntry.id;
                mediaName = liveEntry.name;
                if(liveEntry.description != null ){
                    entryDescription = liveEntry.description;
                }

                tagComponents = PvpMediaMetaDataHelper.Companion.generateTagComponents(liveEntry);
            }else if(channel != null) {
                mediaId = channel.getId();
                mediaName = channel.name;
                entryDescription = "";
                tagComponents = PvpMediaMetaDataHelper.Companion.generateTagComponents(channel);
            }

            // The casts expect strings and an Integer. A missing "livestream" value fails to
            // unbox, which ends substitution and returns url as given.
            if(tagComponents != null){
                genre = (String) tagComponents.get("genre");
                season = (String) tagComponents.get("season");
                producer = (String) tagComponents.get("producer");
                rating = (String) tagComponents.get("rating");
                channelName = (String) tagComponents.get("channel");
                isLiveStream = (Integer) tagComponents.get("livestream");
            }



            // A new random id for each call, so every request gets its own [UUID].
            String generatedIdentifier = UUID.randomUUID().toString();

            // The keys are distinct literals, so the order of replacement does not matter unless a
            // value itself contains another placeholder.
            HashMap<String, String> formattedtags = new HashMap<>();
            formattedtags.put("[MEDIA_ID]", mediaId);
            formattedtags.put("[MEDIA_TITLE]", mediaName);

            formattedtags.put("[MEDIA_DESCRIPTION]", entryDescription);
            formattedtags.put("[UUID]",generatedIdentifier);

            // [MEDIA_URL] comes from the field video, not from url.
            String url1 = "";
                if(video != null){
                    url1 = video.toString();

                }

                // for channels, send the media url only up to its m3u8 part
            try {
                // For a channel stream the URL is cut just after its first "m3u8". For example,
                // "…/index.m3u8?token=x" becomes "…/index.m3u8".
                if (channel != null) {
                    if(adTagName.equalsIgnoreCase("media") && url1.contains("m3u8")) {

                        // Adding 4 keeps the "m3u8" text itself.
                        int index = url1.indexOf("m3u8");
                        String sendChannelUrl = video.toString();
                        sendChannelUrl = sendChannelUrl.substring(0, index + 4);
                        url1 = sendChannelUrl;
                    }
                }
            } catch (Exception ex) {

            }

            // YouTube items have no stream URL to report.
            if (mPlayerType != BambooPlayerConstants.PLAYER_TYPE.PLAYER_TYPE_YOUTUBE) {
                if(video != null){
                    formattedtags.put("[MEDIA_URL]", url1);
                }
            }


            // String.replace rejects a null replacement, so a null value here (such as an
            // unavailable IP or network code) makes the whole substitution fall back to the
            // original url.
            formattedtags.put("[DEVICE_IP_ADDRESS]",PvpNetworkStatusHelper.getIpAddress());
            formattedtags.put("[DEVICE_USER_AGENT]",System.getProperty("http.agent"));
            formattedtags.put("[DEVICE_MOBILE_COUNTRY_CODE]",pvpHelper.getMobileCountryCode());
            formattedtags.put("[DEVICE_MOBILE_NETWORK_CODE]",pvpHelper.getMobileNetworkCode());
            formattedtags.put("[DEVICE_TIME_ZONE]",TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            formattedtags.put("[DEVICE_LOCALE]", Locale.getDefault().getLanguage());
            formattedtags.put("[DEVICE_LANGUAGE]",Locale.getDefault().getDisplayLanguage());
            formattedtags.put("[DEVICE_PLATFORM]",pvpHelper.isAmazonDevice()?"Amazon":"Android");
            // A fixed 1920x1080 is reported whatever the view's actual size is.
            formattedtags.put("[PLAYER_WIDTH]","1920");
            formattedtags.put("[PLAYER_HEIGHT]","1080");
            formattedtags.put("[APPLICATION_BUNDLE]",   context.getPackageName());
            formattedtags.put("[APPLICATION_VERSION]",  pvpHelper.getApplicationVersion());
            formattedtags.put("[APPLICATION_NAME]",     pvpHelper.getApplicationName());
            formattedtags.put("[APPLICATION_ID]",       pvpHelper.getApplicationId());
            formattedtags.put("[DEVICE_IDENTIFIER]",  advertisementId);
            // "1" when limited ad tracking is on, otherwise "0".
            formattedtags.put("[DEVICE_DO_NOT_TRACK_FLAG]",(isLimitedTrackingEnabled ? 1 : 0)+"");
            formattedtags.put("[APP_STORE_URL]",pvpHelper.getAppStoreLink());
            Calendar now = Calendar.getInstance();
            // Both placeholders get the same millisecond value.
            formattedtags.put("[CACHEBUSTER]",now.getTimeInMillis()+"");

            formattedtags.put("[TIMESTAMP]",now.getTimeInMillis()+"");
            formattedtags.put("[DEVICE_MODEL]",PvpHelper.getDeviceInfo());
            // The device's Settings.Secure ANDROID_ID is used for [IFA_TYPE].
            final String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            formattedtags.put("[IFA_TYPE]", androidId);

            // "1" when child-directed treatment is enabled in the config, otherwise "0".
            formattedtags.put("[COPPA]", pvpHelper.isGoogleMobileAdsTagForChildDirectedTreatmentEnabled() ? 1 +"" : 0 + "");
            // An empty genre becomes "entertainment".
            genre = genre.length() == 0 ? "entertainment" : genre;

            LogUtils.logDebug("BAMOOPLAYER_ISLIVE-->",isLive+"");
            formattedtags.put("[GENRE]",genre);

            // Optional content tags are added only when non-empty; otherwise their placeholders
            // stay literal in the URL.
            if(!season.isEmpty()){
                formattedtags.put("[CONTENT_SEASON]",season);
            }
            if(!producer.isEmpty()){
                formattedtags.put("[CONTENT_PRODUCER_NAME]",producer);
            }
            if(!rating.isEmpty()){
                formattedtags.put("[RATING]",rating);
            }
            if(!channelName.isEmpty()){
                formattedtags.put("[CHAN1NEL_NAME]",channelName);
            }
            formattedtags.put("[CONTENT_LIVESTREAM]",isLiveStream+"");

            // Without a cached location, [LAT] and [LON] are left as they are.
            Location lastLocation = pvpLocationHelper.getCurrentLocation(context, false);
            if(lastLocation != null){
                double latitude = lastLocation.getLatitude();
                double longitude = lastLocation.getLongitude();
                formattedtags.put("[LON]",longitude +"");
                formattedtags.put("[LAT]",latitude+"");
            }
            // "1" for EU users, otherwise "0".
            formattedtags.put("[GDPR]",pvpLocationHelper.isEuUser(context) ? "1":"0");

            String tagUrlFormatted = url;

            // The loop variable shadows the entry field only inside this loop.
            for (Map.Entry<String, String> entry : formattedtags.entrySet()) {

                // Replaces every literal occurrence; this is not a regular-expression replace.
                tagUrlFormatted = tagUrlFormatted.replace(entry.getKey(), entry.getValue());
            }

            return tagUrlFormatted;
        } catch (Exception ex) {
            // On any failure the input is returned unchanged so playback can still proceed.
            return url;
        }

    }

    private void loadYoutubeVideo(String id, float seek) {
        // The pending details are consumed here, so a later beginPendingPlayback does not reload
        // the same video.
        ytPendingPlayback.clear();

        // The lifecycle is available only when the context is an AppCompatActivity; otherwise null
        // is passed.
        Lifecycle lifecycle = null;
        Context _context = getContext();
            if(_context instanceof AppCompatActivity){
                AppCompatActivity compatActivity = (AppCompatActivity) _context;
                lifecycle = compatActivity.getLifecycle();
            }
        // The library chooses between loading and cueing based on the lifecycle.
        YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, lifecycle, id, seek);
    }

    private void showChannelLogo(Boolean value, Boolean... args){
        // The logo helper is used only for channels.
        if(channel == null){
            return;
        }
        if(playerChannelLogoHelper != null){
            // true shows the logo. false hides it after a delay, or immediately when any extra
            // argument is given.
            if(value){
                playerChannelLogoHelper.showLogo();
            }else {
                if(args.length > 0){
                    playerChannelLogoHelper.hideLogo();
                }else {
                    playerChannelLogoHelper.hideLogoDelayed();
                }
            }
        }

    }

    public boolean isNativePlayerPlaying(){
        // Ignores YouTube and reports only native content or ad playback.
        if(exoPlayer != null){
            return exoPlayer.isPlaying() || exoPlayer.isPlayingAd();
        }
        return false;
    }

    private void startYoutubeVideo(PvpYoutubeId youtubeSource, long seek) {
        // Marks YouTube playback so resume() and the ads helper take the YouTube paths.
        setPlayerType(BambooPlayerConstants.PLAYER_TYPE.PLAYER_TYPE_YOUTUBE);
        hidePlayerErrorView();
        // A new empty map replaces the old one; the details are set below or in onReady.
        ytPendingPlayback = new HashMap<>();
        // hideYoutubePlayerUI removes the view from the container, so it is re-added before use.
        if (playerContainer.indexOfChild(youTubePlayerView) == -1) {
            playerContainer.addView(youTubePlayerView);
        }
        if(channel != null){
            playerChannelLogoHelper.setLogoUrl(channel.entry.thumbnailUrl);
        }

        hideProgress();

        LogUtils.logDebug("PLAYER_CURRENT_ITEM-->YOUTUBE", "url-->" + youtubeSource.url+ "  \n ---Id-->" + youtubeSource.id);
        // The YouTube view ignores taps and focus so they reach the player's own controls.
        youTubePlayerView.setClickable(false);
        youTubePlayerView.setFocusable(false);
        youTubePlayerView.setOnClickListener(null);
        youTubePlayerView.setOnLongClickListener(null);
        // Only one surface is visible at a time.
        exoPlayerView.setVisibility(GONE);
        youTubePlayerView.setVisibility(VISIBLE);
        // The YouTube player is created once, asynchronously. The first request's details are
        // stored in onReady; later requests reuse the player and store them directly.
        if (youTubePlayer == null) {

            // The iframe's own controls are turned off.
            IFramePlayerOptions options = new IFramePlayerOptions.Builder()
                    .controls(0)
                    .build();

            // Turns YouTube state changes into logo, progress, analytics and host updates.
            // ytPlayerState is updated only at the end, so each comparison inside sees the
            // previous state.
            youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
                @Override
                public void onStateChange(YouTubePlayer player, PlayerConstants.PlayerState state) {
                    super.onStateChange(player, state);


                    // Playing hides the logo, spinner and thumbnail and undoes the alpha 0 set by
                    // showImage.
                    if (state == PlayerConstants.PlayerState.PLAYING) {
                        showChannelLogo(false);
                        hideProgress();
                        youTubePlayerView.setVisibility(VISIBLE);
                        youTubePlayerView.setAlpha(1);
                        hideImage();

                        // PAUSED to PLAYING counts as a resume; UNSTARTED to PLAYING counts as a
                        // first play and restarts the duration count.
                        if (ytPlayerState == PlayerConstants.PlayerState.PAUSED) {
                            sendGoogleAnalyticsEvent("Resume");
                            resumeWatchDurationAnalytics();
                        } else if (ytPlayerState == PlayerConstants.PlayerState.UNSTARTED) {
                            // Channel and live plays skip the player analytics sink, as elsewhere.
                            if(BambooPlayer.this.entry != null) {
                                sendGoogleAnalyticsEvent("Play");
                            } else {
                                sendGoogleAnalyticsEvent("Play", true);
                            }
                            restartWatchDurationAnalytics();
                        }

                    } else if (state == PlayerConstants.PlayerState.ENDED) {
                        // A finished video stops the duration ticks.
                        sendGoogleAnalyticsEvent("Complete");
                        stopWatchDurationAnalytics();
                    } else if (state == PlayerConstants.PlayerState.PAUSED) {
                        // Pause shows the logo, and only stops ticks when the video was actually
                        // playing before.
                        showChannelLogo(true);
                        sendGoogleAnalyticsEvent("Pause");
                        // A pause from another state does not touch the ticks.
                        if(ytPlayerState == PlayerConstants.PlayerState.PLAYING) {
                            pauseWatchDurationAnalytics();
                        }
                    } else if (state == PlayerConstants.PlayerState.BUFFERING) {
                        // While buffering the channel logo stays visible.
                        showChannelLogo(true);
                    }


                    // Saved last, after every comparison above has used the previous value.
                    ytPlayerState = state;
                    playerInterface.onYoutubePlayerStateChanged(state);

                }

                @Override
                public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
                    super.onVideoId(youTubePlayer, videoId);
                    // Counts reports of the same id. A different id does not reset the count;
                    // stop() does. The tenth repeat abandons playback with a "not available"
                    // error.
                    if(playRequestId.equalsIgnoreCase(videoId)){
                        playRequestCount +=1;
                    }
                    playRequestId = videoId;
                    // Below the limit each report shows the spinner until playing starts.
                    if(playRequestCount >= 10){
                        hideProgress();
                        stop();
                        showPlayerError(pvpLocalizationHelper.localizedString(context.getString(R.string.video_not_available)));

                    }else {
                        showProgress();
                    }

                }

                @Override
                public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
                    super.onError(youTubePlayer, error);
                    // Every YouTube error is logged as an analytics event.
                    sendGoogleAnalyticsEvent("Error");

                    // Not embeddable or not found: the host gets a message, the error view shows
                    // it and playback stops. Other errors notify the host without a message and
                    // hide the error view.
                    if (error == PlayerConstants.PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER || error == PlayerConstants.PlayerError.VIDEO_NOT_FOUND) {
                        String errorMessage = pvpLocalizationHelper.localizedString(context.getString(R.string.video_playback_error));
                        playerInterface.onPlayerError(errorMessage);
                        showPlayerError(errorMessage);
                        stop();
                    } else {
                        // Other errors are passed on without a message.
                        playerInterface.onPlayerError();
                        hidePlayerErrorView();
                    }
                }

                @Override
                public void onReady(YouTubePlayer initializedYouTubePlayer) {
                    super.onReady(initializedYouTubePlayer);
                    // The player is stored for pause, resume, seek and the loads that follow.
                    BambooPlayer.this.youTubePlayer = initializedYouTubePlayer;

                    sendGoogleAnalyticsEvent("Ready");

                    // With catch-up disabled, live-style custom controls replace the YouTube UI.
                    if(!pvpHelper.getCatchUpEnabled()){
                        View customPlayerUi = youTubePlayerView.inflateCustomPlayerUi(R.layout.youtube_live_playback_controls);
                        initializedYouTubePlayer.addListener(new YoutubeLiveController(customPlayerUi, initializedYouTubePlayer));
                    }

                    String videoId = youtubeSource.id;
                    // The pending id and seek are stored, and handleChannelChangeAds then plays
                    // ads or starts the video.
                    setPendingPlaybackDetails(videoId, seek);
                    handleChannelChangeAds();
                }
            }, true, options);
        } else {
            // Later requests skip initialisation and go straight to ads or playback.
            setPendingPlaybackDetails(youtubeSource.id, seek);

            handleChannelChangeAds();
        }
    }

    private void handlePlaybackOverlapping(){
        // YouTube is paused when native content or an ad starts, so two audio sources never play
        // at once.
        LogUtils.logDebug(TAG,"HANDLING PLAYBACKOVERLAPPING--> Is Native player playing--" + isNativePlayerPlaying() +"   Youtube View visibility->>"+(youTubePlayerView.getVisibility()==GONE) + "  Youtube player state==>" + ytPlayerState );
        // Only a playing YouTube player is paused.
        if(ytPlayerState == PlayerConstants.PlayerState.PLAYING){
            if(youTubePlayer != null){
                youTubePlayer.pause();
            }
        }
    }

    private void hidePlayerErrorView(){
        errorView.setVisibility(GONE);
    }

    private void showPlayerError(String message){
        errorView.setVisibility(VISIBLE);
        tvErrorDescription.setText(message);
    }

    private void handleChannelChangeAds(){
        try{
            LogUtils.logDebug("BAMBOOPLAYER","HANDLECHANNELCHANGEADS");

            // An ad is due only when the item is new, an ad tag exists and a custom ads config is
            // present.
            String adTagUrl = formattedAdTagUrl();
            BambooPlayerConstants.AD_TYPE adType = BambooPlayerConstants.AD_TYPE.AD_TYPE_PRE_ROLL;
            // An empty or null tag means no ads.
            if (!isCurrentChannel && adTagUrl != null && adTagUrl.length() > 0 && pvpHelper.getCustomAdsConfig() != null) {
                String tmpUrl = video != null ? video.toString(): "";
                if(mBambooAdsHelper != null) {
                    mBambooAdsHelper.beginVastAdsPlayback(adTagUrl, tmpUrl, adType, channel != null);
                }
                // Called right after the VAST request in both branches; exceptions are swallowed.
                beginPendingPlayback();
            } else {
                beginPendingPlayback();

            }
        }catch (Exception e){

        }

    }

    private void setPendingPlaybackDetails(String id, long seek) {
        // Replaces any earlier pending details. seek is stored as a boxed Long, which
        // beginPendingPlayback unboxes.
        ytPendingPlayback.clear();
        ytPendingPlayback.put("id", id);
        ytPendingPlayback.put("seek", seek);
    }

    public boolean isAdsPlaying() {
        // False when the ads helper has been destroyed.
        if(mBambooAdsHelper != null) {
            return mBambooAdsHelper.isPlayingAd();
        } else {
            return false;
        }
    }

    public void showMediaInfoView(int duration){
        // The overlay is shown for on-demand entries only.
        if(entry != null){
            mediaInfoOverlayHelper.showMediaOverlay(duration, entry);
        }

    }
    public void showUpcomingMediaInfoView(PvpEntry entry ){
        // A null entry is ignored; otherwise the upcoming view starts at position 0.
        if(entry != null){
            upcomingMediaInfoHelper.showUpcomingItem(0, entry);
        }

    }

    public int onBackPressed(){
        // Returns 0 when an open info overlay was closed, otherwise the controller's result, or -1
        // when there is no controller.
        if(mediaInfoOverlayHelper != null && mediaInfoOverlayHelper.infoOverlayVisibility){
            mediaInfoOverlayHelper.showMediaOverlay(View.GONE,null);
            return 0;
        }if(playerController != null){
            // The controller decides what back means for controls, full screen and similar states.
            return playerController.onBackPressed();
        }
        return -1;
    }

    public void hideYoutubePlayerUI() {
        // The view is removed from the container; startYoutubeVideo adds it back when needed.
        youTubePlayerView.setVisibility(GONE);
        playerContainer.removeView(youTubePlayerView);
    }

    /**
    * use this method to start  video / channels
    * idx selects the stream configuration; -1 uses the default stream
    * */
    public void startVideo(int idx) {
        // Picks a source for the current item and passes it to setVideo. idx is -1 for the default
        // stream; a higher value selects an alternative.
        if(playerController != null){
            playerController.presentUpcomingView = false;
        }
        showProgress();
        // YouTube is hidden up front; startYoutubeVideo shows it again when the item needs it.
        hideYoutubePlayerUI();
        showChannelLogo(false);
        // Lets the next READY fire onPlayerStart again.
        playerStarted = false;
        try {
            // Entry sources: idx > -1 uses dataUrl; otherwise DRM uses the DASH manifest, a status
            // 7 entry with a YouTube id plays on YouTube, and the rest use the entry's own HLS URL
            // or the CDN playlist.
            if (entry != null) {

                // The retry path: handlePlayerError passes 0 to try the entry's data URL.
                if (idx > -1) {
                    setVideo(entry.dataUrl);
                } else {
                    // start with source hls stream url
                    if (pvpHelper.isDrmEnabled()) {
                        // With DRM the entry plays from the DASH manifest.
                        setVideo(getMpegDashUrl(entry.id));
                    } else {
                        // Status 7 with a YouTube id plays through YouTube from position 0.
                        if (entry.status == 7 && entry.info != null && entry.info.youtube != null && !entry.info.youtube.isEmpty()) {
                            stopNativePlayer();
                            startYoutubeVideo(entry.info.getYoutubeId(), 0);
                        } else {
                            // The CDN playlist is built only as the fallback.
                            String hlsUrl = getHlsUrl(entry.id);
                            setVideo(entry.status == 7 && entry.info != null && entry.info.hlsUrl != null && !entry.info.hlsUrl.isEmpty() ? entry.info.hlsUrl : hlsUrl);
                        }
                    }
                }

            } else if (channel != null) {
                // Channel sources: the scheduled YouTube id when there is one, otherwise the
                // channel's HLS URL, or DASH when DRM is on.
                PvpYoutubeId youtubeId = channel.getScheduledYoutubeId(pvpHelper.getServerTimeOffset());
                playerChannelLogoHelper.setLogoUrl(channel.entry.thumbnailUrl);
                // The same native-slot test as playChannel(channel, index).
                if (!channel.isYoutubeChannel() || youtubeId == null) {
                    String hlsUrl;
                    if (pvpHelper.isDrmEnabled()){
                        hlsUrl = getMpegDashUrl(channel.entry.id);
                    } else {
                        hlsUrl = channel.hlsUrl;
                    }

                    // Below API 21, HTTPS is downgraded to HTTP.
                    if (Build.VERSION.SDK_INT < 21) {
                        hlsUrl = hlsUrl.replace("https://", "http://");
                    }
                    setVideo(hlsUrl);
                } else {
                    // The YouTube slot starts at the current item's seek offset, with live
                    // controls.
                    stopNativePlayer();
                    playerController.setControlsType(BambooPlaybackControlsView.ControlsType.LIVE);
                    // The current item is found from server time, not from an index.
                    currentPlayingItem = channel.getCurrentItem(pvpHelper.getServerTimeOffset());
                    startYoutubeVideo(youtubeId, currentPlayingItem.getSeekOffset(pvpHelper.getServerTimeOffset()));
                }
            } else if (liveEntry != null) {
                // Live entry sources: the DVR URL while one is set, otherwise the stream URL. DRM
                // prefers the first configuration or DASH, and without DRM idx selects a
                // configuration when it is in range.
                String hlsUrl = hlsDvrUrl != null ? hlsDvrUrl : liveEntry.hlsStreamUrl;

                // Under DRM the index is ignored.
                if(pvpHelper.isDrmEnabled()) {
                    if(liveEntry.liveStreamConfigurations.size() > 0) {
                        hlsUrl = liveEntry.liveStreamConfigurations.get(0).url;
                    } else {
                        hlsUrl = getMpegDashUrl(liveEntry.id);
                    }
                } else {
                    // An out-of-range idx keeps the default URL; handlePlayerError resets the
                    // index when it reaches the size.
                    if(idx > -1 && liveEntry.liveStreamConfigurations.size() > idx) {
                        hlsUrl = liveEntry.liveStreamConfigurations.get(idx).url;
                    }
                }

                // Same HTTPS downgrade as for channels.
                if (Build.VERSION.SDK_INT < 21)
                    hlsUrl = hlsUrl.replace("https://", "http://");
                setVideo(hlsUrl);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setPlayerType(BambooPlayerConstants.PLAYER_TYPE type) {

    LogUtils.logDebug("BAMBOOPLAYER--PLAYER TYPE->",type.name());

        // Stored and forwarded to the ads helper.
        mPlayerType = type;

        if (mBambooAdsHelper != null) {

            mBambooAdsHelper.setPlayerType(type);
        }
    }

    public void startNativePlayer(boolean... playBackFromAds) {
        try {
            // Plays video on ExoPlayer. The current player is reused, or a new one is built with
            // DRM, an IMA ads provider and the helper's load control. Passing any argument runs
            // ads first through handleChannelChangeAds; otherwise playback starts at once.
            // Exceptions are printed and abandon the start.
            hidePlayerErrorView();
            setPlayerType(BambooPlayerConstants.PLAYER_TYPE.PLAYER_TYPE_NATIVE);

            // UI changes are posted to the main looper and run after this method returns. The
            // player setup below does not wait for them.
            new Handler(Looper.getMainLooper()).post(() -> {
                kaltura_player_root.setVisibility(GONE);
                if(pvpHelper.isTvScreen()){
                    playerController.setVisibility(GONE);
                }else {
                    playerController.setVisibility(VISIBLE);
                }

                exoPlayerView.setVisibility(VISIBLE);

                if (mBambooAdsHelper != null) {
                    mBambooAdsHelper.hideView();
                }

                hideYoutubePlayerUI();

                exoPlayerView.requestFocus();
            });


            // Made visible immediately as well, so the surface exists before the media item is
            // set.
            exoPlayerView.setVisibility(VISIBLE);
            playerController.setPlayer(exoPlayerView);

            // Read before showImage() below clears the restart flag. Without a restart, the saved
            // position is discarded.
            hasResumePosition = playbackRestartCommand && resumeWindow != -1;
            if (!hasResumePosition) {
                clearResumePosition();
            }
            // Rebuilt on every call; the media source factory below uses it only when a new player
            // is made.
            mediaDataSourceFactory = BambooNativePlayerHelper.buildHttpDataSourceFactory(getContext(), this.pvpHelper.getApplicationName());
            mainHandler = new Handler();
            // An existing player is kept and only gets a new media item.
            boolean needNewPlayer = exoPlayer == null;
            // The content id for the DRM license: entry, live entry, or the channel's entry.
            String contentId = entry != null ? entry.id : liveEntry != null ? liveEntry.id : channel != null ? channel.entry.id : "";
            String adTagUrl = formattedAdTagUrl();

            // With no ads due, the IMA loader is released so the ad provider builds a fresh one
            // only when needed.
            if (isCurrentChannel || adTagUrl == null || adTagUrl.length() <= 0) {
                releaseAdsLoader();
            }

            // A fixed DRM scheme UUID used both for the session check and for the media item.
            UUID adIdent = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
            String licenseUrl = "";
            // A selector, logger and player are built only when none exists.
            if (needNewPlayer) {
                trackSelector = BambooNativePlayerHelper.getTrackSelector(getContext());
                eventLogger = new EventLogger(trackSelector);
                if (adIdent != null && pvpHelper.isDrmEnabled()) {
                    licenseUrl = getDrmLicenseUrl(contentId);
                    // No extra key-request headers are sent.
                    String[] keyRequestPropertiesArray = new String[]{};
                    try {
                        // Checks that the device supports the scheme. On failure a message is
                        // printed and the method returns before any player is built.
                        buildDrmSessionManager(adIdent, licenseUrl, keyRequestPropertiesArray);
                    } catch (UnsupportedDrmException e) {
                        // Below API 18 DRM is unsupported; an unsupported scheme and other reasons
                        // get their own strings.
                        int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported : e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown;
                        System.out.println(context.getString(errorStringId));
                        return;
                    }

                }
                // Extension renderers are preferred over platform decoders when available.
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

                // Ad insertion uses the lazily built IMA loader and draws on exoPlayerView.
                DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(mediaDataSourceFactory)
                        .setAdsLoaderProvider((adsConfiguration) -> BambooPlayer.this.getAdsLoader(adsConfiguration))
                        .setAdViewProvider(exoPlayerView);

                // The buffering policy comes from the helper.
                LoadControl loadControl = BambooNativePlayerHelper.getLoadControl(getContext());

                // The player is built with the renderers, media source factory, selector and load
                // control set up above.
                exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory).setMediaSourceFactory(mediaSourceFactory)
                        .setTrackSelector(trackSelector).setLoadControl(loadControl).build();

                LogUtils.logDebug("NATIVE PLAYER", "Player initialized");
                exoPlayerView.setPlayer(exoPlayer);
                exoPlayer.addListener(this);
                exoPlayer.addListener(eventLogger);
                // A custom ads config holds playback until beginPendingPlayback calls play().
                if (pvpHelper.getCustomAdsConfig() != null) {
                    shouldAutoPlay = false;
                }


                LogUtils.logDebug("SHOULDAUTOPLAY", shouldAutoPlay + "");
                // Applies only to a newly built player; a reused player keeps its own flag.
                exoPlayer.setPlayWhenReady(shouldAutoPlay);


            }

            // True only when a window index survived the clearing above, that is, on a restart
            // with a saved position.
            hasResumePosition = resumeWindow != -1;

            // With no URL set, the player is prepared but given no media.
            if (video != null) {
                LogUtils.logDebug("PLAYER_CURRENT_ITEM-->NATIVE", "url-->" + video.toString());
                // The media item carries the DRM scheme, license URL and current-channel flag.
                mediaItem = BambooNativePlayerHelper.createMediaItem(video, adIdent, licenseUrl,isCurrentChannel);
                // The poster shows until READY hides it; on a restart the flag makes this call
                // skip and clear itself.
                showImage();
                exoPlayer.setMediaItem(mediaItem);
                exoPlayer.prepare();
                // An argument is present for entries and for new live items with ads: pending
                // YouTube details are cleared so the pending playback plays the native player.
                if (playBackFromAds.length > 0) {
                    ytPendingPlayback.clear();
                    handleChannelChangeAds();
                } else {
                    beginPendingPlayback();
                }
            }
            // FIT keeps the video's aspect ratio inside the view.
            exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } catch (Exception e) {
            System.out.println("NATIVEPLAYERERROR" + e.toString());
        }
    }

    private void stopYoutubePlayer() {
        // Only drops the reference. The next startYoutubeVideo then initialises the view again.
        youTubePlayer = null;
    }

    private DrmSessionManager buildDrmSessionManager(
            UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray)
            throws UnsupportedDrmException {
        // Below API 18 no session manager is built.
        if (Util.SDK_INT < 18) {
            return null;
        }

        // The license request uses the cached HTTP factory.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory());
        if (keyRequestPropertiesArray != null) {
            // The array holds name/value pairs. For example, [k1, v1, k2, v2] sets two properties;
            // an odd trailing element is ignored.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }

        // Creating the platform DRM throws UnsupportedDrmException when the scheme is unsupported.
        // The instance is released straight away because it only serves as a probe.
        FrameworkMediaDrm frameworkMediaDrm = FrameworkMediaDrm.newInstance(uuid);
        frameworkMediaDrm.release();

        // Multi-session, with at least 4 retries on license load errors.
        return new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setMultiSession(true).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(4)).build(drmCallback);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Recomputes the aspect ratio from the new size and tells the host.
        int height = videoSize.height;
        int width = videoSize.width;
        // For example, 1280x720 gives 1.7777778. A height of 0 yields Infinity or NaN, not an
        // exception, because this is float division.
        videoAspectRatio = (float) width / height;
        if(playerInterface != null){
            playerInterface.onPlayerVideoSizeChanged(width, height);
        }
    }


    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        System.out.println("timeline changed");
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        System.out.println("tracks changed");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

        if(isLoading) {
            System.out.println("loading changed: true");
        }
        else {
            System.out.println("loading changed: false");
        }

    }

    /*--- PLAYER LISTENER EVENTS ---*/
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // The host is told on every change, and analytics pause or resume with it.
        LogUtils.logDebug("PLAYERSTATE", "NATIVE PLAYER-->PLAYING STATE" + isPlaying);
        if (playerInterface != null) {
            playerInterface.onPlayerPlayPause(isPlaying);
        }
        // A first play is reported as "Resume" here as well; "Play" comes from the READY handling.
        if (isPlaying) {
            sendGoogleAnalyticsEvent("Resume");
            resumeWatchDurationAnalytics();
        } else {
            sendGoogleAnalyticsEvent("Pause");
            pauseWatchDurationAnalytics();
        }
        Player.Listener.super.onIsPlayingChanged(isPlaying);

    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // ENDED shows the controls, stops the ticks and reports completion. READY hides the
        // loading UI, resets retry state and fires onPlayerStart once per start. BUFFERING shows
        // the spinner.
        if (playbackState == Player.STATE_ENDED) {
            LogUtils.logDebug("NATIVE_PLAYER", "Ended");
            playerController.showControls(true);

            stopWatchDurationAnalytics();

            if (playerInterface != null) {
                playerInterface.onPlayerComplete();

            }
        } else if (playbackState == Player.STATE_READY) {

            // A channel's logo is hidden once its stream is ready.
            showChannelLogo(false);
            LogUtils.logError("NATIVE_PLAYER", "Ready");
            // For channels, YouTube is paused so the two players never overlap.
            if (channel != null) {
                handlePlaybackOverlapping();
            }

            sendGoogleAnalyticsEvent("Ready");

            hideProgress();
            hideImage();

            // Success clears retries, so only back-to-back failures use up MAX_RETRIES.
            retryCount = 0;
            resetCurrentStreamConfigIndex();
            playerController.setPlayerState(PlayerConstants.PlayerState.VIDEO_CUED);
            playerController.initMediaMetaData();
            if (playerInterface != null) {
                // playerStarted is reset by startVideo(int), so each new start reports once.
                if (!playerStarted) {
                    playerStarted = true;
                    playerInterface.onPlayerStart();
                    if(BambooPlayer.this.entry != null) {
                        sendGoogleAnalyticsEvent("Play");
                    } else {
                        sendGoogleAnalyticsEvent("Play", true);
                    }
                    restartWatchDurationAnalytics();
                }
                // The host hears "playing" on every READY, including after buffering.
                playerInterface.onPlayerPlayPause(true);

            }

        } else if (playbackState == 11) {

            if (playerInterface != null) {
                playerInterface.onPlayerError();
            }

        } else if (playbackState == Player.STATE_BUFFERING) {
            LogUtils.logError("NATIVE_PLAYER", "Buffering");
            // The controller and spinner reflect buffering; YouTube is paused so its audio does
            // not overlap.
            playerController.setPlayerState(PlayerConstants.PlayerState.BUFFERING);
            handlePlaybackOverlapping();
            showProgress();
        } else if (playbackState == Player.STATE_IDLE) {
            LogUtils.logError("NATIVE_PLAYER_ERROR", "Idle");
            playerController.setPlayerState(PlayerConstants.PlayerState.UNSTARTED);

        } else {
            LogUtils.logError("NATIVE_PLAYER_ERROR", "STATE UNKNOWN");
        }


        // Every state change cancels the retry timer.
        cancelRetryTimer();

    }

    @Override
    public void onPlayerError(PlaybackException e) {
        // Every native error is logged as an analytics event before recovery starts.
        sendGoogleAnalyticsEvent("Error");
        // From now on, discontinuities save the position for later retries.
        needRetrySource = true;
        try {
            // Behind the live window, the old position is no longer in the stream, so it is
            // cleared and the retry is flagged to seek to the default position.
            if (isBehindLiveWindow(e)) {
                LogUtils.logDebug("NATIVE_PLAYER_ERROR", "ISBEHINDLIVEWINDOW");
                // Clearing stops the retry from seeking back into a part of the stream that is
                // gone.
                clearResumePosition();
                handlePlayerError(null, e.errorCode, 0, true);
            } else {
                LogUtils.logDebug("NATIVE_PLAYER_ERROR", "EXCEPTION RESTARTING PLAYBACK.");
                // Other errors save the position so the restart can seek back to it.
                updateResumePosition();
                playerController.showControls(true);
                // An HTTP 400 response is handled like a live-window error.
                if(e.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                    if(((HttpDataSource.InvalidResponseCodeException)e.getCause()).responseCode == 400) {
                        handlePlayerError(null, e.errorCode, 0, true);
                    } else {
                        handlePlayerError(null, e.errorCode, 0);
                    }
                } else {
                    handlePlayerError(null, e.errorCode, 0);
                }
            }
        } catch (Exception ex) {
            // If classifying the error fails, a plain retry follows.
            handlePlayerError(null, e.errorCode, 0);
        }
    }


    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only logs, until onPlayerError has set needRetrySource.
        System.out.println("position discontinuity");
        if (needRetrySource) {
            // remember where playback left the stream so a retry can resume from there
            updateResumePosition();
        }


    }

    public void startIsLiveTimer() {
        // Only one poller is created while isLiveTimer is non-null. The first check runs after 10
        // s, then every 30 s on the timer's own thread.
        if (isLiveTimer == null) {
            isLiveTimer = new Timer(context.getString(R.string.is_live_timer));

            isLiveTimerTask = new TimerTask() {
                @Override
                public void run() {
                    checkIfLive();
                }
            };

            // The delay and period are in milliseconds.
            isLiveTimer.schedule(isLiveTimerTask, 10000, 30000);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // Framework MediaPlayer info events: buffering toggles the spinner, and the first rendered
        // frame counts as a successful start, like ExoPlayer's READY.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                showProgress();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                hideImage();
                hideProgress();
                break;
            // The first frame resets retries and fires onPlayerStart once.
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                retryCount = 0;
                resetCurrentStreamConfigIndex();
                hideProgress();
                hideImage();
                cancelRetryTimer();

                if (playerInterface != null) {
                    // The "Play" event here has no channel flag, so it always reaches the player
                    // analytics helper.
                    if (!playerStarted) {
                        playerStarted = true;
                        playerInterface.onPlayerStart();
                        sendGoogleAnalyticsEvent("Play");

                        restartWatchDurationAnalytics();
                    }
                    playerInterface.onPlayerPlayPause(true);
                }
                playerController.setPlayerState(PlayerConstants.PlayerState.VIDEO_CUED);
                return true;
        }

        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error is logged as an analytics event, then handed to the shared retry logic.
        sendGoogleAnalyticsEvent("Error");

        handlePlayerError(mp, what, extra);
        // Returning true marks the error as handled, so the MediaPlayer does not also report
        // completion.
        return true;
    }

    void handlePlayerError(MediaPlayer mp, int what, int extra, boolean... betweenWindows) {
        // Recovers by cycling stream sources and restarting, and reports an error to the host once
        // retryCount exceeds MAX_RETRIES.
        LogUtils.logError("NATIVE_PLAYER_ERROR", "MediaPlayer error");

        // Checked before any increment, so a retryCount of 4 is the first value that gives up.
        if (retryCount > MAX_RETRIES) {
            if(playerInterface != null){
                playerInterface.onPlayerError();
            }

        } else {

            // The next source is tried. An entry alternates between the default URL (-1) and
            // dataUrl (0).
            currentStreamConfigIndex = currentStreamConfigIndex + 1;

            // For entries, index 0 tries dataUrl. Passing 1 resets to -1 and counts a retry, so
            // each retry covers a failure on both sources; giving up therefore takes about nine
            // failures.
            if(entry != null) {

                // Only an index beyond 0 counts as a full cycle.
                if (currentStreamConfigIndex > 0) {
                    resetCurrentStreamConfigIndex();

                    retryCount += 1;
                }

                stopNativePlayer();
                // Setting the restart flag keeps the saved resume position and skips the
                // thumbnail.
                playbackRestartCommand = true;
                startVideo(currentStreamConfigIndex); // try it again.

            } else if (liveEntry != null) {

                // For live entries the index walks the configurations. For example, with 2
                // configurations it goes 0, 1, then 2 reaches the size, resets to -1 and counts
                // one retry.
                if(liveEntry.liveStreamConfigurations.size() <= currentStreamConfigIndex) {
                    resetCurrentStreamConfigIndex();

                    retryCount += 1;
                }

                stopNativePlayer();
                playbackRestartCommand = true;
                startVideo(currentStreamConfigIndex); // try it again.
            } else if (channel != null) {


                // A live-window error on a channel jumps to the live edge and re-prepares without
                // counting a retry. If nothing is playing 5 s later, the player is rebuilt.
                if (betweenWindows.length > 0 && exoPlayer != null) {

                    LogUtils.logError("NATIVE_PLAYER_ERROR", "BEHIND LIVE WINDOW ERROR SEEKING TO DEFAULT POSITION");

                    // Seeking to the default position puts playback back at the live edge.
                    exoPlayer.seekToDefaultPosition();
                    exoPlayer.prepare();

                    // The delayed check runs on the calling thread's looper; failures inside it
                    // are ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(!exoPlayer.isPlaying()) {
                                    LogUtils.logError("NATIVE_PLAYER_ERROR","SAFE WINDOW DURATION --> RESTARTING THE PLAYER.");
                                    stopNativePlayer();
                                    startVideo();
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }, 5000);

                } else {

                    LogUtils.logError("NATIVE_PLAYER_ERROR", "Restarting playback..");

                    // Other channel errors count a retry and rebuild the player from the default
                    // source.
                    retryCount += 1;

                    stopNativePlayer();
                    startVideo();


                }
            } else {
                // With no item selected there is nothing to retry, so the host is told at once.
                cancelRetryTimer();

                if (playerInterface != null) {
                    playerInterface.onPlayerError();
                }

            }

        }
    }

    void resetCurrentStreamConfigIndex() {
        // Below API 21 the first alternative (0) is the default, because the default path uses
        // HTTPS-era sources.
        if (Build.VERSION.SDK_INT < 21) {
            currentStreamConfigIndex = 0;
        } else {
            currentStreamConfigIndex = -1;
        }
    }

    void cancelRetryTimer() {
        // Both the timer and its task are cancelled and nulled.
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }

        if (retryTimerTask != null) {
            retryTimerTask.cancel();
            retryTimerTask = null;
        }
    }

    void cancelIsLiveTimer() {
        // Both are nulled so startIsLiveTimer can build a fresh poller next time.
        if (isLiveTimer != null) {
            isLiveTimer.cancel();
            isLiveTimer = null;
        }

        if (isLiveTimerTask != null) {
            isLiveTimerTask.cancel();
            isLiveTimerTask = null;
        }
    }

    public String getHlsUrl(String entryId) {

        // The config's CDN base is used; when it is missing or the string "false", the stored
        // server base URL is used, with a built-in default.
        String bambooCdnUrl = pvpHelper.getConfig().application.get("bambooCdnUrl") != null ? pvpHelper.getConfig().application.get("bambooCdnUrl").toString() : null;

        // The value "false" in the config means no CDN.
        if (bambooCdnUrl == null || "false".equals(bambooCdnUrl)) {
            bambooCdnUrl = sharedPreferences.getString("pvpServerBaseUrl", "https://demo.example");
        }

        // For a base B, entry abc and instance i1 this gives B +
        // "/api/entry/abc/flavors/playlist.m3u8?iid=i1".
        return bambooCdnUrl + "/api/entry/" + entryId + "/flavors/playlist.m3u8?iid=" + pvpHelper.getConfig().currentInstanceId;
    }

    public String getMpegDashUrl(String entryId) {
        // serviceUrl is concatenated directly, so it must end with "/". The partner id appears
        // twice, the second time followed by "00": for partner 123 the path starts
        // "p/123/sp/12300/".
        return pvpHelper.getConfig().kaltura.get("serviceUrl") + "p/" + pvpHelper.getPartnerId() + "/sp/" + pvpHelper.getPartnerId() + "00/playManifest/entryId/" + entryId + "/format/mpegdash/protocol/https/a.mpd?iid=" + pvpHelper.getConfig().currentInstanceId;
    }

    public String getDrmLicenseUrl(String entryId) {

        // "" when DRM is off or when any step fails, for example a missing drmServiceUrl.
        String licenseUrl = "";
        try {
            // The license URL template is filled in only when DRM is enabled.
            if(pvpHelper.isDrmEnabled()) {
                licenseUrl = (String)pvpHelper.getConfig().drm.get("drmServiceUrl");
                // Fills the {token}, {instanceId} and {entryId} placeholders; a missing token
                // becomes "".
                licenseUrl = licenseUrl.replace("{token}", sharedPreferences.getString("token", ""));
                licenseUrl = licenseUrl.replace("{instanceId}", pvpHelper.getConfig().currentInstanceId);
                licenseUrl = licenseUrl.replace("{entryId}", entryId);
            }
        } catch(Exception e) {e.printStackTrace();}

        return licenseUrl;
    }

    public String getHlsUrl() {
        // Same source choice as startVideo without DRM; null when nothing is selected.
        if (entry != null) {
            if (entry.status == 7 && entry.info != null && entry.info.hlsUrl != null && !entry.info.hlsUrl.isEmpty()) {
                return entry.info.hlsUrl;
            } else {
                return getHlsUrl(entry.id);
            }
        } else if (liveEntry != null) {
            return liveEntry.hlsStreamUrl;
        } else if (channel != null) {
            return channel.hlsUrl;
        }
        return null;
    }

    public void setPlayerInterface(BambooPlayerInterface playerInterface) {
        this.playerInterface = playerInterface;
    }

    public void showProgress() {
        // The spinner stays hidden while an ad is playing.
        if(isAdsPlaying()){
            return;
        }
        progress_bar.setVisibility(View.VISIBLE);


    }

    public void hideProgress() {


        // Hidden after 400 ms. A showProgress within that window is undone when the pending hide
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progress_bar.setVisibility(View.GONE);
            }
        }, 400);
    }

    boolean isProgressShowing() {
        // Reads the current visibility; a pending delayed hide is not taken into account.
        return progress_bar.getVisibility() == View.VISIBLE;
    }





    public void showImage(String imgUrl) {
        // A restart keeps the current frame instead of flashing the poster, and clears the flag so
        // only one call is skipped.
        if(playbackRestartCommand){
            playbackRestartCommand = false;
            return;
        }
       // Posted to the main looper so it can be called from any thread.
       new Handler(Looper.getMainLooper()).post(() -> {
               try {
                   // The YouTube view is made transparent so the poster shows; onStateChange
                   // PLAYING sets it back to 1.
                   youTubePlayerView.setAlpha(0);
                   player_image.setVisibility(View.VISIBLE);
                   Glide.with(context).load(imgUrl).into(player_image);

               } catch (Exception ex) {
                    ex.printStackTrace();
               }
       });



    }

    @Override
    public void showImage() {
        // Same restart skip as the URL version.
        if(playbackRestartCommand){
            playbackRestartCommand = false;
            return;
        }
        // For audio entries neither this nor hideImage touches the poster, so the artwork stays
        // visible during playback.
        if (entry == null || entry.mediaType != KalturaMediaType.AUDIO) {
            new Handler(Looper.getMainLooper()).post(() -> {
                player_image.setVisibility(VISIBLE);
            });

        }
    }

    @Override
    public void hideImage() {
        // Same audio exception as showImage, so audio artwork is never hidden.
        if (entry == null || entry.mediaType != KalturaMediaType.AUDIO) {
            new Handler(Looper.getMainLooper()).post(() -> {
                player_image.setVisibility(GONE);
            });

        }
    }

    @Override
    public void beginPendingPlayback() {
        try{
            // Hides the ad overlay, then starts the YouTube video if one is pending, otherwise
            // starts the native player and applies a saved or history position. Any exception is
            // swallowed, for example when no native player exists.
            if (mBambooAdsHelper != null) {
                mBambooAdsHelper.hideView();
            }

            // Pending YouTube details take precedence over the native player.
            if (ytPendingPlayback.size() > 0) {
                // The seek value must be stored as a Long for this unboxing cast to work.
                loadYoutubeVideo((String) ytPendingPlayback.get("id"), (long) ytPendingPlayback.get("seek"));
            } else {
                // Starts even when the player was built with play-when-ready false because of an
                // ads config.
                exoPlayer.play();
                if (entry != null) {
                    playerController.enableRewindForwardButton(true);
                }

                // A restart seeks back to the saved window and position.
                if (hasResumePosition) {
                    exoPlayer.seekTo(resumeWindow, resumePosition);
                }
                // History resume is applied after any restart seek, so it wins when both apply.
                if(historyResume){
                    long resumePosition = getHistoryResumePosition();
                    // With no saved history the flag stays set for a later call.
                    if(resumePosition > 0){
                        exoPlayer.seekTo(resumePosition);
                        playerController.showControls(true);
                        historyResume = false;
                        historyUiHelper.showPlaybackHistoryInfo();
                    }
                }
            }
              }catch (Exception e){

        }
    }

    @Override
    public void onAdsStarted() {
        // The host is told first, then YouTube is paused so the ad does not play over it.
        playerInterface.onAdsStarted();
        handlePlaybackOverlapping();
    }

    @Override
    public void onAdsCompleted() {
        playerInterface.onAdsCompleted();
    }

    private void kalturaPlayerUI() {

        // The reverse of startNativePlayer's UI switch: the root is shown and the ExoPlayer and
        // YouTube views are hidden.
        kaltura_player_root.setVisibility(View.VISIBLE);
        if(pvpHelper.isTvScreen()){
            playerController.setVisibility(GONE);
        }else {
            playerController.setVisibility(VISIBLE);
        }

        kaltura_player_root.requestFocus();
        exoPlayerView.setVisibility(GONE);
        hideYoutubePlayerUI();

    }

    protected String formattedAdTagUrl() {
        // null when IMA is off. An empty tag is returned as it is; otherwise placeholders are
        // filled for "vast". Callers treat null and empty alike as "no ads".
        String adTagUrl = null;

        try {
            boolean enabledIMA = pvpHelper.isGoogleIMAEnabled();

            // The tag is fetched only when IMA is enabled.
            if (enabledIMA) {
                adTagUrl = pvpHelper.getAdTagUrl();
            }

            // Placeholders are substituted only in a non-empty tag.
            if (enabledIMA && adTagUrl != null && !(adTagUrl.length() <= 0)) {


                adTagUrl = processFormattedTags(adTagUrl, "vast");
            }

            LogUtils.logDebug("ADTAGURL--", adTagUrl);

            return adTagUrl;
        } catch (Exception ex) {

        }

        return adTagUrl;
    }

    private void setAdsPlayingStatus(Boolean mAdsPlaying) {
        adsPlaying = mAdsPlaying;
    }

    private void updateResumePosition() {
        // Without a player nothing changes.
        if (exoPlayer != null) {
            resumeWindow = exoPlayer.getCurrentWindowIndex();
            // A seekable window stores the position clamped to zero or more; otherwise the
            // TIME_UNSET marker, which beginPendingPlayback would still pass to seekTo when a
            // window is set.
            resumePosition = exoPlayer.isCurrentWindowSeekable() ? Math.max(0, exoPlayer.getCurrentPosition()) : -9223372036854775807L;
        }
    }

    public int getEntryCurrentPosition() {
        // Milliseconds become whole seconds, truncated: 61999 gives 61. -1 means no player.
        if(exoPlayer != null) {
            long value = exoPlayer.getCurrentPosition();
            if(value == -1) {
                return -1;
            }
            // The cast is safe for any realistic position in seconds.
            int pos = (int)(value / 1000);
            return pos;
        }
        return -1;
    }

    public int getEntryDuration() {
        // Whole seconds, or TIME_UNSET when ExoPlayer does not know the duration or no player
        // exists.
        if(exoPlayer != null) {
            long value = exoPlayer.getDuration();
            if(value == C.TIME_UNSET) {
                return TIME_UNSET;
            }
            int duration = (int)(value / 1000);
            return duration;
        }
        return TIME_UNSET;
    }

    private void clearResumePosition() {
        // Marks "no resume" for startNativePlayer and beginPendingPlayback.
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

    private DataSource.Factory buildDataSourceFactory() {
        // Wraps the HTTP factory so file, asset and content URIs are handled too.
        return new DefaultDataSourceFactory(getContext(), buildHttpDataSourceFactory());
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Built once and cached for later DRM license requests.
        if (httpDataSourceFactory != null) {
            return httpDataSourceFactory;
        }

        try {
            // A Cronet engine is preferred; any failure building it falls through to the default
            // HTTP stack.
            if(useCronetEngine == true) {
                CronetEngine cronetEngine = new CronetEngine.Builder(getContext()).build();
                if(cronetEngine != null) {
                    httpDataSourceFactory = new CronetDataSource.Factory(cronetEngine,
                            Executors.newSingleThreadExecutor());
                }
            }
        } catch(Exception ex) { }

        // Fallback: the default HTTP data source with the app's user agent.
        if(httpDataSourceFactory == null) {
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            // Installs a process-wide cookie handler, which affects every HttpURLConnection in the
            // app.
            CookieHandler.setDefault(cookieManager);

            DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
            // The user agent is built from the application name.
            factory.setUserAgent(Util.getUserAgent(context, this.pvpHelper.getApplicationName()));
            this.httpDataSourceFactory = factory;
        }

        return httpDataSourceFactory;
    }

    private static boolean isBehindLiveWindow(PlaybackException e) {
        // Only this specific ExoPlayer error code counts as falling behind the live window.
        return e.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW;
    }

    public void checkIfLive() {
        // Picks the id to poll: the live entry, the channel's entry, or an entry of
        // LIVE_STREAM_FLASH type. With none, no request is made. This runs on the timer thread.
        String entryId = null;

        if (liveEntry != null) {
            entryId = liveEntry.id;
        } else if (channel != null && channel.entry != null) {
            entryId = channel.entry.id;
        } else if (entry != null && entry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH) {
            entryId  = entry.id;
        }

        // The answer arrives in liveEntryIsLiveRequestSuccess.
        if (entryId != null) {
            liveEntryModel.checkIfLive(entryId, this);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Also called when an ancestor's visibility changes.
        super.onVisibilityChanged(changedView, visibility);

        // Becoming visible always tries to resume.
        if (visibility == VISIBLE) {
            resume();
        } else {
            // Hidden playback continues only when background playback is allowed.
            if (!pvpHelper.isAllowBackgroundPlayback()) {
                try {
                    pause();
                    playerVisibility = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void configRequestSuccess() {
        // The config fetched on demand by a play method now lets the stored item start.
        startVideo();
    }

    @Override
    public void configRequestFail() {
        // The host is told so it can close or retry.
        if(playerInterface != null){
            playerInterface.onPlayerError();
        }

    }

    @Override
    public void entryRequestSuccess(PvpEntry entry) {
        // Forwards the fetched entry to playEntry.
        playEntry(entry);
    }

    @Override
    public void liveEntryRequestSuccess(PvpLiveEntry entry) {
        // Forwards the fetched live entry to playLiveEntry.
        playLiveEntry(entry);
    }

    @Override
    public void entryRequestFail() {
        if(playerInterface != null){
            playerInterface.onPlayerError();
        }

    }

    /**
     * List results are not used by the player.
     */
    @Override
    public void liveEntryRequestSuccess(List<PvpLiveEntry> entries) {

    }

    @Override
    public void liveEntryRequestFail() {
        if(playerInterface != null){
            playerInterface.onPlayerError();
        }

    }

    @Override
    public void liveEntryCreateRequestSuccess(PvpLiveEntry entry) {

    }

    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {
    }

    @Override
    public void channelEpgRequestSuccess(ArrayList<PvpChannel> channel, int action) {

    }

    @Override
    public void channelScheduleRequestSuccess(PvpChannel channel) {

    }

    @Override
    public void entryRequestSuccess(List<PvpEntry> entries) {

    }

    @Override
    public void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta meta) {

    }

    @Override
    public void channelRequestSuccess(PvpChannel channel) {
        // Forwards the fetched channel to playChannel.
        playChannel(channel);
    }

    @Override
    public void channelRequestFail() {
        if(playerInterface != null){
            playerInterface.onPlayerError();
        }
    }

    @Override
    public void liveEntryIsLiveRequestSuccess(List<PvpResult> results) {
        // The same id choice as checkIfLive. The end date is kept in epoch seconds for the check
        // below.
        String entryId = null;
        int entryEndDate = 0;

        if (liveEntry != null) {
            entryId = liveEntry.id;
            entryEndDate = liveEntry.endDate;
        } else if (channel != null && channel.entry != null) {
            entryId = channel.entry.id;
            entryEndDate = channel.entry.endDate;
        } else if (entry != null && entry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH) {
            entryId  = entry.id;
            entryEndDate = entry.endDate;
        }



        // Only the first result whose id matches is used; the method returns after it.
        if (entryId != null) {
            for (PvpResult result : results) {
                if (result.id.equals(entryId)) {
                    // "true" in any letter case means live; anything else means not live.
                    boolean isLive = Boolean.parseBoolean(result.result);
                    setIsLive(isLive);
                    // A live entry that is no longer live ends immediately with the stream-end
                    // dialog.
                    if(liveEntry != null && !isLive) {

                        showDialogInMainLoop();

                        return;
                    } else {
                        // Otherwise a passed end date also ends the stream. For example, an end
                        // date of 1000 with a server time of 1005 shows the dialog.
                        if(entryEndDate > 0) {

                            long currentTime = System.currentTimeMillis() / 1000 - pvpHelper.getServerTimeOffset();

                            if(entryEndDate < currentTime) {

                                showDialogInMainLoop();

                                return;
                            }
                        }
                    }


                    // Stops after the matching result.
                    return;
                }
            }
        }
    }

    private void setIsLive(boolean isLive) {
        // Stored at once; the controller update is posted because the caller may be off the main
        // thread.
        this.isLive = isLive;
        // The controller is null-checked inside the posted task.
        new Handler(Looper.getMainLooper()).post(()->{
            if(playerController != null){
                playerController.setIsLive(isLive);
            }
        });
    }

    private void showDialogInMainLoop() {
        // Posted because this can be reached from the is-live callback thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            streamEnded();
        });
    }

    private void streamEnded() {
        try {
            // Shown only if not already showing; exceptions, such as a finished activity, are
            // ignored.
            if(!streamEndDialog.isShowing()) {
                streamEndDialog.show();
            }
        } catch(Exception e) {

        }
    }

    public boolean isDragging(){
        return playerController.dragging;
    }

    public void onDestroy() {

        // Releases the YouTube view, the overlay helper and the ads helper, leaves mini mode and
        // releases the IMA loader. The native player is released by stop(), which
        // onDetachedFromWindow calls. Exceptions are swallowed.
        try {
            LogUtils.logDebug(TAG, "Destroyed");

            if (youTubePlayerView != null) {
                youTubePlayerView.release();
            }

            if(mediaInfoOverlayHelper != null){
                mediaInfoOverlayHelper.onDestroy();
            }


            // Nulled so later calls skip the destroyed helper.
            if (mBambooAdsHelper != null) {
                mBambooAdsHelper.destroy();
                mBambooAdsHelper = null;
            }

            // Leaving mini mode also calls the host's toggleMiniPlayer.
            setMiniPlayerState(false);
            releaseAdsLoader();
        } catch (Exception ex) {

        }

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Callbacks from the player to its host. Several are invoked without a null check, so the host
     * must be set before playback starts.
     */
    public interface BambooPlayerInterface {
        public abstract void onPlayerVideoSizeChanged(int width, int height);
        public abstract void onPlayerSeeked();
        public abstract void onPlayerStart();
        public abstract void onPlayerPlayPause(boolean playing);
        /**
         * A message is passed only for unplayable YouTube videos; other failures call it with no
         * arguments.
         */
        public abstract void onPlayerError(String... message);
        public abstract void onPlayerComplete();
        public abstract void onAdsStarted();
        public abstract void onAdsCompleted();
        public abstract void onYoutubePlayerStateChanged(PlayerConstants.PlayerState state);
        public abstract void presentUpcomingItem();
        public abstract void presentTvGuide();
        public abstract void toggleFullscreen(boolean status);
        public abstract void closePlayer();
        public abstract void toggleMiniPlayer();

    }



}
