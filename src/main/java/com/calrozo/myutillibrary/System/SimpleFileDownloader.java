/*
 * Fetches text, bitmaps or raw bytes over HttpURLConnection, either through static helpers that
 * block the calling thread or through instance methods that wrap those helpers in an AsyncTask
 * handed to MyThreadPool. An instance runs only one task: mRunningTask is set on the first
 * download call and never cleared, so later calls on the same instance just log and return. The
 * background step keeps its result inside the task and sets mIsError. onPostExecute then copies
 * the result into the instance fields before it runs the caller's completion Runnable, so the
 * getters and isError give the outcome from inside that Runnable onward.
 */
package com.calrozo.myutillibrary.System;

import android.annotation.SuppressLint;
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

/**
 *  Utility class for downloading text files, bitmaps and binary files.
 */

public class SimpleFileDownloader {

    /**
     * Set only in onPostExecute of downloadTextFile, on the main thread; it stays null before that
     * and when the download failed.
     */
    private String mDownloadedString = null;
    private Bitmap mDownloadedBitmap = null;
    /**
     * Non-null from the first download call onward, which is what makes each instance single-use;
     * recycle cancels the task but leaves this field set.
     */
    private AsyncTask<Void, Void, Boolean> mRunningTask = null;
    private Runnable mBgThreadRunnable = null;
    /**
     * Written on the background thread and read through isError; true when the last result was
     * null or a file copy returned false.
     */
    private boolean mIsError = false;

    /**
     * AsyncTask skips onPostExecute for a cancelled task, so the completion Runnable does not run;
     * because mRunningTask stays set, the instance still refuses new downloads.
     */
    public void recycle() {
        if(mRunningTask != null)
            mRunningTask.cancel(true);
        if(mDownloadedBitmap != null)
            mDownloadedBitmap = null;
    }

    /**
     * Runs synchronously on the calling thread: it connects, then hands the response stream to
     * StorageBitmapCache.saveStreamToCache under pDestFileName. It returns false on any connect,
     * read or close exception, and whenever saveStreamToCache reports false, for example for a
     * null cacheDir or a name that resolves outside cacheDir.
     */
    public static boolean downloadBinaryFileToCacheAsync(File cacheDir, String pUrl, String pDestFileName) {

        boolean isSuccess = false;
        InputStream is = null;
        try {
            URL url = new URL(pUrl);
            HttpURLConnection conn = ((HttpURLConnection) url.openConnection());
            conn.connect();

            // download the file
            is = conn.getInputStream();

            isSuccess = StorageBitmapCache.saveStreamToCache(cacheDir, pDestFileName, is);
        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        } finally {
            if(is != null){
                try {
                    is.close();
                } catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                    // A failed close turns an otherwise successful copy into false.
                    isSuccess = false;
                }
            }
        }

