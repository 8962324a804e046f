/*
 * Inflates the ad player control bar and shows play/pause, mute/unmute, a seek bar and a
 * fullscreen button, each only where the current PlayerGuiState allows it. Taps on these controls
 * go to a PlaybackControlCallback set through setControlCallback. Until one is set, taps only
 * change local icons or do nothing. The player drives the display back through updateGuiState,
 * playStateChange, muteStateChange, setFullscreen and seekChange. Most of these post their view
 * changes to the UI queue, but seekChange writes the seek bar inline.
 */
package com.syritia.adplayer.player.native_

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar

import com.syritia.adplayer.R
import com.syritia.adplayer.tags.PlayerGuiState
import com.syritia.adplayermp.platform.log

class SimplePlayerControls : LinearLayout {
    /**
     * Holds the last duration given to seekChange, so SeekBar.max is reassigned only when the
     * duration changes. It starts at 0, so the first non-zero duration sets max.
     */
    private var mLastDuration = 0
    lateinit var adContainer: ViewGroup
        private set
    private lateinit var mPlayView: View
    private lateinit var mPauseView: View
    private lateinit var mMutedView: View
    private lateinit var mUnmutedView: View
    private lateinit var mSeekView: SeekBar
    private lateinit var fullscreenButton: ImageButton
    private var mControlCallback: PlaybackControlCallback? = null
    private val TAG = this::class.simpleName.toString()

    /**
     * Replaced by updateGuiState. The setter methods below read it and return early when their
     * control is hidden.
     */
    private var guiState: PlayerGuiState

    @JvmOverloads
    constructor(context: Context, guiState: PlayerGuiState) : super(context) {
        this.guiState = guiState
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.simple_player_controls, this, true)
        adContainer = findViewById(R.id.ad_ui_container_av)
        mPlayView = findViewById(R.id.ad_play_av)
        // The play tap only reports playing=true. The icons change only when playStateChange is
        // called back.
        mPlayView.setOnClickListener { v: View? -> notifyPlayChange(true) }
        mPauseView = findViewById(R.id.ad_pause_av)
        mPauseView.setOnClickListener { v: View? -> notifyPlayChange(false) }
        mMutedView = findViewById(R.id.ad_mute_av)
        // The muted icon acts as an unmute button: it flips the icons to the unmuted state and
        // then reports muted=false.
        mMutedView.setOnClickListener {
            muteStateChange(false)
            notifyMuteChange(false)
        }
        mUnmutedView = findViewById(R.id.ad_unmute_av)
        mUnmutedView.setOnClickListener {
            muteStateChange(true)
            notifyMuteChange(true)
        }
        mSeekView = findViewById(R.id.ad_seekbar_av)
        // Disabled so the user cannot drag it. Progress comes only from seekChange.
        mSeekView.isEnabled = false
        // The initial layout assumes playback is running: pause is shown when showPlay is set, and
        // play is INVISIBLE, keeping its space.
        mPauseView.visibility = if (this.guiState.showPlay) VISIBLE else GONE

        mPlayView.visibility = INVISIBLE
        if (!this.guiState.showSound) {
            mMutedView.visibility = GONE
            mUnmutedView.visibility = GONE
        }
        fullscreenButton = findViewById(R.id.ad_fullscreen)
        if (!this.guiState.showFullscreen) {
            fullscreenButton.visibility = GONE
        } else {
            // The listener is attached only when the button is shown. Turning showFullscreen on
            // later through updateGuiState makes it visible without a click handler.
            fullscreenButton.setOnClickListener {
                notifyFullscreenChange()
            }
        }
    }

    fun updateGuiState(guiState: PlayerGuiState, playbackState: PlaybackState, currentVolume: Int) {
        log(
            TAG,
            "updateGuiState() called with: guiState = $guiState, playbackState = $playbackState, currentVolume = $currentVolume"
        )
        this.guiState = guiState

        // Uses GONE, while playStateChange and muteStateChange use INVISIBLE. The row can
        // therefore reflow after this call but not after those.
        post {
            if (!guiState.showPlay) {
                mPauseView.visibility = GONE
                mPlayView.visibility = GONE
            } else {
                // Any state other than PlaybackState.Playing shows the play button instead of
                // pause.
                mPauseView.visibility = if ((playbackState is PlaybackState.Playing)) VISIBLE else GONE
                mPlayView.visibility = if ((playbackState is PlaybackState.Playing)) GONE else VISIBLE
            }
            if (!guiState.showSound) {
                mMutedView.visibility = GONE
                mUnmutedView.visibility = GONE
            } else {
                // Volume 0 counts as muted. For example, volume 0 shows the muted icon, and volume
                // 5 shows the unmuted one.
                mMutedView.visibility = if (currentVolume == 0) VISIBLE else GONE
                mUnmutedView.visibility = if (currentVolume == 0) GONE else VISIBLE
            }
            if (!guiState.showFullscreen) {
                fullscreenButton.visibility = GONE
            } else {
                fullscreenButton.visibility = VISIBLE
            }
        }
    }

    fun setFullscreen(isFullscreen: Boolean) {
        // When fullscreen is hidden, the icon is left unchanged.
        if (!guiState.showFullscreen) return
        adContainer.post {
            if (isFullscreen) {
                fullscreenButton.setImageResource(R.drawable.ic_baseline_fullscreen_exit_24)
            } else {
                fullscreenButton.setImageResource(R.drawable.ic_baseline_fullscreen_24)
            }
        }
    }

    fun setControlCallback(controlCallback: PlaybackControlCallback?) {
        mControlCallback = controlCallback
    }

    fun muteStateChange(muted: Boolean) {
        // Only changes icons and does not notify the callback. The click listeners call
        // notifyMuteChange themselves.
        if (!guiState.showSound) return
        adContainer.post {
            if (muted) {
                mMutedView.visibility = VISIBLE
                mUnmutedView.visibility = INVISIBLE
            } else {
                mMutedView.visibility = INVISIBLE
                mUnmutedView.visibility = VISIBLE
            }
        }
    }

    fun playStateChange(playing: Boolean) {
        if (!guiState.showPlay) return
        adContainer.post {
            if (playing) {
                mPauseView.visibility = VISIBLE
                mPlayView.visibility = INVISIBLE
            } else {
                mPauseView.visibility = INVISIBLE
                mPlayView.visibility = VISIBLE
            }
        }
    }

    /**
     * Values are not clamped by this code. For example, duration 30000 then position 1500 sets
     * max=30000 and progress=1500, about 5% of the bar.
     */
    fun seekChange(position: Int, duration: Int) {
        if (mLastDuration != duration) {
            mSeekView.max = duration
            mLastDuration = duration
        }
        mSeekView.progress = position
    }

    private fun notifyPlayChange(playing: Boolean) {
        // With no callback set, the tap is dropped.
        if (mControlCallback != null) {
            mControlCallback!!.playStateChange(playing)
        }
    }

    private fun notifyMuteChange(muted: Boolean) {
        if (mControlCallback != null) {
            mControlCallback!!.muteStateChange(muted)
        }
    }

    private fun notifyFullscreenChange() {
        mControlCallback?.onFullscreenClicked()
    }

    interface PlaybackControlCallback {
        fun playStateChange(playing: Boolean)
        fun muteStateChange(muted: Boolean)
        fun seekChange(position: Int, duration: Int)
        fun onFullscreenClicked()
    }
}
