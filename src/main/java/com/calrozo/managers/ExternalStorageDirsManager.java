package com.calrozo.managers;

import android.content.Context;
import android.os.Environment;

import com.calrozo.ui.R;

import java.io.File;

// Records and videos live in public storage (res/xml/file_paths shares them through the FileProvider)
public class ExternalStorageDirsManager {

    /**
     * A folder named by pref_app_name at the external storage root. Neither method creates its
     * directory.
     */
    public static File getRecordsDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.pref_app_name));
    }

    public static File getVideosDir(Context context) {
        return new File(getRecordsDir(context), "Videos");
    }
}
