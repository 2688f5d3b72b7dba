/*
 * Decides whether a preset's pad sound files are present and current on local storage, and counts
 * how often sponsored presets have been shown. Pad files live in a folder named after the preset
 * id under the app's files directory, and a stored version number per preset tells whether they
 * are current. When files are missing or stale, checkPresetExist starts a background download and
 * unzip, rechecks once, then calls back. Sponsored display counts are kept in one
 * shared-preferences string of "id:count;" entries, which the save, increment and should-show
 * methods each parse.
 */
package com.calrozo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calrozo.activity.PadsActivity;
import com.calrozo.data.dto.Pad;
import com.calrozo.data.dto.Preset;
import com.calrozo.network.DownloadAndUnzipTask;
import com.calrozo.ui.R;

import java.io.File;
import java.util.List;

public class PresetChecker {

    //every X times, we will show this dialog to user
    private static final int SHOW_SPONSORED_DIALOG_EVERY_N_TIMES = 2;

    public interface OnPresetDownloaded {
        void onDownloaded();
    }

    /**
     * Returns true only when the stored version equals preset.version and every pad file exists;
     * an empty pad list with a matching version counts as present. A false result means either a
     * download was started, with onDownloaded firing later if it succeeds, or, when secondCheck is
     * true, an error dialog was shown instead of another download.
     */
    public static boolean checkPresetExist(final Activity activity, final Preset preset, final OnPresetDownloaded onDownloaded, boolean secondCheck) {
        final List<Pad> pads;

        pads = preset.padsInfo;

        File presetDirectory = new File(activity.getFilesDir(), String.valueOf(preset.id));

        if (!presetDirectory.exists()) {
            presetDirectory.mkdirs();
            presetDirectory.mkdir();
        }
        presetDirectory.list();

        int presetVersion = PreferenceUtil.getPresetVersion(activity, preset.id);

        if(presetVersion == preset.version) {
            for (int p=0; p < pads.size(); p++) {
                File f = new File(presetDirectory.getAbsolutePath(), pads.get(p).getFilename(activity));

                if (!f.exists()) {
                    if(secondCheck){
                        //pads are still missing after download, show error dialog
                        AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity);
                        errorDialog.setTitle(activity.getString(R.string.ID_ERROR))
                                .setMessage(activity.getString(R.string.ID_PRESET_CANT_BE_USED, activity.getString(R.string.pref_contact_email)))
                                .setPositiveButton(R.string.ID_OK, null)
                                .show();
                    }
                    else {
                        //need to download all pads again
                        downloadCurrentPads(activity, preset, onDownloaded);
                    }
                    // Stops at the first missing file, so each call triggers at most one download
                    // or one error dialog.
                    return false;
                }
            }
        }
        else{ //we should update all files because of new version
            downloadCurrentPads(activity, preset, onDownloaded);
            return false;
        }
        return true;
    }

    /**
     * Uses the same test as checkPresetExist, but nothing is downloaded and no dialog is shown;
     * only the folder may be created.
     */
    public static boolean checkPresetExistNoDownload(final Activity activity, final Preset preset) {
        final List<Pad> pads;

        pads = preset.padsInfo;

        File presetDirectory = new File(activity.getFilesDir(), String.valueOf(preset.id));

        if (!presetDirectory.exists()) {
            presetDirectory.mkdirs();
            presetDirectory.mkdir();
        }
        presetDirectory.list();

        int presetVersion = PreferenceUtil.getPresetVersion(activity, preset.id);

        if(presetVersion == preset.version) {
            for (int p=0; p < pads.size(); p++) {
                File f = new File(presetDirectory.getAbsolutePath(), pads.get(p).getFilename(activity));

                if (!f.exists()) {

                    return false;
                }
            }
        }
        else{ //files are outdated because of new version

            return false;
        }
        return true;
    }

    private static void downloadCurrentPads(final Activity activity, final Preset currentPreset, final OnPresetDownloaded onDownloaded){
        final DownloadAndUnzipTask downloadAndUnzipTask = new DownloadAndUnzipTask(activity, currentPreset.name, String.valueOf(currentPreset.id)){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String error) {
                super.onPostExecute(error);
                // A non-null error means the download failed; the version is then not saved and
                // onDownloaded is not called, so the next check downloads again.
                if(error == null) {
                    // The version must be stored before the recheck; otherwise the recheck would
                    // see a version mismatch and start yet another download.
                    PreferenceUtil.setPresetVersion(activity, currentPreset.id, currentPreset.version);
                    boolean status = checkPresetExist(activity, currentPreset, onDownloaded, true);

                    if(status){
                        onDownloaded.onDownloaded();
                    }
                }
            }
        };
        downloadAndUnzipTask.execute(currentPreset.getPath(PadsActivity.PROP_DEFAULT_SAMPLE_RATE));
    }

    public static void incSponsoredPresetCounter(Activity activity, int presetId){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Rewrites the whole list, replacing only the entry for presetId with its count plus one.
        // For example, "0:0;7:2;" for id 7 becomes "0:0;7:3;", and an id with no entry leaves the
        // list unchanged.
        String sponsoredShownList = sharedPreferences.getString("shown_sponsored_presets", "0:0;");
        String[] broken = sponsoredShownList.split(";");

        String newList = "";
        for(int i = 0; i < broken.length; i++){
            String[] keyValue = broken[i].split(":");
            //that's what we looking for
            if(keyValue[0].equals("" + presetId)) {
                int counter = Integer.parseInt(keyValue[1]);
                counter++;
                newList = newList + (presetId + ":" + counter + ";");
            }
            else{
                newList = newList + (broken[i] + ";");
            }
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("shown_sponsored_presets", newList);
        editor.commit();
    }

    //save to SharedPreferences that we have shown SponsoredScreen one more time
    public static void saveShownSponsoredScreen(Activity activity, int presetId){
        // A known id is passed on to incSponsoredPresetCounter, and an unknown one is appended
        // with count 1, so from the default "0:0;" id 5 gives "0:0;5:1;".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        String sponsoredShownList = sharedPreferences.getString("shown_sponsored_presets", "0:0;");

        String[] broken = sponsoredShownList.split(";");
        boolean found = false;
        for(int i = 0; i < broken.length; i++){
            String[] keyValue = broken[i].split(":");
            //that's what we looking for
            if(keyValue[0].equals(""+presetId)){
                found = true;
                incSponsoredPresetCounter(activity, presetId);
                break;
            }
        }
        if(!found){
            sponsoredShownList += (presetId + ":1;");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("shown_sponsored_presets", sponsoredShownList);
            editor.commit();
        }
    }

    //dont show for every use
    public static boolean shouldShowSponsoredScreen(Activity activity, Preset preset){
        // Non-sponsored presets always give false. For a sponsored one, the stored count decides:
        // with divisor 2, counts 2 and 4 show the screen while 1 and 3 do not.
        boolean result = false;

        if(preset.isSponsored()){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // An empty default splits into a single empty entry, which matches no id, so a
            // sponsored preset that has never been recorded gives true.
            String sponsoredShownList = sharedPreferences.getString("shown_sponsored_presets", "");

            String[] broken = sponsoredShownList.split(";");
            for(int i = 0; i < broken.length; i++){
                String[] keyValue = broken[i].split(":");
                //that's what we looking for
                if(keyValue[0].equals(""+preset.id)){
                    int val = Integer.parseInt(keyValue[1]);
                    if(val % SHOW_SPONSORED_DIALOG_EVERY_N_TIMES == 0){
                        result = true;
                    }
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

}
