package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.util.AttributeSet;

import com.daimajia.slider.library.SliderLayout;

/**
 * The slider of the catalogue's slider rows: the library's SliderLayout, with the auto-cycle pause
 * open to subclasses (BambooSliderLayout pauses it around a D-pad move).
 */
public class BambooCustomSliderLayout extends SliderLayout {

    public BambooCustomSliderLayout(Context context) {
        super(context);
    }

    public BambooCustomSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BambooCustomSliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stops the cycle timer; startAutoCycle starts it again.
     */
    public void pauseAutoCycle() {
        stopAutoCycle();
    }
}
