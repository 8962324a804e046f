/*
 * Turns a downloaded PvpEntry and its two local file paths into a DownloadedEntry and writes it
 * through the shared DownloadedDao, which DatabaseHelper supplies when the use case is made.
 */
package com.evdevia.bamboomobileui.usecases;

import android.content.Context;

import com.evdevia.bamboomobileui.db.DatabaseHelper;
import com.evdevia.bamboomobileui.db.DownloadedDao;
import com.evdevia.bamboomobileui.db.entity.DownloadedEntry;
import com.evdevia.pvpclient.objects.PvpEntry;

/**
 * Records a finished download, so the offline list shows it.
 */
public class SaveEntryToDatabaseUseCase {

    private final DownloadedDao downloadedDao;

    public SaveEntryToDatabaseUseCase(Context context) {
        downloadedDao = DatabaseHelper.getInstance().init(context).getDatabase().downloadedDao();
    }

    /**
     * The paths are those DownloadVideoFileUseCase.Listener.onVideoDownloaded hands over.
     */
    public void save(String videoFilePath, String imageFilePath, PvpEntry entry) {
        // The entry's id becomes the row key, so saving the same video again replaces its row;
        // note that the image path goes before the video path here, the reverse of the argument
        // order.
        downloadedDao.insert(new DownloadedEntry(entry.id, entry.name, entry.description, entry.duration,
                entry.categories, imageFilePath, videoFilePath));
    }
}
