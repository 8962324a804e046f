/*
 * Downloads an entry's thumbnail and video through the Android DownloadManager into a public
 * external storage folder, and keeps two maps saved to disk there with Java serialization. One map
 * holds entries the user has asked to keep, keyed by entry id; the other is static, shared by all
 * instances, and links DownloadManager ids of video downloads to their entries. build must run
 * before anything else: it sets the folder, gets the system services, reloads both maps, prunes
 * finished downloads and lists the files already on disk. It then creates the receiver that
 * callers register for completion broadcasts, which moves finished videos into the kept set or
 * forgets failed ones.
 */
package com.evdevia.pvpclient.utils;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.evdevia.pvpclient.R;
import com.evdevia.pvpclient.objects.PvpEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class PVPDownloadManager {

    /**
     * Selects which cached file listing getFile searches.
     */
    public final static int IMAGE_FILE = 1;
    public final static int VIDEO_FILE = 2;

    private DownloadManager downloadManager;

    private NotificationManager notificationManager;

    private String storageDirectoryPath;

    /**
     * Entry id to entry. An entry is added as soon as its download is requested and removed again
     * only when its video download fails or vanishes.
     */
    HashMap<String, PvpEntry> localEntriesHashMap;
    /**
     * Static, so every instance and the static isEntryDownloading see the same table, and each
     * constructor call replaces it with an empty one. Only video downloads are recorded here.
     */
    static Hashtable<Long, PvpEntry> downloadsHashtable;

    public static final String LOCAL_ENTRIES_FILENAME = "LocalEntries.data";
    public static final String DOWNLOADING_ENTRIES_FILENAME = "DownloadingEntries.data";

    public interface OnDownloadingHashTableReady {
        void hashTableReady();
    }

    /**
     * Notified after each video download is enqueued and recorded.
     */
    public OnDownloadingHashTableReady downloadingHashTableReadyListener;

    /**
     * Snapshots of the Videos and Images folders. They are null when a folder does not exist and
     * are refreshed only by refreshFiles and addEntryToLocalEntries.
     */
    public File[] videoFiles;
    public File[] imageFiles;

    Context context;

    public PVPDownloadManager(Context context) {
        this.context = context;
        downloadsHashtable = new Hashtable<>();
        localEntriesHashMap = new HashMap<>();
    }

    public void build(String storageDirectoryPath) {
        // A null argument falls back to "/Bamboo_Video". The path is resolved against the public
        // external storage root by every file method below.
        this.storageDirectoryPath = storageDirectoryPath == null ? "/Bamboo_Video" : storageDirectoryPath;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Order matters: getDownloadingEntries queries downloadManager, so the service must be
        // fetched first, and the file listings must exist before getFile is used by later
        // downloads.
        getLocalEntries();
        getDownloadingEntries();
        refreshFiles();

        receiverDownloadComplete = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra yields -1, which matches no recorded id, so it is
                // ignored.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Image downloads are never recorded, so their completions return null here and
                // are skipped.
                PvpEntry entry = getDownloadEntry(downloadId);
                if (entry != null) {
                    Query query = new Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    // When the system no longer has a row for this id, the entry is dropped from
                    // both maps as if the download had failed.
                    if (!c.moveToFirst()) {
                        c.close();
                        forgetEntry(downloadId, entry);
                        return;
                    }
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    c.close();
                    // Paused, pending and running only show a toast and leave both maps untouched.
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            Toast.makeText(context, context.getString(R.string.download_paused), Toast.LENGTH_LONG).show();
                            break;
                        case DownloadManager.STATUS_PENDING:
                            Toast.makeText(context, context.getString(R.string.download_pending), Toast.LENGTH_LONG).show();
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            Toast.makeText(context, context.getString(R.string.download_running), Toast.LENGTH_LONG).show();
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Toast.makeText(context, context.getString(R.string.download_success), Toast.LENGTH_LONG).show();
                            // The entry is normally already kept from downloadEntry; this call
                            // mainly rewrites the file and refreshes the listings so getFile now
                            // finds the new files.
                            addEntryToLocalEntries(entry);
                            downloadsHashtable.remove(downloadId);
                            saveDownloadingEntriesToFile();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                            forgetEntry(downloadId, entry);
                            break;
                    }
                }
            }      };

    }

    public void setDownloadingHashTableReadyListener(OnDownloadingHashTableReady listener) {
        this.downloadingHashTableReadyListener = listener;
    }

    public void verifyAllFilesHaveBeenDownloaded() {

    }


    private BroadcastReceiver receiverDownloadComplete;
    /**
     * Returns null until build has run, since the receiver is created there.
     */
    public BroadcastReceiver getBroadcastReceiver() {
        return receiverDownloadComplete;
    }

    /**
     * Removes the entry from both maps and rewrites both files, so a failed download is neither
     * kept nor shown as downloading.
     */
    private void forgetEntry(long downloadId, PvpEntry entry) {
        localEntriesHashMap.remove(entry.id);
        saveLocalEntriesToFile();
        downloadsHashtable.remove(downloadId);
        saveDownloadingEntriesToFile();
    }

    private PvpEntry getDownloadEntry(long id) {
        if (downloadsHashtable.containsKey(id)) {
            return downloadsHashtable.get(id);
        }
        return null;
    }

    public void downloadEntry(PvpEntry entry) {
        // isEntryDownloaded becomes true as soon as the entry is put in the map below, before any
        // file arrives, so a second request for the same entry is a no-op.
        if (!isEntryDownloaded(entry.id)) {
            localEntriesHashMap.put(entry.id, entry);
            saveLocalEntriesToFile();
            // Image first, then video. Each is skipped when a file with the expected name is
            // already in the cached listing.
            downloadImage(entry);
            downloadVideo(entry);
        }
    }

    public boolean isEntryDownloaded(String entryId) {
        return localEntriesHashMap.containsKey(entryId);
    }

    /**
     * Scans every recorded download without stopping early and compares entry ids. For example, an
     * entry whose video id is in the table returns true, while an entry with only an image
     * download returns false.
     */
    public static boolean isEntryDownloading(PvpEntry entry) {
        boolean isEntryDownloading = false;
        Enumeration<Long> downloadIds = downloadsHashtable.keys();
        while (downloadIds.hasMoreElements()) {
            long downloadId = downloadIds.nextElement();
            PvpEntry tempEntry = downloadsHashtable.get(downloadId);
            if (tempEntry.id.equals(entry.id))
                isEntryDownloading = true;
        }
        Log.d("IS_ENTRY_DOWNLOADING", isEntryDownloading ? "YES" : "NO");
        return isEntryDownloading;
    }

    void downloadVideo(PvpEntry entry) {
        String fileName = entry.id + ".mp4";
        // Looks in the cached listing from the last refresh, so a file written since then is not
        // seen and the download would be enqueued again.
        File file = getFile(fileName, VIDEO_FILE);
        if (file == null) {

            Uri uri = entry.generateVideoDownloadURL(context,4);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDescription("Entry Video Download").setTitle(entry.name);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.allowScanningByMediaScanner();

            request.setDestinationInExternalPublicDir(storageDirectoryPath + "/Videos",
                    fileName);
            long id = downloadManager.enqueue(request);
            // Only a nonzero id returned by enqueue is recorded in the shared table.
            if (id != 0) {
                downloadsHashtable.put(id, entry);
            }
            if( downloadingHashTableReadyListener != null) {
                this.downloadingHashTableReadyListener.hashTableReady();
            }

            // Saved after every enqueue so the table survives a restart and can be reloaded by
            // build.
            saveDownloadingEntriesToFile();

        }

    }

    public void downloadImage(PvpEntry entry) {
        String fileName = entry.id + ".jpg";
        File file = getFile(fileName, IMAGE_FILE);
        if (file == null) {
            Uri uri = entry.generateThumbnailURL(context, 800, 450, 5);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDescription("Entry Image Download").setTitle(entry.name);
            request.setDestinationInExternalPublicDir(storageDirectoryPath + "/Images",
                    fileName);
            // The returned id is discarded, so the completion receiver never reacts to image
            // downloads.
            downloadManager.enqueue(request);
        }

    }

    void addEntryToLocalEntries(PvpEntry entry) {
        localEntriesHashMap.put(entry.id, entry);
        saveLocalEntriesToFile();
        getLocalVideoFiles();
        getLocalImageFiles();
    }

    ObjectOutputStream outputStream;

    /**
     * Overwrites the whole file with the current map each time. Failures are only printed, leaving
     * the file out of date while the in-memory map stays current.
     */
    void saveLocalEntriesToFile() {
        File file;
        file = new File(Environment
                .getExternalStoragePublicDirectory(storageDirectoryPath).toString()
                + "/" + LOCAL_ENTRIES_FILENAME);

        FileOutputStream fos;
        ObjectOutputStream out;
        try {
            fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            // Holds the most recent stream, which is already closed when the save returns.
            outputStream = out;
            out.writeObject(localEntriesHashMap);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same scheme as saveLocalEntriesToFile, applied to the shared downloads table.
     */
    void saveDownloadingEntriesToFile() {
        File file;
        file = new File(Environment
                .getExternalStoragePublicDirectory(storageDirectoryPath).toString()
                + "/" + DOWNLOADING_ENTRIES_FILENAME);

        FileOutputStream fos;
        ObjectOutputStream out;
        try {
            fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            outputStream = out;
            out.writeObject(downloadsHashtable);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void refreshFiles() {
        getLocalImageFiles();
        getLocalVideoFiles();
    }

    void getLocalVideoFiles() {
        String videosFolderPath = Environment
                .getExternalStoragePublicDirectory(storageDirectoryPath + "/Videos").toString();
        File directory = new File(videosFolderPath);
        // java.io.File.listFiles returns null when the folder is missing, which getFile tolerates.
        videoFiles = directory.listFiles();
    }

    void getLocalImageFiles() {
        String imagesFolderPath = Environment
                .getExternalStoragePublicDirectory(storageDirectoryPath + "/Images").toString();
        File directory = new File(imagesFolderPath);
        imageFiles = directory.listFiles();
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, PvpEntry> getLocalEntries() {
        File file = new File(Environment
                .getExternalStoragePublicDirectory(storageDirectoryPath).toString()
                + "/" + LOCAL_ENTRIES_FILENAME);
        // When the file is missing or cannot be read, the map keeps its previous contents, which
        // is the constructor's empty map on the first build.
        if (file.isFile()) {
            try {
                ObjectInputStream ois = openEntriesInputStream(file);
                localEntriesHashMap = (HashMap<String, PvpEntry>) ois.readObject();
                ois.close();
            } catch (Exception e) {
                Log.e("PANDA_EXCEPTION", "Unable to get local entries - " + storageDirectoryPath + "/" + LOCAL_ENTRIES_FILENAME);
            }
        } else
            Log.e("PANDA_EXCEPTION", "File doesn't exist in local files - " + storageDirectoryPath + "/" + LOCAL_ENTRIES_FILENAME);
        // Returns the live field itself, so changes made by a caller affect this manager.
        return localEntriesHashMap;
    }

    @SuppressWarnings("unchecked")
    private Hashtable<Long, PvpEntry> getDownloadingEntries() {
        File file = new File(Environment
                .getExternalStoragePublicDirectory(storageDirectoryPath).toString()
                + "/" + DOWNLOADING_ENTRIES_FILENAME);
        if (file.isFile()) {
            try {
                ObjectInputStream ois = openEntriesInputStream(file);
                // A failed read leaves the empty table from the constructor, which the code below
                // then saves back to disk.
                downloadsHashtable =  (Hashtable<Long, PvpEntry>) ois.readObject();
                ois.close();
            } catch (Exception e) {
                Log.e("PANDA_EXCEPTION", "Unable to get local entries - " + storageDirectoryPath + "/" + DOWNLOADING_ENTRIES_FILENAME);
            }

            // Drop downloads that have already completed
            ArrayList<Long> downloadedEntryIds = new ArrayList<Long>();
            Query query = new Query();

            Cursor allDownloads = downloadManager.query(query);
            // If the system reports no downloads at all, the per-id checks are skipped and every
            // recorded id is kept.
            boolean hasDownloads = allDownloads.getCount() > 0;
            allDownloads.close();
            if (hasDownloads) {
                // Ids are collected first and removed after the loop, because removing from a
                // Hashtable while iterating its keySet would throw
                // ConcurrentModificationException.
                for (Long downloadId : downloadsHashtable.keySet()) {
                    Query query2 = new Query();
                    query2.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query2);
                    // Only SUCCESSFUL rows are dropped; failed, running or missing ones stay
                    // recorded. Finished entries are already in the kept map, since downloadEntry
                    // added them when the download started.
                    if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                        downloadedEntryIds.add(downloadId);
                    c.close();

                }
            }
            for (long downloadId : downloadedEntryIds)
                downloadsHashtable.remove(downloadId);
            // The file is rewritten even when nothing was removed.
            saveDownloadingEntriesToFile();

        } else
            Log.e("PANDA_EXCEPTION", "File doesn't exist in Downloading content - " + storageDirectoryPath + "/" + DOWNLOADING_ENTRIES_FILENAME);
        return downloadsHashtable;
    }

    /**
     * Restricts deserialization to classes whose names start with java.lang., java.util. or
     * com.evdevia. Any other class throws InvalidClassException, which the callers' catch blocks
     * log.
     */
    private static ObjectInputStream openEntriesInputStream(File file) throws IOException {
        return new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                int dims = 0;
                // Counts the leading '[' characters, one for each array dimension in a serialized
                // class name.
                while (dims < name.length() && name.charAt(dims) == '[') {
                    dims++;
                }
                String element = name.substring(dims);
                // A single letter after the brackets is a primitive array, for example "[B" gives
                // dims 1 and element "B", and is allowed outright.
                if (dims > 0 && element.length() == 1) {
                    return super.resolveClass(desc);
                }
                // Object arrays are unwrapped before the prefix check, for example
                // "[[Ljava.lang.String;" gives dims 2 and element "java.lang.String", which is
                // allowed.
                if (dims > 0 && element.startsWith("L") && element.endsWith(";")) {
                    element = element.substring(1, element.length() - 1);
                }
                if (!element.startsWith("java.lang.") && !element.startsWith("java.util.")
                        && !element.startsWith("com.evdevia.")) {
                    throw new InvalidClassException(name, "Unexpected class in entries file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Matches the exact file name, such as "<id>.mp4", in the cached listing. It returns null when
     * the listing is null or has no match, and callers treat null as "not yet downloaded".
     */
    public File getFile(String fileName, int fileType) {
        File[] files = (fileType == IMAGE_FILE) ? imageFiles : videoFiles;
        if (files != null) for (File file : files) {
            if (file.getName().equals(fileName)) {
                return file;
            }
        }
        return null;
    }

    public HashMap<String, PvpEntry> getLocalEntriesHashMap() {
        return localEntriesHashMap;
    }


}
