/*
 * Builds a layout of four large buttons (play, pause, fast-forward, rewind), tinted with the
 * configured primary color, that fades in when shown and fades out after three idle seconds.
 * setControlsType hides every button and then reveals the set for the chosen template. Each click
 * calls showControls(true), which runs on the main looper and restarts a handler countdown whose
 * task calls updateProgress to fade the controls out. Fading out only lowers alpha, so the view
 * stays VISIBLE and still receives clicks, and onClick checks alpha to tell a reveal tap from a
 * button press.
 */
package com.evdevia.bambooplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;

public class BambooPlayerDvrControls extends LinearLayout implements View.OnClickListener {

    /**
     * Controls Template Type
     */
    public enum ControlsType {
        /**
         * DEFAULT and LIVE match no branch in setControlsType, so they leave all four buttons
         * hidden.
         */
        DEFAULT, LIVE, DVR_PLAY, DVR_PAUSE, DVR_REWIND, DVR_FORWARD, DVR_MOBILE_PLAY, DVR_MOBILE_PAUSE
    }

    private ImageButton bigBtnPlay, bigBtnPause, bigBtnFastForward, bigBtnRewind;

    PvpHelper pvpHelper;
    PvpColors pvpColors;

    /**
     * Constructor
     * @param context
     */
    public BambooPlayerDvrControls(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public BambooPlayerDvrControls(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public BambooPlayerDvrControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.pvpHelper = PvpHelper_.getInstance_(context);
        this.pvpColors = PvpColors_.getInstance_(context);

        // Inflates with this view as parent so the buttons found in initControls are its children;
        // it must come before initControls.
        LayoutInflater.from(context).inflate(R.layout.bamboo_player_dvr_controls, this);

        initControls();
    }

    private void initControls () {
        bigBtnPlay = (ImageButton) findViewById(R.id.big_play);
        bigBtnPause = (ImageButton) findViewById(R.id.big_pause);
        bigBtnFastForward = (ImageButton) findViewById(R.id.big_ffwd);
        bigBtnRewind = (ImageButton) findViewById(R.id.big_rew);

        bigBtnPlay.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        bigBtnPause.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        bigBtnFastForward.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));
        bigBtnRewind.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"));

        // All four buttons share onClick, which tells them apart by view id.
        bigBtnPlay.setOnClickListener(this);
        bigBtnPause.setOnClickListener(this);
        bigBtnFastForward.setOnClickListener(this);
        bigBtnRewind.setOnClickListener(this);
    }

    /**
     * Hide controls when not dragging
     */
    private void updateProgress () {
        // Called by the timer task right after it clears dragging; fades the controls out unless
        // dragging is set again.
        if (!dragging) {
            showControls(false);
        }
    }

    /**
     * Show or hide controls by fade
     * @param visible
     */
    public void showControls (final boolean visible) {
        // Posting to the main looper lets callers on any thread use this and orders the change
        // after pending UI work.
        new Handler(Looper.getMainLooper()).post(() -> {
                if (visible) {
                    // Marks the controls as active; the timer task clears it when the countdown
                    // runs out.
                    dragging = true;
                    setVisibility(View.VISIBLE);
                    setTimer();
                    // Animates only when not already fully opaque; the fade lasts 500 ms.
                    if (getAlpha() != 1) {
                        animate().alpha(1).setDuration(500).start();
                    }
                } else {
                    // Hiding leaves visibility untouched, so the faded controls remain tappable.
                    if (getAlpha() != 0) {
                        animate().alpha(0).setDuration(500).start();
                    }
                }
        });
    }

    /**
     * Set controls template
     * @param type
     */
    public void setControlsType (ControlsType type) {
        // Resetting all four first means each template only has to list the buttons it shows.
        bigBtnPlay.setVisibility(View.GONE);
        bigBtnPause.setVisibility(View.GONE);
        bigBtnRewind.setVisibility(View.GONE);
        bigBtnFastForward.setVisibility(View.GONE);

        if (type == ControlsType.DVR_PLAY) {
            bigBtnPlay.setVisibility(View.VISIBLE);
        } else if (type == ControlsType.DVR_PAUSE) {
            bigBtnPause.setVisibility(View.VISIBLE);
        } else if (type == ControlsType.DVR_REWIND) {
            bigBtnRewind.setVisibility(View.VISIBLE);
        } else if (type == ControlsType.DVR_FORWARD) {
            bigBtnFastForward.setVisibility(View.VISIBLE);
        } else if (type == ControlsType.DVR_MOBILE_PAUSE) {
            bigBtnPlay.setVisibility(View.VISIBLE);
            bigBtnRewind.setVisibility(View.VISIBLE);
            bigBtnFastForward.setVisibility(View.VISIBLE);
        } else if (type == ControlsType.DVR_MOBILE_PLAY) {
            bigBtnPause.setVisibility(View.VISIBLE);
            bigBtnRewind.setVisibility(View.VISIBLE);
            bigBtnFastForward.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Timer tasks for controls hide
     */
    private boolean dragging = false;
    /**
     * Built with the no-argument constructor, so it runs tasks on the looper of the thread that
     * creates this view.
     */
    protected Handler taskHandler = new Handler();
    /**
     * In seconds; setTimer multiplies by 1000 to get milliseconds.
     */
    private static final int CONTROLS_REVEAL_TIME = 3;
    protected void setTimer() {
        Runnable task = () -> {
            dragging = false;
            updateProgress();
        };
        // Tasks are posted with this view as token, so removing by token drops any earlier
        // countdown and only the latest remains.
        taskHandler.removeCallbacksAndMessages(this);
        // Example: a click at uptime 10000 ms schedules the hide for 13000 ms; another click at
        // 12000 ms moves it to 15000 ms.
        taskHandler.postAtTime(task, this, SystemClock.uptimeMillis() + 1000L * CONTROLS_REVEAL_TIME);
    }

    /**
     * On click controls listener
     * @param v
     */
    @Override
    public void onClick (View v) {
        int id = v.getId();

        // At alpha 0 the tap only reveals the controls and changes no template.
        if (getAlpha() > 0) {
            // Templates switch only on non-TV screens; on TV the click just reveals the controls.
            if (!pvpHelper.isTvScreen()) {
                try {
                    // Pressing play selects the DVR_MOBILE_PAUSE template and pressing pause
                    // selects DVR_MOBILE_PLAY.
                    if (id == R.id.big_play) {
                        setControlsType(ControlsType.DVR_MOBILE_PAUSE);
                    } else if (id == R.id.big_pause) {
                        setControlsType(ControlsType.DVR_MOBILE_PLAY);
                    } else if (id == R.id.big_ffwd) {

                    } else if (id == R.id.big_rew) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Every click, on TV or not, shows the controls and restarts the hide timer.
        showControls(true);
    }

}
