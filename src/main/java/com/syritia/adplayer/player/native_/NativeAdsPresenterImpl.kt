/*
 * Runs one video ad on a native texture player, with an ads resolver (built from an injected
 * factory) deciding when to load, play, pause and stop. The resolver's state flow is turned into
 * this presenter's PlaybackState through StateManager, which also syncs the controls overlay. The
 * resolver's outgoing events, control clicks and volume changes are all forwarded to _adEvents.
 * Public pause and resume go through the resolver. A pause or resume asked for in the wrong state
 * is kept in requestedState and applied when the resolver next reports start, resume or pause.
 * release cancels both coroutine scopes, so nothing launched on them runs afterwards.
 */
package com.syritia.adplayer.player.native_

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.player.native_.ima.NativePlayerAdsResolver
import com.syritia.adplayer.player.native_.ima.NativePlayerAdsResolversFactory
import com.syritia.adplayer.tags.AdPlayerDisplayMode
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * class handling native players, pausing and resuming them
 */
class NativeAdsPresenterImpl(
    override val contextId: String, adData: NativeAdData, playerTag: PlayerTag
) : NativeAdsPresenter, NativeAdsProvider {

    override lateinit var nativeAdEvents: Flow<JsNativeIncoming>
    /**
     * The hashCode suffix tells apart log lines from two presenters with the same contextId and
     * tag.
     */
    private val TAG = "NAP" + contextId + "_" + playerTag.who + "_" + hashCode()

    /**
     * Each injected dependency is resolved while holding the shared DI lock.
     */
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }
    /**
     * The default-dispatcher scope only collects flows that log or push GUI state; view work uses
     * uiScope on the main dispatcher.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)
    val uiScope = CoroutineScope(coroutineContextProvider.main)
    private val contextProvider: ContextProvider by lock.lock.withLock {
        di.inject(ContextProvider::class)
    }
    private val analytics: Analytics by lock.lock.withLock {
        di.inject(Analytics::class)
    }
    private val nativePlayer: TexturePlayer =
        TexturePlayer(contextProvider.context);
    /**
     * The overlay is built with the tag's GUI state at construction time; later changes arrive
     * through the playerGuiState collector in init.
     */
    val nativePlayerControlsUi: SimplePlayerControls =
        SimplePlayerControls(contextProvider.context, playerTag.playerGuiState.value);
    private val stateManager = StateManager();
    /**
     * Starts as Stopped, because StateManager's flow is seeded with PlaybackState.Stopped.
     */
    override val playbackState = stateManager.state

    // the resolver's first events can come while this is being built, before its user collects:
    // the last event waits for it
    val _adEvents = MutableSharedFlow<JsNativeOutgoing>(1, 64, BufferOverflow.DROP_OLDEST)

    /**
     * With DROP_OLDEST, tryEmit never fails or suspends, so every emitter below can call it from
     * any thread without checking the result.
     */
    override val adEvents: Flow<JsNativeOutgoing> = _adEvents;
    /**
     * Set only in PreparedCallback; until then setVolume returns without touching the audio.
     */
    private var mMediaPlayer: MediaPlayer? = null
    private var mLastDuration = 0
    private var mLastPosition = 0
    /**
     * Minus one means no volume is waiting to be applied after preparation.
     */
    private var mPendingVolume = -1
    /**
     * Minus one means no volume has been applied yet, so the first setVolume call is never skipped
     * by the equality check.
     */
    private var mCurrentVolume = -1
    /**
     * Holds a pause or resume asked for while the state did not allow it. It is cleared once
     * fulfilled or replayed.
     */
    private var requestedState: PlaybackState? = null;
    private val adsResolversFactory: NativePlayerAdsResolversFactory by lock.lock.withLock {
        di.inject(NativePlayerAdsResolversFactory::class)
    }
    /**
     * Null if creation throws; every resolver call uses a safe call, so the presenter then just
     * stays idle and reports zero remaining time.
     */
    private val adsResolver: NativePlayerAdsResolver? = try {
        adsResolversFactory.create(
            NativeAdType.GOOGLE, nativePlayerControlsUi.adContainer, nativePlayer, contextId
        )
    } catch (e: Exception) {
        loge(TAG, "error creating ads resolver", e);
        analytics.onAnalyticsEvent(AnalyticsEvent.Error("GoogleAdsResolverFailedToCreate",e.message));
        null
    }

    init {
        nativePlayer.apply {
            setOnCompletionListener(CompletionCallback())
            setOnPreparedListener(PreparedCallback())
            setOnErrorListener(ErrorCallback())
        }

        // Views start GONE and only become visible through show().
        hide()
        adsResolver?.label = playerTag.who
        coroutineScope.launch {
            nativePlayer.state.collectLatest {
                log(TAG, "Native player state changed to $it");
            }
        }
        // Maps resolver states onto PlaybackState. Paused is honoured only while Playing. Playing
        // resumes from Paused, starts from any non-playing state, and is ignored while already
        // Playing. Stopped is ignored if already stopped. Preparing changes nothing.
        uiScope.launch {

            adsResolver?.state?.collectLatest {
                log(TAG, "adsResolver state changed to $it")
                if (it is NativeAdsResolverState.Loading) {
                    log(TAG, "setting video path");


                    // Launched on its own rather than inside the collector, so a newer resolver
                    // state (which cancels the collectLatest block) does not cancel setting the
                    // path.
                    uiScope.launch {
                        nativePlayer.setVideoPath(it.mediaUrl)
                    }


                    onAdsResolverLoading();
                } else if (it is NativeAdsResolverState.Paused) {
                    if (playbackState.value is PlaybackState.Playing) {
                        onAdsResolverPause();
                    } else {
                        log(TAG, "got paused but wasn't playing");
                    }
                } else if (it is NativeAdsResolverState.Playing) {
                    val value = playbackState.value
                    if (value is PlaybackState.Paused) {
                        onAdsResolverResume();
                    } else if (value !is PlaybackState.Playing) {
                        onAdsResolverStart();
                    } else if (value is PlaybackState.Playing) {
                        log(TAG, "got play but already playing");
                    }
                } else if (it is NativeAdsResolverState.Stopped) {
                    if (playbackState.value !is PlaybackState.Stopped) {
                        onAdsResolverStop();
                    } else {
                        log(TAG, "got stop but already stopped");
                    }
                } else if (it is NativeAdsResolverState.Ready) {
                    stateManager.updateState(PlaybackState.Ready, "adsResolver is ready");
                } else if (it is NativeAdsResolverState.Preparing) {
                }


            }
        }
        uiScope.launch {
            adsResolver?.events?.collectLatest {

                log(TAG, "on ad resolver event $it");
                _adEvents.tryEmit(it);
                // Drives the overlay seek bar in milliseconds; for example, currentTimeSec 3.5 and
                // remainingTimeSec 11.5 give position 3500 and duration 15000.
                if (it is JsNativeOutgoing.AdProgress) {
                    val progress = it
                    nativePlayerControlsUi.seekChange(
                        (progress.currentTimeSec * 1000).toInt(),
                        ((progress.currentTimeSec + progress.remainingTimeSec) * 1000).toInt()
                    )
                }
            }
        }


        // Overlay callbacks report user actions as outgoing events. Play and pause call the
        // resolver directly and skip the requestedState bookkeeping used by pause() and resume().
        nativePlayerControlsUi.setControlCallback(object :
            SimplePlayerControls.PlaybackControlCallback {
            override fun muteStateChange(muted: Boolean) {
                log(TAG, "muteStateChange() called with: muted = $muted")
                setMuted(muted);
            }

            override fun playStateChange(playing: Boolean) {
                log(TAG, "playStateChange() called with: playing = $playing")
                if (playing) {
                    _adEvents.tryEmit(JsNativeOutgoing.PlayClicked(contextId))
                    adsResolver?.resume();
                } else {
                    _adEvents.tryEmit(JsNativeOutgoing.PauseClicked(contextId))
                    adsResolver?.pause();
                }
            }

            override fun seekChange(position: Int, duration: Int) {
                log(TAG, "seekChange() called with: position = $position, duration = $duration")
                // A seek only reports the request; the player position is not moved here.
                _adEvents.tryEmit(JsNativeOutgoing.SeekRequested(contextId))

            }

            override fun onFullscreenClicked() {
                log(TAG, "onFullscreenClicked() called")
                playerTag.toggleFullScreen()
                _adEvents.tryEmit(JsNativeOutgoing.FullscreenRequested(contextId))
            }
        })

        // Mirrors the tag's display mode and volume into the overlay; a volume of exactly 0 shows
        // as muted.
        uiScope.launch {
            playerTag.playingState.collectLatest {
                log(TAG, "player state changed to $it");
                nativePlayerControlsUi.setFullscreen(it.displayMode == AdPlayerDisplayMode.FULLSCREEN)
                nativePlayerControlsUi.muteStateChange(it.volume == 0F);
            }
        }

        coroutineScope.launch {
            playerTag.playerGuiState.collectLatest {
                log(TAG, "player gui state changed to $it");
                nativePlayerControlsUi.updateGuiState(it, playbackState.value, mCurrentVolume);

            }
        }


        // Requested last in init, after all collectors and callbacks are set up; a failure is
        // logged and reported to analytics instead of breaking construction.
        try {
            adsResolver?.requestAds(adData.url, adData.timeout)
        } catch (e: Throwable) {
            loge(TAG, "error requesting ads", e);
            analytics.onAnalyticsEvent(AnalyticsEvent.Error("GoogleAdsResolverFailedToRequestAds",e.message));

        }
    }


    /**
     * Views are added on the main thread. The player goes in first, so the controls overlay is
     * drawn above it.
     */
    override fun addToContainer(container: ViewGroup) {
        log(TAG, "addToContainer() called with: container = $container");

        uiScope.launch {

            // consume clicks on the controls overlay
            nativePlayerControlsUi.setOnClickListener { }

            var nativePlayerBox = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            );
            nativePlayerBox.gravity = android.view.Gravity.CENTER;
            container.addView(
                nativePlayer, nativePlayerBox
            );
            container.addView(nativePlayerControlsUi);
        }
    }

    /**
     * doneCallback runs whether removal succeeds or throws, so callers waiting on it are always
     * released.
     */
    override fun removeFromContainer(container: ViewGroup, doneCallback: (() -> Unit)?) {
        log(TAG, "removeFromContainer() called with: container = $container");
        uiScope.launch {
            try {
                log(TAG, "removing native player from container");
                container.removeView(nativePlayer);
                container.removeView(nativePlayerControlsUi)
                doneCallback?.invoke();
            } catch (e: Throwable) {
                doneCallback?.invoke();
            }
        }
    }

    override fun show() {

        log(TAG, "show() called");
        uiScope.launch {
            nativePlayer.visibility = View.VISIBLE;
            nativePlayerControlsUi.visibility = View.VISIBLE;
        }
    }

    override fun hide() {
        log(TAG, "hide() called");
        uiScope.launch {
            nativePlayer.visibility = View.GONE;
            nativePlayerControlsUi.visibility = View.GONE;
        }

    }

    /**
     * Failures are logged and reported to analytics rather than thrown to the caller.
     */
    override fun prepare() {
        log(TAG, "prepare() called");

        try {
            adsResolver?.prepare();
        } catch (e: Throwable) {
            loge(TAG, "error preparing ads", e);
            analytics.onAnalyticsEvent(AnalyticsEvent.Error("GoogleAdsResolverFailedToPrepare",e.message));
        }

    }

    /**
     * Starts the texture player directly, without the resolver; errors are only logged.
     */
    override fun start() {
        log(TAG, "start() called");
        try {
            nativePlayer.start();
        } catch (e: Throwable) {
            loge(TAG, "error starting ads", e);
        }
    }

    /**
     * Each fresh start is muted. If a pause was asked for before playback began, it is applied
     * now; pause() then reaches the resolver because the state is already Playing.
     */
    private fun onAdsResolverStart() {

        log(TAG, "onAdsResolverStart() called");
        setMuted(true);

        stateManager.updateState(PlaybackState.Playing, "adsResolver started")
        if (requestedState is PlaybackState.Paused) {
            log(TAG, "onAdsResolverStart: started but requested pause");
            requestedState = null;
            pause();
        }


    }

    /**
     * Only a Paused ad is resumed through the resolver. Otherwise Playing is recorded, to be
     * replayed by onAdsResolverPause or cleared by onAdsResolverResume.
     */
    override fun resume() {
        log(TAG, "resume() called");

        try {
            if (playbackState.value is PlaybackState.Paused) {
                requestedState = null;

                adsResolver?.resume();
            } else {
                log(TAG, "resume: not paused");
                requestedState = PlaybackState.Playing;
            }
        } catch (e: Throwable) {
            loge(TAG, "error resuming ads", e);
        }

    }


    private fun onAdsResolverLoading() {
        log(TAG, "onAdsResolverLoading() called");
        stateManager.updateState(PlaybackState.Loading, "adsResolver loading");
    }

    /**
     * Restarts the player before moving to Playing. It then settles any stored request: a pending
     * pause is replayed, and a pending resume counts as done.
     */
    private fun onAdsResolverResume() {
        log(TAG, "onAdsResolverResume() called");
        try {
            nativePlayer.start();
        } catch (e: Throwable) {
            loge(TAG, "error resuming ads", e);
        }
        stateManager.updateState(PlaybackState.Playing, "adsResolver resumed");
        if (requestedState is PlaybackState.Paused) {
            log(TAG, "onAdsResolverPause: resumed but requested pause");
            requestedState = null;
            pause();
        } else if (requestedState is PlaybackState.Playing) {
            log(TAG, "onAdsResolverPause: requested state playing fulfilled");
            requestedState = null;
        }
    }

    override fun skip() {
        log(TAG, "skip() called");
        try {

            adsResolver?.skip();
        } catch (e: Throwable) {
            loge(TAG, "error skipping ads", e);
        }
    }

    override fun pause() {
        log(TAG, "pause() called");
        // A pause while not playing is stored in requestedState and applied by
        // onAdsResolverStart or onAdsResolverResume.
        if (playbackState.value is PlaybackState.Playing) {
            requestedState = null;
            try {

                adsResolver?.pause();
            } catch (e: Throwable) {
                loge(TAG, "error pausing ads", e);
            }
        } else {
            log(TAG, "pause: not playing");
            requestedState = PlaybackState.Paused;
        }
    }

    /**
     * The position must be read before the state becomes Paused. After that, the position getter
     * returns mLastPosition instead of asking the player.
     */
    private fun onAdsResolverPause() {
        log(TAG, "onAdsResolverPause() called")
        mLastPosition = position;
        try {
            nativePlayer.pause();
        } catch (e: Throwable) {
            loge(TAG, "error pausing ads", e);
        }


        // A resume requested while the pause was under way is replayed right away through
        // resume(), which now sees Paused.
        stateManager.updateState(PlaybackState.Paused, "adsResolver paused");
        if (requestedState is PlaybackState.Playing) {
            log(TAG, "onAdsResolverPause: paused but requested resume");
            requestedState = null;
            resume();
        } else if (requestedState is PlaybackState.Paused) {
            log(TAG, "onAdsResolverPause: requested state paused fulfilled");
            requestedState = null;
        }
    }

    /**
     * Stopping only asks the resolver; the player is stopped when the resolver's Stopped state
     * reaches onAdsResolverStop.
     */
    override fun stop() {
        log(TAG, "stop() called");
        if (playbackState.value !is PlaybackState.Stopped) {

            adsResolver?.stop();

        } else {
            log(TAG, "stop: already stopped");
        }
    }

    override val remainingTime: Long
        get() = adsResolver?.remainingTime ?: 0L;

    /**
     * Also reached from the completion callback; the Stopped guard makes a second call do nothing.
     */
    private fun onAdsResolverStop() {
        log(TAG, "onAdsResolverStop() called");
        if (playbackState.value !is PlaybackState.Stopped) {
            stateManager.updateState(PlaybackState.Stopped, "adsResolver stopped");
            try {

                nativePlayer.stopPlayback();
            } catch (ignored: Throwable) {
            }
            mLastPosition = 0;
            mLastDuration = 0;
        } else {
            log(TAG, "onAdsResolverStop: already stopped");
        }
    }

    /**
     * Muting is volume 0 and unmuting is full volume, 100.
     */
    private fun setMuted(muted: Boolean) {
        log(TAG, "setMuted() called with: muted = [$muted]");
        if (muted) {
            setVolume(0);
        } else {
            setVolume(100);
        }
    }

    /**
     * Returns 0 when the last applied volume was 0. Otherwise it returns the music stream's share
     * of its maximum; for example, 7 of 15 gives 46. It returns 0 if the audio service or a
     * positive maximum is missing.
     */
    private val volumePercent: Int
        get() {
            if (mCurrentVolume == 0) {
                return 0;
            }
            var percent = 0
            val systemService = contextProvider.context.getSystemService(Context.AUDIO_SERVICE)
            val manager: AudioManager? = if (systemService is AudioManager) systemService else null
            if (manager != null) {
                val current = manager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble()
                val max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()
                if (max > 0) {
                    percent = ((current / max) * 100).toInt()
                }
            }
            return percent
        }
    /**
     * While paused, it gives the position saved at pause time instead of the player's live
     * position.
     */
    private val position: Int
        private get() {
            return if (playbackState.value is PlaybackState.Paused) {
                mLastPosition;
            } else {
                nativePlayer.currentPosition;
            }

        }

    /**
     * Amount is a percentage from 0 to 100. Before the player is in a playback state, the value is
     * only stored and later applied by PreparedCallback. Repeating the current volume emits
     * nothing.
     */
    override fun setVolume(amount: Int) {
        if (!nativePlayer.isInPlaybackState) {
            mPendingVolume = amount
            return
        }
        if (mMediaPlayer == null) {
            return
        }
        if (mCurrentVolume == amount) {
            return
        }
        mCurrentVolume = amount
        // The percentage is put on a log curve: 100 gives 1.0, 90 gives remaining 10 and
        // ln10/ln100 = 0.5, 50 gives about 0.15, and 0 gives 0.
        val remaining = 100 - amount
        val logVolume =
            (1 - (if (remaining > 0) kotlin.math.ln(remaining.toDouble()) else 0.0) / kotlin.math.ln(100.0)).toFloat(); //That should be a number between 0 and 1!
        try {
            mMediaPlayer?.setVolume(logVolume, logVolume);
            // Any non-zero amount counts as unmuted for the outgoing event.
            if (amount == 0) {
                _adEvents.tryEmit(JsNativeOutgoing.AdMuted(contextId));
            } else {
                _adEvents.tryEmit(JsNativeOutgoing.AdUnmuted(contextId));
            }
        } catch (e: IllegalStateException) {
            loge(TAG, "setVolume: " + e.message, e);
        }
    }

    /**
     * Marks Stopped first, then frees the player and resolver. Because both scopes are cancelled,
     * later show, hide or container calls launch nothing. Setting mCurrentVolume to 0 makes
     * adVolume report 0 afterwards.
     */
    override fun release() {
        log(TAG, "release() called");
        try {
            stateManager.updateState(PlaybackState.Stopped, "release called");
            nativePlayer.releaseResources();

            adsResolver?.release();

            mMediaPlayer = null;
            mLastPosition = 0;
            mLastDuration = 0;
            mCurrentVolume = 0;
            coroutineScope.cancel("released");
            uiScope.cancel("released");

        } catch (e: Throwable) {
            loge(TAG, "error releasing", e);
        }
    }


    override val adVolume: Double get() {
        return volumePercent.toDouble();
    }

    override val skippableState: Boolean get() {

        // False when there is no resolver.
        return adsResolver?.isSkippable?.value ?: false;
    }

    override val adWidth: Int get() {
        // Size of the overlay's ad container, which is 0 before layout.
        return nativePlayerControlsUi.adContainer.width;
    }

    override val adHeight: Int get() {
        return nativePlayerControlsUi.adContainer.height;
    }

    /**
     * Clamps duration minus position into the range 0 to duration, then converts ms to seconds;
     * for example, 15000 and 4000 give 11.0.
     */
    override val adRemainingTime: Float get() {
        val duration = nativePlayer.duration;
        val position = nativePlayer.currentPosition
        return (duration - position).coerceAtLeast(0).coerceAtMost(duration) / 1000f
    }


    /**
     * While stopped, it returns the stored mLastDuration instead of querying the player.
     */
    override val duration: Int get() {
        return if (playbackState.value is PlaybackState.Stopped) {
            mLastDuration;
        } else {
            nativePlayer.duration;
        }
    }


    /**
     * Playback reaching the end is handled as a resolver stop: the state is marked Stopped and the
     * player is stopped.
     */
    private inner class CompletionCallback : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            log(TAG, "onCompletion() called with: mp = [$mp]");
            onAdsResolverStop();
        }
    }

    private inner class ErrorCallback : MediaPlayer.OnErrorListener {
        /**
         * Asks the resolver to stop. Returning true marks the error as handled, so MediaPlayer
         * does not go on to call the completion listener.
         */
        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            loge(TAG, "onError $what $extra");
            stop();
            return true
        }
    }

    /**
     * Keeps the prepared MediaPlayer for volume control, mutes by default, then applies any volume
     * set before preparation and clears the pending value.
     */
    private inner class PreparedCallback : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            log(TAG, "onPrepared() called with: mp = [$mp]");
            mMediaPlayer = mp
            setMuted(true);
            if (mPendingVolume >= 0) {

                setVolume(mPendingVolume)
                mPendingVolume = -1
            }
        }
    }

    /**
     * Sole writer of playbackState. Each update also sets the overlay's play/pause control,
     * showing playing only for Playing.
     */
    inner class StateManager {
        private val _state = MutableStateFlow<PlaybackState>(PlaybackState.Stopped);
        val state: StateFlow<PlaybackState> = _state;

        fun updateState(newState: PlaybackState, why: String) {

            log(
                TAG,
                "updateState: state updated from ${_state.value} to ${newState} because ${why}"
            );

            _state.value = newState;

            if (newState is PlaybackState.Playing) {
                nativePlayerControlsUi.playStateChange(true);
            } else {
                nativePlayerControlsUi.playStateChange(false);
            }
        }
    }
}
