package com.evdevia.bambooplayer.adapters;

/**
 * Receives the chosen track's name after a selection, or null when the "none" row turned the
 * tracks off.
 */
public interface TrackChangedListener {
    void onTracksChanged(String language);
}
