package com.evdevia.pvpclient.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its offline files.
 */
public final class PvpPathUtils {

    private PvpPathUtils() {
    }

    /**
     * The app's external files folder, or its internal one when there is no external storage.
     */
    public static String getAppRootPath(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        return root.getAbsolutePath();
    }
}
