/*
 * Builds the ongoing media-style notification for background playback, with a single play or pause
 * button, a cancel intent and a tap target that opens the gallery activity. The buttons and cancel
 * send implicit broadcasts named by the ACTION_ constants. Play and pause also carry the title and
 * radio flag as extras, so whoever handles them has what it needs to post an updated notification.
 * The playback channel is registered on every build, just before the notification object is made.
 * The cancel helpers remove one or all of the app's posted notifications.
 */
package com.evdevia.bamboomobileui.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity_;

public final class NotificationHelper {
    /**
     * The same id is used by the builder and by the channel registration, so both refer to one
     * channel.
     */
    private static final String PLAYBACK_CHANNEL_ID = "background_playback_channel_id";
    public static final int PLAYBACK_NOTIFICATION_ID = 100;

    /**
     * Keys of the extras put on both the play and pause broadcasts: the title and the radio flag
     * given to createPlaybackNotification.
     */
    public static final String EXTRA_NOTIFICATION_TITLE = "EXTRA_NOTIFICATION_TITLE";
    public static final String EXTRA_PLAYBACK_RADIO = "EXTRA_PLAYBACK_RADIO";

    /**
     * Intent actions with no component set, so any receiver registered for these strings gets
     * them.
     */
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_STOP = "ACTION_STOP";

    /**
     * Only the button for the opposite of the current state is added: when playing is true the
     * notification offers pause, otherwise play. Calling it again with playing flipped gives the
     * toggled notification.
     */
    public static Notification createPlaybackNotification(Context context, String title, boolean playing, boolean isRadio) {
        Intent playButtonIntent = new Intent(ACTION_PLAY);
        Intent pauseButtonIntent = new Intent(ACTION_PAUSE);

        playButtonIntent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        pauseButtonIntent.putExtra(EXTRA_NOTIFICATION_TITLE, title);

        playButtonIntent.putExtra(EXTRA_PLAYBACK_RADIO, isRadio);
        pauseButtonIntent.putExtra(EXTRA_PLAYBACK_RADIO, isRadio);

        // The intent is picked by playing, so it matches whichever action is added below. Play and
        // pause share request code 0, so a PendingIntent with the same action is updated in place
        // (FLAG_UPDATE_CURRENT) and gets the newest title and radio extras.
        final NotificationCompat.Action playAction = new NotificationCompat.Action(R.drawable.ic_bottom_play, context.getString(R.string.mr_controller_play), PendingIntent.getBroadcast(context, 0, (playing ? pauseButtonIntent : playButtonIntent), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        final NotificationCompat.Action pauseAction = new NotificationCompat.Action(R.drawable.ic_pause, context.getString(R.string.mr_controller_pause), PendingIntent.getBroadcast(context, 0, (playing ? pauseButtonIntent : playButtonIntent), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // Fires ACTION_STOP both when the user swipes the notification away (setDeleteIntent) and
        // from the media style's cancel button.
        final PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(context, BambooGalleryActivity_.class);
        // A PendingIntent that starts an activity from outside one needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Compact-view index 0 points at the one action added below, whichever of play or pause it
        // is.
        MediaStyle style = new androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle().setCancelButtonIntent(deleteIntent).setShowActionsInCompactView(0).setShowCancelButton(true);

        // The sound is set to null, so the notification itself plays no alert; public visibility
        // shows the title on the lock screen.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PLAYBACK_CHANNEL_ID).setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle(title).setContentText(context.getText(R.string.playback_notification_description)).setDeleteIntent(deleteIntent).setSmallIcon(R.drawable.ic_notif_small).setSound(null).setStyle(style).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentIntent(contentIntent).setOngoing(true).setAutoCancel(true);
        if (playing) {
            builder.addAction(pauseAction);
        } else {
            builder.addAction(playAction);
        }

        // Runs before build so the channel exists by the time the caller posts the notification.
        createNotificationChannel(context, PLAYBACK_CHANNEL_ID);

        return builder.build();
    }

    /**
     * Channels exist only from Android O, so on older versions this returns at once. An already
     * registered channel is reused, not rebuilt. A new one gets the app name, low importance, and
     * no lights, vibration or sound.
     */
    private static void createNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        if (channel == null) {
            CharSequence channelName = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;


            channel = new NotificationChannel(channelId, channelName, importance);

            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
        }
        // Passing an already existing channel again keeps its importance, which the user may have
        // changed.
        manager.createNotificationChannel(channel);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }

    public static void cancelNotifications(Context context) {
        // This removes every notification this app has posted, not only the playback one.
        NotificationManagerCompat.from(context).cancelAll();
    }
}
