/*
 * Lets an outside callback see every touch event that reaches the list, before the list itself
 * handles it. The callback returns nothing, so it cannot cancel or consume an event, and the
 * normal dispatch always follows.
 */
package com.evdevia.bamboomobileui.view.epg.observable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that hands each touch event it receives to a callback before handling it.
 */
public class TouchListedRecyclerView extends RecyclerView {

    private Callback touchListener;

    public TouchListedRecyclerView(Context context) {
        super(context);
    }

    public TouchListedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchListener(Callback touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // With no callback set, the view behaves as a plain RecyclerView.
            touchListener.onDispatchTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface Callback {
        void onDispatchTouchEvent(RecyclerView recyclerView, MotionEvent e);
    }
}
