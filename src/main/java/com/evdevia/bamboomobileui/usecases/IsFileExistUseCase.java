/*
 * Returns true when any file in the hidden ".0f" folder under the app root has a name containing
 * the media id. A missing or unlistable folder returns false.
 */
package com.evdevia.bamboomobileui.usecases;

import android.content.Context;

import com.evdevia.pvpclient.utils.PvpPathUtils;

import java.io.File;

public class IsFileExistUseCase {

    public boolean isFileExist(Context context, String mediaId) {

        String rootPath = PvpPathUtils.getAppRootPath(context);
        File csdFolderReferece = new File(rootPath, ".0f");
        if (csdFolderReferece.exists() && csdFolderReferece.listFiles() != null) {
            File[] files = csdFolderReferece.listFiles();
            for (File file : files) {
                if (file.getName().contains(mediaId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
