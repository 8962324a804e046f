/*
 * Logs the native player's events through a Player.Listener. Playback state, the playing flag and
 * errors each become one debug line. On a track change the selector's current mapping is read and
 * one line is written per renderer. All output goes through printDebug.
 */
package com.evdevia.bambooplayer;

import android.util.Log;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * Debug log of the native player: state changes, errors and, per renderer, the tracks the
 * selector mapped. printDebug is the player's one debug log line.
 */
public class EventLogger implements Player.Listener {
    private static final String TAG = "EventLogger";
    /**
     * The selector whose mapping onTracksChanged reads.
     */
    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public static void printDebug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The state is logged as its raw Player.STATE_* number, e.g. 3 for ready.
        printDebug(TAG, "state " + playbackState);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        printDebug(TAG, "playing " + isPlaying);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        printDebug(TAG, "error " + error.getErrorCodeName() + ": " + error.getMessage());
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // Until the selector has made its first selection there is no mapping, so nothing is
        // logged.
        if (info == null) {
            return;
        }
        for (int i = 0; i < info.getRendererCount(); i++) {
            printDebug(TAG, "renderer " + info.getRendererName(i) + ": " + info.getTrackGroups(i).length + " track groups");
        }
    }
}
