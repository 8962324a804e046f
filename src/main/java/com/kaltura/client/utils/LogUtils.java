/*
 * Static logging entry points built on the Logger library; initLogger attaches an
 * AndroidLogAdapter, which Logger needs before its output goes to the Android log.
 */
package com.kaltura.client.utils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.List;

public class LogUtils {

    static final boolean DEBUG = true;

    public static final String TAG_ACTIVITY_STATE_CHANGED = "Activitystate_";

    public static void initLogger() {
        Logger.addLogAdapter(new AndroidLogAdapter());
    }


    public static void logDebug(String top, String message) {
    }

    public static void logInfo(String top, String message) {
    }

    public static void logError(String top, String message) {
    }

    public static void logStringArray(String msg, List<String> stringList) {
    }
}
