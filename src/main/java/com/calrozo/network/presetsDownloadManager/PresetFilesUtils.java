/*
 * Decides whether a preset's downloaded files are complete and current, and manages the marker
 * files in its directory that record this. Each preset has a subdirectory named by its id under
 * the app's files directory, holding the pad audio files, a version file with the preset version
 * as text, and an empty insurance file. isPresetDownloaded checks these in order. When no version
 * file exists, it falls back to a version kept in preferences and writes both marker files from it
 * once. Marker files are looked up under names with and without the .dp extension, but new ones
 * are written with it.
 */
package com.calrozo.network.presetsDownloadManager;

import android.content.Context;

import com.calrozo.data.dto.Pad;
import com.calrozo.data.dto.Preset;
import com.calrozo.myutillibrary.Files.FileUtils;
import com.calrozo.myutillibrary.System.MyLog;
import com.calrozo.myutillibrary.otherUtils.MyTextUtils;
import com.calrozo.util.AudioUtils;
import com.calrozo.util.PreferenceUtil;
import com.calrozo.wavfiletools.WavFile;
import com.calrozo.wavfiletools.WavFileException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class PresetFilesUtils {

    /**
     * Returned by readVersionFile when no version can be read, and stored in preferences to clear
     * a preset's saved version.
     */
    public static final int NO_PRESET_VERSION = -1;
    private static final String LDP_INSURANCE_FILE_NAME = "preset_downloaded";
    private static final String LDP_INSURANCE_FILE_NAME_EXT = "preset_downloaded.dp";

    private static final String LDP_VERSION_FILE_NAME = "version";
    private static final String LDP_VERSION_FILE_NAME_EXT = "version.dp";

    /**
     * Returns true only when the preset directory exists, every pad file exists with the expected
     * sample rate, the stored version equals preset.version and an insurance file exists; the
     * first failed step returns false.
     */
    public static boolean isPresetDownloaded(Context context, Preset preset) {
        File presetDir = getPresetDir(context, preset);
        if (presetDir == null || !presetDir.exists()) {
            return false;
        }

        if(!checkFilesExistenceAndSamplerate(context, preset, presetDir)) {
            return false;
        }

        int presetVersionFromFile = readVersionFile(context, preset);

        // With no version file, fall back to the preference value and read back what was just
        // written, so a preference of 3 for a preset at version 3 yields 3 here.
        if (presetVersionFromFile == NO_PRESET_VERSION) {
            if (writePresetVersionAndInsuranceFileFromOldAppVersion(context, preset)) {
                presetVersionFromFile = readVersionFile(context, preset);
            } else {
                return false;
            }
        }

        if (presetVersionFromFile != preset.version) {
            return false;
        }

        if (!checkInsuranceFileExists(context, preset)) {
            return false;
        }

        return true;
    }

    /**
     * Creates an empty marker under the .dp name; createNewFile returns false rather than throwing
     * if the file already exists.
     */
    public static boolean writeInsuranceFile(Context context, Preset preset) throws IOException {
        File presetDir = getPresetDir(context, preset);
        File insuranceFile = new File(presetDir, LDP_INSURANCE_FILE_NAME_EXT);
        return insuranceFile.createNewFile();
    }

    /**
     * Removes the marker under both names; an absent name counts as success, so the result is
     * false only if an existing file could not be deleted.
     */
    public static boolean deleteInsuranceFile(Context context, Preset preset) {
        File presetDir = getPresetDir(context, preset);

        File insuranceFile = new File(presetDir, LDP_INSURANCE_FILE_NAME);
        boolean ok1 = true;
        if (insuranceFile.exists()) {
            ok1 = insuranceFile.delete();
        }

        insuranceFile = new File(presetDir, LDP_INSURANCE_FILE_NAME_EXT);
        boolean ok2 = true;
        if (insuranceFile.exists()) {
            ok2 = insuranceFile.delete();
        }

        return ok2 && ok1;
    }

    public static boolean checkInsuranceFileExists(Context context, Preset preset) {
        File presetDir = getPresetDir(context, preset);
        File insuranceFile = new File(presetDir, LDP_INSURANCE_FILE_NAME);
        if (insuranceFile.exists()) {
            return true;
        }
        insuranceFile = new File(presetDir, LDP_INSURANCE_FILE_NAME_EXT);
        if (insuranceFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Writes preset.version as text into version.dp, replacing any earlier content. Returns an
     * error message, or whatever tryCloseStreams reports on close; the caller treats null as
     * success.
     */
    public static String writeVersionFile(Context context, Preset preset) throws IOException {
        File presetDir = getPresetDir(context, preset);
        File versionFile = new File(presetDir, LDP_VERSION_FILE_NAME_EXT);

        BufferedWriter out = null;
        try {
            // Opening with append false creates or truncates the file, so the checks below test
            // what the open produced.
            out = new BufferedWriter(new FileWriter(versionFile, false));
            out.flush();
            if (!versionFile.exists()) {
                return "Error while writing version file: file was not created. Free space: " + versionFile.getFreeSpace();
            } else if (versionFile.isDirectory()) {
                return "Error while writing version file: directory was created instead of file!";
            } else {
                out.write(preset.version + "");
            }

            // closing flushes the written version; a close error is the result
            BufferedWriter written = out;
            // Clearing out hands the stream to the close on the next line, so the finally block
            // closes it only when an early return or an exception left it open.
            out = null;
            return FileUtils.tryCloseStreams(written);
        } finally {
            FileUtils.tryCloseStreams(out);
        }
    }

    /**
     * Reads the first line as an integer, preferring version.dp when both names exist. An empty
     * file gives a null line, which parseInt rejects, so that case is also logged and returns
     * NO_PRESET_VERSION.
     */
    public static int readVersionFile(Context context, Preset preset) {
        File presetDir = getPresetDir(context, preset);

        File versionFile = new File(presetDir, LDP_VERSION_FILE_NAME);
        File versionFile2 = new File(presetDir, LDP_VERSION_FILE_NAME_EXT);

        if (!versionFile.exists()) {
            versionFile = null;
        }

        if (versionFile2.exists()) {
            versionFile = versionFile2;
        }

        if (versionFile == null) {
            return NO_PRESET_VERSION;
        }

        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(versionFile));
            String line = in.readLine();
            return Integer.parseInt(line);
        } catch (NumberFormatException | IOException e) {
            // reported below
        } finally {
            FileUtils.tryCloseStreams(in);
        }

        MyLog.e("failed to read version file in dir: " + presetDir.getAbsolutePath());
        return NO_PRESET_VERSION;
    }

    /**
     * Same rule as deleteInsuranceFile: a name that is absent counts as deleted.
     */
    public static boolean deleteVersionFile(Context context, Preset preset) {
        File presetDir = getPresetDir(context, preset);

        File versionFile = new File(presetDir, LDP_VERSION_FILE_NAME);
        File versionFile2 = new File(presetDir, LDP_VERSION_FILE_NAME_EXT);

        boolean ok1 = true;
        boolean ok2 = true;

        if (versionFile.exists()) {
            ok1 = versionFile.delete();
        }

        if (versionFile2.exists()) {
            ok2 = versionFile2.delete();
        }

        return ok1 && ok2;
    }

    /**
     * Deletes each direct child of the temp subdirectory and returns false at the first one that
     * cannot be removed; File.delete also fails on a non-empty child directory. An empty
     * directory, or a null listing, returns true.
     */
    public static boolean clearTempDownloadsDirectory(Context context) {
        File tempDownloadsDirectory = DownloadManagerUtils.getAppSubDir(context, DownloadManagerConstants.DIR_TEMP_PATH);
        if (!tempDownloadsDirectory.exists()) {
            return true;
        }
        String[] children = tempDownloadsDirectory.list();
        if (children != null) {
            for (String fileName : children) {
                final File file = new File(tempDownloadsDirectory, fileName);
                if (!file.delete()) {
                    MyLog.e("Error removing file " + fileName);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resolves the preset's directory, named by preset.id, without creating it, and returns null
     * when it is absent; createPresetDir is the creating counterpart.
     */
    public static File getPresetDir(Context context, Preset preset) {
        File downloadDir = DownloadManagerUtils.getAppSubDir(context, DownloadManagerConstants.DIR_DOWNLOAD_PATH);
        File presetDir = new File(downloadDir, preset.id + "/");
        if (!presetDir.exists()) {
            return null;
        }
        return presetDir;
    }

    /**
     * Creates the preset directory with any missing parents and returns it, or logs and returns
     * null if mkdirs fails.
     */
    public static File createPresetDir(Context context, Preset preset) {
        File downloadDir = DownloadManagerUtils.getAppSubDir(context, DownloadManagerConstants.DIR_DOWNLOAD_PATH);
        File presetDir = new File(downloadDir, preset.id + "/");
        if (!presetDir.exists()) {
            if (!presetDir.mkdirs()) {
                MyLog.e("Error creating preset subdirectory: " + presetDir);
                return null;
            }
        }
        return presetDir;
    }

    /**
     * Checks pads in list order and stops at the first whose file is missing or whose opened WAV
     * file reports a sample rate other than AudioUtils.AUDIO_SAMPLE_RATE.
     */
    private static boolean checkFilesExistenceAndSamplerate(Context context, Preset preset, File presetDir) {
        List<Pad> padsList = preset.padsInfo;
        for (int i = 0; i < padsList.size(); i++) {
            File file = new File(presetDir.getAbsolutePath(), padsList.get(i).getFilename(context));
            if (!file.exists()) {
                MyLog.d("File " + file.getAbsolutePath() + " from preset " +
                        preset.id + " doesn\'t exist");
                return false;
            }
            try {
                WavFile wavFile = WavFile.openWavFile(file, true, true);
                long sampleRate = wavFile.getSampleRate();
                wavFile.close();
                if (sampleRate != AudioUtils.AUDIO_SAMPLE_RATE) {
                    MyLog.e("Found an audio file with wrong samplerate: " +
                            file.getAbsolutePath() + ", preset will be re-downloaded");
                    return false;
                }
            } catch (IOException | WavFileException e) {
                // an unreadable file doesn't count as a wrong samplerate
            }
        }
        return true;
    }

    /**
     * If the preference version differs from preset.version, the preference is reset and the
     * result is false. If they match, the version file and then the insurance file are written,
     * and the preference is reset so this runs only once. Any write failure is logged and returns
     * false, leaving the preference unchanged.
     */
    private static boolean writePresetVersionAndInsuranceFileFromOldAppVersion(Context context, Preset preset) {
        int presetVersionOldAppVersion = PreferenceUtil.getPresetVersion(context, preset.id);
        if (presetVersionOldAppVersion != preset.version) {
            PreferenceUtil.setPresetVersion(context, preset.id, NO_PRESET_VERSION);
            return false;
        } else {
            try {
                String errorStr = PresetFilesUtils.writeVersionFile(context, preset);
                if (errorStr != null) {
                    logPresetVersionFileWriteError(errorStr, preset);
                    return false;
                }

                boolean insuranceFileCreated = PresetFilesUtils.writeInsuranceFile(context, preset);
                if (insuranceFileCreated) {
                    PreferenceUtil.setPresetVersion(context, preset.id, NO_PRESET_VERSION);
                    return true;
                } else {
                    logPresetVersionFileWriteError("writeInsuranceFile returned false", preset);
                    return false;
                }

            } catch (IOException e) {
                logPresetVersionFileWriteError(MyTextUtils.getErrorMessageFromException(e), preset);
                return false;
            }
        }
    }

    private static void logPresetVersionFileWriteError(String errorMessage, Preset preset) {
        MyLog.e("Failed to write version or insurance file for preset " +
                preset.id + ": " + errorMessage);
    }
}
