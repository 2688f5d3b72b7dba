/*
 * Fetches content over HTTP. Static helpers read a URL into a file or a String on the calling
 * thread, and instance methods run a text or bitmap fetch on a background AsyncTask and then call
 * a completion Runnable. Each instance holds at most one task: the first downloadTextFile or
 * downloadBitmap call stores it in mRunningTask, and any later call is logged and ignored.
 * onPostExecute stores the result in a field before running the callback, so the callback can read
 * it through the getters. Failures are logged and leave the result null.
 */
package com.calrozo.freshApps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.calrozo.myutillibrary.System.MyThreadPool;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextFileDownloader {
    /**
     * Set in onPostExecute of the text task; null until then, and also null after a failed fetch.
     */
    private String mDownloadedString = null;
    /**
     * Set in onPostExecute of the bitmap task; recycle drops this reference.
     */
    private Bitmap mDownloadedBitmap = null;

    /**
     * Non-null once a download has started, and never reset, so it makes each instance single-use.
     */
    private AsyncTask<Void, Void, Boolean> mRunningTask = null;
    private Runnable mBgThreadRunnable = null;
    private boolean mIsError = false;

    /**
     * Cancels a started task with interruption; with AsyncTask a cancelled task skips
     * onPostExecute, so the completion callback does not run. mRunningTask stays set, so new
     * downloads are still refused.
     */
    public void recycle(){
        if(mRunningTask != null){
            mRunningTask.cancel(true);
        }

        if(mDownloadedBitmap != null){
            mDownloadedBitmap = null;
        }
    }





    /**
     * Copies the response body of urlString into fileName on the calling thread. Each read returns
     * at most 1024 bytes, so a 2500-byte body takes at least three reads before read returns -1.
     * Returns true only when the copy reached end of stream and both streams closed without error.
     */
    public static boolean downloadBinaryFileToFileAsync(String urlString, String fileName) {
        boolean result = false;

        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(urlString);

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.connect();
            in = connection.getInputStream();
            try {
                out = new FileOutputStream(fileName);
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
                // Reached only after the loop hit end of stream, so a partial copy stays false.
                result = true;
            } catch (Exception e) {
                MiscUtils.log("Exception: " + e.getMessage(), true);
                e.printStackTrace();
            } finally {
                // The output file is closed here, before the input stream is closed in the outer
                // finally.
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                        // a failed close means the file may be incomplete
                        result = false;
                        MiscUtils.log("Exception: " + e.getMessage(), true);
                        e.printStackTrace();
                    }
            }
        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                    // A failure while closing the input also turns an earlier success into false.
                    result = false;
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Decodes the response body as a bitmap on the calling thread. Returns null if the connection
     * fails or BitmapFactory cannot decode the data.
     */
    private Bitmap downloadBitmapRequest(String urlString) {
        Bitmap result = null;

        InputStream inputStream = null;
        try {
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                inputStream = connection.getInputStream();

                result = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                MiscUtils.log("Exception: " + e.getMessage(), true);
                e.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Reads the body line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n".
     * An empty body gives "", and null comes only from an exception.
     */
    public static String downloadTextFileRequest(String urlString) {
        String result = null;

        BufferedReader br = null;
        try {
            try {
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                // No charset is given, so bytes are decoded with the platform default charset.
                br = new BufferedReader(new InputStreamReader(in));

                String line;
                StringBuffer output = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    String newLine = line + "\n";
                    output.append(newLine);
                }

                result = output.toString();
            } catch (Exception e) {
                MiscUtils.log("Exception: " + e.getMessage(), true);
                e.printStackTrace();
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public String getDownloadedString(){
        return mDownloadedString;
    }

    public Bitmap getDownloadedBitmap(){
        return mDownloadedBitmap;
    }

    /**
     * Fetches url as text in the background, stores it in mDownloadedString, then runs the
     * callback on the UI thread. If a task already exists, it returns without starting anything.
     */
    public void downloadTextFile(final Runnable onDownloadCompletedRunnable,
                                            final String url){
        if(mRunningTask != null) {
            MiscUtils.log(
                    "Programmer error: should not use one instance of" +
                            "TextFileDownloader to download more than one file!", true);
            return;
        }

        mRunningTask = new AsyncTask<Void, Void, Boolean>() {

            // Carries the result from doInBackground to onPostExecute.
            String resultString = null;

            @Override
            protected Boolean doInBackground(Void... params) {
                // Lowers priority so the download competes less with other threads.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // Null on failure, but onPostExecute still runs the callback, so the callback
                // should check getDownloadedString for null.
                resultString = downloadTextFileRequest(url);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccessful) {
                super.onPostExecute(isSuccessful);
                mDownloadedString = resultString;
                onDownloadCompletedRunnable.run();
            }
        };

        MyThreadPool.executeAsyncTaskParallel(mRunningTask, MyThreadPool.TASK_TYPE_PRIMARY);
    }

    /**
     * Same flow as downloadTextFile, but decodes a Bitmap into mDownloadedBitmap before running
     * the callback.
     */
    public void downloadBitmap(final Runnable onDownloadCompletedRunnable,
                                         final String url){

        if(mRunningTask != null) {
            MiscUtils.log(
                    "Programmer error: should not use one instance of" +
                            "TextFileDownloader to download more than one file!", true);
            return;
        }

        mRunningTask = new AsyncTask<Void, Void, Boolean>() {

            Bitmap resultBitmap = null;

            @Override
            protected Boolean doInBackground(Void... params) {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // Null on failure or undecodable data; the callback still runs, so it should check
                // getDownloadedBitmap for null.
                resultBitmap = downloadBitmapRequest(url);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccessful) {
                super.onPostExecute(isSuccessful);
                mDownloadedBitmap = resultBitmap;
                onDownloadCompletedRunnable.run();
            }
        };

        MyThreadPool.executeAsyncTaskParallel(mRunningTask, MyThreadPool.TASK_TYPE_PRIMARY);
    }

    public boolean isError(){
        return mIsError;
    }
}
