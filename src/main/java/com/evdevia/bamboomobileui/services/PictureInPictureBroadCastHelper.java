/*
 * Turns "media_control" broadcasts into calls on the player passed to the constructor, choosing
 * the call from the integer control-type extra: play resumes, pause toggles between pause and
 * resume, and rewind and forward go to the player's own controls. The player is stored once at
 * construction and used on every broadcast, so it must be non-null before any control intent
 * arrives.
 */
package com.evdevia.bamboomobileui.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdevia.bambooplayer.BambooPlayer;

public class PictureInPictureBroadCastHelper extends BroadcastReceiver {

    public static final String ACTION_MEDIA_CONTROL = "media_control";
    public static final String EXTRA_CONTROL_TYPE = "control_type";
    public static final int REQUEST_PLAY = 1;
    public static final int REQUEST_PAUSE = 2;
    public static final int REQUEST_INFO = 3;
    public static final int CONTROL_TYPE_PLAY = 1;
    public static final int CONTROL_TYPE_PAUSE = 2;
    public static final int CONTROL_TYPE_REWIND = 4;
    public static final int CONTROL_TYPE_FORWARD = 5;

    private BambooPlayer mPlayer;
    private Context mContext;

    public PictureInPictureBroadCastHelper(Context context, BambooPlayer player) {
        mContext = context;
        mPlayer = player;
    }

    @Override public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            if(ACTION_MEDIA_CONTROL.equals(action)) {
                // A missing extra reads as 0, which matches no case and falls through to the
                // default branch, so the intent is ignored.
                int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);
                switch (controlType) {
                    case CONTROL_TYPE_PLAY:
                        mPlayer.resume();
                        break;
                    // The pause control acts as a toggle: when the player is not playing it
                    // resumes, otherwise it pauses.
                    case CONTROL_TYPE_PAUSE:
                        if (!mPlayer.isPlaying()) {
                            mPlayer.resume();
                        } else {
                            mPlayer.pause();
                        }
                        break;
                    case CONTROL_TYPE_REWIND:
                        mPlayer.controlRewind();
                        break;
                    case CONTROL_TYPE_FORWARD:
                        mPlayer.controlForward();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
