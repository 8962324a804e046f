/*
 * Connects an initialized tag to the player that shows it. PlayerTagImpl turns the player's state
 * stream and events into the tag's playing state and event stream, adding its own ad volume,
 * skippable and closed flags. Each change is reported to analytics and the host's listeners.
 * Placement changes arriving through attachedToPlacement switch the player's fullscreen mode, GUI
 * buttons and playlist visibility, while shouldPlay changes resume or pause the player. Calls
 * aimed at the player do nothing until onPlayerCreated and again after onPlayerReleased. The
 * parentGroups extension lists a view's ancestor groups.
 */
package com.syritia.adplayer.tags

import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.syritia.adplayer.R
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.placements.FloatingType
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.placements.PlacementsManager
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayer.player.ExternalSource
import com.syritia.adplayer.player.PlaybackManager
import com.syritia.adplayer.player.PlayerState
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.ui.AdPlayerFullscreenActivity
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayer.web.HtmlProvider
import com.syritia.adplayer.web.config.PlayerConfig
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.get
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.DisplayData
import com.syritia.debugbridge.performance.TagEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Ancestors are listed nearest first, and the list is empty when the parent is not a ViewGroup.
 * For a view in a FrameLayout inside a LinearLayout under the window root, the result is the
 * FrameLayout, then the LinearLayout, and so on up to the root.
 */
internal val View.parentGroups: List<ViewGroup>
    get() {
        val parents = mutableListOf<ViewGroup>()
        (parent as? ViewGroup)?.also {
            parents.add(it)
        }
        var topParent: View? = parent as? View
        // The loop ends once a parent is not a View, which is where the window's root view reports
        // a non-View parent.
        while (topParent != null) {
            topParent = parents.lastOrNull()?.parent as? View
            (topParent as? ViewGroup)?.also {
                parents.add(it)
            }
        }
        return parents
    }

/**
 * A tag the host initialized: its config and player page from the ad server, the state of its
 * player and the placement showing it. The player itself (PlayerViewProvider makes it when a
 * placement first shows the tag) reports its state and events here, where they become the tag's
 * playing state and events; the controls go to it, play and pause through PlaybackManager.
 */
