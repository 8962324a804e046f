/*
 * Checks whether the installed app's versionName differs from the latest version that pvpHelper
 * reports and, when it does and a download URL is known, fetches the APK on a new thread into a
 * cache subdirectory. It then confirms that the archive's package name and signer set match the
 * installed app, and hands it to the system installer through a FileProvider URI. The private
 * steps run in the order download, signer check, install, and each failed step logs and stops the
 * chain. pvpHelper and context must be set before updatingAppIfNeeded is called; PvpUpdater_ sets
 * them.
 */
package com.evdevia.pvpclient.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class PvpUpdater {
    /**
     * Supplies the latest version name and both APK URLs.
     */
    PvpHelper pvpHelper;

    /**
     * Used for package lookups, the cache directory, the file provider authority and starting the
     * installer.
     */
    Context context;

    /**
     * The version check runs on the calling thread, and only the download and install move to a
     * new thread, so the method returns at once. An empty latest version or an empty download URL
     * means there is nothing to do.
     */
    public void updatingAppIfNeeded(Activity activity) {
        try {
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        String latestVersion = pvpHelper.getLatestVersion();
        // This is plain string inequality, with no ordering: latest "2.1" against installed "2.0"
        // triggers an update, and so does any other differing name.
        if(!latestVersion.equals("") && !latestVersion.equals(pInfo.versionName)) {
            final String apkDownloadUrl = pvpHelper.getApkDownloadUrl();
            final String apkBaseUrl = pvpHelper.getApkBaseUrl();

            if(!apkDownloadUrl.equals("")) {
                // The download is network and file I/O, which Android does not allow on the main
                // thread; exceptions inside are only printed.
                new Thread(new Runnable() {
                    public void run() {
                                try {
                                    updateAppFromExternalSource(apkDownloadUrl, apkBaseUrl, latestVersion);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                    }
                }).start();
            }

        }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * Streams the APK to disk, checks it, then installs it. Any exception, including one from
     * installApk, is logged by the outer catch.
     */
    private void updateAppFromExternalSource(String apkDownloadUrl, String apkBaseUrl, String latestVersion){
        try{
            Log.v("DownloadAPK", "Trying to download APK");
            URL url = new URL(apkDownloadUrl);
            HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            c.setRequestMethod("GET");
            c.connect();

            // The app's own cache, which no other app can write between the signer check and the
            // install.
            String PATH = context.getCacheDir() + "/downloadapk";
            File file = new File(PATH);
            if(!file.exists()){
                file.mkdir();
                Log.v("DownloadAPK", "Directory Created.");
            }

            // the local file name is the download URL without its base URL
            String filename = apkDownloadUrl.replace(apkBaseUrl, "");

            File outputFile = new File(file, filename);
            if(!outputFile.getCanonicalFile().getParentFile().equals(file.getCanonicalFile())){
                Log.v("DownloadAPK", "APK file name is not inside the download directory");
                c.disconnect();
                return;
            }
            // An existing file of the same name is reused; FileOutputStream truncates it before
            // the new bytes are written.
            if(!outputFile.exists()){
                outputFile.createNewFile();
                Log.v("DownloadAPK", "File Created");
            }

            FileOutputStream fos = null;
            InputStream is = null;
            // The nested finally blocks close the file, then the stream, then the connection, so
            // each of them runs even when an earlier close throws.
            try {
                fos = new FileOutputStream(outputFile);
                is = c.getInputStream();
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                try {
                    if (fos != null) fos.close();
                } finally {
                    try {
                        if (is != null) is.close();
                    } finally {
                        c.disconnect();
                    }
                }
            }
            Log.v("DownloadAPK", "downloading finished");
            // The archive must have this app's package name and the installed signer set;
            // otherwise the file is deleted and nothing is installed.
            if(!hasSameSigner(outputFile.getAbsolutePath())){
                Log.v("DownloadAPK", "downloaded APK is not signed like the installed app");
                outputFile.delete();
                return;
            }
            installApk(outputFile.getAbsolutePath());

        }catch (Exception e) {
            Log.v("DownloadAPK", "exception in downloadData");
            e.printStackTrace();
        }
    }

    /**
     * Returns false on any missing data or exception. Signatures are compared as sets, so their
     * order does not matter, but every signer must appear on both sides.
     */
    private boolean hasSameSigner(String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if(installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void installApk(String filePath) {
        Log.v("DownloadAPK", "Trying to install new APK");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because this context may be the application context, which can start
        // activities only in a new task. The installer reads the private file through the app's
        // file provider.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a declared FileProvider whose paths cover the cache directory;
        // otherwise getUriForFile throws IllegalArgumentException, which the caller's catch logs.
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".apkprovider", new File(filePath));
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
