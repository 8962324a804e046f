/*
 * Keeps a live channel's play/pause button in step with the YouTube player. Each state change sets
 * the playing flag and the icon, and a click reads that flag to choose between pause and play.
 */
package com.evdevia.bambooplayer;

import android.view.View;
import android.widget.ImageButton;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

/**
 * The YouTube view's own controls for a live channel without catch-up
 * (youtube_live_playback_controls): a live badge and a play/pause button that follows the
 * player's state.
 */
public class YoutubeLiveController extends AbstractYouTubePlayerListener {
    private final ImageButton btnPlayPause;
    /**
     * Starts false, so a click before the first state change asks to play.
     */
    private boolean playing = false;

    public YoutubeLiveController(View customPlayerUi, YouTubePlayer youTubePlayer) {
        btnPlayPause = customPlayerUi.findViewById(R.id.youtube_live_play_pause);
        btnPlayPause.setOnClickListener(v -> {
            if (playing) {
                youTubePlayer.pause();
            } else {
                youTubePlayer.play();
            }
        });
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
        // Buffering counts as playing, so while the stream loads the button shows pause and a
        // click pauses.
        playing = state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING;
        btnPlayPause.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_noun_play);
    }
}
