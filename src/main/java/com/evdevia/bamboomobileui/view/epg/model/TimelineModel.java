package com.evdevia.bamboomobileui.view.epg.model;

/**
 * One cell of the guide's time axis: the start of a time slot, in epoch milliseconds.
 */
public class TimelineModel {

    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