        return isSuccess;
    }

    /**
     * Runs synchronously and copies the response body to the path pDestFileName in 1024-byte
     * chunks. The inner try covers the file write and the outer one covers the URL, the connection
     * and the response stream, so a failure in either returns false.
     */
    public static boolean downloadBinaryFileToFileAsync(String pUrl, String pDestFileName) {
        boolean isSuccess = false;
        InputStream is = null;

        try{
            URL url = new URL(pUrl);
            HttpURLConnection conn = ((HttpURLConnection) url.openConnection());
            conn.connect();

            // download the file
            is = conn.getInputStream();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(pDestFileName);
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len1);
                }
                // Reached only after read returned -1, so the whole body has been written.
                isSuccess = true;
            }
            catch (Exception e) {
                MiscUtils.log("Exception: " + e.getMessage(), true);
                e.printStackTrace();
                isSuccess = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        MiscUtils.log("Exception: " + e.getMessage(), true);
                        e.printStackTrace();
                        isSuccess = false;
                    }
                }
            }
        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        } finally {
            if(is != null){
                try {
                    is.close();
                } catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                    isSuccess = false;
                }
            }
        }

        return isSuccess;
    }

    /**
     * Returns null when the connection fails or BitmapFactory cannot decode the bytes;
     * downloadBitmap turns that null into mIsError.
     */
    private Bitmap downloadBitmapRequest(String url) {
        Bitmap bm = null;
        InputStream is = null;
        try{
            HttpURLConnection conn= (HttpURLConnection)new URL(url).openConnection();
            conn.connect();
            is=conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
        } catch(Exception e){
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }

        return bm;
    }

    /**
     * getInputStream opens the connection itself. Lines are read with the platform default charset
     * and each one is followed by "\n", so "a\r\nb" comes back as "a\nb\n" and an empty body as
     * "". Any exception gives null, which callers treat as failure.
     */
    public static String downloadTextFileRequest(String url) {
        BufferedReader reader = null;
        String content = null;

        try{
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            InputStream in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));

            String line = "";
            StringBuffer sb = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            content = sb.toString();
        } catch(Exception e){
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }

        return content;
    }

    public String getDownloadedString() {
        return mDownloadedString;
    }

    public Bitmap getDownloadedBitmap() {
        return mDownloadedBitmap;
    }

    //Use different instances of SimpleFileDownloader to download more than one file
    @SuppressLint("StaticFieldLeak")
    public void downloadTextFile(final Runnable onDownloadCompletedRunnable, final String url, final int priority) {

        if(mRunningTask != null){
            MiscUtils.log("Programmer error: use different instances of SimpleFileDownloader to download more than one file!", true);
            return;
        }

        mRunningTask = new AsyncTask<Void, Void, Boolean>() {

            String resultString = null;

            @Override
            protected Boolean doInBackground(Void... voids) {

                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                resultString = downloadTextFileRequest(url);
                mIsError = resultString == null;

                // Always true: success or failure is carried by mIsError and by whether
                // resultString is null.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // onPostExecute runs on the main thread, so the string is published before the
                // callback and getDownloadedString already returns it inside the Runnable.
                mDownloadedString = resultString;
                onDownloadCompletedRunnable.run();
            }
        };

        MyThreadPool.executeAsyncTaskParallel(mRunningTask, priority);
    }

    //Should not use one instance ofSimpleFileDownloader to download more than one file!
    public void downloadBitmap(final Runnable onDownloadCompletedRunnable, final String url) {
        if(mRunningTask != null){
            MiscUtils.log("Programmer error: should not use one instance ofSimpleFileDownloader to download more than one file!", true);
            return;
        }

        mRunningTask = new AsyncTask<Void, Void, Boolean>() {

            Bitmap resultBitmap = null;

            @Override
            protected Boolean doInBackground(Void... voids) {

                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                resultBitmap = downloadBitmapRequest(url);
                mIsError = resultBitmap == null;

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // Same hand-off as for text: the bitmap is visible through getDownloadedBitmap
                // before the Runnable runs.
                mDownloadedBitmap = resultBitmap;
                onDownloadCompletedRunnable.run();
            }
        };

        MyThreadPool.executeAsyncTaskParallel(mRunningTask, MyThreadPool.TASK_TYPE_SECONDARY);
    }

    //Should not use one instance ofSimpleFileDownloader to download more than one file!
    public void downloadBitmapDirectlyToFile(final File cacheDir, final Runnable onDownloadCompletedRunnable, final String url, final String filePath, final boolean saveToCache){

        // Reset before the guard, so a rejected second call leaves isError true even when the
        // first download succeeded.
        mIsError = false;

        if(mRunningTask != null){
            MiscUtils.log("Programmer error: should not use one instance ofSimpleFileDownloader to download more than one file!", true);
            mIsError = true;
            return;
        }

        mRunningTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {

                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                if(saveToCache){
                    //Download to cache dir overwriting existing file if any
                    if(!downloadBinaryFileToCacheAsync(cacheDir, url, url + "temp")) {
                        //ERROR
                        mIsError = true;
                    }
                } else {
                    //Download to given filepath
                    if(!downloadBinaryFileToFileAsync(url, filePath)) {
                        //ERROR
                        mIsError = true;
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // No bitmap is decoded on this path; the result exists only on disk, so
                // getDownloadedBitmap returns null.
                mDownloadedBitmap = null;
                onDownloadCompletedRunnable.run();
            }
        };

        MyThreadPool.executeAsyncTaskParallel(mRunningTask, MyThreadPool.TASK_TYPE_SECONDARY);
    }

    //Should not use one instance ofSimpleFileDownloader to download more than one file!
    public void downloadBitmapDirectlyToCache(final File cacheDir, final Runnable onDownloadCompletedRunnable, final String url){
        // filePath is null because the cache branch never reads it.
        downloadBitmapDirectlyToFile(cacheDir, onDownloadCompletedRunnable, url, null, true);
    }

    public boolean isError(){
        return mIsError;
    }
}
