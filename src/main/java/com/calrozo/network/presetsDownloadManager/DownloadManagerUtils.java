/*
 * Returns a directory under the app's private files directory, creating it and any missing parents
 * first; a null subdirPath returns the files directory itself.
 */
package com.calrozo.network.presetsDownloadManager;

import android.content.Context;

import java.io.File;

public class DownloadManagerUtils {

    public static File getAppSubDir(Context context, String subdirPath) {
        File mainDir = context.getFilesDir();
        if (!mainDir.exists()) {
            mainDir.mkdirs();
            mainDir.mkdir();
        }

        if (subdirPath == null) {
            return mainDir;
        }

        File ret = new File(mainDir, subdirPath);
        if (!ret.exists()) {
            ret.mkdirs();
            ret.mkdir();
        }

        return ret;
    }
}
