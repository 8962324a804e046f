/*
 * Downloads a video and then its thumbnail, one after the other, and hands both local paths to the
 * listener. Callers set the entry, and for the video the URL, before calling downloadVideo. The
 * video task's completion callback starts the image task, and the image task's completion reports
 * the saved video path together with the image path. A static map records the download status for
 * each file name, and the download tasks write to it while they run.
 */
package com.evdevia.bamboomobileui.usecases;

import android.content.Context;
import android.os.AsyncTask;

import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.usecases.download.DownloadFileFromServerAsyncTask;
import com.evdevia.bamboomobileui.usecases.download.enums.FileTypesEnum;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.utils.PvpPathUtils;

import java.util.HashMap;

/**
 * This Class Handle Downloading
 * */
public class DownloadVideoFileUseCase implements DownloadFileFromServerAsyncTask.Listener {

    private final String TAG = "DOWNLOADVIDEOFILEUSECASE-->";
    private String mVideoUrl;
    private Listener mListener;

    private String mLocalImageFilepath;
    private String mLocalVideoFilepath;

    private Context mContext;
    private DownloadFileFromServerAsyncTask mDownloadVideoFileTask, mDownloadImageFileTask;
    private String rootPath;
    public static final String STATUS_DOWNLOADING = "DOWNLOADING", STATUS_QUEUE = "IN_QUEUE", STATUS_DOWNLOADED = "DOWNLOADED";
    /**
     * The map is shared by all instances and all download tasks. Keys are file names, which are
     * entry ids, and values are the STATUS_ strings. It is written from both the main thread and
     * the tasks' worker threads.
     */
    public static HashMap fileDownloadStatus = new HashMap();

    /**
     * Replaces any existing status for the name. Exceptions are swallowed, so status tracking can
     * never stop a download.
     */
    public static void setDownloadStatus(String fileName, String status) {
        try {
            if (fileDownloadStatus.containsKey(fileName)) {
                fileDownloadStatus.remove(fileName);
            }
            fileDownloadStatus.put(fileName, status);
        } catch (Exception e) {
        }
    }

    public static void removeDownloadStatus(String fileName) {
        try {
            if (fileDownloadStatus.containsKey(fileName)) {
                fileDownloadStatus.remove(fileName);
            }
        } catch (Exception e) {
        }
    }

    public interface Listener {
        void onVideoDownloaded(PvpEntry entry,String videoFilePath,String imageFilePath);
    }

    private PvpEntry pvpEntry;

    public DownloadVideoFileUseCase(Listener listener, Context context) {
        mListener = listener;
        mContext = context;
        rootPath = PvpPathUtils.getAppRootPath(context);
    }

    public void setVideoUrl(String videoUrl){
        mVideoUrl = videoUrl;
    }

    public void setPvpEntry(PvpEntry entry){
        pvpEntry  = entry;
    }

    /**
     * pvpEntry must be set first or reading its id throws. The entry id becomes the file name.
     * Using THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
     * on the default serial executor.
     */
    public void downloadVideo() {
        LogUtils.logDebug(TAG,"Start Download Video-->"+pvpEntry.id);
        mDownloadVideoFileTask = new DownloadFileFromServerAsyncTask(pvpEntry,pvpEntry.id,this, FileTypesEnum.MP4,rootPath);
        mDownloadVideoFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mVideoUrl);
    }

    private void downloadImage(PvpEntry entry) {
        LogUtils.logDebug(TAG,"Start Download Image-->");
        mDownloadImageFileTask = new DownloadFileFromServerAsyncTask(entry,entry.id,this, FileTypesEnum.PNG,rootPath);
        String imageUrl = entry.generateThumbnailURL(mContext,800,450,5).toString();
        mDownloadImageFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
    }

    /**
     * Tasks check for cancellation once per chunk. A cancelled AsyncTask gets onCancelled instead
     * of onPostExecute, so the listener is not called for a cancelled download.
     */
    public void cancel() {
        if (mDownloadVideoFileTask != null) mDownloadVideoFileTask.cancel(true);
        if (mDownloadImageFileTask != null) mDownloadImageFileTask.cancel(true);
    }

    /**
     * The path fields hold the state of a single download, so one instance should handle one video
     * at a time. A second downloadVideo call before the image finishes would overwrite
     * mLocalVideoFilepath.
     */
    @Override public void onFileDownloaded(PvpEntry entry,String path, FileTypesEnum fte) {
        switch (fte) {
            case MP4:
                LogUtils.logDebug(TAG,"Download Complete Video-->"+path);
                mLocalVideoFilepath = path;
                // A null path means the video failed. The listener gets null for both paths and no
                // image download is started.
                if (path == null) {
                    mListener.onVideoDownloaded(entry, null, null);
                    break;
                }
                downloadImage(entry);
                break;
            case PNG:
                LogUtils.logDebug(TAG,"Download Complete Image-->"+path);
                mLocalImageFilepath = path;
                // The image path may be null if only the thumbnail failed, while the video path is
                // still reported.
                mListener.onVideoDownloaded(entry,mLocalVideoFilepath,mLocalImageFilepath);
                break;
            default:
                break;
        }
    }
}
