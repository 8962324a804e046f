/*
 * Drives a bottom info panel that shows a media entry's title, description, duration and thumbnail
 * over the player. showMediaOverlay is the entry point: a VISIBLE request fills the views through
 * setupData, slides the panel up and arms a one-shot java.util.Timer that slides it down after
 * PREVIEW_DURATION, while any other value slides it down at once and cancels the timer. The timer
 * fires on a background thread, so the hide is posted back to the panel's UI thread. slideDown
 * restores alpha and translation once hidden so slideUp starts from the resting position, and
 * onDestroy cancels any pending timer and task.
 */
package com.evdevia.bambooplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpEntry;

import java.util.Timer;
import java.util.TimerTask;

public class BambooMediaInfoOverlayHelper {
	Context mContext;
	View mView;

	private RelativeLayout wrapperLayout;
	private TextView tvTitle, tvDescription, tvTime;
	private ImageView ivThumbnail;

    /**
     * Six seconds in milliseconds (6 * 1000 = 6000) that the panel stays up after each show before
     * the timer slides it down.
     */
    private final int PREVIEW_DURATION = 6 * 1000;
    /**
     * Reflects the last request made through showMediaOverlay; the timer's own hide does not
     * change it.
     */
    public boolean infoOverlayVisibility = false;
    /**
     * Current one-shot timer, replaced by initTimer on every startPreviewTimer call.
     */
    private Timer timerObj;
    private TimerTask timerTask;

    //pvpHelpers
    PvpHelper_ pvpHelper;
    PvpColors_ pvpColors;

	/**
	 * layouts and video title data handler
	 */
	BambooMediaInfoOverlayHelper (Context context, View view) {
		this.mContext = context;
		this.mView = view;
		this.pvpColors = PvpColors_.getInstance_(context);
		this.pvpHelper = PvpHelper_.getInstance_(context);
		// Must run after mView is assigned because initView looks up every child view from it.
		initView();
	}

