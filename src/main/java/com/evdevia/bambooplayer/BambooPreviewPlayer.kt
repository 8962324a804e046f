/*
 * Plays a short muted-volume video preview over a thumbnail view. A caller passes a URL to
 * setPreviewUrl, which stops the current clip, shows the thumbnail and schedules startVideo after
 * a fixed delay on the main looper. startVideo only prepares the media. The Player.Listener
 * callback starts playback once the player reports STATE_READY, and it swaps the thumbnail back
 * when the clip ends. The same ExoPlayer instance serves every URL until release is called.
 */
package com.evdevia.bambooplayer

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.kaltura.client.utils.LogUtils
import com.evdevia.bambooplayer.helpers.BambooNativePlayerHelper
import com.evdevia.bambooplayer.helpers.BambooPlayerUiUtils
import com.evdevia.pvpclient.models.PvpColors
import com.evdevia.pvpclient.models.PvpColors_
import com.evdevia.pvpclient.models.PvpHelper
import com.evdevia.pvpclient.models.PvpHelper_

class BambooPreviewPlayer : RelativeLayout, Player.Listener {
    //region Variables
    private val startDelay = 2000L

    /**
     * Starts as the view's own context and is then overwritten by each constructor body.
     */
    private var mContext: Context = context

    private val timerHandler: Handler
    /**
     * Posted by setPreviewUrl; removing it before re-posting means only the last URL set within
     * the delay window gets started.
     */
    var timerRunnable: Runnable

    private lateinit var pvpHelper: PvpHelper

    private var pvpColors: PvpColors? = null

    private var playerView: PlayerView? = null

    private var imageThumbnail: View? = null

    private  var exoPlayer: ExoPlayer? = null
    private  var mediaSourceFactory: DefaultMediaSourceFactory? = null
    private  var trackSelector: TrackSelector? = null

    private var previewUrl: String? = null
    //endregion

    //region Player Initialisation
    constructor(context: Context, playerView: PlayerView, thumbnail: View) : super(context) {
        mContext = context
        this.playerView = playerView
        this.imageThumbnail = thumbnail
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        setup()
    }

    /**
     * Kotlin runs this block after the super call and before the constructor body, so setup runs
     * twice per instance. Only the second run sees playerView and the thumbnail from the
     * three-argument constructor.
     */
    init {
        timerHandler = Handler(Looper.getMainLooper())
        timerRunnable = Runnable { startVideo() }
        setup()
    }

    private fun setup() {
        pvpHelper = PvpHelper_.getInstance_(mContext)
        pvpColors = PvpColors_.getInstance_(mContext)
        initPlayer()
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        when (playbackState) {
            Player.STATE_READY -> {
                // The thumbnail and player view come from the three-argument constructor; an
                // inflated preview player has neither to fade.
                imageThumbnail?.let { BambooPlayerUiUtils.fadeOut(it) }
                playerView?.let { BambooPlayerUiUtils.fadeIn(it, 600) }

                // startVideo prepares with playWhenReady false, so the clip first plays here,
                // after the fades have begun.
                exoPlayer?.play()
            }
            Player.STATE_ENDED -> {
                hidePreviewView()
            }
        }
    }

    /**
     * Also called on STATE_ENDED, returning to the thumbnail-only state that setPreviewUrl shows
     * during the delay.
     */
    fun hidePreviewView() {
        imageThumbnail?.let { BambooPlayerUiUtils.fadeIn(it) }
        playerView?.let { BambooPlayerUiUtils.fadeOut(it) }
    }

    private fun initPlayer() {
        try {
            val httpDataSourceFactory = BambooNativePlayerHelper.buildHttpDataSourceFactory(context, pvpHelper.applicationName)
            val renderersFactory = DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            val mediaSourceFactory = DefaultMediaSourceFactory(httpDataSourceFactory)
            this.mediaSourceFactory = mediaSourceFactory
            val loadControl = BambooNativePlayerHelper.getLoadControl(mContext)
            this.trackSelector = BambooNativePlayerHelper.getTrackSelector(mContext)

            // Releases the player built by an earlier setup run before a new one replaces it.
            exoPlayer?.release()
            exoPlayer = SimpleExoPlayer.Builder(context, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector!!)
                    .setLoadControl(loadControl)
                    .build()

            exoPlayer?.addListener(this)
            // The volume is set only when the player exposes an audio component.
            exoPlayer?.audioComponent?.volume = 0.6f

            playerView?.player = exoPlayer
            playerView?.useController = false
            // The colour comes from the config key "backgroundColor" and falls back to black when
            // no colour helper is available.
            playerView?.setShutterBackgroundColor(pvpColors?.getParsingColorFromConfig("backgroundColor") ?: Color.BLACK)
            playerView?.setBackgroundColor(pvpColors?.getParsingColorFromConfig("backgroundColor") ?: Color.BLACK)
        } catch (e: Exception) {
        }
    }

    //endregion

    //region MainController
    fun setPreviewUrl(url: String) {
        previewUrl = url
        // Stopping the player here keeps the previous clip from continuing during the delay before
        // the new one is prepared.
        stopPlayer()
        imageThumbnail?.let { BambooPlayerUiUtils.fadeIn(it) }
        playerView?.let { BambooPlayerUiUtils.fadeOut(it) }
        timerHandler.removeCallbacks(timerRunnable)
        timerHandler.postDelayed(timerRunnable, startDelay)
    }

    fun stopPlayer() {
        exoPlayer?.stop()
    }

    fun release() {
        // Cancelling the pending start is needed because startVideo would otherwise run after
        // release; with exoPlayer null it would do nothing.
        timerHandler.removeCallbacks(timerRunnable)
        exoPlayer?.release()
        exoPlayer = null
    }

    private fun startVideo() {
        LogUtils.logDebug("BAMBOOTRAILER_PLAYER", previewUrl)
        val mediaItem = BambooNativePlayerHelper.createMediaItem(Uri.parse(previewUrl), null, null, false)

        exoPlayer?.apply {
            setMediaItem(mediaItem)
            prepare()
            // Playback is left to onPlayerStateChanged, so the player view never shows a clip that
            // is still buffering.
            playWhenReady = false
        }
    }

    //endregion
}
