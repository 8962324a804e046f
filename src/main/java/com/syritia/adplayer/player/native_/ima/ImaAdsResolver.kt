/*
 * Connects the Google IMA SDK to a native video player and tracks each ad through a
 * NativeAdsResolverState flow. IMA controls the ad through the VideoAdPlayer implementation, whose
 * calls only change that state, while a coroutine collects the native player's own state and
 * reports load, play, pause and end back to IMA's registered callbacks. A request moves through
 * these states: requestAds sets Preparing, loadAd sets Loading, the player's Prepared sets Ready,
 * and the player's Playing sets Playing; after that, pauseAd and playAd switch between Paused and
 * Playing. When the loader delivers an ads manager, it is wrapped, and two jobs forward its events
 * as JsNativeOutgoing messages and release it once it stops. releaseAdManager is the shared
 * teardown that puts the state back to Stopped, which is the only state in which requestAds
 * accepts a new request.
 */
package com.syritia.adplayer.player.native_.ima

import android.content.Context
import android.media.AudioManager
import android.view.ViewGroup
import com.syritia.adplayer.player.native_.NativeAdsResolverState
import com.syritia.adplayer.player.web.NativePlayerState
import com.syritia.adplayer.player.web.NativeVideoPlayer
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.copyOf
import com.syritia.adplayer.utils.maxLength
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.Severity
import com.syritia.adplayermp.platform.developerMessage
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.platform.logw
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * Serves one ad request at a time; every outgoing event it emits carries contextId, so the
 * receiver of events can tell which resolver produced it.
 */
