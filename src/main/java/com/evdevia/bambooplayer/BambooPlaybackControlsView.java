/*
 * Builds a player controls bar that sits over an ExoPlayer StyledPlayerView, or over an Android
 * MediaPlayer for play and pause, and wires its buttons, seek bar and subtitle menu to the player
 * and to a host callback interface. A self-rescheduling runnable ticks about once a second through
 * updateProgress. Each tick refreshes the time labels and seek bar, sends the 25/50/75/100 percent
 * analytics events once each, asks the host to present the upcoming item near the end, and counts
 * down hideCountdown to fade the controls out. setPlayer must run before initMediaMetaData can
 * build the subtitle list, and setControlsType decides which buttons a VOD, live or DVR session
 * shows. The bar's visibility also drives the subtitle view's padding and the height reported to
 * the two overlay helpers, and on TV screens the buttons become focusable and are scaled or tinted
 * as focus moves.
 */
package com.evdevia.bambooplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bambooplayer.adapters.SettingsAdapter;
import com.evdevia.bambooplayer.adapters.TextTrackSelectionAdapter;
import com.evdevia.bambooplayer.adapters.TrackChangedListener;
import com.evdevia.bambooplayer.model.TrackInfo;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click, seek bar and focus listener, so each of the three callbacks dispatches on
 * the view id. The inflated layout is attached to this LinearLayout as its children.
 */
public class BambooPlaybackControlsView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnFocusChangeListener {
    private final String TAG = "PLAYBACKCONTROLVIEW";

    /**
     * Chosen through setControlsType. DEFAULT is VOD and is the only type in which seekBy moves
     * the player. LIVE keeps updateProgress from moving focus between play and pause, and PAUSE is
     * the only type that shows play instead of pause.
     */
    public enum ControlsType {
        DEFAULT, LIVE, PLAY, PAUSE, FORWARD, REWIND
    }

    /**
     * Host callbacks. The DVR methods are used only while catchUpMobile is set and the control*
     * methods otherwise. presentUpcomingVideoView is called by the progress tick once playback is
     * within five seconds of the end.
     */
    public interface BambooPlaybackControlsViewInterface {
        void playOrPauseVideoDVR();

        void setDvrForward();

        void setDvrRewind();

        void controlRewind();

        void controlForward();

        void controlMinimize();

        void toggleFullScreenMode(boolean fullScreenValue);

        boolean isChannel();

        void presentTvGuide();

        void presentUpcomingVideoView();
    }

    /**
     * Null until setBambooPlaybackControlsViewInterface runs. Calls on it sit inside try blocks,
     * so without a host those calls end in a swallowed or printed exception.
     */
    public BambooPlaybackControlsViewInterface playbackControlsViewInterface;
    private static final int PROGRESS_BAR_MAX = 100;
    /**
     * Counted in progress ticks rather than real time. Ticks run every PROGRESS_UPDATE_DELAY (1000
     * ms), so five ticks make about five seconds.
     */
    private static final int CONTROLS_REVEAL_TIME = 5; // 5 seconds
    /**
     * Row indexes into the text and icon arrays built for the settings adapter in
     * initMediaPlaybackoptionControls.
     */
    private static final int SETTINGS_PLAYBACK_SPEED_POSITION = 0;
    private static final int SETTINGS_AUDIO_TRACK_SELECTION_POSITION = 1;
    private static final long PROGRESS_UPDATE_DELAY = 1000L;
    private ControlsType controlsType = ControlsType.DEFAULT;
    private ImageView live_indicator_img;

    private StyledPlayerView nativePlayer;
    /**
     * Reset to CONTROLS_REVEAL_TIME on every focus change and whenever the controls are shown, and
     * decremented by each progress tick while not dragging.
     */
    private int hideCountdown = CONTROLS_REVEAL_TIME; // If hideCountdown == 0, then hide Player Controls View
    /**
     * One-shot flags for the playback milestone events. They are cleared in setupGoogleAnalytics
     * and set in updateProgress, so each milestone is sent at most once per instance.
     */
    boolean sent25Percent = false;
    boolean sent50Percent = false;
    boolean sent75Percent = false;
    boolean sent100Percent = false;
    /**
     * Latches after presentUpcomingVideoView is called and clears once more than five seconds
     * remain again, so seeking back re-arms it.
     */
    boolean presentUpcomingView = false;
    /**
     * While true, ticks leave the seek bar and current time alone and the hide countdown pauses,
     * so the user's pending position isn't overwritten.
     */
    public boolean dragging = false;
    /**
     * Selects the DVR branch of onClick, and lets setControlsType and setCatchUpMobile show the
     * rewind and forward buttons.
     */
    boolean catchUpMobile = false;
    private boolean isFullScreen = false;
    /**
     * Renderer indexes for text and audio. initMediaMetaData rebuilds them in the same order in
     * which the tracks were gathered.
     */
    List<Integer> textRendererIndices = new ArrayList<>();
    List<Integer> audioRendererIndices = new ArrayList<>();

    BambooUpcomingMediaInfoHelper upcomingMediaPopupView;
    BambooMediaInfoOverlayHelper mediaInfoOverlayHelper;

    private RelativeLayout controlWrapper;

    private ImageButton btnMinimize;

    private ImageButton play;

    private ImageButton pause;

    private ImageButton ffwd;

    private ImageButton rew;

    private ImageButton next;

    private ImageButton prev;

    private ImageButton btnFullScreen;

    private ImageButton btnClosedCaption;

    private ImageView btnTvGuide;

    private TextView tv_guide;

    private LinearLayout container_tvguide;

    private TextView time_current;
    private TextView time;

    private TextView live_indicator_text;

    /**
     * Static, so the Analytics instance and tracker are shared by every instance of this view.
     */
    private static GoogleAnalytics googleAnalytics;
    private static Tracker googleAnalyticsTracker;

    /**
     * Last user-chosen progress from onProgressChanged, held for stopTrackingSeekbar. It is null
     * when no seek is pending.
     */
    private Integer tempProgress;

    private ImageView iv_indicator_forward;
    private ImageView iv_indicator_center;
    private ImageView iv_indicator_rewind;

    /**
     * Milliseconds counted while the seek bar is focused and dragging. Reaching 3000 ends the drag
     * state in updateProgress.
     */
    private Integer seekbarFocusedDuration = 0;
    /**
     * Last view that gained or lost focus. updateProgress uses it to move focus onto whichever of
     * play or pause is visible.
     */
    private View currentFocused;
    PvpColors pvpColors;
    /**
     * Thumb alpha on a 0–255 scale: fully opaque when the seek bar is focused, and 155/255 (about
     * 61 percent) otherwise on TV.
     */
    private final int SEEKBAR_FOCUSED_ALPHA = 255;
    private final int SEEKBAR_UNFOCUSED_ALPHA = 155;
    private SeekBar seekBar;

