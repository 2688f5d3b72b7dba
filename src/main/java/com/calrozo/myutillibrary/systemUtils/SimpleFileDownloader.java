/*
 * Downloads files over HTTP, either synchronously through the static helpers or asynchronously
 * through a single-use instance. The static methods open an HttpURLConnection and read the body
 * into a String, into a file path, or into the disk cache via
 * StorageBitmapCache.saveStreamToCache, logging errors and reporting failure as false or null. The
 * instance methods wrap these in an AsyncTask run through MyThreadPool. The background step
 * records the outcome in mIsError, and onPostExecute stores the string or bitmap in a field before
 * running the caller's Runnable, which then reads getDownloadedString, getDownloadedBitmap or
 * isError. Each instance runs at most one download, because mRunningTask is set once and never
 * cleared.
 */
package com.calrozo.myutillibrary.systemUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.calrozo.myutillibrary.otherUtils.MiscUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleFileDownloader {

    /**
     * Filled on the main thread by downloadTextFile's onPostExecute; it is null until then and
     * stays null when the download failed.
     */
    private String mDownloadedString = null;
    private Bitmap mDownloadedBitmap = null;
    /**
     * The one task this instance may start; once assigned, every later download call is refused.
     */
    private AsyncTask<Void ,Void, Boolean> mRunningTask = null;
    private Runnable mBgThreadRunnable = null;
    /**
     * Written from the background thread of whichever task runs, and read through isError after
     * the completion Runnable fires.
     */
    private boolean mIsError = false;

    /**
     * Cancelling an AsyncTask means onPostExecute is not invoked, so the completion Runnable does
     * not run after recycle. For the bitmap, only the reference is dropped.
     */
    public void recycle() {
        if (mRunningTask != null) {
            mRunningTask.cancel(true);
        }
        if (mDownloadedBitmap != null)
        {
            mDownloadedBitmap = null;
        }
    }

    /**
     * Runs synchronously on the calling thread; downloadBitmapDirectlyToFile calls it from
     * doInBackground. Returns false if parsing, connecting, the cache write or closing the stream
     * fails.
     */
    public static boolean downloadBinaryFileToCacheAsync(File cacheDir, String _url, String saveUrl) {

        boolean result = true;
        InputStream in = null;
        try {
            URL url = new URL(_url);
            HttpURLConnection c = (HttpURLConnection) url
                    .openConnection();
            c.connect();

            in = c.getInputStream();

            // saveStreamToCache also returns false when the target can't be created or resolves
            // outside cacheDir; that case gives the same false result as a network error.
            if (!StorageBitmapCache.saveStreamToCache(cacheDir, saveUrl, in)) {
                result = false;
            }

        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
            result = false;
        } finally {
            // Closing can fail even after a complete copy, and that still turns the result to
            // false.
            if (in != null) {
                try {
                    in.close();
                }catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Synchronous as well. The body is copied to savePath in 1024-byte chunks, and an existing
     * file there is overwritten because the FileOutputStream is not opened in append mode.
     */
    public static boolean downloadBinaryFileToFileAsync(String _url, String savePath) {
        boolean result = true;

        InputStream in = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(_url);
            HttpURLConnection c = (HttpURLConnection) url
                    .openConnection();
            c.connect();

            in = c.getInputStream();

            // The inner try covers opening and writing the file so that fos is always closed. The
            // outer try covers URL parsing and connecting. A failure in either sets the result to
            // false.
            try {
                fos = new FileOutputStream(savePath);
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }

            } catch (Exception e) {
                MiscUtils.log("Exception: " + e.getMessage(), true);
                e.printStackTrace();
                result = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    }catch (IOException e) {
                        MiscUtils.log("Exception: " + e.getMessage(), true);
                        e.printStackTrace();
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
            result = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                }catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Returns null both after an exception and when BitmapFactory can't decode the body as an
     * image, so the caller cannot tell these two cases apart.
     */
    private Bitmap downloadBitmapRequest(String _url) {
        Bitmap result = null;
        InputStream in = null;
        try {
            URL url = new URL(_url);
            HttpURLConnection c = (HttpURLConnection) url
                    .openConnection();
            c.connect();

            in = c.getInputStream();

            result = BitmapFactory.decodeStream(in);

        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                }catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * getInputStream connects implicitly, so no connect call is needed. Text is read with the
     * platform default charset and each line is re-terminated with "\n", so the body "a\r\nb"
     * becomes "a\nb\n". An empty body gives "", while any exception gives null.
     */
    public static String downloadTextFileRequest(String _url) {
        String res = null;

        BufferedReader in = null;
        try {
            URL url = new URL(_url);
            HttpURLConnection c = (HttpURLConnection) url
                    .openConnection();

            InputStream stream = c.getInputStream();

            in = new BufferedReader(
                    new InputStreamReader(stream));

            StringBuffer response = new StringBuffer();
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine + "\n");
            }

            res = response.toString();

        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                }catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    public String getDownloadedString() {
        return mDownloadedString;
    }

    public Bitmap getDownloadedBitmap() {
        return mDownloadedBitmap;
    }

    /**
     * priority is handed to MyThreadPool unchanged, whereas downloadBitmap always uses
     * TASK_TYPE_SECONDARY. When a task already exists, the call only logs: the Runnable never runs
     * and mIsError keeps its earlier value.
     */
    public void downloadTextFile(final Runnable onDownloadCompletedRunnable,
                                 final String url, int priority) {
        if (mRunningTask != null) {
            MiscUtils.log("Programmer error: should not use one instance of" +
                    "SimpleFileDownloader to download more than one file!", true);
            return;
        } else {
            mRunningTask = new AsyncTask<Void ,Void, Boolean>() {

                String resultString = null;

                @Override
                protected Boolean doInBackground(Void... params) {
                    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                    resultString = downloadTextFileRequest(url);
                    // doInBackground returns true in every case, so the outcome travels only
                    // through mIsError.
                    mIsError = resultString == null;
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the main thread, so the field is set before the
                    // callback reads it through getDownloadedString.
                    mDownloadedString = resultString;
                    onDownloadCompletedRunnable.run();
                }
            };

            MyThreadPool.executeAsyncTaskParallel(mRunningTask, priority);
        }
    }

    public void downloadBitmap(final Runnable onDownloadCompletedRunnable,
                               final String url) {
        if (mRunningTask != null) {
            MiscUtils.log("Programmer error: should not use one instance of" +
                    "SimpleFileDownloader to download more than one file!", true);
            return;
        } else {

            mRunningTask = new AsyncTask<Void ,Void, Boolean>() {

                Bitmap resultBitmap = null;

                @Override
                protected Boolean doInBackground(Void... params) {
                    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                    // Same flow as downloadTextFile, but decoding into a Bitmap. mIsError is true
                    // whenever downloadBitmapRequest returned null.
                    resultBitmap = downloadBitmapRequest(url);
                    mIsError = resultBitmap == null;
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    mDownloadedBitmap = resultBitmap;
                    onDownloadCompletedRunnable.run();
                }
            };

            MyThreadPool.executeAsyncTaskParallel(mRunningTask, MyThreadPool.TASK_TYPE_SECONDARY);
        }
    }

    /**
     * Resets mIsError first so that a refused call can report true through isError. With
     * saveToCache, the body goes into the cache under url + "temp" and filePath is not read.
     * Otherwise cacheDir is not read and the body is written to filePath. On completion
     * mDownloadedBitmap is cleared, because nothing is decoded here.
     */
    public void downloadBitmapDirectlyToFile(final File cacheDir,
                                         final Runnable onDownloadCompletedRunnable,
                                         final String url,
                                             final String filePath,
                                             final boolean saveToCache) {
        mIsError = false;
        if (mRunningTask != null) {
            MiscUtils.log("Programmer error: should not use one instance of" +
                    "SimpleFileDownloader to download more than one file!", true);
            mIsError = true;
            return;
        } else {

            mRunningTask = new AsyncTask<Void ,Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                    if (saveToCache) {
                        // The "temp" suffix is the name StorageBitmapCache.renameTempBitmapInCache
                        // looks for. That lets a caller move the finished file to its final cache
                        // name, e.g. "a.com/x.pngtemp" to "a.com/x.png".
                        if (!downloadBinaryFileToCacheAsync(cacheDir, url, url + "temp")) {
                            mIsError = true;
                        }
                    } else {
                        if (!downloadBinaryFileToFileAsync(url, filePath)) {
                            mIsError = true;
                        }
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    mDownloadedBitmap = null;
                    onDownloadCompletedRunnable.run();
                }
            };

            MyThreadPool.executeAsyncTaskParallel(mRunningTask, MyThreadPool.TASK_TYPE_SECONDARY);
        }
    }

    /**
     * The null filePath is never read, because saveToCache is passed as true.
     */
    public void downloadBitmapDirectlyToCache(final File cacheDir,
                                         final Runnable onDownloadCompletedRunnable,
                                         final String url) {
        downloadBitmapDirectlyToFile(cacheDir, onDownloadCompletedRunnable, url, null, true);
    }

    public boolean isError() {
        return mIsError;
    }
}