internal class PlayerTagImpl(
    private val initData: TagInitData,
    override val playerConfig: PlayerConfig,
    override val script: HtmlProvider,
) : PlayerTag {
    private val TAG = "PlayerTag_" + initData.who
    /**
     * elapsedRealtime counts from boot, including deep sleep, so differences from this value are
     * not affected by wall-clock changes.
     */
    internal val createdRealTimeMilli = SystemClock.elapsedRealtime()

    private val playbackManager: PlaybackManager by di.inject(PlaybackManager::class)
    private val placementsManager: PlacementsManager by di.inject(PlacementsManager::class)
    private val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    private val contextProvider: ContextProvider by di.inject(ContextProvider::class)
    private val analytics: Analytics by di.inject(Analytics::class)
    private val performanceRecorder: PerformanceRecorder by di.inject(PerformanceRecorder::class)
    /**
     * SupervisorJob keeps a failed collector from cancelling the other coroutines in this scope.
     * All collection runs on the main context.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + get<CoroutineContextProvider>().main)

    override val publisherId: String = initData.publisherId.value
    override val id: String = initData.tagId.value
    override val tagId = initData.tagId
    override val who: String get() = initData.who
    override val type = PlayerType.fromConfig(playerConfig.playerType)
    /**
     * The setter forwards the new label to a player that already exists, and onPlayerCreated
     * passes the current label to a player made later. With no label in initData, the tag id is
     * used.
     */
    override var label: String = initData.label ?: id
        set(value) {
            field = value
            player?.setLabel(value)
        }

    override fun getBackgroundColor(): Int? = initData.backgroundColor

    override val shouldPlay = MutableStateFlow(false)
    override val playerGuiState = MutableStateFlow(guiState(null))
    override val contentVolumeState = MutableStateFlow(1f)
    override val adMutedState = MutableStateFlow(PlayerTag.AD_MUTED_DEFAULT)
    override val internalPlayerState = MutableStateFlow<PlayerState>(PlayerState.Initial())
    override val showPlaylist = MutableStateFlow(false)
    override val attachedToPlacement = MutableStateFlow<PlayerPlacement?>(null)
    override var didLaunchFullscreenActivity = false
    /**
     * Evaluated once at construction. It needs the SDK playlist switch, a playlist object and a
     * content cms id all present.
     */
    override val playlistEnabled = MutableStateFlow(
        sdkConfigProvider.config.value.enablePlaylist && playerConfig.objPlaylist != null &&
            playerConfig.objContent?.cmsId != null
    )

    /**
     * True from enterFullScreen until the fullscreen activity goes; the activity finishes when it
     * turns false.
     */
    internal val fullscreenRequested = MutableStateFlow(false)
    /**
     * Once set, it stays true: close returns early on later calls, and updatePlayingState reports
     * Closed before checking anything else.
     */
    internal var isClosed = false
        private set

    private var player: PlayerWrapper? = null
    private var playerObserving: Job? = null
    /**
     * Null until the player reports an ad volume, and reset to null by setAdMuted, so the mute
     * flag decides the volume again.
     */
    private var adVolume: Float? = null
    /**
     * Set by the player's skippable event and cleared when the state leaves ad playback, so every
     * new ad starts out not skippable.
     */
    private var isSkippable = false

    private val _playingState = MutableStateFlow<AdPlayerPlayingState>(AdPlayerPlayingState.Initial())
    override val playingState: StateFlow<AdPlayerPlayingState> = _playingState
    private val _eventsFlow = MutableSharedFlowConfigured<AdPlayerEvent>()
    override val eventsFlow: SharedFlow<AdPlayerEvent> = _eventsFlow
    override val isPlaying: Boolean get() = playingState.value.isPlaying
    override var playingStateListener: AdPlayerPlayingStateListener? = null
    override var eventsListener: AdPlayerTagEventsListener? = initData.eventsListener
    override val displayMode: AdPlayerDisplayMode
        get() = attachedToPlacement.value?.type?.displayMode ?: AdPlayerDisplayMode.NOT_DISPLAYED
    override val hasPlayer: Boolean get() = player != null

    init {
        coroutineScope.launch {
            // drop(1) skips the current value, so the initial false does not pause the player at
            // creation. Later changes resume or pause the player only if it exists.
            shouldPlay.drop(1).collect { if (it) player?.resume() else player?.pause() }
        }
        coroutineScope.launch {
            // The first emission of attachedToPlacement is null, so onPlacementChanged(null, null)
            // runs once at start: it sets the GUI state and hides the playlist.
            var previousType: PlacementType? = null
            attachedToPlacement.collect { placement ->
                onPlacementChanged(previousType, placement?.type)
                previousType = placement?.type
            }
        }
    }

    /**
     * The player made for this tag: its state and events become the tag's from now on.
     */
    internal fun onPlayerCreated(wrapper: PlayerWrapper) {
        player = wrapper
        wrapper.setLabel(label)
        // Both collectors are children of one job, so cancelling playerObserving in
        // onPlayerReleased stops state and event handling together.
        playerObserving = coroutineScope.launch {
            launch {
                wrapper.state.collect {
                    if (it !is PlayerState.Playing.Ad && it !is PlayerState.Paused.Ad) isSkippable = false
                    internalPlayerState.value = it
                    updatePlayingState()
                }
            }
            wrapper.playerEvents.collect { onPlayerEvent(it) }
        }
    }

    internal fun onPlayerReleased() {
        playerObserving?.cancel()
        // The state flows keep the last values the player sent. Only new updates stop arriving.
        player = null
    }

    private fun onPlacementChanged(previous: PlacementType?, current: PlacementType?) {
        log(TAG, "placement changed from $previous to $current")
        // PlayerGuiState.equals always returns false, so this assignment emits to collectors every
        // time, even when the buttons shown are the same.
        playerGuiState.value = guiState(current)
        if (current == PlacementType.InRead) canShowPlaylist() else shouldHidePlaylist()
        // Comparing previous and current makes each transition act once. For example, InRead to
        // Fullscreen turns the player fullscreen and emits MovedToFullscreen; Fullscreen to
        // Floating turns it back, emits MovedFromFullscreen, and logs MovedToFloating.
        if (current == PlacementType.Fullscreen && previous != PlacementType.Fullscreen) {
            player?.setFullscreen(true)
            analytics.onAnalyticsEvent(AnalyticsEvent.MovedToFullscreen(this))
            emit(AdPlayerEvent.MovedToFullscreen())
        } else if (previous == PlacementType.Fullscreen && current != PlacementType.Fullscreen) {
            player?.setFullscreen(false)
            emit(AdPlayerEvent.MovedFromFullscreen())
        }
        if (current is PlacementType.Floating && previous !is PlacementType.Floating) {
            analytics.onAnalyticsEvent(AnalyticsEvent.MovedToFloating(this))
        }
        updatePlayingState()
    }

    private fun onPlayerEvent(event: AdPlayerEvent) {
        // Fields are updated before emit and updatePlayingState, so the playing state computed
        // afterwards already reflects this event.
        when (event) {
            is AdPlayerEvent.AdSkippableStateChange -> isSkippable = true
            is AdPlayerEvent.AdVolumeChange -> adVolume = event.volume
            is AdPlayerEvent.ContentVolumeChange -> contentVolumeState.value = event.volume
            is AdPlayerEvent.FullScreenToggleRequested ->
                if (sdkConfigProvider.config.value.enableFullscreen) toggleFullScreen()
            else -> {}
        }
        emit(event)
        updatePlayingState()
    }

    private fun emit(event: AdPlayerEvent) {
        _eventsFlow.tryEmit(event)
        // Analytics receive playingState as it stood before this event's updatePlayingState runs.
        analytics.onAnalyticsEvent(AnalyticsEvent.PlayerEvent(event, this, playingState.value))
        eventsListener?.onAdPlayerEvent(event)
    }

    private fun updatePlayingState() {
        val state = internalPlayerState.value
        // Whether the ad was skipped comes from the state the player left, which may be either a
        // playing ad or a paused ad.
        val wasSkipped = (state.prevState as? PlayerState.Playing.Ad)?.wasSkipped == true ||
            (state.prevState as? PlayerState.Paused.Ad)?.wasSkipped == true
        // With no reported ad volume, the mute flag decides: muted gives 0f and unmuted gives 1f.
        // Since ads start muted by default, a fresh ad reads volume 0f.
        val volume = adVolume ?: if (adMutedState.value) 0f else 1f
        val newState = when {
            isClosed -> AdPlayerPlayingState.Closed()
            state is PlayerState.Initial -> AdPlayerPlayingState.Initial()
            state is PlayerState.Playing -> AdPlayerPlayingState.Playing(
                if (state is PlayerState.Playing.Ad) volume else contentVolumeState.value,
                state is PlayerState.Playing.Ad, wasSkipped, isSkippable, displayMode
            )
            else -> AdPlayerPlayingState.NotPlaying(
                if (state is PlayerState.Paused.Ad) volume else contentVolumeState.value,
                state is PlayerState.Paused.Ad, wasSkipped, isSkippable, displayMode
            )
        }
        val oldState = _playingState.value
        // The change is reported to analytics and the listener only when the recomputed state
        // differs from the stored one.
        if (newState == oldState) return
        _playingState.value = newState
        analytics.onAnalyticsEvent(AnalyticsEvent.PlayerStateChanged(this, oldState, newState))
        playingStateListener?.onStateChanged(newState)
    }

    private fun guiState(type: PlacementType?): PlayerGuiState =
        if ((type as? PlacementType.Floating)?.floatingType == FloatingType.SPLIT) {
            // the split view beside the player has the buttons
            PlayerGuiState(showSkip = false, showSound = false, showPlay = false, showFullscreen = false)
        } else {
            // Skip is always offered. Sound and pause follow the player config, and fullscreen
            // follows the SDK config.
            PlayerGuiState(
                showSkip = true,
                showSound = playerConfig.soundBtn,
                showPlay = playerConfig.pauseBtn,
                showFullscreen = sdkConfigProvider.config.value.enableFullscreen,
            )
        }

    override fun enterFullScreen() {
        // This guard makes repeated calls harmless while a fullscreen request is pending or the
        // tag is already in a fullscreen placement.
        if (fullscreenRequested.value || displayMode == AdPlayerDisplayMode.FULLSCREEN) return
        fullscreenRequested.value = true
        didLaunchFullscreenActivity = true
        performanceRecorder.traceTag(tagId).event(TagEvent.FullscreenRequested())
        val context = contextProvider.context
        // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a context
        // that is not an Activity.
        context.startActivity(AdPlayerFullscreenActivity.intent(context, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun exitFullScreen() {
        fullscreenRequested.value = false
    }

    override fun toggleFullScreen() {
        // A pending request counts as fullscreen here, so toggling during launch cancels the
        // request instead of opening a second activity.
        if (fullscreenRequested.value || displayMode == AdPlayerDisplayMode.FULLSCREEN) exitFullScreen() else enterFullScreen()
    }

    /**
     * Play and pause go through PlaybackManager, tagged as coming from the API, rather than
     * straight to the player.
     */
    override fun resume() = playbackManager.externalPlay(this, ExternalSource.API)

    override fun pause() = playbackManager.externalPause(this, ExternalSource.API)

    override fun skipAd() {
        player?.skipAd()
    }

    override fun nextContent() {
        player?.nextContent()
    }

    override fun previousContent() {
        player?.prevContent()
    }

    override fun setContentByIndex(index: Int) {
        player?.setContentByIndex(index)
    }

    override fun shouldShowCloseButton(placementType: PlacementType?): Boolean =
        placementType is PlacementType.Floating && playerConfig.objFloating?.closeBtn == true

    override val closeButtonPosition: Position
        get() = playerConfig.objCloseStyle?.position ?: Position.TOP_RIGHT

    override val playlistBackgroundColor: Int
        get() = initData.playlistConfiguration?.backgroundColor ?: initData.backgroundColor ?: Color.BLACK

    override val playlistHighlightColor: Int
        get() = initData.playlistConfiguration?.highlightColor
            ?: ContextCompat.getColor(contextProvider.context, R.color.ad_player_light_blue)

    override fun getCloseButtonSize(config: SdkConfig?, displayData: DisplayData): Int =
        displayData.getScaled(config?.floatingCloseButtonSize ?: sdkConfigProvider.config.value.floatingCloseButtonSize)

    override fun showPlayer() {
        player?.setVisible()
    }

    override fun hidePlayer() {
        player?.setInvisible()
    }

    /**
     * The tag's player closed: it pauses, leaves its placements and is not shown again.
     */
    override fun close() {
        if (isClosed) return
        isClosed = true
        player?.pause()
        // The false argument is passed to Closed as it is. The event is emitted before the state
        // update, so listeners get the event first.
        emit(AdPlayerEvent.Closed(false))
        updatePlayingState()
        // The layout pass lets the placements react to isClosed, which is now set.
        placementsManager.onLayoutChanged()
    }

    override fun setContentVolume(volume: Float) {
        contentVolumeState.value = volume
        player?.setContentVolume(volume)
    }

    override fun setAdMuted(muted: Boolean) {
        adMutedState.value = muted
        // Clearing the reported volume makes updatePlayingState use the new mute flag, for example
        // 0f right after muting.
        adVolume = null
        player?.setAdMuted(muted)
        updatePlayingState()
    }

    override fun shouldHidePlaylist() {
        showPlaylist.value = false
    }

    override fun canShowPlaylist() {
        // Shows the playlist only when playlistEnabled is true; otherwise it stays hidden.
        showPlaylist.value = playlistEnabled.value
    }

    override fun onPlayerSizeChanged() {
        player?.requestWebPlayerResize()
    }

    override fun requestPlayerLayout() {
        placementsManager.onLayoutChanged()
    }

    /**
     * The config's width and height give the player's aspect; 16:9 without them.
     */
    override fun getPlayerHeightForWidth(width: Int, type: PlacementType): Int =
        if (playerConfig.width > 0 && playerConfig.height > 0) width * playerConfig.height / playerConfig.width
        else width * 9 / 16

    /**
     * In-read placements also hold the playlist under the player.
     */
    override fun getPlacementHeightForWidth(width: Int, type: PlacementType): Int =
        getPlayerHeightForWidth(width, type) + if (type == PlacementType.InRead) player?.getPlaylistHeight(width) ?: 0 else 0

    override fun toString(): String = "PlayerTag($who)"
}
