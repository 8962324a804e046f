/*
 * Handles app version checks in two ways. checkNewUpdates asks the Play Core update service for
 * update info and, when an update is available, starts an immediate update flow and tells the
 * listener. It does nothing on a TV screen or when the force-update setting is off.
 * isUpdateAvailable compares the installed version string with a required minimum version string,
 * segment by segment, without any network call.
 */
package com.evdevia.pvpclient.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.UpdateCheckListener;

public class PvpAppUpdateHelper {

    public static void checkNewUpdates(Activity activity, UpdateCheckListener updateCheckListener) {
        PvpHelper pvpHelper = PvpHelper_.getInstance_(activity);
        // Both guards return before any update manager is created, so the listener is never called
        // in these cases.
        if(pvpHelper.isTvScreen())
            return;
        if(!pvpHelper.isForceUpdate())
            return;
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        // Requests the current update info from the Play Store.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Starts an immediate update flow when an update is available.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                System.out.println("APP_UPDATE_infoSUCCESS");
                try {
                    // Only UPDATE_AVAILABLE starts a flow; every other availability state is
                    // ignored silently.
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        // The listener is told right after the flow is requested, not when the
                        // update finishes. An exception thrown while starting the flow skips the
                        // listener and is only printed.
                        appUpdateManager.startUpdateFlow(info, activity, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
                        if(updateCheckListener != null)
                            updateCheckListener.onUpdateFlowStarted();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Runs on success and on failure alike, and here it only prints.
        appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> task) {
                System.out.println("APP_UPDATE_infoSUCCESS");
            }
        });
    }

    /**
     * True only when the application version is strictly lower than the minimum; for example,
     * "2.1" against a minimum of "2.1.0" compares equal and returns false.
     */
    public static boolean isUpdateAvailable(Context context) {
        PvpHelper pvpHelper = PvpHelper_.getInstance_(context);

        String newVersion = pvpHelper.getMinimumVersion();
        String oldVersion = pvpHelper.getApplicationVersion();
        if (versionCompare(oldVersion, newVersion) < 0) {
            System.out.println("update available");
            return true;
        }
        return false;
    }

    /**
     * Returns -1, 0 or 1. It skips equal leading segments, then compares the first differing pair
     * as integers, so "1.2.10" against "1.2.9" stops at index 2 and returns 1. If one string runs
     * out, the other's remaining segments count only when they are not all zeros, so "1.2" against
     * "1.2.1" gives -1.
     */
    private static int versionCompare(String v1, String v2) {
        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        if (i < vals1.length && i < vals2.length) {
            // A non-numeric segment at the first difference makes Integer.valueOf throw
            // NumberFormatException; null inputs already fail at split.
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        }
        for (int j = i; j < vals1.length; j++) {
            if (!vals1[j].matches("0+")) return 1;
        }
        for (int j = i; j < vals2.length; j++) {
            if (!vals2[j].matches("0+")) return -1;
        }
        return 0;
    }

}
