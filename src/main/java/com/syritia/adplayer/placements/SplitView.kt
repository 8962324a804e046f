/*
 * Binds a split floating player's side panel to a PlayerTag and its playlist. Clicks go to the tag
 * as commands, and while the view is attached, two coroutines redraw the buttons from playingState
 * and the title from the playlist data. The collectors start in onAttachedToWindow and are
 * cancelled in onDetachedFromWindow, so after a later attach they run again. The square or full
 * layout is chosen once, at construction.
 */
package com.syritia.adplayer.placements

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.syritia.adplayer.R
import com.syritia.adplayer.databinding.ViewSplitBinding
import com.syritia.adplayer.databinding.ViewSplitSmallBinding
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.di.get
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The view beside a split floating player: the title of the playlist item playing and the
 * player's buttons (pause or play, mute or unmute, skip while the ad can be skipped). A square
 * split (small floating player) has no labels under the buttons.
 */
@SuppressLint("ViewConstructor")
internal class SplitView(
    context: Context,
    private val playerTag: PlayerTag,
    isSquare: Boolean,
    private val playlistDataManager: PlaylistDataManager,
) : FrameLayout(context) {

    private val title: TextView
    private val pauseButton: ImageButton
    /**
     * Null in the square layout, which is why the state collector uses safe calls for both labels.
     */
    private val pauseText: TextView?
    private val muteButton: ImageButton
    private val muteText: TextView?
    private val skipButton: ImageButton
    private val coroutineScope = CoroutineScope(SupervisorJob() + get<CoroutineContextProvider>().main)

    init {
        // A fixed id, so the split view can be found by id.
        id = R.id.ad_player_split_view_id
        val inflater = LayoutInflater.from(context)
        if (isSquare) {
            val binding = ViewSplitSmallBinding.inflate(inflater, this, true)
            title = binding.splitViewTitle
            pauseButton = binding.splitViewButtonPause
            muteButton = binding.splitViewButtonMute
            skipButton = binding.splitViewButtonSkip
            pauseText = null
            muteText = null
        } else {
            val binding = ViewSplitBinding.inflate(inflater, this, true)
            title = binding.splitViewTitle
            pauseButton = binding.splitViewButtonPause
            muteButton = binding.splitViewButtonMute
            skipButton = binding.splitViewButtonSkip
            pauseText = binding.splitViewButtonPauseText
            muteText = binding.splitViewButtonMuteText
        }
        // Chooses pause or resume from the tag's isPlaying at click time, not from the icon
        // currently shown.
        pauseButton.setOnClickListener { if (playerTag.isPlaying) playerTag.pause() else playerTag.resume() }
        // Flips the tag's current ad muted state.
        muteButton.setOnClickListener { playerTag.setAdMuted(!playerTag.adMutedState.value) }
        skipButton.setOnClickListener { playerTag.skipAd() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        coroutineScope.launch {
            playerTag.playingState.collect { state ->
                pauseButton.setImageResource(if (state.isPlaying) R.drawable.ic_pause_empty else R.drawable.ic_play_empty)
                pauseText?.setText(if (state.isPlaying) R.string.pause else R.string.play)
                // Muted means a volume of exactly 0; the icon then offers unmuting.
                val muted = state.volume == 0f
                muteButton.setImageResource(if (muted) R.drawable.ic_unmute_empty else R.drawable.ic_mute_empty)
                muteText?.setText(if (muted) R.string.unmute else R.string.mute)
                // INVISIBLE keeps the skip button's space in the layout while it is hidden.
                skipButton.visibility = if (state.isAd && state.isSkippable) View.VISIBLE else View.INVISIBLE
            }
        }
        coroutineScope.launch {
            // The title is the playlist item at the playing index. Missing data, or an index out
            // of range, gives null, which clears the text.
            combine(playlistDataManager.playlistData, playlistDataManager.playingContentIndex) { data, index ->
                data?.playlistItems?.getOrNull(index)?.title
            }.collect { title.text = it }
        }
        // Requests the playlist data on every attach; the combine above shows the title once the
        // data arrives.
        playlistDataManager.loadPlaylistData(false)
    }

    override fun onDetachedFromWindow() {
        // cancelChildren leaves the scope itself active, so the next attach can launch into it
        // again.
        coroutineScope.coroutineContext[Job]?.cancelChildren()
        super.onDetachedFromWindow()
    }
}
