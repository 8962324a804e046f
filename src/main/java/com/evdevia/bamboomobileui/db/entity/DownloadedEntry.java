package com.evdevia.bamboomobileui.db.entity;

import java.io.Serializable;

/**
 * A downloaded video as the offline pages show it: the entry's details and the paths of its local
 * (encrypted) video file and thumbnail. One row of the downloaded table.
 */
public class DownloadedEntry implements Serializable {

    private final String videoId;
    private final String name;
    private final String description;
    private final long duration;
    private final String categories;
    private final String thumbnailLocalPath;
    private final String videoLocalPath;

    public DownloadedEntry(String videoId, String name, String description, long duration, String categories,
                           String thumbnailLocalPath, String videoLocalPath) {
        this.videoId = videoId;
        this.name = name;
        this.description = description;
        this.duration = duration;
        this.categories = categories;
        this.thumbnailLocalPath = thumbnailLocalPath;
        this.videoLocalPath = videoLocalPath;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * In seconds.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Comma-separated category paths, e.g. "Movies>Drama,Kids".
     */
    public String getCategories() {
        return categories;
    }

    public String getThumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }
}
