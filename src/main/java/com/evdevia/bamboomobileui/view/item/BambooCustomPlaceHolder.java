/*
 * Acts as a Drawable that paints an inflated placeholder view: a title of up to three lines over a
 * gradient background. The constructor inflates or takes the view, finds the container and title,
 * and picks one of two gradients based on whether the configured background is dark. setBounds
 * measures and lays out the view to the drawable's bounds, which draw needs, because the view is
 * never attached to a window.
 */
package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpColors_;

public class BambooCustomPlaceHolder extends Drawable {
    /**
     * Never attached to a window; only setBounds measures and lays it out, so draw paints nothing
     * useful before bounds are set.
     */
    final View mView;
    private RelativeLayout mainContainer;
    private TextView tvTitle;
    private String text;
    private PvpColors_ pvpColor;

    @Override
    public void draw(Canvas canvas) {
        mView.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // Maps the Drawable alpha range 0..255 onto the view's 0..1 float; for example 255 becomes
        // 1.0.
        mView.setAlpha(alpha / 255f);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN because the painted view can be partly transparent.
        return PixelFormat.UNKNOWN;
    }

    public BambooCustomPlaceHolder(Context context, String str) {
        // Inflated with a null parent, since the view is only drawn onto a canvas.
        this(LayoutInflater.from(context).inflate(R.layout.layout_custom_placeholder, null), str);
    }

    public BambooCustomPlaceHolder(View view, String str) {
        text = str;
        mView = view;
        pvpColor = PvpColors_.getInstance_(view.getContext());
        mainContainer = (RelativeLayout) mView.findViewById(R.id.container_placeholder);
        tvTitle = (TextView) mView.findViewById(R.id.tv_placeholder_title);
        setupTheme();
        tvTitle.setText(text);
        tvTitle.setMaxLines(3);
    }

    private void setupTheme(){
        int[] gradient  = new int[] {
                Color.parseColor("#1B000000"),
                Color.parseColor("#6B000000"),
                Color.parseColor("#F0000000"),
        };
        // With a dark background, a lighter gray gradient replaces the default dark one.
        if (pvpColor.isBackgroundDark()){
            gradient    = new int[] {
                    Color.parseColor("#E6989898"),
                    Color.parseColor("#BF989898"),
                    Color.parseColor("#8C989898"),
            };
        }

        // BOTTOM_TOP puts the first colour of the array at the bottom edge.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradient);
        gradientDrawable.setCornerRadius(0f);
        mainContainer.setBackground(gradientDrawable);

    }


    public View getView(){
        return mView;
    }

    public void setTextSize(int sp){
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setText(String str){
        tvTitle.setText(str);
    }
    /**
     * Measures at exactly the bounds' size and lays out at the bounds' position; for example
     * bounds (0,0,300,200) give a 300x200 view. A failure is logged with the placeholder text and
     * the view keeps its previous layout.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        int w = right - left;
        try {
            mView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bottom- top, View.MeasureSpec.EXACTLY));
            // this is the important part so that your View will be laid out !
            mView.layout(left, top, right, bottom);
        } catch (Exception e){
            LogUtils.logError("CUSTOMPLACEHOLDER_EXCEPTION", e.toString() + " --" + this.text);
        }

    }
}
