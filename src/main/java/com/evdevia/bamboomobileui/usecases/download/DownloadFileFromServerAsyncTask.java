/*
 * Downloads one URL into a file named after the given name plus the type's suffix, inside a hidden
 * folder under the root path. MP4 data is encrypted with a block cipher as it is written, while
 * other types are saved unchanged. Each chunk publishes progress and posts a DownloadProgressEvent
 * on the default EventBus. The shared status map is marked queued before the download starts and
 * cleared when it ends. The saved path, or null on failure, reaches the listener on the main
 * thread.
 */
package com.evdevia.bamboomobileui.usecases.download;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.usecases.DownloadVideoFileUseCase;
import com.evdevia.bamboomobileui.usecases.download.enums.FileTypesEnum;
import com.evdevia.bamboomobileui.usecases.download.events.DownloadProgressEvent;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.utils.PvpConstants;
import com.evdevia.pvpclient.utils.PvpKeyUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * This Class Responsible for Downloading
 * Start Dowload an Video or Image
 */
public class DownloadFileFromServerAsyncTask extends AsyncTask<String, String, String> {
    private static final String TAG = "DownloaderAsyncTask";

    private PvpEntry mPvpEntry;

    private String mFileName;
    private Listener mListener;
    private FileTypesEnum mFileTypesEnum;
    private String roothPath;

    /**
     * A dot is added in front of this name to form the same ".0f" folder that the delete and
     * existence use cases scan.
     */
    private String folderName = "0f";


    public DownloadFileFromServerAsyncTask(PvpEntry entry, String fileName, Listener listener, FileTypesEnum fileType, String rootPath) {
        mFileName = fileName;
        mListener = listener;
        mFileTypesEnum = fileType;
        mPvpEntry = entry;
        roothPath = rootPath;
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the main thread before doInBackground, so the file shows as queued before
        // any bytes arrive.
        DownloadVideoFileUseCase.setDownloadStatus(mFileName, DownloadVideoFileUseCase.STATUS_QUEUE);
    }

    @Override protected String doInBackground(String... params) {
        String filepath = null;
        URLConnection connection = null;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            Log.i(TAG, "downloading started");
            // Only the first parameter is read, so each execute call downloads a single URL.
            URL url = new URL(params[0]);
            /** Open URLConnection for Further Downloading**/
            connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();
            /** Create Folder--> Where Files Store **/
            File folderRefrence = new File(roothPath, "." + folderName);
            if (!folderRefrence.exists()) {
                folderRefrence.mkdirs();
            }
            /** Create FileOutputStream**/
            filepath = folderRefrence.getAbsolutePath() + "/" + mFileName + mFileTypesEnum.getType();
            LogUtils.logDebug("Downloader--PATH", filepath);
            /** FileSize Retrieve**/
            int contentLength = connection.getContentLength();
            outputStream = new FileOutputStream(filepath);
            /** Read buffer **/
            byte[] data = new byte[1024 * 1024];
            long total = 0;
            int count;
            int progress = 0;
            /** Video files are encrypted while they are written **/
            if (mFileTypesEnum.equals(FileTypesEnum.MP4)) {
                inputStream = connection.getInputStream();
                Cipher cipher = Cipher.getInstance(PvpConstants.CIPHER_MODE);
                SecretKeySpec keySpec = new SecretKeySpec(PvpKeyUtils.generateKey(PvpConstants.BAMBOO_VIDEO_SCHEME), "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(PvpKeyUtils.generateKey("1234567890ABCDEF"));
                // The file can only be decrypted with this same cipher mode, key and IV.
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                /** Create Dest File OutputStream With Encyption **/
                CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
                while ((count = inputStream.read(data)) != -1) {
                    // Stopping here leaves a partial file, which is still flushed and closed. Its
                    // path is returned, but a cancelled task does not deliver it to onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                    total += count;
                    /** Publish Progress Over Eventbus**/
                    progress = (int) ((double) total / contentLength * 100.0);
                    publishProgress("" + progress);
                    LogUtils.logDebug("Downloader-->Progress-->" + mFileName, progress + "/" + contentLength);
                    int pr = progress;
                    DownloadVideoFileUseCase.setDownloadStatus(mFileName, DownloadVideoFileUseCase.STATUS_QUEUE);
                    // The MP4 branch raises a negative progress to 0 before posting it; the other
                    // branch posts the raw value.
                    if (pr < 0) {
                        pr = 0;
                    }
                    EventBus.getDefault().post(new DownloadProgressEvent(pr, mFileName));
                    cipherOutputStream.write(data, 0, count);
                }
                cipherOutputStream.flush();
                // Closing the cipher stream writes its final block and also closes outputStream,
                // so the later close calls have no further effect.
                cipherOutputStream.close();
                inputStream.close();
            } else {
                // The stream is also stored in inputStream so the finally block can close it if
                // reading fails.
                InputStream input = inputStream = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8 * 1024);
                /** Download File and Write**/
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    total += count;
                    /** Publish Progress Over Eventbus**/
                    progress = (int) ((double) total / contentLength * 100.0);
                    publishProgress("" + progress);
                    LogUtils.logDebug("Downloader-->Progress-->", progress + "/" + contentLength);
                    int pr = progress;
                    EventBus.getDefault().post(new DownloadProgressEvent(pr, mFileName));
                    outputStream.write(data, 0, count);
                }
                input.close();
            }
            outputStream.flush();
            outputStream.close();
            DownloadVideoFileUseCase.removeDownloadStatus(mFileName);
        } catch (Exception e) {
            LogUtils.logDebug("Downloader-->Exception-->", e.getMessage());
            e.printStackTrace();
            // On any failure the status entry is removed, the partial file is deleted, and null is
            // returned so the listener sees the download as failed.
            DownloadVideoFileUseCase.removeDownloadStatus(mFileName);
            if (filepath != null) {
                new File(filepath).delete();
            }
            filepath = null;
        } finally {
            // Closing again is harmless after a successful run and releases the streams after an
            // exception. Errors here are ignored so the result is not lost.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return filepath;
    }


    /**
     * This runs on the main thread only when the task was not cancelled, and passes on null when
     * the download failed.
     */
    @Override protected void onPostExecute(String file_url) {
        mListener.onFileDownloaded(mPvpEntry, file_url, mFileTypesEnum);
    }


    public interface Listener {
        void onFileDownloaded(PvpEntry entry, String path, FileTypesEnum fte);
    }
}
