/*
 * Gives an edit text an underline tint that follows its state: gray when idle, the configured
 * highlight colour when focused, red for an error. Each tint change is posted on a Handler with a
 * 50ms delay, and losing focus also asks for the soft keyboard. Both constructors load the colour
 * helper and set the first gray tint.
 */
package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;

public class BambooCustomEditText extends AppCompatEditText {
    PvpColors pvpColors;
    Context mContext;
    boolean applied = false;
    public BambooCustomEditText(Context context) {
        super(context);
        mContext = context;
        setupTheme();
    }

    public BambooCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupTheme();
    }

    /**
     * Run by both constructors, so pvpColors is ready before any focus change reads it.
     */
    private  void setupTheme(){
        pvpColors = PvpColors_.getInstance_(mContext);
        setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
    }
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The tint runs 50ms after the change, on the looper of the calling thread; focused is
        // captured from this call. super runs right away, before the tint is applied.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!focused) {
                    setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    showKeyboard();
                } else {
                    setBackgroundTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor")));
                }
            }
        }, 50);


        LogUtils.logDebug("CUSTOMEDITTEXT", getId() + "isFocused" + focused);
        super.onFocusChanged(focused,direction,previouslyFocusedRect);
    }


    private void showKeyboard() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the same 50ms delay as focus changes, so calls posted in order run in order; an error
     * set just after a focus change is posted second and stays red.
     */
    public void setErrorBorder(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBackgroundTintList(ColorStateList.valueOf(Color.RED));
            }
        }, 50);
    }public void clearBorder(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            }
        }, 50);
    }
}
