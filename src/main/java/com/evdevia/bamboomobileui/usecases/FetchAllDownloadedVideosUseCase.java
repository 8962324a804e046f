/*
 * Gets the shared database through DatabaseHelper when it is constructed, then reads every
 * downloaded row through its DownloadedDao.
 */
package com.evdevia.bamboomobileui.usecases;

import android.content.Context;

import com.evdevia.bamboomobileui.db.DatabaseHelper;
import com.evdevia.bamboomobileui.db.DownloadedDao;
import com.evdevia.bamboomobileui.db.entity.DownloadedEntry;

import java.util.List;

/**
 * The downloaded videos, in the order they were saved.
 */
public class FetchAllDownloadedVideosUseCase {

    private final DownloadedDao downloadedDao;

    public FetchAllDownloadedVideosUseCase(Context context) {
        downloadedDao = DatabaseHelper.getInstance().init(context).getDatabase().downloadedDao();
    }

    public List<DownloadedEntry> fetchAllVideos() {
        // Queries on the calling thread; an empty table gives an empty list.
        return downloadedDao.getAll();
    }
}
