package com.evdevia.pvpclient.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Watches the system settings (registered for Settings.System.CONTENT_URI) and hands the media
 * volume to the listener on each change.
 */
public class PvpContentSettingObserver extends ContentObserver {

    private final AudioManager audioManager;
    private final PvpVolumeChangeListener listener;

    public PvpContentSettingObserver(Context context, Handler handler, PvpVolumeChangeListener listener) {
        super(handler);
        this.listener = listener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (listener != null) listener.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
