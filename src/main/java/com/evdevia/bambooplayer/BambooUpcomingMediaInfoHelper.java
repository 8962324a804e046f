package com.evdevia.bambooplayer;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

/**
 * The "up next" panel near the end of a VOD entry: the next entry's title and thumbnail, the
 * seconds left of the current one, and a button that plays the next one now. It lives in the
 * player's layout (bamboo_player) beside the media info overlay and moves above the controls the
 * same way.
 */
public class BambooUpcomingMediaInfoHelper {

    public interface onViewClickListener {
        /** The panel takes the D-pad focus, so the player controls give theirs up. */
        void releaseFocus();

        void onPlayClicked();
    }

    private final Context mContext;
    private final onViewClickListener listener;
    private final PvpLocalizationHelper localizationHelper;
    private final RelativeLayout wrapperLayout;
    private final TextView tvTitle;
    private final TextView tvTime;
    private final ImageView ivThumbnail;
    private final Button btnPlay;

    BambooUpcomingMediaInfoHelper(Context context, View view, onViewClickListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.localizationHelper = PvpLocalizationHelper_.getInstance_(context);
        PvpColors_ pvpColors = PvpColors_.getInstance_(context);
        PvpHelper_ pvpHelper = PvpHelper_.getInstance_(context);

        wrapperLayout = view.findViewById(R.id.wrapper_upcoming_media_info);
        tvTitle = view.findViewById(R.id.tv_upcoming_media_title);
        tvTime = view.findViewById(R.id.tv_upcoming_media_time);
        ivThumbnail = view.findViewById(R.id.iv_upcoming_media_thumbnail);
        btnPlay = view.findViewById(R.id.btn_upcoming_media_play);

        btnPlay.setText(localizationHelper.localizedString(context.getString(R.string.upcoming_play_now)));
        btnPlay.setOnClickListener(v -> onEnterKey());
        tvTitle.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        wrapperLayout.setBackgroundColor(
                ColorUtils.setAlphaComponent(pvpColors.getParsingColorFromConfig("backgroundColor"), 160));
        if (pvpHelper.isCustomFontsEnabled()) {
            tvTitle.setTypeface(pvpHelper.getCustomFont("700"));
            tvTime.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }

    /**
     * View.VISIBLE shows the panel for the entry; any other value hides it.
     */
    public void showUpcomingItem(int visible, PvpEntry entry) {
        if (visible != View.VISIBLE || entry == null) {
            hideView();
            return;
        }
        tvTitle.setText(entry.name);
        tvTime.setText("");
        Glide.with(mContext).load(entry.thumbnailUrl + "/height/720/width/1280/type/5").into(ivThumbnail);
        wrapperLayout.setVisibility(View.VISIBLE);
        listener.releaseFocus();
        btnPlay.requestFocus();
    }

    public void hideView() {
        wrapperLayout.setVisibility(View.GONE);
    }

    public boolean getUpcomingInfoVisibility() {
        return wrapperLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the time left of the playing entry, in whole seconds rounded up.
     */
    public void updateTime(long remainingMillis) {
        long seconds = Math.max(0, (remainingMillis + 999) / 1000);
        tvTime.setText(String.format(localizationHelper.localizedString(mContext.getString(R.string.upcoming_starts_in)), seconds));
    }

    /**
     * While the controls show, the panel sits padding[0] above the bottom, as the media info
     * overlay does.
     */
    public void setPlayerControlVisibility(boolean visible, int... padding) {
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wrapperLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, visible ? padding[0] : 0);
            wrapperLayout.setLayoutParams(layoutParams);
        } catch (Exception ignore) {
        }
    }

    /**
     * A D-pad key while the panel shows keeps the focus on its play button; the key is used (1).
     */
    public int onDPad() {
        btnPlay.requestFocus();
        return 1;
    }

    /**
     * Enter plays the next entry now; the key is used (1).
     */
    public int onEnterKey() {
        hideView();
        listener.onPlayClicked();
        return 1;
    }
}
