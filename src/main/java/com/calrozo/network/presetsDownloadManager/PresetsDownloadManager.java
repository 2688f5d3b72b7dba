/*
 * Queues preset downloads on one daemon worker thread, so presets download, unzip and install one
 * at a time in order. Each queued preset gets a Download record in a concurrent map keyed by
 * preset id. The worker advances the record's state and the shared progress value, and the entry
 * also blocks duplicate requests. cancelDownload only drops the entry and sets a flag that the
 * worker polls. Results reach listeners through a main-thread Handler, which also removes the
 * finished entry.
 */
package com.calrozo.network.presetsDownloadManager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrozo.data.dto.Pad;
import com.calrozo.data.dto.Preset;
import com.calrozo.myutillibrary.Files.FileUtils;
import com.calrozo.myutillibrary.otherUtils.MyTextUtils;
import com.calrozo.ui.R;
import com.calrozo.util.AudioUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Downloads presets one after another (a queue), unzips each into filesDir/<id>/ and marks it installed. */
public class PresetsDownloadManager {

    /**
     * Callbacks are posted to the main looper. The message is a user-facing resource string or
     * exception text.
     */
    public interface OnPresetDownloadEventListener {
        void onPresetDownloadCompleted(int presetId);

        void onPresetDownloadFailed(int presetId, String message);
    }

    private static class Download {
        final Preset preset;
        /**
         * State and cancelled are volatile because the worker writes them while other threads read
         * them.
         */
        volatile int state = PresetDownloadState.IN_QUEUE;
        volatile boolean cancelled;

        Download(Preset preset) {
            this.preset = preset;
        }
    }

    private final Application mApp;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs queued downloads in submission order. Being a daemon, it does not keep
     * the process alive.
     */
    private final ExecutorService mQueue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PresetsDownload");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * An entry lives from download() until cancel, or until the main-thread post that follows a
     * finished run.
     */
    private final Map<Integer, Download> mDownloads = new ConcurrentHashMap<>();
    private final List<OnPresetDownloadEventListener> mListeners = new ArrayList<>();
    /**
     * One value serves every download, which works only because one runs at a time. Each phase
     * resets it to 0.
     */
    private volatile int mProgress;

    public PresetsDownloadManager(Application app) {
        mApp = app;
    }

    public int getDownloadState(int presetId) {
        Download download = mDownloads.get(presetId);
        // UNDEFINED covers ids never queued, cancelled, or finished and already removed.
        return download == null ? PresetDownloadState.UNDEFINED : download.state;
    }

    /** Percent (0..100) of the download or unzip under way. */
    public int getDownloadProgress() {
        return mProgress;
    }

    public void download(Preset preset) {
        // A preset that is queued, running or awaiting its result post is ignored. It can only be
        // queued again once its entry is gone.
        if (mDownloads.containsKey(preset.id)) {
            return;
        }
        Download download = new Download(preset);
        mDownloads.put(preset.id, download);
        mQueue.execute(() -> run(download));
    }

    public void cancelDownload(int presetId) {
        // Removing the entry at once makes the state read UNDEFINED and lets download() queue a
        // fresh record. The old run notices the flag at its next check and posts nothing.
        Download download = mDownloads.remove(presetId);
        if (download != null) {
            download.cancelled = true;
        }
    }

    public void addOnPresetDownloadListener(OnPresetDownloadEventListener listener) {
        // Each listener is registered once. The list is iterated on the main thread.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnPresetDownloadListener(OnPresetDownloadEventListener listener) {
        mListeners.remove(listener);
    }

    private void run(Download download) {
        // Cancelled before its turn came, so no work is done.
        if (download.cancelled) {
            return;
        }
        Preset preset = download.preset;
        // The temporary zip is named after the preset id in the app's temp subdirectory.
        File zipFile = new File(DownloadManagerUtils.getAppSubDir(mApp, DownloadManagerConstants.DIR_TEMP_PATH), preset.id + ".zip");
        String error = downloadAndUnzip(download, zipFile);
        // The zip is deleted on success and on failure alike.
        zipFile.delete();
        if (error == null && !download.cancelled) {
            // Install runs only after a full, uncancelled unzip.
            error = install(preset);
        }
        if (error != null || download.cancelled) {
            // Clears a failed or cancelled preset folder so a later attempt starts empty.
            deletePresetFiles(preset);
        }
        if (download.cancelled) {
            // A cancelled run changes no state and sends no callback.
            return;
        }
        if (error != null) {
            // ERROR is visible until the main-thread post removes the entry. On success the state
            // stays UNZIPPING until then.
            download.state = PresetDownloadState.ERROR;
        }
        final String message = error;
        mHandler.post(() -> {
            // The two-argument remove deletes only this record, so a newer download of the same id
            // queued after a cancel stays in place.
            mDownloads.remove(preset.id, download);
            // Iterating a copy lets a listener remove itself during its callback.
            for (OnPresetDownloadEventListener listener : new ArrayList<>(mListeners)) {
                if (message == null) {
                    listener.onPresetDownloadCompleted(preset.id);
                } else {
                    listener.onPresetDownloadFailed(preset.id, message);
                }
            }
        });
    }

