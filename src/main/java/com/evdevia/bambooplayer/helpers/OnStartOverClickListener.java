package com.evdevia.bambooplayer.helpers;

/**
 * Told when the viewer asks, from the resume banner (BambooHistoryUiHelper), to play the entry
 * from its beginning.
 */
public interface OnStartOverClickListener {
    void onStartFromBeginingClicked();
}
