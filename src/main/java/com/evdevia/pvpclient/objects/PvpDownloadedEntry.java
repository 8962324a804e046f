package com.evdevia.pvpclient.objects;

import java.io.Serializable;

/**
 * An entry stored on the device: the paths of its thumbnail and of its (encrypted) video file.
 */
public class PvpDownloadedEntry implements Serializable {
    private String thumbnailLocalPath;
    private String videoLocalPath;

    public String getThumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }
}
