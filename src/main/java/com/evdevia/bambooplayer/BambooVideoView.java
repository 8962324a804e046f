/*
 * Extends VideoView so that it registers itself as its own completion listener in each constructor
 * and calls start again when playback ends, so the loaded video repeats until stopped.
 */
package com.evdevia.bambooplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BambooVideoView extends VideoView implements MediaPlayer.OnCompletionListener {

    public BambooVideoView(Context context) {
        super(context);
        setOnCompletionListener(this);
    }

    public BambooVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(this);
    }

    public BambooVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnCompletionListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(0, widthMeasureSpec);
        resolveAdjustedSize(width, widthMeasureSpec);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Starting the player again after completion plays the clip once more from the beginning.
        this.start();
    }

}
