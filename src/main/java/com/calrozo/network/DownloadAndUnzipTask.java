/*
 * Downloads each zip URL passed to execute into a zips folder, extracts it into the folder named
 * by presetId, and then deletes the zip, all on a background thread. A progress dialog opened in
 * onPreExecute tracks downloaded bytes and offers a cancel button that stops both the download
 * loop and the extraction loop. doInBackground returns null on success or cancel and a localized
 * error message otherwise. The first error ends the task without trying the remaining URLs, and
 * onPostExecute shows the message in an alert or a success toast for null.
 */
package com.calrozo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.calrozo.myutillibrary.Files.FileUtils;
import com.calrozo.ui.R;
import com.calrozo.ui.dialogs.DrumProgressDialog;
import com.calrozo.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The String parameters are URLs, the Integer progress values are byte counts, and the String
 * result is an error message or null.
 */
public class DownloadAndUnzipTask extends AsyncTask<String, Integer, String> {

    SharedPreferences prefs;
    Context context;
    Activity activity;
    DrumProgressDialog progressDialog;
    String presetName;
    String presetId;

    public DownloadAndUnzipTask(Activity activity, String presetName, String presetId) {
        this.activity = activity;
        this.context = activity;
        this.presetName = presetName;
        this.presetId = presetId;
    }

    @Override
    protected String doInBackground(String... arguments) {
        File zipsFolder = new File(context.getFilesDir(), "zips");
        if (!zipsFolder.exists()) {
            zipsFolder.mkdirs();
        }
        // One StatFs is used for both checks; restat later points it at the preset folder before
        // each file is extracted.
        StatFs statFs = new StatFs(zipsFolder.getPath());
        for (String url: arguments) {
            Log.d("DubStep", "Downloading file " + url);
            String fileName = Util.getFileName(url, true);
            File zipFile = new File(zipsFolder, fileName);
            // An earlier zip with the same name is removed before the new download.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            HttpURLConnection connection = null;
            BufferedInputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            try {
                connection =
                        (HttpURLConnection) new URL(url).openConnection();
                // A 404 ends the whole task with a not-found message, and later URLs are not
                // tried.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    return context.getString(R.string.downloadingPresetPopup_toast_errorFileNotFound);
                }

                inputStream = new BufferedInputStream(connection.getInputStream());
                outputStream = new BufferedOutputStream(new FileOutputStream(zipFile));
                byte[] buffer = new byte[8192];
                int count = 0;
                // getContentLength returns -1 when the server sends no length, so the space check
                // then passes and -1 is published as the maximum.
                int totalSize = connection.getContentLength();
                // The cast to long comes before the multiply so the product cannot overflow int.
                // For example, 4096-byte blocks times 1,000,000 blocks is about 4.1e9, past the
                // int range.
                long freeSpace = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
                if (freeSpace < totalSize) {
                    try {
                        inputStream.close();
                        outputStream.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    return context.getString(R.string.downloadingPresetPopup_toast_notEnoughFreeStorage);
                }

                // This is the only publish with two values, and onProgressUpdate uses the second
                // as the dialog maximum. Later single values only move the progress.
                publishProgress(0, totalSize);
                int downloaded = 0;
                // The > 0 test works as an end-of-stream check, because a read into a non-empty
                // buffer blocks until it returns at least one byte or -1.
                while ((count = inputStream.read(buffer)) > 0){
                    outputStream.write(buffer, 0, count);
                    downloaded += count;
                    publishProgress(downloaded);

                    // Cancel is checked after each chunk; the partial zip is deleted and null is
                    // returned.
                    if (isCancelled()) {
                        inputStream.close();
                        outputStream.close();
                        zipFile.delete();
                        return null;
                    }
                }
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();

                return context.getString(R.string.downloadingPresetPopup_toast_errorNetworkConnection);
            } finally {
                // Runs on every exit, including the early returns, so streams already closed above
                // may be closed again here.
                FileUtils.tryCloseStreams(inputStream, outputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }

            ZipInputStream zipInputStream = null;
            FileOutputStream fileoutputstream = null;
            try {
                File presetDir = new File(context.getFilesDir(), presetId);
                if (!presetDir.exists()) {
                    presetDir.mkdirs();
                    presetDir.mkdir();
                }
                zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
                ZipEntry zipEntry;
                int count;
                byte[] buffer = new byte[8192];
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String fileName2 = zipEntry.getName();
                    // Reject entries that would be extracted outside the preset folder
                    if (!new File(presetDir, fileName2).getCanonicalPath()
                            .startsWith(presetDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Zip entry outside of target folder: " + fileName2);
                    }
                    if (zipEntry.isDirectory()) {
                        File file = new File(presetDir, fileName2);
                        file.mkdirs();
                        continue;
                    }
                    File file = new File(presetDir, fileName2);
                    fileoutputstream = new FileOutputStream(file);
                    statFs.restat(presetDir.getPath());
                    long freeSpace2 = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
                    // getSize returns -1 when the entry header holds no size, so the check then
                    // passes. The free space is measured on the preset folder's file system before
                    // each file.
                    if (freeSpace2 < zipEntry.getSize()) {
                        try {
                            zipInputStream.close();
                            fileoutputstream.close();
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        return context.getString(R.string.downloadingPresetPopup_toast_notEnoughFreeStorage);
                    }
                    while ((count = zipInputStream.read(buffer)) != -1)
                    {
                        fileoutputstream.write(buffer, 0, count);
                        // Cancel during extraction deletes the zip but keeps the files already
                        // extracted into the preset folder.
                        if (isCancelled()) {
                            zipInputStream.close();
                            fileoutputstream.close();
                            zipFile.delete();
                            return null;
                        }
                    }
                    fileoutputstream.close();
                    zipInputStream.closeEntry();
                }
                zipInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();

                // The error text is formatted with the contact address string resource.
                return context.getString(R.string.downloadingPresetPopup_toast_errorUnzipFailed,
                        context.getString(R.string.pref_contact_email));
            } finally {
                FileUtils.tryCloseStreams(zipInputStream, fileoutputstream);
            }

            // The zip is deleted only after a full extraction. After an extraction error it stays
            // in the zips folder until a zip with the same name is downloaded again.
            zipFile.delete();
        }

        // null tells onPostExecute that every URL was downloaded and extracted.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new DrumProgressDialog(context);
        progressDialog.setDownloadFileName(presetName);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel(true) interrupts the worker and marks the task cancelled. AsyncTask then
                // calls onCancelled instead of onPostExecute, so neither the alert nor the success
                // toast appears.
                cancel(true);
                progressDialog.cancel();
            }
        });
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The result is shown only while the dialog is still open.
        if (progressDialog.isShowing()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (s != null) {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.other_label_errorTitle))
                        .setMessage(s)
                        .setPositiveButton(R.string.other_button_confirmAction, null)
                        .show();
            } else {
                Toast.makeText(context,
                        context.getString(R.string.downloadingPresetPopup_toast_downloadSuccess),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first publish carries the total size.
        if (values.length >= 2) {
            progressDialog.setMax(values[1]);
        }
        progressDialog.setTitle(context.getString(R.string.downloadingPresetPopup_title_downloading));
        // values[0] is the number of bytes downloaded so far; extraction publishes no progress.
        progressDialog.setProgress(values[0]);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return ((info != null && info.isConnected()));
    }
}
