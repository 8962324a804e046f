/*
 * A plain holder of one program: public mutable fields mirrored by getters, plus links to
 * neighbouring events that are only stored here.
 */
package com.evdevia.bamboomobileui.view.epg.model;

/**
 * One program of a channel, start and end in epoch milliseconds.
 */
public class EPGEvent {

    public EPGChannel channel;
    public long start;
    public long end;
    public String title;
    public String imageURL;
    public boolean selected;

    private EPGEvent previousEvent;
    private EPGEvent nextEvent;

    public EPGEvent(EPGChannel channel, long start, long end, String title, String imageURL) {
        this.channel = channel;
        this.start = start;
        this.end = end;
        this.title = title;
        this.imageURL = imageURL;
    }

    public EPGChannel getChannel() {
        return channel;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * True while the program is on air.
     */
    public boolean isCurrent() {
        long now = System.currentTimeMillis();
        // The end is exclusive: for an event from 1000 to 2000, now = 2000 gives false. So at the
        // instant shared by two back-to-back events, only the later one is current.
        return now >= start && now < end;
    }

    public void setPreviousEvent(EPGEvent previousEvent) {
        this.previousEvent = previousEvent;
    }

    public void setNextEvent(EPGEvent nextEvent) {
        this.nextEvent = nextEvent;
    }
}
