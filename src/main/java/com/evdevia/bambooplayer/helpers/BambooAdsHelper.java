/*
 * Plays VAST ads through IMA in a second ExoPlayer shown over the main player, which is either the
 * native video view or the YouTube view. beginVastAdsPlayback decides whether ads apply,
 * optionally fetches a PAL nonce, and hands off to prepareAds, which builds or reuses the ad
 * player and prepares it without auto-play. IMA events then drive the break: LOADED shows an info
 * banner and starts the ad six seconds later. Completion, skip and error all go through
 * handleAdsCompleteState, which releases the ad player, restores the main view and resumes
 * content. A once-per-second handler counts main playback seconds to trigger mid-rolls, and the
 * host hears about each stage through AdsHelperInterface.
 */
package com.evdevia.bambooplayer.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bambooplayer.BambooPlaybackControlsView;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.bambooplayer.R;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpPalHelper;
import com.evdevia.pvpclient.models.PvpPalHelper_;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;

public class BambooAdsHelper {

    private PvpHelper pvpHelper;
    private PvpPalHelper pvpPalHelper;
    private ImaAdsLoader adsLoader;
    private View rootView;
    private YouTubePlayerView youTubePlayerView;
    private StyledPlayerView adsPlayerView;
    private StyledPlayerView playerView;
    private SimpleExoPlayer adsPlayer;
    /**
     * Cronet is tried first in buildHttpDataSourceFactory; if building it fails, the default HTTP
     * stack is used instead.
     */
    private boolean useCronetEngine = true;
    /**
     * Built once and reused for every ad request; destroy clears it together with the Cronet
     * executor.
     */
    private HttpDataSource.Factory httpDataSourceFactory=null;
    private ExecutorService cronetExecutor;
    /**
     * Set only when pause actually interrupted a playing ad; resume clears it even if no ad player
     * exists.
     */
    private boolean adsPaused = false;
    private AdsHelperInterface adsHelperInterface;
    private BambooPlaybackControlsView playbackControlsView;
    /**
     * Starts as pre-roll; handleAdsCompleteState switches it to mid-roll, so every break after the
     * first is handled as a mid-roll unless a caller passes another type.
     */
    private BambooPlayerConstants.AD_TYPE ad_type = BambooPlayerConstants.AD_TYPE.AD_TYPE_PRE_ROLL;
    private BambooPlayerConstants.PLAYER_TYPE player_type;
    /**
     * Both flags default here and may be overwritten by initConfigs from the custom ads config.
     */
    private boolean preRollAds = true;
    private boolean midRollAds = false;
    private Handler playbackHandler;
    /**
     * Seconds of main playback between mid-roll requests. The request fires once the remaining gap
     * is 10 or less, so the default 50 triggers at second 40.
     */
    private int playbackDurationGap = 50;
    /**
     * Incremented by playbackRunnable and reset at a pre-roll start, after a mid-roll request, and
     * when a loaded ad is about to play.
     */
    private int playbackDuration = 0;
    private Context context;
    /**
     * Used as the content stream when beginVastAdsPlayback gets an empty video URL.
     */
    private String DEF_AD_PLAYBACK = "https://multiplatform-f.akamaihd.net/i/multi/will/bunny/big_buck_bunny_,640x360_400,640x360_700,640x360_1000,950x540_1500,.f4v.csmil/master.m3u8";
    private TextView adsInfoView;
    private String videoUrl = "https://multiplatform-f.akamaihd.net/i/multi/will/bunny/big_buck_bunny_,640x360_400,640x360_700,640x360_1000,950x540_1500,.f4v.csmil/master.m3u8";
    private String adUrl;
    private String TAG = "BAMBOOADSHELPER";
    private boolean stopCommand = false;
    private BambooPlayer bambooPlayer;

