/*
 * Tracks the lifecycle state of one ad player by combining events from a JavaScript player bridge
 * with the playback state of an optional native ads presenter. Both sources are collected in
 * coroutines on the supplied scope. Each one looks up the current PlayerState and passes a
 * PlayerStateInternal target to updateState, which applies it unless the player is detached. The
 * incoming signals are turned into AdPlayerEvent values on the shared flow and into play or pause
 * requests to PlaybackManager. The state changes also feed a running play-time total and
 * first-play analytics, and release must be called to stop both collectors.
 */
package com.syritia.adplayer.player

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.placements.PlacementsManager
import com.syritia.adplayer.player.native_.NativeAdsPresenter
import com.syritia.adplayer.player.native_.PlaybackState
import com.syritia.adplayer.player.web.PlayerJsBridge
import com.syritia.adplayer.tags.AdPlayerEvent
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.PlayerType
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.debugbridge.performance.TagEvent
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * _playerEvents is the outgoing stream, written only with tryEmit, so no emission here ever
 * suspends. coroutineScope hosts the JS collector, which starts as soon as an instance is built,
 * and the native collector started by setNativeAdsPresenter.
 */
internal class PlayerWrapperStateManager(
    private val playerJsBridge: PlayerJsBridge,
    private val _playerEvents: MutableSharedFlow<AdPlayerEvent>,
    private val playerTag: PlayerTag,
    private val playerWrapper: PlayerWrapper,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * The log tag is built from PlayerWrapper's simple name plus playerTag.who, so log lines from
     * several players can be told apart.
     */
    private val TAG = PlayerWrapper::class.simpleName + "_" + playerTag.who
    /**
     * The state starts as Initial, and only updateStateInternal writes it afterwards. Because it
     * is a StateFlow, observers see only the latest value and not every intermediate state.
     */
    private val _state = MutableStateFlow<PlayerState>(PlayerState.Initial())
    val state: StateFlow<PlayerState> = _state

    // External dependencies
    private val playbackManager: PlaybackManager by lock.lock.withLock { di.inject(PlaybackManager::class) }
    /**
     * These dependencies are delegated to whatever di.inject returns, and each is obtained while
     * holding lock.lock.
     */
    private val placementsManager: PlacementsManager by lock.lock.withLock { di.inject(PlacementsManager::class) }
    private val debugBridge: DebugBridge by lock.lock.withLock { di.inject(DebugBridge::class) }
    private val performanceRecorder: PerformanceRecorder by lock.lock.withLock { di.inject(PerformanceRecorder::class) }
    private val analytics: Analytics by lock.lock.withLock { di.inject(Analytics::class) }

    // Performance tracking
    private var totalPlayTimeMilli = 0L
    /**
     * This is the elapsedRealtime at the moment the last non-playing to playing transition
     * happened. It is meaningful only while isPlaying is true.
     */
    private var startPlayingRealTimeMilli = 0L
    /**
     * This flag makes the start and stop accounting alternate, so a stop is added to
     * totalPlayTimeMilli only after a matching start.
     */
    private var isPlaying = false

    /**
     * These hold the last volume levels forwarded for the ad and for content, and they are used to
     * drop repeated reports. Both start at 0.0, so a first report of exactly 0.0 is not forwarded.
     */
    private var lastAdVolumeReported: Double = 0.0
    private var lastContentVolumeReported: Double = 0.0

    /**
     * Resumes the wrapper and also tells PlaybackManager that the user asked for playback, so its
     * bookkeeping matches the resumed player.
     */
    private fun resumeOnSkipClickInOutstream() {
        log(TAG, "resumeOnSkipClickInOutstream() called")
        playerWrapper.resume()
        playbackManager.externalPlay(playerTag, ExternalSource.USER)
    }

    // Ad event handling
    private fun handleAdPlayEvent(incomingMessage: JsPlayerIncoming) {
        // A JS ad that starts while the tag should not play is paused, unless a touch happened
        // within the last 100 ms. The state handling below still runs, so the state moves to
        // playing even though a pause was just requested.
        if (!playerTag.shouldPlay.value && !wasTouchedByUser()) {
            log(TAG, "ad is playing but shouldn't play")
            playerWrapper.pause()
        }

        // The transition depends on the current state. Initial, Content and InBetweenAds count as
        // a fresh ad start, with an impression and AdPlaying(false). Paused.Ad.Js counts as a
        // resume. A native ad keeps its state.
        when (val state = _state.value) {
            is PlayerState.Initial -> {
                performanceRecorder.traceTag(playerTag.tagId)
                    .event(TagEvent.Impression())
                // Only the very first JS ad from Initial is muted here. Ads that start from
                // content or from InBetweenAds keep their current mute setting.
                playerWrapper.setAdMuted(true)
                updateState(PlayerStateInternal.Playing.Ad.Js, "js ad started")
                _playerEvents.tryEmit(AdPlayerEvent.AdPlaying(false))
                _playerEvents.tryEmit(AdPlayerEvent.AdImpression())
            }

            is PlayerState.Playing.Content -> {
                performanceRecorder.traceTag(playerTag.tagId)
                    .event(TagEvent.Impression())

                updateState(PlayerStateInternal.Playing.Ad.Js, "js ad started")
                // The waterfall is paused only when an ad starts while content is playing, and
                // this happens after the state has already moved to the JS ad.
                playerWrapper.pauseWaterfall()
                _playerEvents.tryEmit(AdPlayerEvent.AdPlaying(false))
                _playerEvents.tryEmit(AdPlayerEvent.AdImpression())
            }

            is PlayerState.Paused.Ad.Js -> {
                // A resume counts as coming from the user when the last touch was under 100 ms
                // ago. In that case PlaybackManager is informed, and the AdPlaying event carries
                // the same flag.
                if (wasTouchedByUser()) {
                    log(TAG, "handleAdPlayEvent: ad resumed by user")
                    playbackManager.externalPlay(playerTag, ExternalSource.USER)
                }

                updateState(PlayerStateInternal.Playing.Ad.Js, "js ad resumed")
                _playerEvents.tryEmit(AdPlayerEvent.AdPlaying(wasTouchedByUser()))
            }

            // the native ad state is kept
            is PlayerState.Playing.Ad.Native -> {
                // The native ad remains the reported state, but the JS play signal still records
                // an impression and emits AdPlaying and AdImpression.
                performanceRecorder.traceTag(playerTag.tagId)
                    .event(TagEvent.Impression())

                _playerEvents.tryEmit(AdPlayerEvent.AdPlaying(false))
                _playerEvents.tryEmit(AdPlayerEvent.AdImpression())
            }

            is PlayerState.InBetweenAds -> {
                // After an outstream ad ends, the player sits in InBetweenAds, and the next JS ad
                // starts from there without muting or pausing the waterfall.
                performanceRecorder.traceTag(playerTag.tagId)
                    .event(TagEvent.Impression())
                updateState(PlayerStateInternal.Playing.Ad.Js, "js ad started")
                _playerEvents.tryEmit(AdPlayerEvent.AdPlaying(false))
                _playerEvents.tryEmit(AdPlayerEvent.AdImpression())
            }

            else -> {
                // Any other state, such as Paused.Content, Stopped or Detached, is only logged. No
                // event is emitted and the state does not change.
                log(
                    TAG,
                    "invalid js player event " + incomingMessage + " while player view state is " + state
                )
            }
        }
    }

    /**
     * The timestamp of the last touch, in elapsedRealtime milliseconds. Because it starts at 0 and
     * elapsedRealtime counts from boot, events before any touch normally count as not user-driven.
     */
    private var lastTouchTimeMillie: Long = 0
    /**
     * Called both from outside and for the JS PlayerClicked event. Any event handled within the
     * next 100 ms is then attributed to the user.
     */
    internal fun onUserInteraction() {
        lastTouchTimeMillie = SystemClock.elapsedRealtime()
    }

    private fun wasTouchedByUser(): Boolean {
        // The check is strictly less than 100 ms. For example, with a touch at 5000, an event at
        // 5080 gives 80 and counts as a touch, while an event at 5100 gives 100 and does not.
        return (SystemClock.elapsedRealtime() - lastTouchTimeMillie < TIME_BETWEEN_TOUCH_AND_RESULT_MILLI)
    }

    // Communication from Javascript
    private val jsPlayerObserving = coroutineScope.launch {
        // This collector starts when the object is constructed. collectLatest cancels the block
        // for an earlier event if that block is still suspended when a newer event arrives.
        playerJsBridge.events.collectLatest { jsPlayerEvent ->
            log(TAG, "jsPlayerEvent: $jsPlayerEvent")

            // While the placement manager reports this tag as in transition, every JS event is
            // dropped entirely, including the debugBridge forwarding at the end of the block.
            if (placementsManager.isTagInTransition(playerTag)) {
                log(TAG, "ignoring events while in transition")
                return@collectLatest
            }

            // The state is read once per event, and every branch below decides based on this
            // snapshot, even after its own updateState call.
            val state = _state.value

            when (jsPlayerEvent) {

                is JsPlayerIncoming.AdPlaying, is JsPlayerIncoming.Play -> {
                    // AdPlaying and Play are handled the same way.
                    handleAdPlayEvent(jsPlayerEvent)
                }

                is JsPlayerIncoming.AdPaused -> {
                    when (state) {
                        is PlayerState.Playing.Ad.Js -> {
                            // When the pause came from a touch, PlaybackManager is told that the
                            // user paused, so it will not resume the tag on its own terms.
                            if (wasTouchedByUser()) {
                                log(TAG, "handleAdPlayEvent: ad paused by user")
                                playbackManager.externalPause(playerTag, ExternalSource.USER)
                            }
                            updateState(PlayerStateInternal.Paused.Ad.Js, "js ad was paused")
                            _playerEvents.tryEmit(AdPlayerEvent.AdPaused(wasTouchedByUser()))
                        }

                        is PlayerState.Paused.Ad.Native -> {
                            // do nothing while the native ad is paused
                        }

                        is PlayerState.Detached -> {
                            // The state is not changed while detached, because updateState would
                            // ignore it anyway. An AdPaused is still reported if the player was
                            // showing a JS ad before it detached.
                            if (state.prevState is PlayerState.Playing.Ad.Js) _playerEvents.tryEmit(
                                AdPlayerEvent.AdPaused(wasTouchedByUser())
                            )
                        }

                        else -> {
                            log(
                                TAG,
                                "invalid js player event " + jsPlayerEvent + " while player view state is " + state
                            )
                        }
                    }
                }

                is JsPlayerIncoming.ContentPaused -> {
                    when (state) {
                        is PlayerState.Playing.Content -> {
                            // a content pause is ignored while a native ad is loading
                            val nativeState = playerWrapper.nativeAdsPresenter?.playbackState?.value
                            // The presenter is reached through playerWrapper. If there is no
                            // presenter, or it is not Loading, the content pause is applied
                            // normally.
                            if (nativeState is PlaybackState.Loading) {
                                log(
                                    TAG,
                                    "ignoring content pause because native ad is loading",
                                )
                            } else {
                                updateState(PlayerStateInternal.Paused.Content, "content paused")
                                _playerEvents.tryEmit(
                                    AdPlayerEvent.ContentPaused(
                                        wasTouchedByUser()
                                    )
                                )
                            }
                        }

                        is PlayerState.Playing.Ad -> {
                            // During an ad, a content pause is reported but the ad state is kept.
                            _playerEvents.tryEmit(AdPlayerEvent.ContentPaused(wasTouchedByUser()))
                        }

                        else -> {
                            log(
                                TAG,
                                "invalid js player event " + jsPlayerEvent + " while player view state is " + state
                            )
                        }
                    }
                }

                is JsPlayerIncoming.ContentPlaying -> {
                    // Content that plays while the tag should not play is paused before any state
                    // handling. In the Initial branch the flag is read again after the state has
                    // switched to content.
                    if (!playerTag.shouldPlay.value) {
                        log(TAG, "content is playing but shouldn't play")
                        playerWrapper.pause()
                    }

                    when (state) {
                        is PlayerState.Initial -> {
                            performanceRecorder.traceTag(playerTag.tagId)
                                .event(TagEvent.ContentStarted())

                            updateState(PlayerStateInternal.Playing.Content, "content started")
                            _playerEvents.tryEmit(
                                AdPlayerEvent.ContentPlaying(
                                    wasTouchedByUser()
                                )
                            )

                            // This is the same pause rule as above, applied again once the content
                            // state and the ContentPlaying event are in place.
                            if (!playerTag.shouldPlay.value) {
                                log(TAG, "player loaded but shouldn't play")
                                playerWrapper.pause()
                            }
                        }

                        is PlayerState.Paused.Content -> {
                            updateState(PlayerStateInternal.Playing.Content, "content resumed")
                            _playerEvents.tryEmit(
                                AdPlayerEvent.ContentPlaying(
                                    wasTouchedByUser()
                                )
                            )
                        }

                        else -> {
                            // Every PlayerState exposes prevState. Here, ContentPlaying is still
                            // reported without a state change when the state was entered from an
                            // ad.
                            if (state.prevState is PlayerState.Playing.Ad) {
                                _playerEvents.tryEmit(
                                    AdPlayerEvent.ContentPlaying(
                                        wasTouchedByUser()
                                    )
                                )
                            } else {
                                log(
                                    TAG,
                                    "invalid js player event " + jsPlayerEvent + " while player view state is " + state
                                )
                            }
                        }
                    }
                }

                is JsPlayerIncoming.DebugItem -> {
                    log(TAG, "JsPlayer debug: $jsPlayerEvent")
                }

                is JsPlayerIncoming.Error -> {
                    loge(TAG, "JsPlayer error: $jsPlayerEvent")
                    // A missing message becomes an empty string, so the Error event is always
                    // emitted.
                    _playerEvents.tryEmit(AdPlayerEvent.Error(jsPlayerEvent.message.orEmpty()))
                }

                is JsPlayerIncoming.Play100 -> {
                    when (state) {
                        is PlayerState.Playing.Ad.Js -> {
                            // The ad-complete path depends on the player type. INSTREAM goes back
                            // to content, OUTSTREAM waits in InBetweenAds, and any other type
                            // keeps the JS ad state while AdVideoComplete is still emitted.
                            when (playerTag.type) {
                                PlayerType.INSTREAM -> {
                                    updateState(PlayerStateInternal.Playing.Content, "js ad finished")
                                }

                                PlayerType.OUTSTREAM -> {
                                    updateState(PlayerStateInternal.InBetweenAds, "js ad finished without content")
                                }

                                else -> {
                                    // DO NOTHING
                                }
                            }
                            _playerEvents.tryEmit(AdPlayerEvent.AdVideoComplete())
                        }

                        else -> {
                            // A completion that arrives after the state has already moved on from
                            // a native ad is still reported as AdVideoComplete.
                            if (state.prevState is PlayerState.Playing.Ad.Native) {
                                _playerEvents.tryEmit(AdPlayerEvent.AdVideoComplete())
                            } else {
                                log(
                                    TAG,
                                    "invalid js player event " + jsPlayerEvent + " while player view state is " + state
                                )
                            }
                        }
                    }
                }

                is JsPlayerIncoming.Skip -> {
                    when (state) {
                        is PlayerState.Playing.Ad.Js -> {
                            // The state object that is about to be replaced is flagged before
                            // updateState runs. The target is InBetweenAds for OUTSTREAM and
                            // content for every other type.
                            state.wasSkipped = true
                            val newState = when (playerTag.type) {
                                PlayerType.OUTSTREAM -> {
                                    PlayerStateInternal.InBetweenAds
                                }

                                else -> {
                                    PlayerStateInternal.Playing.Content
                                }
                            }
                            updateState(newState, "js ad was skipped")
                            _playerEvents.tryEmit(
                                AdPlayerEvent.AdSkipped(
                                    wasTouchedByUser()
                                )
                            )
                        }

                        is PlayerState.Paused.Ad.Js -> {
                            // This is the same skip handling as for a playing JS ad. In addition,
                            // an outstream player is resumed, because it was paused when the skip
                            // was clicked.
                            state.wasSkipped = true
                            val newState = when (playerTag.type) {
                                PlayerType.OUTSTREAM -> {
                                    PlayerStateInternal.InBetweenAds
                                }

                                else -> {
                                    PlayerStateInternal.Playing.Content
                                }
                            }
                            updateState(newState, "js ad was skipped")

                            // in outstream the player is resumed manually after a skip click
                            if (playerTag.type == PlayerType.OUTSTREAM) {
                                resumeOnSkipClickInOutstream()
                            }

                            _playerEvents.tryEmit(
                                AdPlayerEvent.AdSkipped(
                                    wasTouchedByUser()
                                )
                            )
                        }

                        else -> {
                            // There are three cases. A state entered from a native ad still
                            // reports AdSkipped. InBetweenAds only resumes an outstream player,
                            // with no event. Anything else is logged.
                            if (state.prevState is PlayerState.Playing.Ad.Native) {
                                _playerEvents.tryEmit(
                                    AdPlayerEvent.AdSkipped(
                                        wasTouchedByUser()
                                    )
                                )
                            } else if (state is PlayerState.InBetweenAds) {
                                // in outstream the player is resumed manually after a skip click
                                if (playerTag.type == PlayerType.OUTSTREAM) {
                                    resumeOnSkipClickInOutstream()
                                }
                            } else {
                                log(
                                    TAG,
                                    "invalid js player event " + jsPlayerEvent + " while player view state is " + state
                                )
                            }
                        }
                    }
                }

                is JsPlayerIncoming.AdError -> {
                    loge(TAG, "JsPlayer ad error: $jsPlayerEvent")
                    _playerEvents.tryEmit(AdPlayerEvent.AdError(jsPlayerEvent.message.orEmpty()))
                }

                is JsPlayerIncoming.AdFetchingCompleted -> {
                    // The end of ad fetching is reported as AdErrorLimit.
                    _playerEvents.tryEmit(AdPlayerEvent.AdErrorLimit())
                }

                is JsPlayerIncoming.AdVolumeChanged -> {
                    val currentVolume: Double? = jsPlayerEvent.level
                    // A null level is ignored. A level is forwarded only when it differs from the
                    // last reported one and the player is in an ad state, playing or paused. For
                    // example, 0.5, 0.5, 0.8 forwards 0.5 and 0.8.
                    if (currentVolume != null) {
                        // only report a volume that differs from the last reported one
                        if (currentVolume != lastAdVolumeReported && (state is PlayerState.Playing.Ad || state is PlayerState.Paused.Ad)) {
                            // Mute and Unmute report directly and never update
                            // lastAdVolumeReported or lastContentVolumeReported.
                            lastAdVolumeReported = currentVolume
                            _playerEvents.tryEmit(
                                AdPlayerEvent.AdVolumeChange(
                                    currentVolume.toFloat(),
                                    wasTouchedByUser()
                                )
                            )
                        }
                    }
                }

                is JsPlayerIncoming.ClickThrough -> {
                    _playerEvents.tryEmit(AdPlayerEvent.AdClickThrough(wasTouchedByUser()))
                }

                is JsPlayerIncoming.ContentPlay100 -> {
                    _playerEvents.tryEmit(AdPlayerEvent.ContentVideoComplete())
                }

                is JsPlayerIncoming.ContentPlay25 -> {
                    _playerEvents.tryEmit(AdPlayerEvent.ContentVideoFirstQuartile())
                }

                is JsPlayerIncoming.ContentPlay50 -> {
                    _playerEvents.tryEmit(AdPlayerEvent.ContentVideoMidpoint())
                }

                is JsPlayerIncoming.ContentPlay75 -> {
                    _playerEvents.tryEmit(AdPlayerEvent.ContentVideoThirdQuartile())
                }

                is JsPlayerIncoming.ContentStarted -> {
                    _playerEvents.tryEmit(AdPlayerEvent.ContentVideoStart())
                }

                is JsPlayerIncoming.ContentVolumeChanged -> {
                    // ignore volume change while in background
                    if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        // When the process is not at least RESUMED, returning here also skips the
                        // debugBridge forwarding.
                        log(TAG, "ignoring volume change while in background")
                        return@collectLatest
                    }

                    val currentVolume: Double? = jsPlayerEvent.level
                    if (currentVolume != null) {
                        // only report a volume that differs from the last reported one
                        if (currentVolume != lastContentVolumeReported && (state is PlayerState.Playing.Content || state is PlayerState.Paused.Content)) {
                            // This is the same deduplication as for the ad volume, but it applies
                            // only in the content states, playing or paused.
                            lastContentVolumeReported = currentVolume
                            _playerEvents.tryEmit(
                                AdPlayerEvent.ContentVolumeChange(
                                    currentVolume.toFloat(),
                                    wasTouchedByUser()
                                )
                            )
                        }
                    }
                }

                is JsPlayerIncoming.FullScreenRequest -> {
                    _playerEvents.tryEmit(AdPlayerEvent.FullScreenToggleRequested(wasTouchedByUser()))
                }

                is JsPlayerIncoming.Inventory -> {
                    performanceRecorder.traceTag(playerTag.tagId)
                        .event(TagEvent.Inventory())

                    // An Inventory event is both traced for the tag and emitted.
                    _playerEvents.tryEmit(AdPlayerEvent.Inventory())
                }

                is JsPlayerIncoming.Load -> {
                    _playerEvents.tryEmit(AdPlayerEvent.AdSourceLoaded())
                }

                is JsPlayerIncoming.Mute -> {
                    // The branches are checked in order: paused content, paused ad, playing
                    // content, playing ad. In states such as Initial, InBetweenAds or Detached, a
                    // mute emits nothing.
                    if (state is PlayerState.Paused.Content) {
                        _playerEvents.tryEmit(AdPlayerEvent.ContentVolumeChange(0f, wasTouchedByUser()))
                    } else if (state is PlayerState.Paused.Ad) {
                        _playerEvents.tryEmit(AdPlayerEvent.AdVolumeChange(0f, wasTouchedByUser()))
                    } else if (state is PlayerState.Playing.Content) {
                        _playerEvents.tryEmit(AdPlayerEvent.ContentVolumeChange(0f, wasTouchedByUser()))
                    } else if (state is PlayerState.Playing.Ad) {
                        _playerEvents.tryEmit(AdPlayerEvent.AdVolumeChange(0f, wasTouchedByUser()))
                    }
                }

                is JsPlayerIncoming.Play25 -> {
                    _playerEvents.tryEmit(AdPlayerEvent.AdVideoFirstQuartile())
                }

                is JsPlayerIncoming.Play50 -> {
                    _playerEvents.tryEmit(AdPlayerEvent.AdVideoMidpoint())
                }

                is JsPlayerIncoming.Play75 -> {
                    _playerEvents.tryEmit(AdPlayerEvent.AdVideoThirdQuartile())
                }

                is JsPlayerIncoming.SkipAvailable -> {
                    // This reads the live state, which equals the snapshot here because nothing
                    // has updated it yet in this branch. Skippability is reported only for a
                    // playing JS ad.
                    if (this@PlayerWrapperStateManager.state.value is PlayerState.Playing.Ad.Js) {
                        _playerEvents.tryEmit(AdPlayerEvent.AdSkippableStateChange())
                    } else {
                        log(
                            TAG,
                            "ignoring skip available event from js player while in state $state"
                        )
                    }
                }

                is JsPlayerIncoming.Unmute -> {
                    if (state is PlayerState.Paused.Content) {
                        // When the event carries no volume, the unmuted level is reported as 1.0.
                        // The state order is the same as for Mute.
                        _playerEvents.tryEmit(AdPlayerEvent.ContentVolumeChange(jsPlayerEvent.volume ?: 1.0f, wasTouchedByUser()))
                    } else if (state is PlayerState.Paused.Ad) {
                        _playerEvents.tryEmit(AdPlayerEvent.AdVolumeChange(jsPlayerEvent.volume ?: 1.0f, wasTouchedByUser()))
                    } else if (state is PlayerState.Playing.Content) {
                        _playerEvents.tryEmit(AdPlayerEvent.ContentVolumeChange(jsPlayerEvent.volume ?: 1.0f, wasTouchedByUser()))
                    } else if (state is PlayerState.Playing.Ad) {
                        _playerEvents.tryEmit(AdPlayerEvent.AdVolumeChange(jsPlayerEvent.volume ?: 1.0f, wasTouchedByUser()))
                    }
                }

                is JsPlayerIncoming.ContentPlayClicked -> {
                    // Play, pause, next and previous clicks in the JS player are all passed to
                    // PlaybackManager as user requests. Next and previous both map to
                    // externalPlay.
                    playbackManager.externalPlay(playerTag, ExternalSource.USER)
                }

                is JsPlayerIncoming.ContentPauseClicked -> {
                    playbackManager.externalPause(playerTag, ExternalSource.USER)
                }

                is JsPlayerIncoming.PlayerClicked -> {
                    // The click itself emits nothing. It only opens the 100 ms window that marks
                    // the following events as user-driven.
                    onUserInteraction()
                }

                is JsPlayerIncoming.ContentNextClicked -> {
                    playbackManager.externalPlay(playerTag, ExternalSource.USER)
                }

                is JsPlayerIncoming.ContentPrevClicked -> {
                    playbackManager.externalPlay(playerTag, ExternalSource.USER)
                }

                else -> {}
            }


            // Every event that was not dropped by an early return is forwarded to the debug bridge
            // under the tag id, after the state handling.
            debugBridge.onWebViewEvent(playerTag.tagId.value, jsPlayerEvent)
        }
    }

    // Native ad player observation
    private var nativeAdsPresenterObserving: Job? = null

    /**
     * Starts collecting the presenter's playbackState. The job reference is overwritten without
     * cancelling any earlier job, so clearNativeAdsPresenter cancels only the most recent one.
     */
    fun setNativeAdsPresenter(nativeAdsPresenter: NativeAdsPresenter) {
        this.nativeAdsPresenterObserving = coroutineScope.launch {
            // Because playbackState is a StateFlow, equal consecutive values are merged, and fast
            // changes may be seen only as their latest value.
            nativeAdsPresenter.playbackState.collectLatest { playbackState ->
                log(
                    TAG,
                    "nativeAdsPresenter state changed to: " + playbackState,
                )

                val state = _state.value

                if (playbackState is PlaybackState.Playing) {
                    // A native ad that plays while the tag should not play is paused on the
                    // presenter. The transition below still happens, and the resulting Paused
                    // value then moves the state to Paused.Ad.Native.
                    if (!playerTag.shouldPlay.value) {
                        log(TAG, "native ad is playing but shouldn't play")
                        nativeAdsPresenter.pause()
                    }

                    // A fresh native start from Initial, Content or InBetweenAds changes only the
                    // state. The impression and AdPlaying events come from the JS player's play
                    // event, which keeps this native state.
                    when (state) {
                        is PlayerState.Initial -> {
                            updateState(PlayerStateInternal.Playing.Ad.Native, "Native ad started")
                        }

                        is PlayerState.Playing.Content -> {
                            updateState(PlayerStateInternal.Playing.Ad.Native, "Native ad started")
                        }

                        is PlayerState.Paused.Ad.Native -> {
                            updateState(PlayerStateInternal.Playing.Ad.Native, "Native ad resumed")
                            _playerEvents.tryEmit(
                                AdPlayerEvent.AdPlaying(
                                    wasTouchedByUser()
                                )
                            )
                        }

                        is PlayerState.Stopped -> {
                            // Playback reported after the player has stopped is only logged, and
                            // the state stays Stopped.
                            log(TAG, "Ad was stopped")
                        }

                        is PlayerState.InBetweenAds -> {
                            updateState(PlayerStateInternal.Playing.Ad.Native, "Native ad started")
                        }

                        else -> {
                            log(
                                TAG,
                                "invalid native ads presenter state " + playbackState + " while player view state is " + state
                            )
                        }
                    }
                } else if (playbackState is PlaybackState.Paused) {
                    // A native pause is applied only to a playing native ad, and it is attributed
                    // to the user when a touch happened within the last 100 ms.
                    when (state) {
                        is PlayerState.Playing.Ad.Native -> {
                            updateState(PlayerStateInternal.Paused.Ad.Native, "Native ad paused")
                            _playerEvents.tryEmit(
                                AdPlayerEvent.AdPaused(
                                    wasTouchedByUser()
                                )
                            )
                        }

                        else -> {
                            log(
                                TAG,
                                "invalid native ads presenter state " + playbackState + " while player view state is " + state
                            )
                        }
                    }
                } else if (playbackState is PlaybackState.Ready) {
                    // there is no state update here
                } else if (playbackState is PlaybackState.Loading) {
                    // there is no state update here
                } else if (playbackState is PlaybackState.Stopped) {
                    // When a native ad stops, an INSTREAM player returns to content, and
                    // wasPlayingContent on the ad state picks between playing and paused.
                    // OUTSTREAM goes to InBetweenAds. Other types are left unchanged.
                    when (playerTag.type) {
                        PlayerType.INSTREAM -> {
                            when (state) {
                                is PlayerState.Playing.Ad.Native -> {
                                    updateState(
                                        if (state.wasPlayingContent) PlayerStateInternal.Playing.Content else PlayerStateInternal.Paused.Content,
                                        "Native ad finished (or skipped)",
                                    )
                                }

                                is PlayerState.Paused.Ad.Native -> {
                                    updateState(
                                        if (state.wasPlayingContent) PlayerStateInternal.Playing.Content else PlayerStateInternal.Paused.Content,
                                        "Native ad skipped",
                                    )
                                }

                                else -> {
                                    log(
                                        TAG,
                                        "invalid native ads presenter state " + playbackState + " while player view state is " + state
                                    )
                                }
                            }
                        }

                        PlayerType.OUTSTREAM -> {
                            when (state) {
                                is PlayerState.Playing.Ad.Native -> {
                                    updateState(
                                        PlayerStateInternal.InBetweenAds,
                                        "Native ad finished (or skipped) with no content",
                                    )
                                }

                                is PlayerState.Paused.Ad.Native -> {
                                    updateState(PlayerStateInternal.InBetweenAds, "Native ad skipped with no content")
                                }

                                else -> {
                                    log(
                                        TAG,
                                        "invalid native ads presenter state " + playbackState + " while player view state is " + state
                                    )
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Stops only the native collector. The JS collector keeps running until release.
     */
    fun clearNativeAdsPresenter() {
        nativeAdsPresenterObserving?.cancel()
    }

    // State management
    @Synchronized
    private fun updateState(newState: PlayerStateInternal, why: String) {
        // updateState is synchronized, so the two collectors cannot interleave their read, check
        // and write of the state. Once the state is Detached, every transition is dropped here,
        // and only attach can leave it.
        val oldState = _state.value

        log(TAG, "updateState from $oldState to $newState, because $why")

        if (oldState is PlayerState.Detached) {
            log(TAG, "updateState: ignoring update because detached")
            return
        }

        // The internal target is turned into a PlayerState using the old state, which is where
        // values such as prevState can come from.
        updateStateInternal(newState.toPlayerState(oldState), oldState)
    }

    private fun updateStateInternal(newState: PlayerState, oldState: PlayerState) {
        // The new state is published before the play-time and analytics bookkeeping runs, so
        // collectors of state can see it first.
        _state.value = newState

        // Only transitions between playing and non-playing states change the total. For example, a
        // start at 10000 followed by a stop at 13500 adds 3500. A switch from content to an ad,
        // where both are playing, changes nothing.
        if (!isPlaying && didStartPlaying(oldState, newState)) {
            isPlaying = true
            startPlayingRealTimeMilli = SystemClock.elapsedRealtime()
            log(TAG, "updateState: started playing ($totalPlayTimeMilli)")
        } else if (isPlaying && didStopPlaying(oldState, newState)) {
            isPlaying = false
            totalPlayTimeMilli += (SystemClock.elapsedRealtime() - startPlayingRealTimeMilli)
            log(TAG, "updateState: stopped playing ($totalPlayTimeMilli)")
        }

        // PlayerDetached is sent after the stop accounting, so it includes the session that just
        // ended whenever entering Detached counts as a stop.
        if (newState is PlayerState.Detached) {
            analytics.onAnalyticsEvent(AnalyticsEvent.PlayerDetached(playerTag, totalPlayTimeMilli))
        }

        // update first play time
        if (oldState is PlayerState.Initial) {
            // Any transition out of Initial counts as the first play. The delay is measured from
            // the wrapper's WebView creation time, and PlayerFirstPlay is sent only if the tag is
            // attached to a placement.
            log(
                TAG,
                "first play time is ${SystemClock.elapsedRealtime() - playerWrapper.webViewCreatedTimeMilli}",
            )

            playerTag.attachedToPlacement.value?.let { placement ->
                val displayDuration = placement.displayDuration
                analytics.onAnalyticsEvent(AnalyticsEvent.PlayerFirstPlay(playerTag, displayDuration))
            }
        }
    }

    /**
     * A start is any transition into a Playing state from a state that is not playing.
     */
    private fun didStartPlaying(oldState: PlayerState, newState: PlayerState): Boolean {
        return newState is PlayerState.Playing && oldState !is PlayerState.Playing
    }

    /**
     * A stop is any transition out of a Playing state into a state that is not playing.
     */
    private fun didStopPlaying(oldState: PlayerState, newState: PlayerState): Boolean {
        return newState !is PlayerState.Playing && oldState is PlayerState.Playing
    }

    /**
     * Goes through updateState, so calling detach twice is ignored the second time.
     */
    fun detach() {
        log(TAG, "detach() called. state is " + _state.value)
        updateState(PlayerStateInternal.Detached, "player was detached")
    }

    fun attach() {
        val oldState = _state.value
        log(TAG, "attach() called. state is $oldState")
        if (oldState is PlayerState.Detached) {
            // attach restores the state saved before detaching by calling updateStateInternal
            // directly, which bypasses the Detached guard. Play-time accounting and first-play
            // logic run for this transition too. When the player is not detached, attach does
            // nothing.
            updateStateInternal(oldState.prevState, oldState)
        }
    }


    /**
     * Cancels both collectors. After this, no further JS or native events change the state.
     */
    fun release() {
        jsPlayerObserving.cancel()
        clearNativeAdsPresenter()
    }

    companion object {
        /**
         * The window in milliseconds after onUserInteraction during which an event is treated as
         * caused by the user.
         */
        private const val TIME_BETWEEN_TOUCH_AND_RESULT_MILLI = 100L
    }
}