internal class ImaAdsResolver(
    videoViewContainer: ViewGroup,
    private val nativeVideoPlayer: NativeVideoPlayer,
    val contextId: String,
) : NativePlayerAdsResolver {
    /**
     * A fixed tag, used only when creating the ads loader fails; every other log line uses logTag,
     * which adds the label and the instance hash.
     */
    private val TAG = ImaAdsResolver::class.simpleName.toString()

    /**
     * Appears in logTag after maxLength(10) is applied; while it is null, the tag shows "null".
     */
    override var label: String? = null

    /**
     * IMA calls these methods to drive the ad. None of them touches nativeVideoPlayer directly;
     * they only read or move _state, and the requestAds observer and getAdProgress act on that
     * state.
     */
    inner class ImaVideoPlayerInterface : VideoAdPlayer {
        /**
         * The media info IMA most recently passed in, or null after release. It is handed back
         * with every onLoaded, onPlay, onPause, onEnded and onAdProgress notification.
         */
        internal var adMediaInfo : AdMediaInfo? = null
        /**
         * Filled by IMA through addCallback; the progress loop and the native player observer go
         * through copyOf() before notifying.
         */
        internal val callbacks: MutableList<VideoAdPlayer.VideoAdPlayerCallback> = mutableListOf()

        /**
         * Reports NOT_READY until the player reports a positive duration and the state is Paused
         * or Playing. Otherwise it turns progressSec back into milliseconds, for example 2.5 s
         * with a 15000 ms duration gives VideoProgressUpdate(2500, 15000).
         */
        override fun getAdProgress(): VideoProgressUpdate {
            val progress = if (nativeVideoPlayer.duration <= 0) {
                VideoProgressUpdate.VIDEO_TIME_NOT_READY
            } else when (state.value) {
                is NativeAdsResolverState.Paused -> VideoProgressUpdate((progressSec.value * 1000).toLong(), nativeVideoPlayer.duration.toLong())
                is NativeAdsResolverState.Playing -> VideoProgressUpdate((progressSec.value * 1000).toLong(), nativeVideoPlayer.duration.toLong())
                else -> VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }
            log(logTag, "getAdProgress: returning $progress")
            return progress
        }

        /**
         * Returns the music stream volume as a percentage that is truncated, not rounded, for
         * example 7 of 15 gives 46.66 and then 46. It returns 0 when there is no AudioManager or
         * when the maximum is zero or less.
         */
        override fun getVolume(): Int {
            log(logTag, "getVolume() called")
            val audioManager = contextProvider.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

            return if (audioManager != null) {
                val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble()
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()
                if (maxVolume <= 0) {
                    0
                } else {
                    ((currentVolume / maxVolume) * 100.0f).toInt()
                }
            } else {
                0
            }

        }

        /**
         * A null callback is ignored, and the same callback added twice sits in the list twice.
         */
        override fun addCallback(p0 : VideoAdPlayer.VideoAdPlayerCallback?) {
            log(logTag, "addCallback() called with: p0 = $p0")
            p0?.also { callbacks.add(it) }
        }

        /**
         * A null media info is ignored completely. A non-null one is always stored, but the state
         * moves to Loading with the ad URL only from Preparing, which requestAds sets just before
         * sending the request.
         */
        override fun loadAd(
            p0: AdMediaInfo?,
            p1: com.google.ads.interactivemedia.v3.api.AdPodInfo?,
        ) {
            log(logTag, "loadAd() called with: p0 = $p0, p1 = $p1 (${_state.value})")
            p0?.also { adInfo ->
                adMediaInfo = adInfo

                when (val currentState = state.value) {
                    is NativeAdsResolverState.Preparing -> {
                        _state.value = NativeAdsResolverState.Loading(adInfo.url)
                    }
                    else -> {
                        log(logTag, "not in loading state ($currentState)")
                    }
                }
            }
        }

        /**
         * Only Playing can move to Paused, and the media URL is kept. In any other state the call,
         * including its media info, is ignored.
         */
        override fun pauseAd(p0: AdMediaInfo?) {
            log(logTag, "pauseAd() called with: p0 = $p0 (${_state.value})")
            when (val currentState = state.value) {
                is NativeAdsResolverState.Playing -> {
                    adMediaInfo = p0
                    _state.value = NativeAdsResolverState.Paused(currentState.mediaUrl)
                }
                else -> {
                    log(logTag, "not in playing state ($currentState)")
                }
            }
        }

        /**
         * The media info is stored in every case, but only Paused moves to Playing here. The first
         * move into Playing comes from the native player reaching Playing while the state is
         * Ready.
         */
        override fun playAd(p0: AdMediaInfo?) {
            log(logTag, "playAd() called with: p0 = $p0 (${_state.value})")
            adMediaInfo = p0

            when (val currentState = state.value) {
                is NativeAdsResolverState.Paused -> {
                    _state.value = NativeAdsResolverState.Playing(currentState.mediaUrl)
                }
                else -> {
                    log(logTag, "not in the right state ($currentState)")
                }
            }

        }

        /**
         * Tears down only the manager and the per-request observers. The loader, the display
         * container and the scope stay alive until the resolver's own release().
         */
        override fun release() {
            log(logTag, "release() called (${_state.value})")
            releaseAdManager()
            adMediaInfo = null
        }

        override fun removeCallback(p0: VideoAdPlayer.VideoAdPlayerCallback?) {
            log(logTag, "removeCallback() called with: p0 = $p0")
            p0?.also { callbacks.remove(it) }
        }

        /**
         * Moves to Stopped from any state. The skipped flag is read from the wrapper's state
         * before releaseAdManager clears adsManager, and it is true only if the wrapper stopped
         * with wasSkipped.
         */
        override fun stopAd(p0: AdMediaInfo?) {
            log(logTag, "stopAd() called with: p0 = $p0 (${_state.value})")
            adMediaInfo = p0
            val adsManagerState = adsManager?.state?.value

            _state.value = NativeAdsResolverState.Stopped(adsManagerState is ImaAdsManagerState.Stopped && adsManagerState.wasSkipped)

        }
    }

    @Suppress("DEPRECATION")
    val videoPlayerInterface = ImaVideoPlayerInterface()

    val imaSdkFactory = ImaSdkFactory.getInstance()
    /**
     * Binds the view container to videoPlayerInterface, so IMA plays ads through the methods
     * above. It is destroyed in release().
     */
    var adDisplayContainer: AdDisplayContainer = ImaSdkFactory.createAdDisplayContainer(videoViewContainer, videoPlayerInterface)
    val imaSdkSettings: ImaSdkSettings = imaSdkFactory.createImaSdkSettings()

    /**
     * Each inject call runs under the shared di lock at construction. The values themselves are
     * then read through the returned delegates.
     */
    private val contextProviderDelegate = lock.withLock { di.inject<ContextProvider>() }
    private val sdkConfigProviderDelegate = lock.withLock { di.inject<SdkConfigProvider>() }
    private val coroutineContextProviderDelegate = lock.withLock { di.inject<CoroutineContextProvider>() }

    private val contextProvider by contextProviderDelegate
    private val sdkConfigProvider by sdkConfigProviderDelegate
    private val coroutineContextProvider by coroutineContextProviderDelegate

    /**
     * Every observer job and the progress loop run in this scope, so cancelling it in release()
     * ends any of them still running.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)
    
    /**
     * Set only by the ads-loaded listener and cleared by releaseAdManager. While it is null, the
     * three time getters below return -1.
     */
    private var adsManager: ImaAdsManagerWrapper? = null
    private var managerStateObserving: Job? = null
    private var managerEventsObserving: Job? = null
    /**
     * Restarted each time the native player reaches Playing, and cancelled on pause, completion,
     * error and teardown.
     */
    private var playerProgressTrackingJob: Job? = null

    // IMA may refuse a request at once, inside requestAds, before the presenter collects: the
    // last event waits for it
    private val _events = MutableSharedFlow<JsNativeOutgoing>(1, 64, BufferOverflow.DROP_OLDEST)
    override val events: Flow<JsNativeOutgoing> = _events

    /**
     * Starts as Stopped, so the first requestAds is accepted.
     */
    private val _state = MutableStateFlow<NativeAdsResolverState>(NativeAdsResolverState.Stopped())
    override val state: StateFlow<NativeAdsResolverState> = _state

    override val remainingTime: Long
        get() = adsManager?.remainingTimeMilli ?: -1

    override val currentTime: Long
        get() = adsManager?.currentTimeMilli ?: -1

    override val duration: Long
        get() = adsManager?.durationMilli ?: -1

    private val _isSkippable = MutableStateFlow(false)
    override val isSkippable: StateFlow<Boolean> = _isSkippable

    /**
     * Holds -1 until the first sample. After that, the tracking loop stores the player position in
     * seconds.
     */
    private val _progressSec = MutableStateFlow(-1.0f)
    override val progressSec = _progressSec

    private var nativePlayerObserving: Job? = null

    // A timeout leaves the loader null without logging a failure
    private var adsLoader : AdsLoader? = runCatching {
        // runBlocking holds the constructing thread while the loader is created under this 1000 ms
        // limit.
        val timeout = 1000L
        try {
            runBlocking {
                withTimeout(timeout) {
                    imaSdkFactory.createAdsLoader(videoViewContainer.context, imaSdkSettings, adDisplayContainer)
                }
            }
        } catch (e: TimeoutCancellationException) {
            null
        }
    } .onFailure {
        log(TAG, "Failed to create ads loader")
    } .getOrNull()
    
    var isReleased = false
        private set

    val logTag get() = "${ImaAdsResolver::class.simpleName}_${label?.maxLength(10)}(${this.hashCode()})"

    init {
        // Debug mode is switched off on the settings object that was already passed to
        // createAdsLoader above.
        imaSdkSettings.setDebugMode(false)

        // A loader error, such as a refused request, is reported as an Error event, and the shared
        // teardown returns the state to Stopped.
        adsLoader?.addAdErrorListener { adErrorEvent ->
            loge(logTag, "Error in loader", adErrorEvent.error )
            _events.tryEmit(JsNativeOutgoing.Error(contextId, adErrorEvent.error.message))
            releaseAdManager()
        }

        // A non-null manager replaces the current one. Without one, the request stays in its
        // current state and only an error is logged.
        adsLoader?.addAdsLoadedListener { adsManagerLoadedEvent ->
            log(logTag, "addAdsLoadedListener() called with: adsManagerLoadedEvent = $adsManagerLoadedEvent")
            adsManagerLoadedEvent.adsManager?.also { imaAdsManager ->
                val newManager = ImaAdsManagerWrapper(imaAdsManager)
                // Cancels the observers of any earlier manager so they cannot release or report on
                // its behalf after the swap.
                managerStateObserving?.cancel()
                managerEventsObserving?.cancel()
                managerStateObserving = coroutineScope.launch {
                    newManager.state.collectLatest { state ->
                        log(logTag, "AdManager state: $state")

                        // Only Stopped has an effect: it runs the teardown, which destroys this
                        // manager and returns the resolver to Stopped.
                        when (state) {
                            is ImaAdsManagerState.Loading, is ImaAdsManagerState.Paused, is ImaAdsManagerState.Playing -> Unit
                            is ImaAdsManagerState.Stopped -> releaseAdManager()
                            else -> Unit
                        }
                    }
                }
                managerEventsObserving = coroutineScope.launch {
                    newManager.events.collectLatest { event ->
                        log(logTag, "AdManager event: $event")

                        when (event) {
                            is ImaAdsManagerEvent.Progress -> {
                                _events.tryEmit(
                                    JsNativeOutgoing.AdProgress(
                                        contextId = contextId,
                                        remainingTimeSec = event.remainingSec,
                                        currentTimeSec = event.currentSec,
                                    )
                                )
                            }
                            is ImaAdsManagerEvent.SkippableChanged -> {
                                // Skippability is accepted only while Playing. The flow stores
                                // both true and false, but only a change to true is sent as an
                                // event.
                                if (state.value is NativeAdsResolverState.Playing) {
                                    _isSkippable.value = event.isSkippable

                                    if (event.isSkippable) {
                                        _events.tryEmit(
                                            JsNativeOutgoing.SkippableStateChanged(
                                                contextId = contextId,
                                                isSkippable = event.isSkippable
                                            )
                                        )
                                    }
                                } else {
                                    log(logTag, "SKIPPABLE_STATE_CHANGED but not playing!")
                                }
                            }
                            is ImaAdsManagerEvent.Skipped -> {
                                _events.tryEmit(
                                    JsNativeOutgoing.Skipped(contextId = contextId)
                                )
                            }
                            is ImaAdsManagerEvent.Error -> {
                                loge(logTag, "Error in manager", event.error.error)
                                _events.tryEmit(JsNativeOutgoing.Error(contextId, event.error.error.message))
                                releaseAdManager()
                            }
                            else -> {
                                _events.tryEmit(
                                    JsNativeOutgoing.Generic(
                                        contextId = contextId,
                                        name = event.name
                                    )
                                )
                            }
                        }
                    }
                }
                // Clears the flag so that the next releaseAdManager destroys this new manager.
                isReleased = false
                adsManager = newManager
            } ?: loge(logTag, "Google IMA: Ad loaded but ads manager is null! This ad won't be displayed.")
        }

    }

    /**
     * Starts the loaded manager. Without one, the call only logs.
     */
    override fun prepare() {
        log(logTag, "prepare() called")
        (adsManager?.also {
            it.start()
        } ?: loge(logTag,"start: no das manager!"))
    }

    override fun pause() {
        log(logTag, "pause() called")
        adsManager?.pause() ?: loge(logTag,"pause: no das manager!")
    }

    override fun resume() {
        log(logTag, "resume() called")
        adsManager?.resume() ?: loge(logTag,"resume: no das manager!")
    }

    override fun skip() {
        log(logTag, "skip() called")
        adsManager?.skip() ?: loge(logTag,"skip: no das manager!")
    }

    /**
     * Stopping goes through the manager's skip, the same call that skip() makes.
     */
    override fun stop() {
        log(logTag, "stop() called")
        adsManager?.skip() ?: loge(logTag, "stop: no das manager!")
    }

    /**
     * Releases the manager and per-request jobs first, then the loader and the display container,
     * and cancels the scope last so that nothing launched earlier keeps running.
     */
    override fun release() {
        log(logTag, "release() called")
        releaseAdManager()
        stopTrackingPlayerProgress()
        managerStateObserving?.cancel()
        managerStateObserving = null
        managerEventsObserving?.cancel()
        managerEventsObserving = null
        adsLoader?.release()
        adsLoader = null
        adDisplayContainer.destroy()
        coroutineScope.cancel()
    }

    /**
     * Each pass samples the player only while the state is Playing. For example, a position of
     * 2500 ms stores 2.5 in progressSec and sends IMA onAdProgress(2500, duration).
     */
    private fun startTrackingPlayerProgress() {
        log(logTag, "startTrackingPlayerProgress() called")
        playerProgressTrackingJob?.cancel()
        playerProgressTrackingJob = coroutineScope.launch {
            while (isActive) {
                if (state.value is NativeAdsResolverState.Playing) {
                    val currentPos = nativeVideoPlayer.currentPosition
                    val duration = nativeVideoPlayer.duration
                    log(logTag, "startTrackingPlayerProgress: sampling player progress $currentPos/$duration")
                    _progressSec.value = currentPos.toFloat() / 1000f
                    videoPlayerInterface.callbacks.copyOf().forEach { callback ->
                        callback.onAdProgress(
                            videoPlayerInterface.adMediaInfo,
                            VideoProgressUpdate(currentPos.toLong(), duration.toLong())
                        )
                    }
                } else {
                    log(logTag, "startTrackingPlayerProgress: sampling player progress not playing")
                }
                // The interval is read from config on every pass, so a change takes effect on the
                // next sample.
                delay(sdkConfigProvider.config.value.playerProgressSamplingIntervalMilli)
            }
        }
    }

    private fun stopTrackingPlayerProgress() {
        log(logTag, "stopTrackingPlayerProgress() called")
        playerProgressTrackingJob?.cancel()
        playerProgressTrackingJob = null
    }

    /**
     * Accepts a request only from Stopped. In any other state it logs and ignores the call, so a
     * request in progress must be released or stopped before another one starts.
     */
    override fun requestAds(vast: String, timeout: Long) {
        log(logTag, "requestAds() called with: vast = $vast, timeout = $timeout")
        
        try {
            when (val currentState = state.value) {
                is NativeAdsResolverState.Stopped -> {
                    // Set before the request is sent, because IMA's loadAd moves to Loading only
                    // from Preparing, and a loader error during requestAds would otherwise find
                    // the wrong state.
                    _state.value = NativeAdsResolverState.Preparing(vast)

                    val adsRequest = imaSdkFactory.createAdsRequest()
                    adsRequest.adTagUrl = vast
                    // The timeout is passed unchanged, only converted to Float.
                    adsRequest.setVastLoadTimeout(timeout.toFloat())
                    adsLoader?.requestAds(adsRequest)
                    
                    // Maps native player states to IMA callbacks and to resolver states.
                    // collectLatest drops the handling of a state as soon as a newer one arrives.
                    nativePlayerObserving = coroutineScope.launch {
                        nativeVideoPlayer.state.collectLatest { state ->
                            log(logTag, "requestAds: native player state changed to $state")
                            
                            // Takes the copyOf() result once per player state and uses it for
                            // every notification in that branch.
                            val listeners = videoPlayerInterface.callbacks.copyOf()
                            when (state) {
                                is NativePlayerState.Idle,
                                is NativePlayerState.Preparing -> Unit
                                is NativePlayerState.Error -> {
                                    log(logTag, "requestAds: native player error: ${state.message}")
                                    stopTrackingPlayerProgress()
                                }
                                is NativePlayerState.Paused -> {
                                    stopTrackingPlayerProgress()
                                    listeners.forEach { it.onPause(videoPlayerInterface.adMediaInfo) }
                                }
                                is NativePlayerState.PlaybackCompleted -> {
                                    stopTrackingPlayerProgress()
                                    listeners.forEach { it.onEnded(videoPlayerInterface.adMediaInfo) }
                                }
                                is NativePlayerState.Playing -> {
                                    startTrackingPlayerProgress()
                                    listeners.forEach { it.onPlay(videoPlayerInterface.adMediaInfo) }
                                    // Only Ready moves to Playing here, so later pause and resume
                                    // changes come from IMA through pauseAd and playAd.
                                    when (val currentState = _state.value) {
                                        is NativeAdsResolverState.Ready -> {
                                            _state.value = NativeAdsResolverState.Playing(currentState.mediaUrl)
                                        }
                                        else -> Unit
                                    }
                                }
                                is NativePlayerState.Prepared -> {
                                    listeners.forEach { it.onLoaded(videoPlayerInterface.adMediaInfo) }
                                    // Loading, which loadAd set, becomes Ready when the player has
                                    // prepared the media. In other states only the onLoaded
                                    // callbacks run.
                                    when (val currentState = _state.value) {
                                        is NativeAdsResolverState.Loading -> {
                                            _state.value = NativeAdsResolverState.Ready(currentState.mediaUrl)
                                        }
                                        else -> Unit
                                    }
                                }
                            }
                        }
                    }
                    
                }

                else -> {
                    logw(logTag, "requestAds: not stopped ($currentState)")
                }
            }
        } catch (error: Throwable) {
            developerMessage(logTag, "requestAds: exception: ${error.message}", severity = Severity.ERROR)
            _state.value = NativeAdsResolverState.Stopped()
        }
    }

    /**
     * Shared teardown, reached from IMA release, stopAd-driven manager stops, loader and manager
     * errors, and release().
     */
    private fun releaseAdManager() {
        log(logTag, "releaseAdManager() called")
        // The destroy step runs at most once per loaded manager, because isReleased is cleared only when a new manager loads;
        // the cleanup below it runs on every call, so repeated calls are harmless.
        if (!isReleased) {
            isReleased = true
            adsManager?.also { manager ->
                adsManager = null
                manager.destroy()
            }
        }
        stopTrackingPlayerProgress()
        // Stops forwarding native player changes to IMA for the request that is ending.
        nativePlayerObserving?.cancel()
        nativePlayerObserving = null
        // Writes only when not already Stopped, so a Stopped that stopAd marked as skipped is kept
        // instead of being replaced.
        if (state.value !is NativeAdsResolverState.Stopped) {
            _state.value = NativeAdsResolverState.Stopped()
        }
    }
}
