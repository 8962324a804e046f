package com.evdevia.pvpclient.utils;

/**
 * Told by PvpContentSettingObserver when the media volume changes.
 */
public interface PvpVolumeChangeListener {
    void onVolumeChanged(int volume);
}
