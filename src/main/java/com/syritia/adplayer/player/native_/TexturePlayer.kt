/*
 * Plays one video with a MediaPlayer drawing on this view's SurfaceTexture, and reports its
 * progress through the state flow. setVideoPath builds a fresh player and prepares it
 * asynchronously, and its callbacks move the state from Preparing to Prepared, PlaybackCompleted
 * or Error; releasing the player always returns the state to Idle. The surface and the player can
 * arrive in either order: whichever comes second attaches the surface to the player. start, pause,
 * stopPlayback and the position getters act only once the state says the player is prepared, and a
 * start that comes too early is kept in startWhenPrepared.
 */
package com.syritia.adplayer.player.native_

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import com.syritia.adplayer.player.web.NativePlayerState
import com.syritia.adplayer.player.web.NativeVideoPlayer
import com.syritia.adplayermp.platform.loge
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The native ad's video: a MediaPlayer drawing on this TextureView, its lifecycle told through
 * [state]. start() before the video is prepared starts it once it is.
 */
internal class TexturePlayer(context: Context) : TextureView(context), NativeVideoPlayer,
    TextureView.SurfaceTextureListener {

    private val TAG = TexturePlayer::class.simpleName.toString()
    private val _state = MutableStateFlow<NativePlayerState>(NativePlayerState.Idle)
    override val state: StateFlow<NativePlayerState> = _state

    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    /**
     * Set by start() when the player is not yet prepared and read by the prepared callback;
     * setVideoPath and pause() clear it, so a start request never carries over to a new video or
     * past a pause.
     */
    private var startWhenPrepared = false
    /**
     * The three listeners are read when the MediaPlayer calls back, so they may be set before or
     * after setVideoPath.
     */
    private var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    private var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    private var onErrorListener: MediaPlayer.OnErrorListener? = null

    init {
        // Without this registration the surface callbacks below never run, and no video is shown.
        surfaceTextureListener = this
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        onCompletionListener = listener
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        onPreparedListener = listener
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        onErrorListener = listener
    }

    /**
     * Excludes Idle, Preparing and Error, so MediaPlayer is not queried or driven before
     * preparation or after a failure.
     */
    val isInPlaybackState: Boolean
        get() = mediaPlayer != null && _state.value.let {
            it is NativePlayerState.Prepared || it is NativePlayerState.Playing ||
                it is NativePlayerState.Paused || it is NativePlayerState.PlaybackCompleted
        }

    override val currentPosition: Int
        get() = if (isInPlaybackState) mediaPlayer?.currentPosition ?: 0 else 0

    override val duration: Int
        get() = if (isInPlaybackState) mediaPlayer?.duration ?: -1 else -1

    fun setVideoPath(path: String) {
        // Releases the previous player and resets the state to Idle first, so callbacks from the
        // old video can no longer reach this view's state.
        releaseMediaPlayer()
        startWhenPrepared = false
        val player = MediaPlayer()
        mediaPlayer = player
        // The state becomes Prepared before the listener and start() run; start() checks
        // isInPlaybackState, so a start requested during Preparing now goes through and the state
        // becomes Playing.
        player.setOnPreparedListener { mp ->
            _state.value = NativePlayerState.Prepared
            onPreparedListener?.onPrepared(mp)
            if (startWhenPrepared) start()
        }
        player.setOnCompletionListener { mp ->
            _state.value = NativePlayerState.PlaybackCompleted
            onCompletionListener?.onCompletion(mp)
        }
        // Without an error listener the callback returns true, which tells MediaPlayer that the
        // error is handled, so the completion callback does not follow it.
        player.setOnErrorListener { mp, what, extra ->
            _state.value = NativePlayerState.Error("MediaPlayer error $what/$extra")
            onErrorListener?.onError(mp, what, extra) ?: true
        }
        try {
            // If the TextureView has no surface yet, onSurfaceTextureAvailable attaches one later.
            surface?.let { player.setSurface(it) }
            player.setDataSource(context, Uri.parse(path))
            _state.value = NativePlayerState.Preparing
            player.prepareAsync()
        } catch (e: Exception) {
            loge(TAG, "setVideoPath: unable to open $path", e)
            _state.value = NativePlayerState.Error(e.message ?: e.toString())
            onErrorListener?.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }

    fun start() {
        if (isInPlaybackState) {
            mediaPlayer?.start()
            _state.value = NativePlayerState.Playing
        } else {
            startWhenPrepared = true
        }
    }

    fun pause() {
        // Clears the pending start even when nothing is playing, so a pause during Preparing keeps
        // the video from starting on its own.
        startWhenPrepared = false
        if (isInPlaybackState && mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
            _state.value = NativePlayerState.Paused
        }
    }

    fun stopPlayback() {
        // stop is called only after preparation; the release, and the change back to Idle, happen
        // in every case.
        if (isInPlaybackState) mediaPlayer?.stop()
        releaseMediaPlayer()
    }

    /**
     * Frees the surface as well as the player, so a new video is shown only after a later surface
     * callback makes a new surface.
     */
    fun releaseResources() {
        releaseMediaPlayer()
        surface?.release()
        surface = null
    }

    private fun releaseMediaPlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
        _state.value = NativePlayerState.Idle
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // The surface is given to a player that already exists; if no player exists yet,
        // setVideoPath attaches it later.
        surface = Surface(surfaceTexture).also { mediaPlayer?.setSurface(it) }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // Detaches the player before the surface is released. Returning true lets the TextureView
        // release the SurfaceTexture itself.
        mediaPlayer?.setSurface(null)
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
}
