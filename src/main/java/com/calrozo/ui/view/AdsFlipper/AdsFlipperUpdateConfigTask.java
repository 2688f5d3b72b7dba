/*
 * AsyncTask that downloads a text file from a URL on a background thread, writes it to a local
 * path, and then runs the given callback on the main thread whether or not that worked. The
 * callback can ask isCompletedSuccessfully, which is true only when the download returned text and
 * the file write reported success.
 */
package com.calrozo.ui.view.AdsFlipper;

import android.os.AsyncTask;

import com.calrozo.myutillibrary.Files.FileSystemUtils;
import com.calrozo.myutillibrary.System.SimpleFileDownloader;

public class AdsFlipperUpdateConfigTask extends AsyncTask<Void, Void, Void> {

    private String mConfigUrl;
    private String mConfigFilePath;
    private Runnable mOnCompleteCallback;
    private boolean mIsCompletedSuccessfully = false;

    public AdsFlipperUpdateConfigTask(String configUrl, String configFilePath, Runnable onCompleteCallback) {
        mConfigUrl = configUrl;
        mConfigFilePath = configFilePath;
        mOnCompleteCallback = onCompleteCallback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String newConfigStr = SimpleFileDownloader.downloadTextFileRequest(mConfigUrl);
        if (newConfigStr != null)
            if (FileSystemUtils.writeStringAsFile(mConfigFilePath, newConfigStr))
                mIsCompletedSuccessfully = true;
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mOnCompleteCallback.run();
    }

    public boolean isCompletedSuccessfully(){
        return mIsCompletedSuccessfully;
    }
}
