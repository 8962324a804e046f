package com.evdevia.bamboomobileui.util.radio;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

/**
 * Holds the one radio stream the app plays in the background (from the main thread). Video
 * playback stops it temporarily and may resume it afterwards; a stop or pause by the user keeps
 * it off until it is played again.
 */
public class PlayingRadioFactory {

    private static PlayingRadioFactory instance;

    private ExoPlayer player;
    private String title;
    private boolean allowResumeRadio;

    public static synchronized PlayingRadioFactory getInstance() {
        if (instance == null) {
            instance = new PlayingRadioFactory();
        }
        return instance;
    }

    /**
     * Starts the stream at url, in place of any other radio.
     */
    public void play(Context context, String url, String title) {
        if (player == null) {
            player = new ExoPlayer.Builder(context.getApplicationContext()).build();
        }
        this.title = title;
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
        allowResumeRadio = true;
    }

    /**
     * Plays the current stream again.
     */
    public void resume() {
        if (player != null) {
            player.play();
            allowResumeRadio = true;
        }
    }

    /**
     * Paused by the user: it does not resume by itself.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
        allowResumeRadio = false;
    }

    /**
     * Paused while other media plays; it may resume afterwards.
     */
    public void stopTemporary() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Stops the radio and lets its player go.
     */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        title = null;
        allowResumeRadio = false;
    }

    public boolean isRadioPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    public boolean isAllowResumeRadio() {
        return allowResumeRadio && player != null;
    }

    public String getTitle() {
        return title;
    }
}
