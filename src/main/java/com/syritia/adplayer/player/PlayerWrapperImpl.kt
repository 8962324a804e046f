/*
 * Shows a tag's player as a vertical layout: a weighted player area holding the WebView, plus a
 * native ad presenter while one runs, and an optional playlist row below whose height follows the
 * width. Bridge events from the page are collected on a main-context scope. Player events feed
 * analytics, the network filter, closing and playlist progress, while native events create and
 * drive a NativeAdsPresenter. Playback commands go to the presenter while the state says a native
 * ad is playing or paused, and to the page otherwise. releasePlayer ends the presenter, the state
 * manager, the scope and the WebView.
 */
package com.syritia.adplayer.player

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.player.native_.NativeAdData
import com.syritia.adplayer.player.native_.NativeAdType
import com.syritia.adplayer.player.native_.NativeAdsPresenter
import com.syritia.adplayer.player.native_.NativeAdsPresenterFactory
import com.syritia.adplayer.player.native_.NativeAdsPresenterImpl
import com.syritia.adplayer.player.native_.PlaybackState
import com.syritia.adplayer.player.playlist.PlaylistView
import com.syritia.adplayer.player.web.PlayerWebView
import com.syritia.adplayer.tags.AdPlayerEvent
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayer.web.AVNetworkFilter
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.Height
import com.syritia.adplayermp.player.Width
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.adplayermp.player.web.JsPlayerOutgoing
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.debugbridge.performance.TagEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * A tag's player: the WebView running the tag's player page, the native ad player over it while
 * the page plays an ad natively, and below them the tag's playlist when it has one. The placement
 * that shows the player holds this view. Controls go to the page's player, or to the native ad
 * while one plays.
 */
