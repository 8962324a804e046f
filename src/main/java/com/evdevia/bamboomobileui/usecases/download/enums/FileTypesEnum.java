package com.evdevia.bamboomobileui.usecases.download.enums;

/**
 * The kinds of file a download writes; the type is the file name's extension.
 */
public enum FileTypesEnum {
    MP4(".mp4"),
    PNG(".png");

    private final String type;

    FileTypesEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
