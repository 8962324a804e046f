package com.evdevia.bamboomobileui.view.epg.observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared horizontal scroll state of the guide. Every program row attached here scrolls by the
 * state (a pixel delta) whenever it is set, so the rows move together with the timeline.
 * currentTime is the time at the left edge of the grid, systemTime the time of "now".
 */
public class Subject {

    private final List<ObservableRecyclerView> observers = new ArrayList<>();
    private int state;
    private int currentPosition;
    private long currentTime;
    private long systemTime;

    public void attach(ObservableRecyclerView observer) {
        observers.add(observer);
    }

    public void detach(ObservableRecyclerView observer) {
        observers.remove(observer);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        setStateWithout(null, state);
    }

    /**
     * Scrolls every row but the one tagged with position, which is scrolling by itself.
     */
    public void setStateWithout(int position, int state) {
        setStateWithout(Integer.valueOf(position), state);
    }

    private void setStateWithout(Integer position, int state) {
        this.state = state;
        currentPosition += state;
        for (ObservableRecyclerView observer : new ArrayList<>(observers)) {
            if (position == null || !position.equals(observer.getTag())) {
                observer.update();
            }
        }
    }

    /**
     * The sum of all the deltas set so far, in pixels.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }
}