    /**
     * rootView must contain the ad view, main video view, YouTube view and info text view, because
     * all four are looked up here and later used without null checks.
     */
    public BambooAdsHelper(Context context, BambooPlaybackControlsView playbackControlsView, View rootView, AdsHelperInterface adsHelperInterface, BambooPlayer bambooPlayer) {
        this.rootView = rootView;
        this.adsPlayerView = (StyledPlayerView) this.rootView.findViewById(R.id.adsPlayerView);
        this.playerView = (StyledPlayerView) this.rootView.findViewById(R.id.video_view);
        this.youTubePlayerView = rootView.findViewById(R.id.youtube_player);
        this.adsInfoView = this.rootView.findViewById(R.id.tv_ads_info);
        this.context = context;
        // A Handler built without a looper binds to the calling thread's looper, so the
        // constructor must run on a looper thread; every timer and delayed task below runs there.
        this.playbackHandler = new Handler();
        this.pvpHelper = PvpHelper_.getInstance_(context);
        this.pvpPalHelper = PvpPalHelper_.getInstance_(context);

        this.adsHelperInterface = adsHelperInterface;
        this.playbackControlsView = playbackControlsView;
        this.bambooPlayer = bambooPlayer;
        adsPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtils.logDebug(TAG, "PLAYERTOUCHED");
                if (pvpPalHelper != null) {
                    pvpPalHelper.onAdsTouched(motionEvent);
                }
                // Returning false leaves the touch unconsumed, so the player view still handles it
                // after the PAL helper is notified.
                return false;
            }
        });

        setupTheme();

        this.initConfigs();

    }

    public void hideView() {
        this.adsPlayerView.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless an ad is actually playing, so isAdsPaused stays false when only content
     * is paused.
     */
    public void pause() {
        if (this.adsPlayer != null && this.adsPlayer.isPlayingAd()) {
            this.adsPlayer.pause();
            this.adsPaused = true;
        }
    }

    public void resume() {
        if (this.adsPlayer != null) {
            this.adsPlayer.play();
        }
        this.adsPaused = false;
    }

    public boolean isAdsPaused() {
        return this.adsPaused;
    }

    public boolean isPlayingAd() {
        if (this.adsPlayer != null) {
            LogUtils.logDebug("BAMBOOADSHELPER-->", String.valueOf(this.adsPlayer.isPlayingAd()));
            return this.adsPlayer.isPlayingAd();
        } else {
            return false;
        }
    }

    /**
     * Stops and releases the ad player, cancels every pending handler task (including the mid-roll
     * timer), releases the IMA loader and shuts down the Cronet executor. Nulling adsPlayerView
     * also makes later beginVastAdsPlayback calls return at once.
     */
    public void destroy() {
        try {
            this.adsPlayerView = null;
            LogUtils.logDebug("ADSHELPER-LOG    ", "DESTROYED");
            this.adsPaused = false;
            if (this.adsPlayer != null) {
                this.adsPlayer.stop();
                this.adsPlayer.release();
            }
            this.adsPlayer = null;
            this.playbackHandler.removeCallbacksAndMessages(null);
            this.stopCommand = true;
            releaseAdsLoader();
            if (this.cronetExecutor != null) {
                this.cronetExecutor.shutdown();
                this.cronetExecutor = null;
                this.httpDataSourceFactory = null;
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
    }

    public void setPlayerType(BambooPlayerConstants.PLAYER_TYPE playerType) {
        this.player_type = playerType;
    }

    private void setupTheme() {
        if (this.pvpHelper.isCustomFontsEnabled()) {
            Typeface boldBlackFont = this.pvpHelper.getCustomFont("400");
            this.adsInfoView.setTypeface(boldBlackFont);
        }
    }

    /**
     * Reads "preRoll" as a Boolean and "midRollPlaybackLoop" as an Integer number of seconds. A
     * loop of 0 or less turns mid-rolls off. For example, 120 enables them, with each request at
     * counter value 110.
     */
    private void initConfigs() {
        if (this.pvpHelper.getCustomAdsConfig() != null) {
            HashMap config = this.pvpHelper.getCustomAdsConfig();
            if (config.containsKey("preRoll")) {
                this.preRollAds = (boolean) config.get("preRoll");
            }

            if (config.containsKey("midRollPlaybackLoop")) {
                int duration = (int) config.get("midRollPlaybackLoop");
                if (duration <= 0) {
                    this.midRollAds = false;
                } else {
                    this.midRollAds = true;
                }
                this.playbackDurationGap = duration;
            }
        }
    }

    /**
     * The optional trailing flag asks for a PAL nonce. Any exception, such as a null videoUrl
     * reaching isEmpty, is logged and no ad is prepared.
     */
    public void beginVastAdsPlayback(String tagUrl, String videoUrl, BambooPlayerConstants.AD_TYPE adType, boolean... withPalSdk) {
        try {
            if (adsPlayerView == null) {
                return;
            }

            // Premium items skip ads entirely when the configured VAST playback type is "paid".
            if (this.bambooPlayer.isCurrentItemPremium() && this.pvpHelper.getVastPlaybackType().equalsIgnoreCase("paid")) {
                return;
            }

            LogUtils.logDebug("ADSHELPER-LOG", "BEGIN VAST ADS PLAYBACK");
            this.stopCommand = false;
            boolean usePalSDK = false;

            // A nonce is requested only if the flag is true, the video URL has a query string, and
            // (checked next) the PAL config has a "ppid" entry.
            if (withPalSdk != null && withPalSdk.length > 0) {
                if (withPalSdk[0]) {
                    if (videoUrl.contains("?")) {
                        usePalSDK = true;
                    }
                }
            }

            if (this.pvpHelper.getPalSdkConfig().size() == 0 || !this.pvpHelper.getPalSdkConfig().containsKey("ppid")) {
                usePalSDK = false;
            }

            LogUtils.logDebug("PALSDK->", String.valueOf(usePalSDK));

            this.ad_type = adType;
            this.adUrl = tagUrl;

            if (videoUrl.isEmpty()) {
                this.videoUrl = this.DEF_AD_PLAYBACK;
            } else {
                this.videoUrl = videoUrl;
            }

            LogUtils.logDebug("ADSHELPER--VIDEOURL", this.videoUrl);
            // Only a pre-roll resets the counter; a mid-roll call keeps it so the timer's own
            // reset governs.
            if (adType == BambooPlayerConstants.AD_TYPE.AD_TYPE_PRE_ROLL) {
                this.playbackDuration = 0;
            }

            LogUtils.logDebug("ADSHELPER-LOG", "BEGINVASTADSPLAYBACK");


            if (usePalSDK) {
                // Nonce generation is asynchronous, and both outcomes continue into prepareAds, so
                // a failed nonce still yields an ad request, just without the parameter.
                this.pvpPalHelper.generateNonceForAdRequest(this.videoUrl, new PvpPalHelper.NoncePreparedListener() {
                    @Override
                    public void onSuccess(String nonce) {
                        prepareAds(nonce);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        prepareAds(null);
                    }
                });
            } else {
                prepareAds(null);
            }
        } catch (Exception e) {
            LogUtils.logError("VASTADS ERROR", e.toString());
        }
    }

    /**
     * Returns the cached factory when present. Otherwise it tries a Cronet engine with a
     * single-thread executor, swallowing any failure, and falls back to DefaultHttpDataSource with
     * a user agent derived from userAgent.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(Context context, String userAgent){
        if(httpDataSourceFactory != null){
            return httpDataSourceFactory;
        }
        try{
            if(useCronetEngine) {
                CronetEngine cronetEngine = new CronetEngine.Builder(context).build();
                if(cronetEngine != null){
                    cronetExecutor = Executors.newSingleThreadExecutor();
                    httpDataSourceFactory = new CronetDataSource.Factory(cronetEngine, cronetExecutor);
                }
            }
        }catch(Exception e){}
        if (httpDataSourceFactory == null) {
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            // setDefault replaces the process-wide cookie handler, so every HttpURLConnection in
            // the app now keeps cookies, accepting them only from the server that was contacted.
            CookieHandler.setDefault(cookieManager);
            httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, userAgent));
        }
        return httpDataSourceFactory;
    }

    /**
     * The timer is restarted before any early return, so mid-roll counting runs even when this
     * request plays no ad.
     */
    private void prepareAds(String nonce) {
        startPlaybackHandler();
        if (this.adUrl.isEmpty()) {
            this.adsHelperInterface.beginPendingPlayback();
            return;
        }

        // The nonce is appended with "&", which assumes adUrl already carries a query string.
        if (nonce != null && nonce.length() > 0) {
            this.adUrl += "&paln=" + nonce;
        }

        // A disabled pre-roll goes straight to the completion path, which resumes content and
        // switches to mid-roll mode. A disabled mid-roll only asks the host to continue pending
        // playback.
        if (this.ad_type == BambooPlayerConstants.AD_TYPE.AD_TYPE_PRE_ROLL) {
            if (!this.preRollAds) {
                handleAdsCompleteState();
                return;
            }
       
        } else if (this.ad_type == BambooPlayerConstants.AD_TYPE.AD_TYPE_MID_ROLL) {
            if (!this.midRollAds) {
                this.adsHelperInterface.beginPendingPlayback();
                return;
            }
        }

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        // ExoPlayer calls the ads loader provider when the media item carries an ad tag, and the
        // ad view provider lets IMA draw its UI on adsPlayerView.
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(buildHttpDataSourceFactory(this.context, pvpHelper.getApplicationName()))
                .setAdsLoaderProvider(configuration -> getAdsLoader(configuration))
                .setAdViewProvider(adsPlayerView);
        // The player is created once and reused, although stop releases it and sets it to null, so
        // usually a new one is built per break.
        if (this.adsPlayer == null) {
            adsPlayer =
                    new SimpleExoPlayer.Builder(context, renderersFactory)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .build();

            this.adsPlayerView.setPlayer(adsPlayer);
        } else {
            if (adsPlayer.isPlaying() || adsPlayer.isPlayingAd()) {
                adsPlayer.stop();
            }
        }

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.parse(this.videoUrl))
                .setAdTagUri(Uri.parse(this.adUrl))
                .build();
        adsPlayer.setMediaItem(mediaItem);
        // Prepared but held: the ad starts only when onMidRollAdsLoaded flips playWhenReady after
        // the six-second banner.
        this.adsPlayer.setPlayWhenReady(false);

        adsPlayer.prepare();
        this.playerView.requestFocus();
    }

    /**
     * Posting first, then clearing all pending tasks before scheduling the runnable, keeps exactly
     * one one-second chain alive however often this is called.
     */
    public void startPlaybackHandler() {
        LogUtils.logDebug("ADSHELPER-LOG", "startplaybackhandler");
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                playbackHandler.removeCallbacksAndMessages(null);
                playbackHandler.postDelayed(playbackRunnable, 1000);

            }
        });
    }

    /**
     * The IMA loader is built lazily with its listeners and reused until stop or destroy releases
     * it. setPlayer runs on every call so the loader is bound to the current ad player.
     */
    private AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration) {
        if (adsLoader == null) {
            ImaAdsLoader.Builder builder = new ImaAdsLoader.Builder(this.context).setEnableContinuousPlayback(true);
            builder.setFocusSkipButtonWhenAvailable(true);
            builder.setAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {
                    LogUtils.logDebug("ADEVENT", String.valueOf(adEvent.getType()));
                    switch (adEvent.getType()) {
                        case CONTENT_RESUME_REQUESTED:
                            LogUtils.logDebug("ADSHELPER-LOG", "RESUME REQUESTED");
                            // Several events below can fire for the same break, for example
                            // CONTENT_RESUME_REQUESTED then ALL_ADS_COMPLETED. handleAdsCompleteState therefore
                            // runs more than once, and stop() absorbs the repeat through its
                            // catch.
                            handleAdsCompleteState();
                            break;
                        case ALL_ADS_COMPLETED:
                            handleAdsCompleteState();
                            break;
                        case SKIPPABLE_STATE_CHANGED:
                            LogUtils.logDebug("ADSHELPER-LOG", "SKIPPABLE STATE CHANGED");
                            break;
                        // LOADED fires for pre-rolls as well, so every break gets the
                        // banner-then-play sequence, not only mid-rolls.
                        case LOADED:
                            LogUtils.logDebug("ADSHELPER-LOG", "ADSLOADED");
                            onMidRollAdsLoaded();
                            adsHelperInterface.hideImage();
                            break;
                        case SKIPPED:
                            LogUtils.logDebug("ADSHELPER-LOG", "ADS SKIPPED");
                            handleAdsCompleteState();
                            break;
                        // COMPLETED marks one ad ending; the break itself ends on
                        // CONTENT_RESUME_REQUESTED or ALL_ADS_COMPLETED.
                        case COMPLETED:
                            LogUtils.logDebug("ADSHELPER-LOG", "ADS COMPLETED");

                            pvpPalHelper.onPlaybackEnd();

                            playbackControlsView.showControls(false);
                            break;
                        case AD_BUFFERING:
                            LogUtils.logDebug("ADSHELPER-LOG", "ADS BUFFERING");
                            adsHelperInterface.showImage();
                            break;
                        case STARTED:

                            LogUtils.logDebug("ADSHELPER-LOG", "ADSTARTED");

                            if (bambooPlayer.getChannelBrandingHelper() != null) {
                                bambooPlayer.getChannelBrandingHelper().hideLogo();
                            }

                            adsHelperInterface.hideImage();

                            adsHelperInterface.onAdsStarted();

                            playbackControlsView.showControls(false);
                            pvpPalHelper.onPlaybackStart();

                            break;
                    }
                }
            });
            builder.setFocusSkipButtonWhenAvailable(true);
            // Any ad error ends the break through the same completion path, so content resumes
            // instead of stalling.
            builder.setAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    LogUtils.logDebug("ADSHELPER-LOG", "ADERROR-->" + adErrorEvent.getError().getMessage());
                    handleAdsCompleteState();
                }
            });
            adsLoader = builder.build();
        }
        adsLoader.setPlayer(adsPlayer);
        return this.adsLoader;
    }

    // Counts seconds of main playback and requests a mid-roll ad shortly before the configured gap is reached.
    final Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            // Time counts only while the main player is playing, so paused or ad time is excluded.
            // The runnable always reschedules itself, so only a handler reset stops the chain.
            if (bambooPlayer.isPlaying()) {
                playbackDuration += 1;
                LogUtils.logDebug("ADSHELPER-TIMER", String.valueOf(playbackDuration));
                if (playbackDurationGap - playbackDuration <= 10) {
                    if (midRollAds) {
                        // This call reaches prepareAds, which restarts the timer chain, and the
                        // counter is zeroed so the next request needs another full gap.
                        beginVastAdsPlayback(adUrl, videoUrl, BambooPlayerConstants.AD_TYPE.AD_TYPE_MID_ROLL);
                        playbackDuration = 0;
                    }
                }
            }
            playbackHandler.postDelayed(playbackRunnable, 1000);
        }
    };

    /**
     * Shows the info banner for 6000 ms before switching to the ad. The counter is reset again so
     * the seconds spent in the announcement do not count toward the next gap. If the ad player was
     * released in the meantime, only the banner is hidden.
     */
    private void onMidRollAdsLoaded() {
        showAdsInfoView(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adsPlayer == null) {
                    showAdsInfoView(View.GONE);
                    return;
                }
                try {
                    playbackDuration = 0;
                    showAdsView();
                    showAdsInfoView(View.GONE);
                    bambooPlayer.pause();
                    adsPlayer.setPlayWhenReady(true);
                } catch (Exception e){}

            }
        }, 6000);
    }

    /**
     * When showing, the view is made visible before sliding in. When hiding, the slide-left starts
     * before the view is set gone.
     */
    private void showAdsInfoView(int visibility) {
        if (visibility == View.VISIBLE) {
            this.adsInfoView.setVisibility(visibility);
            BambooPlayerUiUtils.Companion.slideRight(this.context, this.adsInfoView);
        } else {
            BambooPlayerUiUtils.Companion.slideLeft(this.context, adsInfoView);
            this.adsInfoView.setVisibility(visibility);
        }
    }

    /**
     * Safe to call repeatedly. It releases the ad player and loader, hides the buffering image,
     * swaps views back, resumes content if it is not playing, marks later breaks as mid-rolls and
     * then notifies the host.
     */
    public void handleAdsCompleteState() {
        this.stop();
        this.adsHelperInterface.hideImage();
        hideAdsPlayerView();
        handlePlaybackState();
        ad_type = BambooPlayerConstants.AD_TYPE.AD_TYPE_MID_ROLL;

        this.adsHelperInterface.onAdsCompleted();
    }

    private void handlePlaybackState() {
        if (!this.bambooPlayer.isPlaying()) {
            this.bambooPlayer.resume();
        }
    }

    private void releaseAdsLoader() {
        if (adsLoader != null) {
            this.adsLoader.release();
            this.adsLoader = null;
        }
    }

    /**
     * Any player type other than native, including one never set, restores the YouTube view.
     */
    private void hideAdsPlayerView() {
        adsPlayerView.setVisibility(View.GONE);
        if (player_type == BambooPlayerConstants.PLAYER_TYPE.PLAYER_TYPE_NATIVE) {
            playerView.setVisibility(View.VISIBLE);
        } else {
            youTubePlayerView.setVisibility(View.VISIBLE);
        }
    }

    private void showAdsView() {
        adsPlayerView.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
        youTubePlayerView.setVisibility(View.GONE);
        adsPlayerView.requestFocus();
    }

    /**
     * The loader is released before the player. If adsPlayer is already null, the
     * NullPointerException is swallowed after the loader release, and stopCommand is left
     * unchanged.
     */
    public void stop() {
        try {
            this.adsPaused = false;
            releaseAdsLoader();
            adsPlayer.stop();
            adsPlayer.release();
            adsPlayer = null;
            stopCommand = true;
        } catch (Exception e) {
        }
    }

    /**
     * The host implements these: beginPendingPlayback when no ad will run, onAdsStarted and
     * onAdsCompleted around a break, and showImage and hideImage for the placeholder shown while
     * an ad buffers.
     */
    public interface  AdsHelperInterface {
        void beginPendingPlayback();
        void onAdsStarted();
        void onAdsCompleted();
        void showImage();
        void hideImage();
    }
}