@SuppressLint("ViewConstructor")
internal class PlayerWrapperImpl(context: Context, private val playerTag: PlayerTag) : LinearLayout(context),
    PlayerWrapper {

    private val TAG = PlayerWrapper::class.simpleName + "_" + playerTag.who
    private val coroutineContextProvider: CoroutineContextProvider by di.inject(CoroutineContextProvider::class)
    private val nativeAdsPresenterFactory: NativeAdsPresenterFactory by di.inject(NativeAdsPresenterFactory::class)
    private val analytics: Analytics by di.inject(Analytics::class)
    private val coroutineScope = CoroutineScope(SupervisorJob() + coroutineContextProvider.main)
    /**
     * Elapsed real time since boot, which wall-clock changes do not affect;
     * getCreatedRealTimeMilli returns it.
     */
    private val createdRealTimeMilli = SystemClock.elapsedRealtime()

    private val playerArea = FrameLayout(context)
    private val webView = PlayerWebView(context, playerTag.tagId.value)
    /**
     * Taken after the WebView is constructed, so it is never earlier than createdRealTimeMilli.
     */
    override val webViewCreatedTimeMilli = SystemClock.elapsedRealtime()
    /**
     * The playlist row exists only when the tag has a cmsId and playlistEnabled is true at
     * construction. Later changes to playlistEnabled neither add nor remove it.
     */
    private val playlistView: PlaylistView? = playerTag.playerConfig.objContent?.cmsId
        ?.takeIf { playerTag.playlistEnabled.value }
        ?.let { cmsId ->
            PlaylistView(context, cmsId, playerTag.playlistBackgroundColor, playerTag.playlistHighlightColor) {
                // A tap on a playlist item asks the page to play the content at that index.
                setContentByIndex(it)
            }
        }

    private val _playerEvents = MutableSharedFlowConfigured<AdPlayerEvent>()
    override val playerEvents: SharedFlow<AdPlayerEvent> = _playerEvents
    /**
     * Properties initialize in declaration order, so this must stay below webView and
     * _playerEvents, which it uses.
     */
    private val stateManager = PlayerWrapperStateManager(webView.playerJsBridge, _playerEvents, playerTag, this, coroutineScope)
    override val state: StateFlow<PlayerState> = stateManager.state

    /**
     * Set only through setNativeAdsPresenter and cleared in releaseNativeAd; only the getter is
     * public.
     */
    override var nativeAdsPresenter: NativeAdsPresenter? = null
        private set
    /**
     * Parent of the coroutines collecting the current presenter's events and playback state. It is
     * cancelled when that ad is released.
     */
    private var nativeAdJob: Job? = null
    /**
     * Only mirrors setFullscreen for isFullscreen; this view does not change its own size for it.
     */
    private var fullscreen = false

    init {
        orientation = VERTICAL
        playerArea.addView(webView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Height 0 with weight 1 gives the player area all the height left after the playlist row.
        addView(playerArea, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        playlistView?.let {
            it.visibility = View.GONE
            // The row starts hidden with height 0. onSizeChanged sets its height, and showPlaylist
            // sets its visibility.
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, 0))
        }
        // Gets PerformanceRecorder from DI under the DI lock, then records the WebView's creation
        // for this tag.
        lock.withLock { di.get(PerformanceRecorder::class) }.traceTag(playerTag.tagId).event(TagEvent.WebviewCreated())
        webView.load(playerTag.script)
        coroutineScope.launch { webView.playerJsBridge.events.collect { onPlayerEvent(it) } }
        coroutineScope.launch { webView.nativeJsBridge.events.collect { onNativeAdEvent(it) } }
        // showPlaylist is read with .value elsewhere, and collecting it delivers the current value
        // first, so the initial visibility is applied here too.
        coroutineScope.launch { playerTag.showPlaylist.collect { showPlaylist(it) } }
        coroutineScope.launch {
            playerTag.playerGuiState.collect {
                send(JsPlayerOutgoing.ChangeGui(it.showSkip, it.showSound, it.showPlay, it.showFullscreen))
            }
        }
    }

    private fun send(call: JsPlayerOutgoing) = webView.playerJsBridge.send(call)

    /**
     * A native ad counts in both its playing and paused states, so pause, resume and skip reach
     * the presenter even while it is paused.
     */
    private val playingNativeAd get() = state.value.let { it is PlayerState.Playing.Ad.Native || it is PlayerState.Paused.Ad.Native }

    private fun onPlayerEvent(event: JsPlayerIncoming) {
        analytics.onAnalyticsEvent(AnalyticsEvent.JsPlayerEvent(playerTag, event))
        when (event) {
            is JsPlayerIncoming.NetFilter -> webView.webClient.setNetworkFilter(AVNetworkFilter.fromJson(event.netFilterJson))
            is JsPlayerIncoming.Close -> playerTag.close()
            is JsPlayerIncoming.ContentPlaying -> event.content?.let { content ->
                playerTag.playerConfig.objContent?.cmsId?.let { cmsId ->
                    lock.withLock { di.getOrNull(PlaylistDataManager::class, cmsId) }?.onContentPlaying(content.id)
                }
            }
            else -> {}
        }
    }

    // Ads the page plays natively: created on its initAd, then driven by its calls
    private fun onNativeAdEvent(event: JsNativeIncoming) {
        log(TAG, "onNativeAdEvent: $event")
        analytics.onAnalyticsEvent(AnalyticsEvent.JsNativeEvent(playerTag, event))
        // The page's volume is scaled by 100 for the presenter; for example, 0.5 becomes 50. Every
        // event except InitAd does nothing while no presenter exists.
        when (event) {
            is JsNativeIncoming.InitAd -> initNativeAd(event)
            is JsNativeIncoming.StartAd -> nativeAdsPresenter?.prepare()
            is JsNativeIncoming.PauseAd -> nativeAdsPresenter?.pause()
            is JsNativeIncoming.ResumeAd -> nativeAdsPresenter?.resume()
            is JsNativeIncoming.StopAd -> nativeAdsPresenter?.stop()
            is JsNativeIncoming.SetAdVolume -> nativeAdsPresenter?.setVolume((event.volume * 100).toInt())
        }
    }

    private fun initNativeAd(event: JsNativeIncoming.InitAd) {
        val bridge = webView.nativeJsBridge
        // Only the GOOGLE type is handled. Any other type gets an error event back with its
        // context id, and a native ad that is already running is kept.
        if (event.type != NativeAdType.GOOGLE.typeString) {
            bridge.dispatchEventToJs(JsNativeOutgoing.Error(event.contextId, "initAd: unsupported type ${event.type}"))
            return
        }
        // A new InitAd ends the previous native ad first, so at most one presenter is held.
        releaseNativeAd()
        val presenter = nativeAdsPresenterFactory.create(event.contextId, NativeAdData(event.vast, event.timeout), playerTag)
        (presenter as? NativeAdsPresenterImpl)?.nativeAdEvents = bridge.events
        // Links the presenter to the bridge until releaseNativeAd sets this back to null.
        bridge.nativeVideoPlayer = presenter
        // Also hands the presenter to the state manager.
        setNativeAdsPresenter(presenter)
        presenter.addToContainer(playerArea)
        // Both collectors run under nativeAdJob, so cancelling it stops them together.
        nativeAdJob = coroutineScope.launch {
            launch {
                // Each ad event from the presenter goes to analytics and then back to the page.
                presenter.adEvents.collect {
                    analytics.onAnalyticsEvent(AnalyticsEvent.NativePlayerEvent(playerTag, it))
                    bridge.dispatchEventToJs(it)
                }
            }
            // Example: the initial Stopped is ignored. Ready shows and starts the ad, and any
            // other state sets started. A Stopped after that releases the ad.
            var started = false
            presenter.playbackState.collect { playbackState ->
                when (playbackState) {
                    is PlaybackState.Ready -> {
                        // Ready shows the presenter and starts playback without waiting for
                        // another call from the page.
                        presenter.show()
                        presenter.start()
                    }
                    // the presenter starts stopped: only a stop after it ran ends the ad
                    is PlaybackState.Stopped -> if (started) releaseNativeAd()
                    else -> started = true
                }
            }
        }
    }

    private fun releaseNativeAd() {
        // Returns at once when no presenter is held, so a second call does nothing.
        val presenter = nativeAdsPresenter ?: return
        // This can run inside nativeAdJob's own collector on a Stopped state. Cancelling the job
        // there does not interrupt this function, so the steps below still run.
        nativeAdsPresenter = null
        webView.nativeJsBridge.nativeVideoPlayer = null
        stateManager.clearNativeAdsPresenter()
        nativeAdJob?.cancel()
        presenter.hide()
        // The presenter is released in the callback, after it has been removed from the player
        // area.
        presenter.removeFromContainer(playerArea) { presenter.release() }
    }

    private fun showPlaylist(show: Boolean) {
        val playlist = playlistView ?: return
        playlist.visibility = if (show) View.VISIBLE else View.GONE
        // The page is told as well, and the layout is redone for the new row height.
        send(if (show) JsPlayerOutgoing.ShowPlaylist() else JsPlayerOutgoing.HidePlaylist())
        requestLayout()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        playlistView?.let { playlist ->
            playlist.layoutParams = (playlist.layoutParams as LayoutParams).apply { height = getPlaylistHeight(w) }
            // The playlist resizes its own contents for the new width.
            playlist.resizePlaylist(w)
        }
    }

    // a touch in the player makes the events right after it the user's
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false lets the touch still reach the player's children.
        stateManager.onUserInteraction()
        return false
    }

    override fun setLabel(label: String) {
        contentDescription = label
    }

    override fun pause() {
        if (playingNativeAd) nativeAdsPresenter?.pause() else send(JsPlayerOutgoing.Pause())
    }

    override fun resume() {
        if (playingNativeAd) nativeAdsPresenter?.resume() else send(JsPlayerOutgoing.Resume())
    }

    override fun skipAd() {
        if (playingNativeAd) nativeAdsPresenter?.skip() else send(JsPlayerOutgoing.SkipAd())
    }

    override fun nextContent() = send(JsPlayerOutgoing.NextContent())

    override fun prevContent() = send(JsPlayerOutgoing.PrevContent())

    override fun setContentByIndex(position: Int) = send(JsPlayerOutgoing.SetContentByIndex(position))

    override fun setContentVolume(volume: Float) = send(JsPlayerOutgoing.SetVolume(volume))

    override fun setAdMuted(muted: Boolean) {
        // Mute reaches both targets: the native ad at volume 0 or 100, and the page, even when no
        // native ad is running.
        nativeAdsPresenter?.setVolume(if (muted) 0 else 100)
        send(if (muted) JsPlayerOutgoing.Mute() else JsPlayerOutgoing.Unmute())
    }

    override fun setVisible() {
        visibility = View.VISIBLE
    }

    override fun setInvisible() {
        visibility = View.INVISIBLE
    }

    /**
     * 0 when there is no playlist row or while the playlist is hidden.
     */
    override fun getPlaylistHeight(parentWidth: Int): Int =
        if (playlistView != null && playerTag.showPlaylist.value) playlistView.getPlaylistHeight(parentWidth) else 0

    override fun detachFromParent(): Boolean {
        // Returns false when the parent is not a ViewGroup. Otherwise the player is removed, so
        // PlacementsManager can add it to another placement.
        val parentGroup = parent as? ViewGroup ?: return false
        parentGroup.removeView(this)
        return true
    }

    override fun setNativeAdsPresenter(nativeAdsPresenter: NativeAdsPresenter) {
        // The state manager gets the presenter too, just as releaseNativeAd clears it there.
        this.nativeAdsPresenter = nativeAdsPresenter
        stateManager.setNativeAdsPresenter(nativeAdsPresenter)
    }

    override fun pauseWaterfall() = send(JsPlayerOutgoing.PauseWaterfall())

    override fun addXSec() = send(JsPlayerOutgoing.AddXSec())

    override fun reduceXSec() = send(JsPlayerOutgoing.ReduceXSec())

    override fun requestWebPlayerResize(newWidth: Int, newHeight: Int) =
        send(JsPlayerOutgoing.SetSize(Width(newWidth), Height(newHeight)))

    override fun requestWebPlayerResize() = send(JsPlayerOutgoing.Resize())

    override fun getCreatedRealTimeMilli(): Long = createdRealTimeMilli

    override fun hasParent(): Boolean = parent != null

    override fun setFullscreen(mode: Boolean) {
        fullscreen = mode
        send(JsPlayerOutgoing.SetFullscreenState(mode))
    }

    override fun isFullscreen(): Boolean = fullscreen

    /**
     * A placement took the player: the page's player is told, and its state resumes from before
     * the detach.
     */
    fun onAttached() {
        // PlacementsManager calls this only when the player was in no placement before, not when
        // it moves between placements.
        stateManager.attach()
        send(JsPlayerOutgoing.OnExternalAttach())
    }

    fun onDetached() {
        // PlacementsManager calls this when the player leaves every placement.
        stateManager.detach()
        send(JsPlayerOutgoing.OnExternalDetach())
    }

    /**
     * The page's player and any native ad end for good.
     */
    override fun releasePlayer() {
        // The native ad and the state manager end first, then the view leaves its parent.
        // Cancelling the scope stops every collector before the WebView is destroyed.
        releaseNativeAd()
        stateManager.release()
        detachFromParent()
        coroutineScope.cancel()
        webView.destroy()
    }
}
