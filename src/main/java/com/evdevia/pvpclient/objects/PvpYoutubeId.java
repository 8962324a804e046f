package com.evdevia.pvpclient.objects;

import android.net.Uri;

import java.io.Serializable;

/**
 * A YouTube video named in an entry's info.youtube, either by its id or by a watch URL
 * (youtube.com/watch?v=ID, youtu.be/ID, youtube.com/embed/ID).
 */
public class PvpYoutubeId implements Serializable {
    public String id;
    public String url;

    /**
     * Returns null for a null or empty value, or a URL with no video id.
     */
    public static PvpYoutubeId parseFromString(String youtube) {
        if (youtube == null || youtube.trim().isEmpty()) return null;
        String value = youtube.trim();
        PvpYoutubeId youtubeId = new PvpYoutubeId();
        if (value.contains("/")) {
            Uri uri = Uri.parse(value.startsWith("http") ? value : "https://" + value);
            String id = uri.getQueryParameter("v");
            if (id == null || id.isEmpty()) id = uri.getLastPathSegment();
            if (id == null || id.isEmpty()) return null;
            youtubeId.id = id;
            youtubeId.url = value;
        } else {
            youtubeId.id = value;
            youtubeId.url = "https://www.youtube.com/watch?v=" + value;
        }
        return youtubeId;
    }
}
