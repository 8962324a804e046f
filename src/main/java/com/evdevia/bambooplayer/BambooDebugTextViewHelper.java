package com.evdevia.bambooplayer;

import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.util.DebugTextViewHelper;

/**
 * The player's debug text view (debug_view): ExoPlayer's format, buffer and decoder figures.
 */
public class BambooDebugTextViewHelper extends DebugTextViewHelper {

    public BambooDebugTextViewHelper(ExoPlayer player, TextView textView) {
        super(player, textView);
    }
}
