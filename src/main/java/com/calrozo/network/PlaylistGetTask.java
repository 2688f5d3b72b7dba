/*
 * Downloads a playlist response on a background thread into a temporary file. The request URL is
 * built by formatting the playlist id and key resources into a URL template. VideoProvider parses
 * the temporary copy, which is then copied over the stored video feed file. Returns true on
 * success and false on an IOException or a JSONException.
 */
package com.calrozo.network;

import android.content.Context;
import android.os.AsyncTask;

import com.calrozo.data.VideoProvider;
import com.calrozo.ui.R;
import com.calrozo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class PlaylistGetTask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    String url;

    public PlaylistGetTask(Context context) {
        this.context = context;
        String key = context.getString(R.string.pref_youtube_key);
        String playlist = context.getString(R.string.pref_youtube_playlist_id);
        // The template's placeholders take the playlist id first, then the key.
        this.url = context.getString(R.string.pref_youtube_playlist_url, playlist, key);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            HttpURLConnection connection  =
                    (HttpURLConnection) new URL(url).openConnection();
            File feedFile = new File(context.getFilesDir(), context.getString(R.string.pref_videofeed_file_name) + ".temp");
            File feedFile2 = new File(context.getFilesDir(), context.getString(R.string.pref_videofeed_file_name));
            // A temp file left from an earlier run is removed before the new download.
            if (feedFile.exists())
                feedFile.delete();
            Util.copyStream(connection.getInputStream(), new FileOutputStream(feedFile));

            // feedFile.getName() passes the temp file's name. Parsing runs before the copy, so a
            // response that fails with JSONException never replaces the stored feed.
            VideoProvider.parseVideosFile(
                    context,
                    feedFile.getName(),
                    true);

            // The temp file is kept after this copy and is deleted at the start of the next run.
            Util.copyStream(
                    new FileInputStream(feedFile),
                    new FileOutputStream(feedFile2));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