	private void initView () {
		ivThumbnail = (ImageView) mView.findViewById(R.id.iv_media_info_thumbnail);
		tvTitle = (TextView) mView.findViewById(R.id.tv_media_info_title);
		tvTime = (TextView) mView.findViewById(R.id.tv_media_info_time);
		tvDescription = (TextView) mView.findViewById(R.id.tv_media_info_description);
		ivThumbnail = (ImageView) mView.findViewById(R.id.iv_media_info_thumbnail);

		wrapperLayout = (RelativeLayout) mView.findViewById(R.id.wrapper_media_info);

		tvTitle.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
		tvDescription.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
		tvTime.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));

		tvTitle.setTextColor(Color.WHITE);
		tvDescription.setTextColor(Color.WHITE);
		tvTime.setTextColor(Color.WHITE);

		if (pvpHelper.isCustomFontsEnabled()) {
            tvTime.setTypeface(pvpHelper.getCustomFont("400"));
            tvTitle.setTypeface(pvpHelper.getCustomFont("700"));
            tvDescription.setTypeface(pvpHelper.getCustomFont("400"));
		}

        // Alpha 160 of 255 keeps the configured background about 63 percent opaque so the video
        // shows through.
        wrapperLayout.setBackgroundColor(
        		ColorUtils.setAlphaComponent(pvpColors.getParsingColorFromConfig("backgroundColor"), 160));

        //at player start hide controls
		slideDown(wrapperLayout);
	}

    public void showMediaOverlay (int visible, PvpEntry entry) {
        if (visible == View.VISIBLE) {
            //show controls and start preview timer for hide after duration
        	infoOverlayVisibility = true;
            // setupData ends with slideUp, so filling the views and showing the panel happen
            // together.
            setupData(entry);
            // Restarts the countdown, so a second show within six seconds extends the panel's time
            // instead of stacking two hides.
            startPreviewTimer();
        } else {
            //hide controls now
        	infoOverlayVisibility = false;
        	slideDown(wrapperLayout);
            cancelTimer();
        }
    }

    /**
     * Cancelling a Timer drops its scheduled task; before the first show there is no timer and
     * nothing is done.
     */
    private void cancelTimer () {
        try {
            if (timerObj != null) {
                timerObj.cancel();
            }
        } catch (Exception ignore) {
        }
    }

    //slide methods
    public void slideDown(final View view) {
    	// Slides down by the view's own height while fading out; at height 0, before layout, only
    	// the fade has an effect.
    	view.animate().translationY(view.getHeight()).alpha(0.0f)
    	.setListener(new AnimatorListenerAdapter() {
    		@Override
    		public void onAnimationEnd(Animator animation) {
    			// Once hidden, alpha and translation are restored so the next slideUp starts from
    			// the resting position.
    			view.setVisibility(View.GONE);
    			view.setAlpha(1.0f);
    			view.setTranslationY(0.0f);
    		}
    	});
    }

    public void slideUp(final View view) {
    	view.setAlpha(0.0f);
    	view.setVisibility(View.VISIBLE);
    	// A GONE view reports height 0, so the slide is posted to a later UI-thread turn when
    	// slideUpNow can read a laid-out height.
    	if (view.getHeight() > 0) {
    		slideUpNow(view);
    	} else {
    		view.post(new Runnable() {

    			@Override
    			public void run() {
    				slideUpNow(view);
    			}
    		});
    	}
    }

    private static void slideUpNow(final View view) {
    	// Starts one full height below its resting place and animates back to 0 while fading in.
    	view.setTranslationY(view.getHeight());
		view.animate().translationY(0).alpha(1.0f)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.VISIBLE);
				view.setAlpha(1.0f);
			}
		});
    }

    private void setupData (PvpEntry entry) {
	    String title = entry.name;
	    String description = entry.description;
	    String duration = entry.getDurationInMinutes(mContext);

        tvTitle.setText(title);
        tvDescription.setText(description);

        tvTime.setText(duration);
        // An empty duration string hides the time field instead of leaving a blank gap.
        tvTime.setVisibility(duration.length() > 0 ? View.VISIBLE : View.GONE);
        // Fixed path segments are appended to the entry's thumbnail URL before Glide loads it into
        // the thumbnail view.
        String thumbnailUrl = entry.thumbnailUrl + "/height/720/width/1280/type/5";
        Glide.with(mContext)
                .load(thumbnailUrl)
                .into(ivThumbnail);

        slideUp(wrapperLayout);
    }

    public void startPreviewTimer() {
        // Cancel first so only one timer is pending; a cancelled Timer cannot be scheduled again,
        // hence the fresh one from initTimer.
        cancelTimer();
        initTimer();
        timerObj.schedule(timerTask, PREVIEW_DURATION);
    }

    private void initTimer () {
        // The local copy lets the task cancel the exact timer that ran it, even after timerObj has
        // been replaced.
        final Timer timer = new Timer();
        timerObj = timer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
            	// Ends this timer's background thread after its single run.
            	timer.cancel();
            	// TimerTask runs off the UI thread; posting to the panel moves the animation onto
            	// the UI thread.
            	wrapperLayout.post(new Runnable() {
            		@Override
            		public void run() {
            			slideDown(wrapperLayout);
            		}
            	});
            }
        };
    }

    public void onDestroy () {
        try {
            // Errors here, such as a timer that was never created, are swallowed so teardown can
            // go on.
            timerObj.cancel();
            timerObj.purge();
            timerTask.cancel();
        } catch (Exception ignore) {
        }
    }

    /**
     * When visible, the first padding value becomes the panel's bottom margin in pixels; when not,
     * the margin returns to 0. Passing visible true with no padding throws inside the try and
     * leaves the margins unchanged.
     */
    public void setPlayerControlVisibility(boolean visible, int... padding) {
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wrapperLayout.getLayoutParams();
            if (visible) {
                layoutParams.setMargins(0, 0, 0, padding[0]);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            // Setting the params again makes the layout apply the new margin.
            wrapperLayout.setLayoutParams(layoutParams);
        } catch (Exception ignore) { }
    }
}
