package com.evdevia.bamboomobileui.usecases.download.events;

/**
 * Posted on the EventBus while a file downloads: its name (the entry id) and the percentage done.
 */
public class DownloadProgressEvent {

    private final int progress;
    private final String fileName;

    public DownloadProgressEvent(int progress, String fileName) {
        this.progress = progress;
        this.fileName = fileName;
    }

    public int getProgress() {
        return progress;
    }

    public String getFileName() {
        return fileName;
    }
}
