/*
 * Remembers the title and the radio flag from the last start, and keeps one receiver for the
 * notification's play, pause and stop broadcasts registered for the life of the service. For radio
 * the receiver drives PlayingRadioFactory's player directly. For video it sends a
 * PictureInPictureBroadCastHelper media-control broadcast limited to this app's package. After
 * each play or pause the notification is redrawn with the new state, so its button matches the
 * playback.
 */
package com.evdevia.bamboomobileui.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.evdevia.bamboomobileui.util.NotificationHelper;
import com.evdevia.bamboomobileui.util.radio.PlayingRadioFactory;

/**
 * Keeps background playback (the radio, or the play page's video) going as a foreground service
 * that shows NotificationHelper's playback notification, and carries out that notification's play,
 * pause and stop. Each start shows or updates the notification; its intent carries
 * NotificationHelper.EXTRA_NOTIFICATION_TITLE, NotificationHelper.EXTRA_PLAYBACK_RADIO and
 * EXTRA_PLAYBACK_PLAYING. stopService ends it and removes the notification.
 */
public class PlaybackService extends Service {

    public static final String EXTRA_PLAYBACK_PLAYING = "EXTRA_PLAYBACK_PLAYING";

    /**
     * Kept between broadcasts so a redrawn notification keeps the title and kind from the last
     * start.
     */
    private String title;
    private boolean isRadio;

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Stop pauses the video player rather than releasing it, then ends the service;
            // returning here skips the notification redraw.
            if (NotificationHelper.ACTION_STOP.equals(action)) {
                if (isRadio) {
                    PlayingRadioFactory.getInstance().stop();
                } else {
                    controlPlayer(PictureInPictureBroadCastHelper.CONTROL_TYPE_PAUSE);
                }
                stopSelf();
                return;
            }
            // Any action other than ACTION_PLAY counts as pause; with this filter and stop handled
            // above, that can only be ACTION_PAUSE.
            boolean play = NotificationHelper.ACTION_PLAY.equals(action);
            if (isRadio) {
                if (play) {
                    PlayingRadioFactory.getInstance().resume();
                } else {
                    PlayingRadioFactory.getInstance().pause();
                }
            } else {
                // The play page's player takes these while it is in picture-in-picture.
                controlPlayer(play ? PictureInPictureBroadCastHelper.CONTROL_TYPE_PLAY : PictureInPictureBroadCastHelper.CONTROL_TYPE_PAUSE);
            }
            // Redraws with the state just requested, not one read back from the player.
            showNotification(play);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationHelper.ACTION_PLAY);
        filter.addAction(NotificationHelper.ACTION_PAUSE);
        filter.addAction(NotificationHelper.ACTION_STOP);
        // The flags argument exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering these actions to the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent brings no new state, and the title and radio flag stay as they were.
        if (intent != null) {
            title = intent.getStringExtra(NotificationHelper.EXTRA_NOTIFICATION_TITLE);
            isRadio = intent.getBooleanExtra(NotificationHelper.EXTRA_PLAYBACK_RADIO, false);
            // Every start calls startForeground, which a service started for the foreground must
            // do soon after it starts.
            showNotification(intent.getBooleanExtra(EXTRA_PLAYBACK_PLAYING, false));
        }
        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }

    private void showNotification(boolean playing) {
        // Uses the same notification id each time, so the one notification is updated rather than
        // a second one added.
        startForeground(NotificationHelper.PLAYBACK_NOTIFICATION_ID,
                NotificationHelper.createPlaybackNotification(this, title, playing, isRadio));
    }

    private void controlPlayer(int controlType) {
        // setPackage keeps the control broadcast inside this app.
        sendBroadcast(new Intent(PictureInPictureBroadCastHelper.ACTION_MEDIA_CONTROL)
                .setPackage(getPackageName())
                .putExtra(PictureInPictureBroadCastHelper.EXTRA_CONTROL_TYPE, controlType));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(controlReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }
}
