/*
 * Removes every stored file for one media id from the hidden ".0f" folder under the app root path,
 * then drops the database record for that id. The listener is notified about half a second later
 * through a Handler. The record is deleted only when neither a matched video file nor a matched
 * image file still exists after deletion.
 */
package com.evdevia.bamboomobileui.usecases;

import android.content.Context;
import android.os.Handler;

import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.db.AppDatabase;
import com.evdevia.bamboomobileui.db.DatabaseHelper;
import com.evdevia.bamboomobileui.db.DownloadedDao;
import com.evdevia.pvpclient.utils.PvpPathUtils;

import java.io.File;

public class DeleteVideoFileUseCase {

    private Listener mListener;
    private final AppDatabase database;
    private final DownloadedDao downloadedDao;
    private String rootPath;

    public interface Listener {
        void onFileDeleted();
    }

    public DeleteVideoFileUseCase(Context context, Listener listener) {
        mListener = listener;
        // The database comes from the helper's singleton, initialised with this context, and the
        // DAO taken from it is reused for every delete call.
        database = DatabaseHelper.getInstance().init(context).getDatabase();
        downloadedDao = database.downloadedDao();
        rootPath = PvpPathUtils.getAppRootPath(context);
    }

    public void delete(final String mediaId) {

        File csdFolderReferece = new File(rootPath, ".0f");
        File[] files = csdFolderReferece.listFiles();
        File videoFile = null;
        File imageFile= null;
        if (files != null) {
            for (File file : files) {
                if (file.getName().contains(mediaId)) {
                    // Names containing "mp4" count as video and all others as image; when several
                    // files match, only the last one of each kind is kept for the existence check.
                    if(file.getName().contains("mp4")){
                        videoFile = file;
                    }else{
                        imageFile = file;
                    }
                    file.delete();
                }
            }
        }

        try{
            // The result of each delete is not checked, so this existence test is what detects a
            // failed delete. With no matching files, both are null and the record is still
            // removed.
            if ((videoFile == null || !videoFile.exists()) && (imageFile == null || !imageFile.exists())) {
                downloadedDao.delete(mediaId);
                // A Handler built with no arguments binds to the calling thread's Looper, so
                // delete must run on a Looper thread; otherwise the constructor throws and the
                // catch below only logs the error.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        mListener.onFileDeleted();
                    }
                },500);
            }
        }catch (Exception exception){
            LogUtils.logError("File delete exception-->",exception.getMessage());
        }
    }
}
