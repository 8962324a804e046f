package com.evdevia.bambooplayer.model;

/**
 * One track the track lists offer: where it sits in the mapped track info (renderer, group, track),
 * its display name, and whether it is part of the current selection.
 */
public class TrackInfo {
    public final int rendererIndex;
    public final int groupIndex;
    public final int trackIndex;
    public final String trackName;
    public final boolean selected;

    public TrackInfo(int rendererIndex, int groupIndex, int trackIndex, String trackName, boolean selected) {
        this.rendererIndex = rendererIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.trackName = trackName;
        this.selected = selected;
    }
}
