/*
 * Wraps an IMA AdsManager and turns its callbacks into a state flow and an event flow for the rest
 * of the player. Construction attaches both listeners and calls init on the SDK. Each control
 * method records the requested state before calling the SDK. The event listener accepts STARTED,
 * PAUSED and RESUMED only when they match that request, so the state moves only through
 * transitions this wrapper asked for. Completion or skip clears the request and emits Stopped.
 * destroy detaches the listeners, schedules the SDK destroy on the main context and forces
 * Stopped.
 */
package com.syritia.adplayer.player.native_.ima

import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.concurrent.withLock

internal class ImaAdsManagerWrapper(
    private val adsManager: AdsManager,
) {
    private val TAG = ImaAdsManagerWrapper::class.simpleName.toString()
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }

    /**
     * The provider is read here during construction, not later; this scope is used only by destroy
     * to run the SDK teardown on the main context.
     */
    private val uiScope = CoroutineScope(coroutineContextProvider.main)
    /**
     * Stays Loading until the first accepted transition.
     */
    private val _state = MutableStateFlow<ImaAdsManagerState>(ImaAdsManagerState.Loading)
    val state: StateFlow<ImaAdsManagerState> = _state

    /**
     * Last state asked for through start, pause, resume, skip or stop; cleared on completion, on
     * skip and on an accepted STARTED, but kept after PAUSED and RESUMED.
     */
    private var requestedState: ImaAdsManagerState? = null

    private val _events = MutableSharedFlowConfigured<ImaAdsManagerEvent>()
    val events: MutableSharedFlow<ImaAdsManagerEvent> = _events

    /**
     * Errors go out only as events; the state flow is left unchanged.
     */
    private val errorListener = AdErrorListener {
        log(TAG, "addAdErrorListener() called with: adErrorEvent = $it")
        it?.let { _events.tryEmit(ImaAdsManagerEvent.Error(it)) }
    }

    /**
     * Clamped at zero, e.g. a duration of 15000 and a current time of 15200 give 0, not -200.
     */
    val remainingTimeMilli get() = adsManager.adProgress.let { (it.durationMs - it.currentTimeMs).coerceAtLeast(0) }
    val currentTimeMilli get() = adsManager.adProgress.currentTimeMs
    val durationMilli get() = adsManager.adProgress.durationMs

    private val eventsListener = AdEventListener { adEvent ->
        log(TAG, "addAdEventListener() called with: adEvent = $adEvent")

        // Progress ticks are skipped here because the AD_PROGRESS branch emits them as Progress,
        // so each tick yields one event. Every other event is forwarded before the state check, so
        // an ignored STARTED still goes out as a generic event.
        if (adEvent.type != AdEventType.AD_PROGRESS)
            _events.tryEmit(adEvent.managerEvent)

        when (adEvent.type) {
            // The flag is true only for SKIPPED, so stop(), which skips, ends as Stopped(true).
            AdEventType.ALL_ADS_COMPLETED, AdEventType.COMPLETED, AdEventType.SKIPPED -> {
                requestedState = null
                _state.tryEmit(ImaAdsManagerState.Stopped(adEvent.type == AdEventType.SKIPPED))
            }
            AdEventType.STARTED -> {
                val reqState = requestedState
                // Both start() and resume() request Playing, so either one lets STARTED through.
                if (reqState !is ImaAdsManagerState.Playing) {
                    log(
                        TAG,
                        "AdsManager has started but state $reqState was requested. Ignoring started event.",
                    )
                    return@AdEventListener
                }
                requestedState = null
                // Impression is emitted before the state turns Playing.
                _events.tryEmit(ImaAdsManagerEvent.Impression(adEvent))
                _state.tryEmit(ImaAdsManagerState.Playing)
            }
            AdEventType.PAUSED -> {
                val reqState = requestedState
                if (reqState !is ImaAdsManagerState.Paused) {
                    log(
                        TAG,
                        "AdsManager has been paused but state $reqState was requested. Ignoring paused event.",
                    )
                    return@AdEventListener
                }
                // The request stays Paused, so a later RESUMED is ignored unless resume() was
                // called first.
                _state.tryEmit(ImaAdsManagerState.Paused)
            }
            AdEventType.RESUMED -> {
                val reqState = requestedState
                // After an accepted STARTED the request is null, so a RESUMED that no resume()
                // call asked for is dropped here.
                if (reqState !is ImaAdsManagerState.Playing) {
                    log(
                        TAG,
                        "AdsManager has resumed but state $reqState was requested. Ignoring resumed event.",
                    )
                    return@AdEventListener
                }
                _state.tryEmit(ImaAdsManagerState.Playing)
            }
            AdEventType.AD_PROGRESS -> {
                // Remaining time is duration minus current time from adProgressInfo, e.g. 30 and
                // 12 give 18.
                val currentTime = adsManager.adProgressInfo.currentTime
                _events.tryEmit(
                    ImaAdsManagerEvent.Progress(
                        adEvent,
                        (adsManager.adProgressInfo.duration - currentTime).toFloat(),
                        currentTime.toFloat(),
                    ),
                )
            }
            else -> {
            }
        }
    }

    init {
        // Listeners are added before init so events raised during init are caught.
        adsManager.addAdErrorListener(errorListener)
        adsManager.addAdEventListener(eventsListener)
        adsManager.init()
    }

    fun start() {
        log(TAG, "start() called")
        // Set before the SDK call so the event that call triggers is matched against this request.
        requestedState = ImaAdsManagerState.Playing
        adsManager.start()
    }

    fun pause() {
        log(TAG, "pause() called")
        requestedState = ImaAdsManagerState.Paused
        adsManager.pause()
    }

    fun resume() {
        log(TAG, "resume() called")
        requestedState = ImaAdsManagerState.Playing
        adsManager.resume()
    }

    fun skip() {
        log(TAG, "skip() called")
        requestedState = ImaAdsManagerState.Stopped()
        adsManager.skip()
    }

    fun stop() {
        log(TAG, "stop() called")
        // Recorded as Stopped, but the state that follows comes from the SKIPPED event.
        requestedState = ImaAdsManagerState.Stopped()
        // The ad is stopped by skipping it.
        adsManager.skip()
    }

    fun destroy() {
        log(TAG, "destroy() called")
        // Listeners come off first so no late SDK event can change the state set below.
        adsManager.removeAdErrorListener(errorListener)
        adsManager.removeAdEventListener(eventsListener)
        // Runs later on the main context, after this method returns.
        uiScope.launch { adsManager.destroy() }
        requestedState = null
        // Assigned directly, so collectors see Stopped even though no completion event will
        // arrive.
        _state.value = ImaAdsManagerState.Stopped()
    }
}
