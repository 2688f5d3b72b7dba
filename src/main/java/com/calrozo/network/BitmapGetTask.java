/*
 * Downloads the presets feed from the presets URL resource into a temporary file on a background
 * thread. DataProvider parses that temporary copy, which is then copied over the stored presets
 * file. Returns true on success and false on an IOException; it works like PresetsGetTask apart
 * from that class's log line.
 */
package com.calrozo.network;

import android.content.Context;
import android.os.AsyncTask;

import com.calrozo.data.DataProvider;
import com.calrozo.ui.R;
import com.calrozo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapGetTask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    String url;

    public BitmapGetTask(Context context) {
        this.context = context;
        this.url = context.getString(R.string.pref_presets_path);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            HttpURLConnection connection  =
                    (HttpURLConnection) new URL(url).openConnection();
            File feedFile = new File(context.getFilesDir(), context.getString(R.string.pref_presets_file_name) + ".temp");
            File feedFile2 = new File(context.getFilesDir(), context.getString(R.string.pref_presets_file_name));
            // A temp file left from an earlier run is removed before the new download.
            if (feedFile.exists())
                feedFile.delete();
            Util.copyStream(connection.getInputStream(), new FileOutputStream(feedFile));

            // Parsing runs before the copy, so the stored presets file changes only after
            // parsePresetsFile returns on the new data.
            DataProvider.parsePresetsFile(
                    context,
                    context.getString(R.string.pref_presets_file_name) + ".temp",
                    true);

            // The temp file is kept after this copy and is deleted at the start of the next run.
            Util.copyStream(
                    new FileInputStream(feedFile),
                    new FileOutputStream(feedFile2));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
