/*
 * Slider that adapts BambooCustomSliderLayout to TV remotes and to click-only touch. On TV
 * screens, enter and D-pad center click the current slide, and D-pad left and right page it when
 * allowScroll is set. When allowScroll is off, the layout takes every touch and turns a short
 * press into a click. When it is on, touch goes to the superclass.
 */
package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.kaltura.client.utils.LogUtils;

public class BambooSliderLayout extends BambooCustomSliderLayout {

    private boolean isTvScreen = false;

    private boolean allowScroll;

    /**
     * Touch-down position, kept until ACTION_UP so isClick can measure how far the finger moved.
     */
    private float startX, startY;


    public BambooSliderLayout(Context context) {
        super(context);
    }

    public BambooSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BambooSliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTvScreen(boolean tvScreen) {
        isTvScreen = tvScreen;
    }

    public void allowScroll(boolean allowScroll){
        this.allowScroll = allowScroll;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        super.setOnKeyListener(l);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.logDebug("BAMBOOSLIDERVIEW-->",event.getAction() + "--" + keyCode);
        if(!isTvScreen){
            return super.onKeyDown(keyCode, event);
        }

        // Only key presses are handled here. Any other action, and keys not listed below, fall
        // through to the superclass.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER){
                getCurrentSlider().getView().callOnClick();
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // With scrolling off, returning false leaves the key unhandled so the system
                    // can use it, for example to move focus.
                    if(allowScroll) {
                        pauseAutoCycle();
                        movePrevPosition(true);
                        startAutoCycle();
                        return true;
                    } else{
                        return false;
                    }

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(allowScroll) {
                        pauseAutoCycle();
                        moveNextPosition(true);
                        startAutoCycle();
                        return true;
                    } else {
                        return false;
                    }

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    getCurrentSlider().getView().callOnClick();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(allowScroll){
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // If the current slider is not a CustomTextSliderView, or the click throws, the
                // exception is swallowed and the gesture ends without a click.
                try {
                    float endX = event.getX();
                    float endY = event.getY();
                    if (isClick(startX, endX, startY, endY)) {
                        // A click event has occurred
                        ((CustomTextSliderView)getCurrentSlider()).getView().callOnClick();

                    }
                } catch (Exception e) {
                }
                break;
        }

        // Consuming every event, including ACTION_DOWN, is what makes the matching ACTION_UP
        // arrive here.
        return true;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(allowScroll){
            return super.onInterceptTouchEvent(ev);
        }
        // Returning true routes all touches to this layout's onTouchEvent, so child views never
        // receive them while scrolling is off.
        return true;
    }

    // Given two points (x1,y1) and (x2, y2), this method determines if those two points are a click
    private boolean isClick(float x1, float x2, float y1, float y2) {
        // Example: down at (100,100) and up at (250,390) give differences 150 and 290. 290 exceeds
        // 200, so this is not a click. A move of exactly 200 still counts as one.
        float differenceX = Math.abs(x1 - x2);
        float differenceY = Math.abs(y1 - y2);
        // A 'click' is only a click if it doesn't occur over a large distance
        if (differenceX > 200 || differenceY > 200) {
            return false;
        }

        return true;
    }

}