    /** Writes the version and insurance files once every pad is on disk; null when installed, or the error. */
    private String install(Preset preset) {
        Context context = mApp;
        File presetDir = PresetFilesUtils.getPresetDir(context, preset);
        for (Pad pad : preset.padsInfo) {
            // Every pad's file must exist in the preset folder. Otherwise this reports the
            // unzip-failed message with the contact email.
            if (presetDir == null || !new File(presetDir, pad.getFilename(context)).exists()) {
                return context.getString(R.string.downloadingPresetPopup_toast_errorUnzipFailed,
                        context.getString(R.string.pref_contact_email));
            }
        }
        try {
            String error = PresetFilesUtils.writeVersionFile(context, preset);
            // The insurance file is written only when the version file succeeded.
            if (error == null && !PresetFilesUtils.writeInsuranceFile(context, preset)) {
                error = "Failed to write the insurance file";
            }
            return error;
        } catch (IOException e) {
            return MyTextUtils.getErrorMessageFromException(e);
        }
    }

    private void deletePresetFiles(Preset preset) {
        File presetDir = PresetFilesUtils.getPresetDir(mApp, preset);
        if (presetDir == null) {
            return;
        }
        // Deletes the files directly inside the folder, then the folder itself.
        File[] files = presetDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        presetDir.delete();
    }

    /** The download and unzip of the old DownloadAndUnzipTask; null when done or cancelled, else the error message. */
    private String downloadAndUnzip(Download download, File zipFile) {
        Context context = mApp;
        Preset preset = download.preset;
        // Progress and state are reset before connecting.
        mProgress = 0;
        download.state = PresetDownloadState.DOWNLOADING;
        if (zipFile.exists()) {
            // Clears a zip left behind by an earlier run.
            zipFile.delete();
        }
        HttpURLConnection connection = null;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            connection =
                    (HttpURLConnection) new URL(preset.getPath(AudioUtils.AUDIO_SAMPLE_RATE)).openConnection();
            // A 404 becomes the file-not-found message. Other error codes make getInputStream
            // throw, which yields the network message.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return context.getString(R.string.downloadingPresetPopup_toast_errorFileNotFound);
            }

            inputStream = new BufferedInputStream(connection.getInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(zipFile));
            byte[] buffer = new byte[8192];
            int count = 0;
            // The length is -1 when the server omits it. The space check then passes and progress
            // stays 0 during the download.
            int totalSize = connection.getContentLength();
            long freeSpace = zipFile.getParentFile().getUsableSpace();
            // Free space is checked before any bytes are written.
            if (freeSpace < totalSize) {
                return context.getString(R.string.downloadingPresetPopup_toast_notEnoughFreeStorage);
            }

            int downloaded = 0;
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
                downloaded += count;
                if (totalSize > 0) {
                    // Long arithmetic avoids int overflow of 100 * downloaded beyond about 21 MB.
                    // 5,000,000 of 20,000,000 gives 25.
                    mProgress = (int) (100L * downloaded / totalSize);
                }

                // Checked after each chunk. Returning null with the flag set makes run delete the
                // files and stay silent.
                if (download.cancelled) {
                    return null;
                }
            }
            inputStream.close();
            // Closing inside the try turns a failed final flush into the network error.
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();

            return context.getString(R.string.downloadingPresetPopup_toast_errorNetworkConnection);
        } finally {
            FileUtils.tryCloseStreams(inputStream, outputStream);
            if (connection != null) {
                // The connection is released on every path.
                connection.disconnect();
            }
        }

        mProgress = 0;
        // The unzip phase restarts progress from 0.
        download.state = PresetDownloadState.UNZIPPING;
        ZipInputStream zipInputStream = null;
        FileOutputStream fileoutputstream = null;
        try {
            File presetDir = PresetFilesUtils.createPresetDir(context, preset);
            if (presetDir == null) {
                throw new IOException("Preset folder not created");
            }
            // Removing the version and insurance files first leaves a half-extracted preset
            // unmarked. install writes them again.
            PresetFilesUtils.deleteVersionFile(context, preset);
            PresetFilesUtils.deleteInsuranceFile(context, preset);
            // At least 1, so an empty zip cannot divide by zero.
            long zipSize = Math.max(1, zipFile.length());
            FileInputStream fileInputStream = new FileInputStream(zipFile);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry;
            int count;
            byte[] buffer = new byte[8192];
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                // Reject entries that would be extracted outside the preset folder
                if (!new File(presetDir, fileName).getCanonicalPath()
                        .startsWith(presetDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry outside of target folder: " + fileName);
                }
                if (zipEntry.isDirectory()) {
                    File file = new File(presetDir, fileName);
                    // Directory entries only create folders.
                    file.mkdirs();
                    continue;
                }
                File file = new File(presetDir, fileName);
                fileoutputstream = new FileOutputStream(file);
                long freeSpace = presetDir.getUsableSpace();
                // getSize is -1 when the entry size is unknown, and the check then passes.
                if (freeSpace < zipEntry.getSize()) {
                    return context.getString(R.string.downloadingPresetPopup_toast_notEnoughFreeStorage);
                }
                while ((count = zipInputStream.read(buffer)) != -1)
                {
                    fileoutputstream.write(buffer, 0, count);
                    if (download.cancelled) {
                        return null;
                    }
                }
                fileoutputstream.close();
                zipInputStream.closeEntry();
                // Progress follows compressed bytes consumed. The file position includes buffered
                // read-ahead, hence the cap at 100. 3 MB of a 12 MB zip gives 25.
                mProgress = (int) Math.min(100, 100L * fileInputStream.getChannel().position() / zipSize);
            }
            zipInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();

            // Any I/O failure here, including a rejected entry or a missing folder, yields the
            // unzip-failed message with the contact email.
            return context.getString(R.string.downloadingPresetPopup_toast_errorUnzipFailed,
                    context.getString(R.string.pref_contact_email));
        } finally {
            FileUtils.tryCloseStreams(zipInputStream, fileoutputstream);
        }
        // Progress reaches 100 only on a full extraction.
        mProgress = 100;
        return null;
    }
}
