/*
 * Drives a compact playback bar inside a parent view. It finds the bar's views, tints them from
 * configured colors, and sends button clicks to the player. Showing the bar through setVisibility
 * sizes it from the screen height, fills in the title and starts a one-second loop that swaps the
 * play and pause buttons to match the player; hiding it cancels that loop. The shared visibility
 * flag decides whether a new title is shown at once or only stored until the next show.
 */
package com.evdevia.bambooplayer.helpers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.bambooplayer.R;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;

public class BambooMiniPlayerHelper implements View.OnClickListener{

    Context context;
    View parentView;
    PvpHelper pvpHelper;
    PvpColors pvpColors;

    private ImageButton btnClose, btnPause, btnPlay;
    private TextView tvTitle;
    private LinearLayout containerMiniPlayer;

    private boolean visibility = false;
    private BambooPlayer mBambooPlayer;

    /**
     * Starts empty, so the bar shows a blank title until setCurrentTitle supplies one.
     */
    private String currentTitle = "";

    Handler periodicHandler = new Handler();
    Runnable timerRunnable;

    public BambooMiniPlayerHelper(View parentView, Context context, BambooPlayer player) {
        this.context = context;
        this.parentView= parentView;
        this.mBambooPlayer = player;
        pvpHelper = PvpHelper_.getInstance_(context);
        pvpColors = PvpColors_.getInstance_(context);
        // initViews must run first because setupTheme tints the views it looks up.
        initViews();
        setupTheme();

        // Keeps the play/pause buttons in sync with the player state every second
        timerRunnable = new Runnable(){
            @Override
            public void run(){
                if (player.isPlaying()) {
                    setButtonPlayState();
                } else {
                    setButtonPausedState();
                }
                // The runnable reposts itself after every run, so polling continues until
                // setVisibility(false) removes it.
                periodicHandler.postDelayed(timerRunnable,1000);
            }
        };
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
        // A title set while hidden is only stored; setVisibility(true) writes it to the view when
        // the bar is shown.
        if (visibility && tvTitle != null) {
            this.tvTitle.setText(this.currentTitle);
        }
    }

    private void setupTheme() {
        containerMiniPlayer.setBackgroundColor(pvpColors.getParsingColorFromConfig("menuBackgroundColor"));
        tvTitle.setTextColor(pvpColors.getParsingColorFromConfig("menuPrimaryTextColor"));
        btnPlay.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"));
        btnPause.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"));
        btnClose.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"));
    }

    private void initViews() {
        containerMiniPlayer = parentView.findViewById(R.id.container_mini_player);
        tvTitle = parentView.findViewById(R.id.miniplayer_entry_title);
        btnClose = parentView.findViewById(R.id.btn_miniplayer_close);
        btnPause = parentView.findViewById(R.id.btn_miniplayer_pause);
        btnPlay = parentView.findViewById(R.id.btn_miniplayer_play);

        btnClose.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_miniplayer_pause) {
            mBambooPlayer.pause();
            // Swaps the buttons right away instead of waiting up to a second for the polling loop.
            setButtonPausedState();
        } else if (v.getId() == R.id.btn_miniplayer_close) {
            closePlayer();
        } else if (v.getId() == R.id.btn_miniplayer_play) {
            mBambooPlayer.resume();
            setButtonPlayState();
        }
    }

    private void closePlayer() {
        try {
            mBambooPlayer.stop();
            // Playback is stopped before the player interface is asked to close, and any exception
            // from either call is swallowed.
            mBambooPlayer.playerInterface.closePlayer();
        } catch (Exception e) {

        }
    }

    private void setButtonPlayState() {
        // The playing state hides play and shows pause, so the visible button always offers the
        // opposite action.
        btnPlay.setVisibility(View.GONE);
        btnPause.setVisibility(View.VISIBLE);
    }

    private void setButtonPausedState() {
        btnPlay.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.GONE);
    }

    public void setVisibility(boolean visibility) {
        try {
            this.visibility = visibility;
            int barHeight = pvpHelper.getScreenDimensions("height");
            if (visibility) {
                setupTheme();
                displayViewDelayed();
                // Repeated shows post the same runnable again, and removeCallbacks in the hide
                // branch clears every pending post of it.
                periodicHandler.postDelayed(timerRunnable,1000);
                // The bar takes 80% of the reported height, for example 1000 becomes 800 after
                // truncation to int.
                containerMiniPlayer.getLayoutParams().height = (int) (barHeight * 0.8f);
                containerMiniPlayer.requestLayout();
                this.tvTitle.setText(this.currentTitle);
            } else {
                // Hiding happens immediately, while showing waits for displayViewDelayed.
                containerMiniPlayer.setVisibility(View.GONE);
                if (periodicHandler != null) {
                    periodicHandler.removeCallbacks(timerRunnable);
                }
            }
        } catch (Exception e) {

        }

    }

    private void displayViewDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable fires, so a hide issued within the 200 ms
                // delay keeps the bar gone.
                if (visibility) {
                    containerMiniPlayer.setVisibility(View.VISIBLE);
                } else {
                    containerMiniPlayer.setVisibility(View.GONE);
                }
            }
        }, 200);
    }

}