    /**
     * Lets the rewind and forward buttons show outside catch-up mode. It is set through
     * enableRewindForwardButton.
     */
    public boolean enableRewindForward = false;
    /**
     * Each run calls updateProgress, which reschedules this same runnable and so forms the
     * once-per-second loop. release removes it.
     */
    private Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            LogUtils.logDebug("PLAYERCONTROLS-progressrunnable", "Running");
            updateProgress();
        }
    };
    /**
     * While true, showControls never shows the bar.
     */
    public boolean miniPlayerMode = false;
    public boolean miniPlayerAvailable = false;

    /**
     * Subtitles are hidden in the mini player and shown again on leaving it. The bar itself is
     * kept hidden by showControls while this flag is set.
     */
    public void setMiniPlayerMode(boolean miniPlayerMode) {
        this.miniPlayerMode = miniPlayerMode;
        if (miniPlayerMode) {
            toggleSubtitleView(View.GONE);
        } else {
            toggleSubtitleView(View.VISIBLE);
        }
    }

    /**
     * Has no effect unless the mini player is available, so callers such as setFullScreen can't
     * reveal the button when the feature is off.
     */
    public void invalidateMinimizeButton(int visibility) {
        if (miniPlayerAvailable) {
            btnMinimize.setVisibility(visibility);
        }
    }

    /**
     * The requested value is forced to false when the app-wide mini player setting from pvpHelper
     * is off. The button's visibility then follows the result.
     */
    public void setMiniPlayerAvailable(boolean miniPlayerAvailable) {
        LogUtils.logDebug("PLAYBACKCONTROLS--SETMINIPLAYERSTATS", String.valueOf(miniPlayerAvailable));
        this.miniPlayerAvailable = miniPlayerAvailable;
        if (!pvpHelper.getMiniPlayer()) {
            this.miniPlayerAvailable = false;
        }
        btnMinimize.setVisibility(this.miniPlayerAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * When set, play and pause in the non-DVR branch of onClick drive this MediaPlayer instead of
     * the ExoPlayer view.
     */
    public MediaPlayer nativeMediaPlayer;
    private boolean isPip = false;

    /**
     * Because isPip is already true when showControls(false) runs here, that call returns at its
     * PiP guard. The bar is actually hidden by the next progress tick, which passes the extra
     * argument.
     */
    public void setPip(boolean pip) {
        this.isPip = pip;
        if (pip) {
            showControls(false);
        }
    }

    /**
     * Failures are swallowed, so a player without a subtitle view doesn't break mode switches.
     */
    private void toggleSubtitleView(int visibility) {
        try {
            if (nativePlayer != null && nativePlayer.getSubtitleView() != null) {
                nativePlayer.getSubtitleView().setVisibility(visibility);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Delegates to the three-argument constructor, then assigns the analytics helper, which that
     * constructor does not set.
     */
    public BambooPlaybackControlsView(Context context) {
        this(context, null);
        pvpPlayerAnalyticsHelper = PvpPlayerAnalyticsHelper_.getInstance_(context);
    }

    /**
     * Reached both from XML inflation and from the one-argument constructor, so the helper may be
     * fetched twice.
     */
    public BambooPlaybackControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        pvpPlayerAnalyticsHelper = PvpPlayerAnalyticsHelper_.getInstance_(context);
    }

    /**
     * Order matters here. The helpers must exist before initPlaybackControls, which reads colors,
     * fonts and the TV flag, and the layout must be inflated before any findViewById.
     */
    public BambooPlaybackControlsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        pvpHelper = PvpHelper_.getInstance_(context);
        pvpColors = PvpColors_.getInstance_(context);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context);
        sharedPreferences = new SharedPreferences_(context);

        LayoutInflater.from(context).inflate(R.layout.bamboo_playback_controls, this);

        // formatBuilder backs formatter, so stringForTime clears the builder before each format
        // call and reuses both objects.
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(formatBuilder, Locale.getDefault());

        initPlaybackControls();
        setupGoogleAnalytics(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Used by gatherTrackInfosForAdapter to label subtitle and audio tracks.
        trackNameProvider = new DefaultTrackNameProvider(getResources());
    }

    /**
     * Both overlay helpers receive the controls' visibility and height from notifyOverlay, and are
     * also consulted by updateProgress and onBackPressed.
     */
    public void setUpcomingMediaInfoHelper(BambooUpcomingMediaInfoHelper upcomingMediaPopupView) {
        this.upcomingMediaPopupView = upcomingMediaPopupView;
    }

    public void setMediaInfoOverlayHelper(BambooMediaInfoOverlayHelper mediaInfoOverlayHelper) {
        this.mediaInfoOverlayHelper = mediaInfoOverlayHelper;

    }

    /**
     * Assigned in the three-argument constructor. Field initializers have already run by then, so
     * declaring these after their first use has no effect.
     */
    PvpHelper pvpHelper;
    PvpPlayerAnalyticsHelper pvpPlayerAnalyticsHelper;
    PvpLocalizationHelper localizationHelper;
    SharedPreferences_ sharedPreferences;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Turning catch-up on shows rewind and forward and, on TV, stretches the indicator row with
     * weight 0.5. Turning it off shows them only if enableRewindForward is set, and otherwise
     * changes nothing here.
     */
    public void setCatchUpMobile(boolean catchUpMobile) {
        this.catchUpMobile = catchUpMobile;
        if (catchUpMobile) {
            ffwd.setVisibility(View.VISIBLE);
            rew.setVisibility(View.VISIBLE);

            LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.indicator_linear_layout);

            if (pvpHelper.isTvScreen()) {
                indicatorLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            }
        } else if (enableRewindForward) {
            ffwd.setVisibility(View.VISIBLE);
            rew.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports layout visibility, not alpha, so a bar that has faded out but is still VISIBLE
     * counts as shown.
     */
    public boolean isControlsVisible() {
        boolean visibility = getVisibility() == View.VISIBLE;
        LogUtils.logDebug("PLAYBACKCONTROLSVIEW_CONTROLVISIBLE", String.valueOf(visibility));
        return visibility;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Updates only this view's icon and the buttons that depend on it. Entering full screen hides
     * the minimize button (when available) and, on phones, the TV guide entry.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        btnFullScreen.setImageDrawable(getContext().getDrawable(isFullScreen ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen));
        invalidateMinimizeButton(isFullScreen ? GONE : VISIBLE);

        if (!pvpHelper.isTvScreen() && isFullScreen && tvGuideAvailable) {
            container_tvguide.setVisibility(GONE);
        }
    }

    /**
     * Called once from the constructor. It binds the views, routes clicks to onClick, and applies
     * the configured theme colors and fonts.
     */
    private void initPlaybackControls() {
        controlWrapper = (RelativeLayout) findViewById(R.id.playercontroller_wrapper);
        play = (ImageButton) findViewById(R.id.play);
        pause = (ImageButton) findViewById(R.id.pause);
        ffwd = (ImageButton) findViewById(R.id.ffwd);
        rew = (ImageButton) findViewById(R.id.rew);
        next = (ImageButton) findViewById(R.id.next);
        prev = (ImageButton) findViewById(R.id.prev);
        live_indicator_img = (ImageView) findViewById(R.id.live_indicator_img);

        btnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
        btnClosedCaption = (ImageButton) findViewById(R.id.btnClosedCaption);
        btnMinimize = (ImageButton) findViewById(R.id.btn_player_minimize);
        btnTvGuide = (ImageView) findViewById(R.id.btnTvGuide);
        container_tvguide = (LinearLayout) findViewById(R.id.container_tvguide);
        tv_guide = (TextView) findViewById(R.id.tv_guide);

        play.setOnClickListener(this);
        pause.setOnClickListener(this);
        ffwd.setOnClickListener(this);
        rew.setOnClickListener(this);
        next.setOnClickListener(this);
        prev.setOnClickListener(this);

        btnFullScreen.setOnClickListener(this);
        btnMinimize.setOnClickListener(this);

        container_tvguide.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        seekBar.setOnSeekBarChangeListener(this);

        // The indicator images are looked up only on TV and stay null elsewhere. TV also makes
        // every control focusable so that a D-pad can reach it.
        if (pvpHelper.isTvScreen()) {
            iv_indicator_forward = (ImageView) findViewById(R.id.iv_indicator_forward);
            iv_indicator_center = (ImageView) findViewById(R.id.iv_indicator_center);
            iv_indicator_rewind = (ImageView) findViewById(R.id.iv_indicator_rewind);

            play.setFocusable(true);
            pause.setFocusable(true);
            ffwd.setFocusable(true);
            rew.setFocusable(true);
            next.setFocusable(true);
            prev.setFocusable(true);
            btnFullScreen.setFocusable(true);
            btnClosedCaption.setFocusable(true);

            container_tvguide.setFocusable(true);

            seekBar.setFocusable(true);

            play.setOnFocusChangeListener(this);
            pause.setOnFocusChangeListener(this);
            ffwd.setOnFocusChangeListener(this);
            rew.setOnFocusChangeListener(this);
            next.setOnFocusChangeListener(this);
            prev.setOnFocusChangeListener(this);
            btnClosedCaption.setOnFocusChangeListener(this);
            seekBar.setOnFocusChangeListener(this);
            container_tvguide.setOnFocusChangeListener(this);

            live_indicator_img.setPadding(20, 0, 0, 0);
        }

        time_current = (TextView) findViewById(R.id.time_current);
        time = (TextView) findViewById(R.id.time);
        live_indicator_text = (TextView) findViewById(R.id.live_indicator_text);

        // Alpha 50 of 255 gives a backdrop of roughly 20 percent opacity. Before attachment,
        // getRootView returns this view itself.
        getRootView().setBackgroundColor(ColorUtils.setAlphaComponent(pvpColors.getParsingColorFromConfig("backgroundColor"), 50));

        play.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        btnTvGuide.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        pause.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        ffwd.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        rew.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        next.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        prev.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        btnClosedCaption.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        btnFullScreen.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        // Runs with the initial false value to set the starting full-screen icon.
        setFullScreen(isFullScreen);
        time_current.setTextColor(pvpColors.getParsingColorFromConfig("primaryHighlightColor"));
        time.setTextColor(pvpColors.getParsingColorFromConfig("primaryHighlightColor"));
        tv_guide.setTextColor(pvpColors.getParsingColorFromConfig("primaryHighlightColor"));

        if (pvpHelper.isCustomFontsEnabled()) {
            time_current.setTypeface(pvpHelper.getCustomFont("400"));
            time.setTypeface(pvpHelper.getCustomFont("400"));
            tv_guide.setTypeface(pvpHelper.getCustomFont("400"));
            live_indicator_text.setTypeface(pvpHelper.getCustomFont("400"));
        }

        // The progress track uses the primary color, while the thumb starts in the neutral seek
        // bar color and gets the primary tint only when focused on TV.
        seekBar.getProgressDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"), PorterDuff.Mode.SRC_IN);

        seekBar.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_def_seekbar), PorterDuff.Mode.SRC_IN);
        if (pvpHelper.isTvScreen()) {
            seekBar.getThumb().setAlpha(SEEKBAR_UNFOCUSED_ALPHA);
        }

        // This class does not implement the interface, so the self-assignment happens only for a
        // subclass that does; otherwise the host must set it.
        if (BambooPlaybackControlsViewInterface.class.isAssignableFrom(this.getClass())) {
            this.setBambooPlaybackControlsViewInterface((BambooPlaybackControlsViewInterface) this);
        }
        initMediaPlaybackoptionControls();
        btnMinimize.setVisibility(miniPlayerAvailable ? VISIBLE : View.GONE);
    }

    /**
     * Any focus change restarts the hide countdown, even while the bar is hidden. Styling is
     * applied only while the bar is VISIBLE.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.currentFocused = v;
        hideCountdown = CONTROLS_REVEAL_TIME;
        if (!isControlsVisible()) {
            return;
        }
        // The seek bar shows focus by tinting and brightening its thumb, and every other control
        // shows it by scaling up 35 percent.
        if (v.getId() == R.id.mediacontroller_progress) {
            if (hasFocus) {
                seekBar.getThumb().setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"), PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setAlpha(SEEKBAR_FOCUSED_ALPHA);
            } else {
                seekBar.getThumb().setAlpha(SEEKBAR_UNFOCUSED_ALPHA);
                seekBar.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_def_seekbar), PorterDuff.Mode.SRC_IN);

            }
        } else {
            if (hasFocus) {
                v.setScaleX(1.35f);
                v.setScaleY(1.35f);
            } else {
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
            }
        }
    }

    private boolean needToHideBars;

    /**
     * Builds the settings popup from ExoPlayer UI resources: a two-row list (playback speed and
     * audio track) inside a focusable PopupWindow sized to its content. The closed-caption button
     * opens that same popup but swaps in the text track adapter.
     */
    private void initMediaPlaybackoptionControls() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        settingsView = (RecyclerView) inflater.inflate(com.google.android.exoplayer2.ui.R.layout.exo_styled_settings_list, null);
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        String[] mainTexts = new String[2];
        Drawable[] iconIds = new Drawable[2];
        mainTexts[SETTINGS_PLAYBACK_SPEED_POSITION] = getContext().getResources().getString(com.google.android.exoplayer2.ui.R.string.exo_controls_playback_speed);
        iconIds[SETTINGS_PLAYBACK_SPEED_POSITION] = getContext().getDrawable(com.google.android.exoplayer2.ui.R.drawable.exo_styled_controls_speed);
        mainTexts[SETTINGS_AUDIO_TRACK_SELECTION_POSITION] = getContext().getString(com.google.android.exoplayer2.ui.R.string.exo_track_selection_title_audio);
        iconIds[SETTINGS_AUDIO_TRACK_SELECTION_POSITION] = getContext().getDrawable(com.google.android.exoplayer2.ui.R.drawable.exo_styled_controls_audiotrack);
        settingsAdapter = new SettingsAdapter(mainTexts, iconIds, getContext());
        // Inset used both when sizing the popup and to keep it off the right edge.
        settingsWindowMargin =
                getContext().getResources().getDimensionPixelSize(com.google.android.exoplayer2.ui.R.dimen.exo_settings_offset);
        settingsView = (RecyclerView) inflater.inflate(com.google.android.exoplayer2.ui.R.layout.exo_styled_settings_list, null);
        settingsView.setAdapter(settingsAdapter);
        settingsView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The final true makes the popup focusable, so it takes key and back input while it is
        // shown.
        settingsWindow = new PopupWindow(settingsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        btnClosedCaption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySettingsWindow(textTrackSelectionAdapter, v);
            }
        });
    }

    public void setBambooPlaybackControlsViewInterface(BambooPlaybackControlsViewInterface inBambooPlaybackControlsViewInterface) {
        playbackControlsViewInterface = inBambooPlaybackControlsViewInterface;
    }

    /**
     * The tracker is created only when a tracking id is configured. Because the fields are static,
     * a tracker created by an earlier instance stays in use otherwise.
     */
    private void setupGoogleAnalytics(Context context) {
        String trackingId = pvpHelper.googleAnalyticsTrackingId();
        if (trackingId != null) {
            googleAnalytics = GoogleAnalytics.getInstance(context);
            googleAnalyticsTracker = googleAnalytics.newTracker(trackingId);
        }

        sent25Percent = false;
        sent50Percent = false;
        sent75Percent = false;
        sent100Percent = false;
        presentUpcomingView = false;
    }

    /**
     * Sends one action to three places: Google Analytics (category BambooPlayer, value 1),
     * Firebase as bamboo_player_events, and the pvp helper. Any failure is swallowed and does not
     * reach the caller.
     */
    private void sendGoogleAnalyticsEvent(final String action) {
        try {
            if (googleAnalyticsTracker != null) {

                googleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("BambooPlayer")
                        .setAction(action)
                        .setValue(1)
                        .build());
            }

            // Firebase
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("action", action);

                // The device id comes from shared preferences, and userId is added only when a
                // current user exists.
                String user_udid = sharedPreferences.userDeviceId().get();
                params.putString("user_udid", user_udid);
                if (pvpHelper.getCurrentUser() != null) {
                    String userId = pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id : null;

                    params.putString("userId", userId);
                }
                mFirebaseAnalytics.logEvent("bamboo_player_events", params);
            }

            pvpPlayerAnalyticsHelper.logEvent(action);
        } catch (Exception ignored) {
        }
    }


    private boolean isLive = false;


    /**
     * Places the thumb on the 0–100 scale before playback updates take over.
     */
    public void setResumeSeekbarPreview(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSeekBar(boolean isShow) {
        if (isShow) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.GONE);
        }
    }

    /**
     * One tick of the control loop. It reads duration, position and buffered percentage, updates
     * the labels, seek bar and milestones, counts down the auto-hide, reschedules itself, and
     * syncs which of play or pause is shown.
     */
    private void updateProgress() {
        // Any exception ends the tick silently, including before the reschedule below. The loop
        // then restarts only from an outside call such as resume, setPlayerState or seekBy.
        try {
            // In PiP the bar is hidden on every tick. The extra argument gets past the PiP guard
            // in showControls.
            if (isControlsVisible() && isPip) {
                showControls(false, true);
            }
            // Starts at the player's unset-time value, so without a player the else branch clears
            // the labels.
            long duration = -9223372036854775807L;
            long position = -1;
            long buffredPosition = 0;
            if (nativePlayer != null) {
                duration = nativePlayer.getPlayer().getDuration();
                position = nativePlayer.getPlayer().getCurrentPosition();
                // Buffered position derived from the percentage: 40 percent of a 120000 ms
                // duration gives 48000 ms.
                buffredPosition = (duration * nativePlayer.getPlayer().getBufferedPercentage() / 100);
            }

            int progress;
            if (duration != -9223372036854775807L) {
                time.setText(stringForTime(duration));
                // Skipped while dragging, so ticks don't pull the thumb away from where the user
                // is moving it.
                if (!dragging && position != -1) {
                    progress = progressBarValue(position);

                    // The else-if chain sends at most one milestone per tick, so a jump from 10 to
                    // 80 percent sends 25, 50 and 75 on three successive ticks. The 100 event
                    // fires only while progress is 90 to 95.
                    if (progress >= 25 && !sent25Percent) {
                        sent25Percent = true;
                        sendGoogleAnalyticsEvent("PlayReached25");
                    } else if (progress >= 50 && !sent50Percent) {
                        sent50Percent = true;
                        sendGoogleAnalyticsEvent("PlayReached50");
                    } else if (progress >= 75 && !sent75Percent) {
                        sent75Percent = true;
                        sendGoogleAnalyticsEvent("PlayReached75");
                    } else if (progress < 96 && progress >= 90 && !sent100Percent) {
                        sent100Percent = true;
                        sendGoogleAnalyticsEvent("PlayReached100");
                    }

                    LogUtils.logDebug("PLAYBACKCONTROLS-->", position + "pbvalue--" + progress);
                    time_current.setText(stringForTime(position));
                    seekBar.setProgress(progress);
                } else if (seekBar.isFocused()) {
                    if (seekbarFocusedDuration >= 3000) {
                        seekbarFocusedDuration = 0;
                        dragging = false;
                    } else {
                        seekbarFocusedDuration += 1000;
                    }
                }

                // Example: a duration of 600000 and a position of 596000 leave 4000 ms, which
                // triggers the upcoming view once.
                long playerTimeRemaining = duration - position;
                if (playerTimeRemaining <= 5000 && !presentUpcomingView) {
                    presentUpcomingView = true;
                    playbackControlsViewInterface.presentUpcomingVideoView();
                } else if (playerTimeRemaining > 5000) {
                    presentUpcomingView = false;
                }

                // The upcoming popup's countdown is refreshed only while that popup is visible.
                if (upcomingMediaPopupView != null && upcomingMediaPopupView.getUpcomingInfoVisibility()) {
                    upcomingMediaPopupView.updateTime(playerTimeRemaining);
                }

            } else {
                // If duration is -9223372036854775807[invalid(Relative to DEF_START_POSITION)or unknown] set default values
                if (!dragging) {
                    time.setText("");
                    time_current.setText("");
                    seekBar.setProgress(0);
                }
            }

            // Reached Position To Hide Controls
            if (!dragging) {
                // The countdown doesn't advance while the settings popup is showing, so the bar
                // stays up with the menu. At zero the bar is hidden and the overlays are told.
                if (hideCountdown > 0) { // Count how much time the controls are visible

                    if (settingsWindow != null && !settingsWindow.isShowing()) {
                        --hideCountdown;
                    } else if (settingsWindow == null) {
                        --hideCountdown;
                    }

                    notifyOverlay(true);
                } else { // Too much time passed, hide controls
                    showControls(false);
                    notifyOverlay(false);
                }
            }
            // Secondary progress shows the buffered share on the same 0–100 scale.
            seekBar.setSecondaryProgress(progressBarValue(buffredPosition));

            // Remove scheduled updates
            removeCallbacks(updateProgressAction);
            // Schedule an update if necessary
            if (playerState != PlayerConstants.PlayerState.UNKNOWN) {
                // Removing the pending tick first keeps only one tick pending, even when
                // updateProgress is called directly. A null playerState also passes this check, so
                // ticks run before any state is reported.
                postDelayed(updateProgressAction, PROGRESS_UPDATE_DELAY);
            }

            // Play and pause swap with the player's play-when-ready flag. Focus follows only if it
            // was already on one of them, and never for the LIVE type.
            if (nativePlayer != null) {
                if (nativePlayer.getPlayer().getPlayWhenReady()) {
                    play.setVisibility(View.GONE);
                    pause.setVisibility(View.VISIBLE);
                    if (currentFocused == play || (currentFocused == pause && isControlsVisible())) {
                        if (controlsType != ControlsType.LIVE)
                            pause.requestFocus();
                    }
                } else {
                    play.setVisibility(View.VISIBLE);
                    pause.setVisibility(View.GONE);
                    if (currentFocused == pause || (currentFocused == play && isControlsVisible())) {
                        if (controlsType != ControlsType.LIVE)
                            play.requestFocus();
                    }

                }
            }
        } catch (Exception ignored) {

        }
    }

    private TrackNameProvider trackNameProvider;
    /**
     * Created in setPlayer. initMediaMetaData and the closed-caption popup depend on it.
     */
    TextTrackSelectionAdapter textTrackSelectionAdapter;
    private List<TrackInfo> textTracks;
    private List<TrackInfo> audioTracks;
    private RecyclerView settingsView;
    private SettingsAdapter settingsAdapter;
    private PopupWindow settingsWindow;
    private int settingsWindowMargin;

    /**
     * Rebuilds the subtitle and audio track lists from the track selector. It returns early until
     * setPlayer has supplied a player, which also ensures the adapter exists. It assumes a
     * SimpleExoPlayer with a DefaultTrackSelector.
     */
    public void initMediaMetaData() {
        if (nativePlayer == null || nativePlayer.getPlayer() == null) {
            return;
        }
        DefaultTrackSelector trackSelector = (DefaultTrackSelector) ((SimpleExoPlayer) nativePlayer.getPlayer()).getTrackSelector();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        textRendererIndices = new ArrayList<>();
        audioRendererIndices = new ArrayList<>();

        // Open-ended loop that stops at the renderer count. An exception, such as null mapped
        // track info before tracks are known, also ends the scan and keeps whatever was gathered
        // so far.
        for (int rendererIndex = 0; ; rendererIndex++) {
            try {
                if (rendererIndex >= mappedTrackInfo.getRendererCount()) {
                    break;
                }
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    gatherTrackInfosForAdapter(mappedTrackInfo, rendererIndex, textTracks);
                    textRendererIndices.add(rendererIndex);
                } else if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    gatherTrackInfosForAdapter(mappedTrackInfo, rendererIndex, audioTracks);
                    audioRendererIndices.add(rendererIndex);
                }
            } catch (Exception ignored) {
                break;
            }
        }


        // The CC button appears only when at least one handled, named text track exists. The
        // adapter is cleared in both cases, so stale tracks don't remain.
        if (textTracks.size() > 0) {
            textTrackSelectionAdapter.setSubtitleButton(btnClosedCaption);
            btnClosedCaption.setVisibility(VISIBLE);
            btnClosedCaption.setFocusable(true);
            textTrackSelectionAdapter.clear();
            textTrackSelectionAdapter.init(trackSelector, textRendererIndices, textTracks, mappedTrackInfo);
        } else {
            btnClosedCaption.setVisibility(GONE);
            btnClosedCaption.setFocusable(false);
            textTrackSelectionAdapter.clear();
        }

        // Fixed subtitle size: 24sp on TV and 15sp elsewhere.
        if (pvpHelper.isTvScreen()) {
            nativePlayer.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        } else {
            nativePlayer.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

    }

    /**
     * Swaps the adapter into the shared list, resizes the window, and shows the popup anchored to
     * v. Dismissing first re-anchors a popup that is already open.
     */
    private void displaySettingsWindow(RecyclerView.Adapter<?> adapter, View v) {
        settingsView.setAdapter(adapter);
        updateSettingsWindowSize();
        needToHideBars = false;
        settingsWindow.dismiss();
        needToHideBars = true;

        // Align the window to the right edge; on TV it starts at the anchor.
        int x = getWidth() - settingsWindow.getWidth() - settingsWindowMargin;
        if (pvpHelper.isTvScreen()) {
            x = 0;
        }

        // Adding the Controller Height to move.
        int y = -settingsWindow.getHeight() - controlWrapper.getHeight();
        // The negative y places the window above the anchor, lifted by its own height plus the
        // control bar's height.
        settingsWindow.showAsDropDown(v, x, y);
    }


    /**
     * Measures the list without constraints, caps the width at this view's width minus both
     * margins, and enlarges the height by dividing by 0.9, so 180 px measured becomes 200 px.
     */
    private void updateSettingsWindowSize() {
        settingsView.measure(
                /* widthSpec= */ MeasureSpec.UNSPECIFIED,
                /* heightSpec= */ MeasureSpec.UNSPECIFIED);
        int width =
                Math.min(
                        settingsView.getMeasuredWidth(), getWidth() - (settingsWindowMargin * 2));
        int height = (int) (settingsView.getMeasuredHeight() / 0.9);
        settingsWindow.setWidth(width);
        settingsWindow.setHeight(height);
    }


    /**
     * Adds one TrackInfo for each device-supported track whose provider name is not "unknown" in
     * any case. The current selection is looked up by renderer index, and a track counts as
     * selected when that selection contains its format.
     */
    private void gatherTrackInfosForAdapter(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
            int rendererIndex,
            List<TrackInfo> tracks) {
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        TrackSelection trackSelection =
                ((SimpleExoPlayer) Assertions.checkNotNull(nativePlayer.getPlayer())).getCurrentTrackSelections().get(rendererIndex);

        // Gather all track groups for the renderers
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            int groupLength = trackGroup.length;

            for (int trackIndex = 0; trackIndex < groupLength; trackIndex++) {
                Format trackFormat = trackGroup.getFormat(trackIndex);

                // Gather relevant data of the track group if the track is supported by the device
                if (mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex)
                        == C.FORMAT_HANDLED) {
                    boolean isTrackSelected =
                            trackSelection != null && trackSelection.indexOf(trackFormat) != C.INDEX_UNSET;

                    if (!trackNameProvider.getTrackName(trackFormat).equalsIgnoreCase("unknown")) {
                        tracks.add(new TrackInfo(rendererIndex, groupIndex, trackIndex,
                                trackNameProvider.getTrackName(trackFormat), isTrackSelected));
                    }
                }
            }
        }
    }

    /**
     * Maps a millisecond position onto the 0–100 bar, so 30000 of 120000 ms gives 25. It returns 0
     * without a player or a positive duration.
     */
    private int progressBarValue(long position) {
        if (nativePlayer != null) {
            long duration = nativePlayer.getPlayer().getDuration();
            if (duration > 0) {
                return (int) ((position * (long) PROGRESS_BAR_MAX) / duration);
            }
        }
        return 0;
    }

    /**
     * Works only for DEFAULT controls. The target is clamped to 0..duration, so −10 s from 5000 ms
     * seeks to 0, and a tick runs at once so the bar reflects the seek.
     */
    public void seekBy(int seconds) {
        if (controlsType == ControlsType.DEFAULT) {
            long offsetMillis = seconds * 1000L;
            if (nativePlayer != null) {
                long duration = nativePlayer.getPlayer().getDuration();
                long newPosition = nativePlayer.getPlayer().getCurrentPosition() + offsetMillis;
                nativePlayer.getPlayer().seekTo(Math.max(0, Math.min(newPosition, duration)));
            }
            updateProgress();
        }
    }

    /**
     * Inverse of progressBarValue: 40 on a 120000 ms duration gives 48000 ms. It returns 0 without
     * a player.
     */
    private long positionValue(int progress) {
        return nativePlayer != null && nativePlayer.getPlayer() != null ? nativePlayer.getPlayer().getDuration() * (long) progress / (long) PROGRESS_BAR_MAX : 0;
    }

    /**
     * Rounds to the nearest second and drops the hours field when it is zero: 3725400 ms becomes
     * 3725 s and 1:02:05, while 59600 ms becomes 60 s and 01:00.
     */
    private String stringForTime(long timeMs) {
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        // Clearing the shared builder is required, since Formatter appends to it.
        formatBuilder.setLength(0);

        return hours > 0 ?
                formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Must be called before tracks can be listed. Touching the player view reveals the controls,
     * and returning false lets the touch continue to the player view.
     */
    public void setPlayer(StyledPlayerView player) {
        nativePlayer = player;
        nativePlayer.setOnTouchListener((v, event) -> {
            showControls(true);
            return false;
        });

        // init adapter
        textTrackSelectionAdapter = new TextTrackSelectionAdapter(getContext(), settingsWindow, new TrackChangedListener() {
            @Override
            public void onTracksChanged(String title) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initMediaMetaData();
                    }
                }, 400);
            }
        });
    }

    /**
     * Records the flag and posts the visibility change rather than applying it immediately.
     * setControlsType and setCatchUpMobile consult the flag later.
     */
    public void enableRewindForwardButton(boolean isEnabled) {
        LogUtils.logDebug("PLAYERCONTROLS-ENABLEREWIND", String.valueOf(isEnabled));
        enableRewindForward = isEnabled;
        final int visibility = isEnabled ? View.VISIBLE : View.GONE;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                rew.setVisibility(visibility);
                ffwd.setVisibility(visibility);
            }
        });
    }

    private PlayerConstants.PlayerState playerState;

    /**
     * Stores the state and runs a tick at once, which also restarts the loop unless the state is
     * UNKNOWN.
     */
    public void setPlayerState(PlayerConstants.PlayerState newState) {
        playerState = newState;

        updateProgress();
    }


    /**
     * The varargs flag lets only updateProgress through while in PiP. Focusability changes at
     * once, but visibility, focus, overlays and subtitle padding change in a task posted to the
     * main looper, so callers on any thread see the change later.
     */
    public void showControls(boolean show, boolean... isUpdateProgress) {

        if (isPip && isUpdateProgress.length == 0) {
            return;
        }
        setupButtonFocusability(show);
        boolean localShow = show;
        // The mini player and PiP force a hide even when showing was requested.
        if (miniPlayerMode || isPip) {
            localShow = false;
        }

        LogUtils.logDebug("PLAYER_CONTROLSVISIBILTY-->", String.valueOf(localShow));

        boolean finalLocalShow = localShow;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (finalLocalShow) {
                setVisibility(VISIBLE);
                if (getAlpha() != 1) {
                    animate().alpha(1).setDuration(500).start();
                }
                // When pause is visible, forward keeps focus if it has it. With neither forward
                // nor rewind focused, focus moves to pause.
                if (pause.getVisibility() == View.VISIBLE) {
                    if (ffwd.isFocused()) {
                        ffwd.requestFocus();
                    } else if (rew.isFocused()) {
                        rew.isFocused();
                    } else {
                        pause.requestFocus();
                    }
                }
                // If we have channel
                if (tvGuideAvailable && !pvpHelper.isTvScreen()) {

                    // On phones, the TV guide entry is shown only outside full screen.
                    if (isFullScreen) {
                        container_tvguide.setVisibility(GONE);
                    } else {
                        container_tvguide.setVisibility(VISIBLE);
                    }
                }
                // Showing restarts the hide countdown, so the bar stays up for another five ticks.
                hideCountdown = CONTROLS_REVEAL_TIME;
            } else {
                if (getAlpha() != 0) {
                    animate().alpha(0).setDuration(500).start();
                }
                if (pvpHelper.isTvScreen()) {
                    clearButtonFocus();
                }

                // A zero countdown makes each later tick hide the bar again.
                hideCountdown = 0;


                notifyOverlay(false);

                setVisibility(View.GONE);
            }
            // Called on both paths. On hide it repeats the earlier notification after the view is
            // GONE, so the height reported then is 0.
            notifyOverlay(finalLocalShow);
            handleSubtitleView(finalLocalShow);
        });

    }

    /**
     * On TV, focuses whichever of play or pause is visible: pause when play is GONE, otherwise
     * play.
     */
    public void handleInitialFocus() {
        if (pvpHelper.isTvScreen()) {
            ImageButton imageButtonView = null;
            if (this.play.getVisibility() == View.GONE) {
                imageButtonView = this.pause;
            } else {
                imageButtonView = this.play;
            }
            imageButtonView.requestFocus();
        }
    }

    public void clearButtonFocus() {
        btnClosedCaption.clearFocus();

        play.clearFocus();
        pause.clearFocus();
        next.clearFocus();
        prev.clearFocus();
        ffwd.clearFocus();
        rew.clearFocus();

        container_tvguide.clearFocus();
    }

    /**
     * Hidden controls become unfocusable so that D-pad navigation skips them. The full-screen
     * button and seek bar keep their focusability.
     */
    private void setupButtonFocusability(boolean show) {
        btnClosedCaption.setFocusable(show);

        play.setFocusable(show);
        pause.setFocusable(show);
        next.setFocusable(show);
        prev.setFocusable(show);
        ffwd.setFocusable(show);
        rew.setFocusable(show);

        container_tvguide.setFocusable(show);
    }

    /**
     * Lifts subtitles above the bar. The bottom padding equals the control wrapper's height when
     * the bar is shown and 50 px when it is hidden.
     */
    public void handleSubtitleView(boolean visibiltiy) {
        // Adding the Controller Height to Subtitle layout.
        try {
            int subtitleViewPadding = 50;
            if (nativePlayer != null && nativePlayer.getSubtitleView() != null) {
                if (visibiltiy) {
                    subtitleViewPadding = controlWrapper.getHeight();
                }
                nativePlayer.getSubtitleView().setPadding(0, 0, 0, subtitleViewPadding);
            }
        } catch (Exception ignored) {
        }
    }

    public void focusSeekBar() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200);
    }

    /**
     * Reports the requested visibility to whichever overlay helpers are set, with the wrapper's
     * current height, or 0 when this view isn't VISIBLE.
     */
    private void notifyOverlay(boolean visibility) {
        int playerControlHeight = isControlsVisible() ? controlWrapper.getHeight() : 0;
        if (mediaInfoOverlayHelper != null) {
            mediaInfoOverlayHelper.setPlayerControlVisibility(visibility, playerControlHeight);
        }
        if (upcomingMediaPopupView != null) {
            upcomingMediaPopupView.setPlayerControlVisibility(visibility, playerControlHeight);
        }
    }

    /**
     * Resets the main controls to a baseline first, then applies the live, channel, catch-up,
     * device and type rules in that order.
     */
    public void setControlsType(ControlsType type) {

        LogUtils.logDebug("PLAYBACKCONTROLS_VIEW-->SETCONTROL", type.name());

        this.controlsType = type;

        seekBar.setVisibility(VISIBLE);
        time.setVisibility(GONE);
        live_indicator_text.setVisibility(VISIBLE);
        live_indicator_img.setVisibility(VISIBLE);
        play.setVisibility(GONE);
        pause.setVisibility(GONE);
        rew.setVisibility(GONE);
        ffwd.setVisibility(GONE);

        // Without a host, the channel-specific handling is skipped.
        boolean isChannel = playbackControlsViewInterface != null ? playbackControlsViewInterface.isChannel() : false;

        if (type == ControlsType.LIVE) {
            if (pvpHelper.isTvScreen()) {
                seekBar.setVisibility(GONE);
                time.setVisibility(GONE);
                time_current.setVisibility(GONE);
            }

            if (isChannel) {
                // Hiding Live and offline indicators for channels.
                if (pvpHelper.isTvScreen()) {
                    live_indicator_text.setVisibility(GONE);
                    live_indicator_img.setVisibility(GONE);
                } else {
                    live_indicator_text.setVisibility(GONE);
                    live_indicator_img.setVisibility(GONE);
                }

                // The TV guide entry is enabled only for channels with a configured guide offset.
                // tvGuideAvailable then stays true for later show and full-screen changes.
                if (!pvpHelper.getTvGuideOffset().isEmpty()) {
                    tvGuideAvailable = true;
                    tv_guide.setText(localizationHelper.localizedString(getContext().getString(R.string.text_tv_guide)));
                    container_tvguide.setVisibility(VISIBLE);
                }
            }
        }
        // Back-Forward for Phone VOD
        if (!catchUpMobile) {
            // Outside catch-up this hides rewind and forward, even when enableRewindForward is
            // set.
            ffwd.setVisibility(GONE);
            rew.setVisibility(GONE);
        } else {
            if (enableRewindForward || catchUpMobile) {
                rew.setVisibility(VISIBLE);
                ffwd.setVisibility(VISIBLE);
            }
        }
        btnFullScreen.setVisibility(pvpHelper.isTvScreen() ? GONE : VISIBLE);


        // VOD shows both time labels and pause, and hides the live indicator.
        if (type == ControlsType.DEFAULT) {
            // VOD - Default
            time.setVisibility(VISIBLE);
            pause.setVisibility(VISIBLE);

            // Hide and show unused info.
            time_current.setVisibility(VISIBLE);
            time.setVisibility(VISIBLE);
            live_indicator_text.setVisibility(GONE);
            live_indicator_img.setVisibility(GONE);
            findViewById(R.id.indicator_linear_layout).setVisibility(VISIBLE);

        } else if (type == ControlsType.LIVE || type == ControlsType.PLAY || type == ControlsType.REWIND || type == ControlsType.FORWARD) {
            // Live, play, rewind and forward types all show pause; only PAUSE offers play.
            pause.setVisibility(VISIBLE);
        } else if (type == ControlsType.PAUSE) {
            play.setVisibility(VISIBLE);
            pause.setVisibility(GONE);
        }
    }


    /**
     * Actions run only while the bar has some opacity, so a tap on a faded bar only reveals it
     * through the final showControls(true). Exceptions are printed and swallowed.
     */
    @Override
    public void onClick(View v) {
        LogUtils.logDebug("PLAYBACKCONTROLS_VIEW-->ONCLICK", v.toString());

        int id = v.getId();

        if (this.getAlpha() > 0) {

            try {

                if (id == R.id.btnFullScreen) {
                    // Passes the current state. This view's icon changes only when the host calls
                    // setFullScreen back.
                    playbackControlsViewInterface.toggleFullScreenMode(isFullScreen);
                }

                // Catch-up (DVR) mode updates the play and pause buttons, then delegates play,
                // pause, forward and rewind to the host. Minimize is not handled on this path.
                if (catchUpMobile) {
                    if (id == R.id.play) {

                        play.setVisibility(GONE);
                        pause.setVisibility(VISIBLE);
                        pause.requestFocus();

                        playbackControlsViewInterface.playOrPauseVideoDVR();
                    } else if (id == R.id.pause) {
                        play.setVisibility(VISIBLE);
                        pause.setVisibility(GONE);
                        play.requestFocus();
                        playbackControlsViewInterface.playOrPauseVideoDVR();
                    } else if (id == R.id.ffwd) {

                        playbackControlsViewInterface.setDvrForward();

                    } else if (id == R.id.rew) {

                        playbackControlsViewInterface.setDvrRewind();
                    } else if (id == R.id.container_tvguide) {
                        // The controls are hidden first, and the guide is presented 200 ms later.
                        showControls(false);
                        new Handler().postDelayed(() -> {
                            playbackControlsViewInterface.presentTvGuide();
                        }, 200);
                    }
                } else {
                    if (id == R.id.play) {
                        // A MediaPlayer, when set, takes precedence over the ExoPlayer view.
                        if (nativeMediaPlayer != null) {
                            if (!nativeMediaPlayer.isPlaying()) {
                                pvpPlayerAnalyticsHelper.logEvent("cres");
                            }
                            nativeMediaPlayer.start();
                        } else if (nativePlayer != null) {
                            // The tick loop is restarted so that only one update is pending after
                            // resuming.
                            removeCallbacks(updateProgressAction);
                            // "cres" is logged only when the player was paused, that is, playback
                            // was not yet requested.
                            if (!nativePlayer.getPlayer().getPlayWhenReady()) {
                                pvpPlayerAnalyticsHelper.logEvent("cres");
                            }
                            postDelayed(updateProgressAction, PROGRESS_UPDATE_DELAY);
                            nativePlayer.getPlayer().setPlayWhenReady(true);
                        }
                        play.setVisibility(GONE);
                        pause.setVisibility(VISIBLE);
                        pause.requestFocus();

                    } else if (id == R.id.rew) {
                        playbackControlsViewInterface.controlRewind();
                    } else if (id == R.id.ffwd) {
                        playbackControlsViewInterface.controlForward();
                    } else if (id == R.id.btn_player_minimize) {
                        playbackControlsViewInterface.controlMinimize();
                    } else if (id == R.id.pause) {
                        // Pausing clears play-when-ready, so the next play click logs the resume
                        // event again.
                        if (nativeMediaPlayer != null) nativeMediaPlayer.pause();
                        else if (nativePlayer != null) nativePlayer.getPlayer().setPlayWhenReady(false);
                        play.setVisibility(VISIBLE);
                        pause.setVisibility(GONE);
                        play.requestFocus();
                    } else if (id == R.id.container_tvguide) {
                        showControls(false);
                        new Handler().postDelayed(() -> {
                            playbackControlsViewInterface.presentTvGuide();
                        }, 200);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        showControls(true);
    }

    private StringBuilder formatBuilder;
    private Formatter formatter;
    private boolean tvGuideAvailable = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes count. The label previews the target time, tempProgress remembers it,
        // and the focus timeout restarts. On TV, key input counts as dragging because keys don't
        // trigger the tracking-touch callbacks.
        if (fromUser) {
            if (pvpHelper.isTvScreen()) {
                dragging = true;
            }
            tempProgress = progress;
            seekbarFocusedDuration = 0;
            time_current.setText(stringForTime(positionValue(progress)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
    }

    /**
     * Commits a touch drag by seeking to the bar's position converted to milliseconds, but only
     * while the bar has opacity, then keeps the controls up.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        if (this.getAlpha() > 0) {
            if (nativePlayer != null) {
                nativePlayer.getPlayer().seekTo(positionValue(seekBar.getProgress()));
            }
        }
        showControls(true);
    }

    /**
     * Commits a key-driven seek recorded by onProgressChanged and clears it, so repeated calls
     * seek only once. It does nothing when no progress is pending.
     */
    public void stopTrackingSeekbar() {
        try {
            if (tempProgress != null) {
                if (this.getAlpha() > 0) {
                    if (nativePlayer != null) {
                        nativePlayer.getPlayer().seekTo(positionValue(tempProgress));
                    }
                }
                tempProgress = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Sets both the indicator text and the icon from one flag: live or offline.
     */
    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
        this.live_indicator_text.setText(getContext().getString(this.isLive ? R.string.live : R.string.offline));
        live_indicator_img.setImageResource(this.isLive ? R.drawable.live_indicator : R.drawable.offline_indicator);
    }

    public boolean getIsLive() {
        return this.isLive;
    }

    /**
     * Shows arbitrary indicator text, while the flag picks between the live and offline icons.
     */
    public void setIndicatorText(final String indicator, final boolean isLiveIndicator) {

        live_indicator_text.setText(indicator);
        live_indicator_img.setImageResource(isLiveIndicator ? R.drawable.live_indicator : R.drawable.offline_indicator);
    }

    /**
     * Re-reads the track lists when attached. This does nothing until setPlayer has been called.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initMediaMetaData();
    }


    /**
     * Overridden with an empty body, so configuration changes cause no work here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Stops the tick loop. resume restarts it by running a tick.
     */
    public void release() {
        removeCallbacks(updateProgressAction);
    }

    public void resume() {
        updateProgress();
    }

    /**
     * Closes one layer per press in priority order: settings popup, controls, info overlay, then
     * upcoming popup. It returns 0 when it consumed the press and −1 when the caller should handle
     * it.
     */
    public int onBackPressed() {
        if (settingsWindow != null && settingsWindow.isShowing()) {
            settingsWindow.dismiss();
            return 0;
        }
        if (isControlsVisible()) {
            showControls(false);
            return 0;
        } else if (mediaInfoOverlayHelper != null && mediaInfoOverlayHelper.infoOverlayVisibility) {
            mediaInfoOverlayHelper.showMediaOverlay(View.GONE, null);
            return 0;
        } else if (upcomingMediaPopupView != null && upcomingMediaPopupView.getUpcomingInfoVisibility()) {
            upcomingMediaPopupView.showUpcomingItem(View.GONE, null);
            return 0;
        }
        return -1;
    }
}
