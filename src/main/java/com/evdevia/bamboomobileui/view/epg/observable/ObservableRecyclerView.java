/*
 * A RecyclerView that joins a shared Subject. update shifts the list sideways by the subject's
 * state, and reset jumps to the program airing at the subject's system time, placed by the
 * subject's current position. In horizontal mode it consumes move gestures itself, so the user
 * cannot drag it directly.
 */
package com.evdevia.bamboomobileui.view.epg.observable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.view.epg.adapter.GenericProgramsAdapter;
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent;
import com.evdevia.bamboomobileui.view.epg.utils.Utils;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;

import java.util.ArrayList;

public class ObservableRecyclerView extends RecyclerView {

    protected Subject subject;
    private EPGView.EpgMode epgMode = EPGView.EpgMode.Horizontal;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEpgMode(EPGView.EpgMode epgMode) {
        this.epgMode = epgMode;
    }

    public void setLists(ArrayList<EPGEvent> mainList) {

    }


    public void setSubject(Subject subject) {
        // Only the first subject is kept, and later calls are ignored until removeSubject clears
        // it, so the view is never attached twice.
        if (this.subject == null) {
            this.subject = subject;
            this.subject.attach(this);
        }
    }

    public void removeSubject() {
        if (subject != null) {
            this.subject.detach(this);
            this.subject = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true for ACTION_MOVE consumes the move before children or the scroll handling
        // see it, so dragging does not scroll this list in horizontal mode, while down and up
        // events still pass through.
        if (epgMode == EPGView.EpgMode.Horizontal) {
            if (MotionEvent.ACTION_MOVE == ev.getAction()) {
                return true;
            }

        }
        return super.dispatchTouchEvent(ev);
    }


    public void update() {
        // Needs a subject to be set; its state is used as the horizontal pixel distance to scroll.
        ObservableRecyclerView.this.scrollBy(subject.getState(), 0);
    }

    public void reset() {
        // Assumes a GenericProgramsAdapter and a LinearLayoutManager. The found program is placed
        // so its start sits offset plus the subject's current position to the left of the list's
        // edge.
        ArrayList<EPGEvent> lsCurrent = ((GenericProgramsAdapter) getAdapter()).getArrayList();
        int epgEventIndex = Utils.getInitialPositionInList(subject.getSystemTime(), lsCurrent);
        float offset = Utils.getInitialProgramOffsetPx(lsCurrent.get(epgEventIndex).getStart(),
                subject.getSystemTime(), getContext());
        ((LinearLayoutManager) (getLayoutManager())).scrollToPositionWithOffset(epgEventIndex,
                -(int) (offset + subject.getCurrentPosition()));

    }
}
