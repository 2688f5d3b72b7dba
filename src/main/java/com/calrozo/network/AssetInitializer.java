/*
 * Copies bundled default assets into the app's files folder. The config folder is copied first,
 * then the sound folder chosen by sample rate (48000 or 44100). A file whose name ends in the wav
 * extension string goes into preset folder "1" instead of the files root. Existing files are kept
 * unless a one-time preference flag is still unset; in that case they are deleted and copied
 * again, and the flag is set only after both loops finish.
 */
package com.calrozo.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.calrozo.ui.R;
import com.calrozo.util.PreferenceUtil;
import com.calrozo.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AssetInitializer {

    private static final String DEFAULT_CONFIG_ASSETS_FOLDER = "default_config";
    private static final String DEFAULT_SOUND_ASSETS_FOLDER_44100 = "default_44100";
    private static final String DEFAULT_SOUND_ASSETS_FOLDER_48000 = "default_48000";
    private static final String DEFAULT_PRESET_ID = "1";

    /**
     * Throws IOException from listing, opening or copying assets. is48kGlobal picks which sound
     * folder is copied.
     */
    public static void init(Context context, boolean is48kGlobal) throws IOException  {

        boolean replaceExistingFile = false;
        SharedPreferences sp = PreferenceUtil.getPrefs(context);

        String assetsReplacementKey = "LDP_BASIC_ASSET_REPLACEMENT_26_07_2018";
        // A missing flag reads as false, so the first run, and any run before a full pass has
        // succeeded, replaces existing files.
        if (!sp.getBoolean(assetsReplacementKey, false)) {
            replaceExistingFile = true;
        }

        AssetManager am = context.getAssets();
        String[] configFiles = am.list(DEFAULT_CONFIG_ASSETS_FOLDER);
        for (String name : configFiles) {
            File outputFile = new File(context.getFilesDir(), name);
            // For example, a config file ending in the wav extension lands at files/1/<name>, and
            // the preset folder is created first if needed.
            if (name.endsWith(context.getString(R.string.const_wav_extension))) {
                File presetDir = new File(context.getFilesDir(), DEFAULT_PRESET_ID);
                if (!presetDir.exists())
                    presetDir.mkdirs();
                outputFile = new File(presetDir, name);
            }
            // When the flag is already set, existing files are skipped, so files changed after the
            // first copy survive later launches.
            if (outputFile.exists()) {
                if (replaceExistingFile) {
                    Log.w("DP24", "Replacing assets file: " + outputFile.getAbsolutePath());
                    outputFile.delete();
                } else
                    continue;
            }
            Util.copyStream(am.open(DEFAULT_CONFIG_ASSETS_FOLDER + "/" + name), new FileOutputStream(outputFile));
        }

        String soundAssetsFolder = is48kGlobal ? DEFAULT_SOUND_ASSETS_FOLDER_48000 : DEFAULT_SOUND_ASSETS_FOLDER_44100;
        String[] soundFiles = am.list(soundAssetsFolder);
        // Follows the same placement and replacement rules as the config loop, but reads from the
        // folder chosen for the sample rate.
        for (String name : soundFiles) {
            File outputFile = new File(context.getFilesDir(), name);
            if (name.endsWith(context.getString(R.string.const_wav_extension))) {
                File presetDir = new File(context.getFilesDir(), DEFAULT_PRESET_ID);
                if (!presetDir.exists())
                    presetDir.mkdirs();
                outputFile = new File(presetDir, name);
            }
            if (outputFile.exists()) {
                if (replaceExistingFile) {
                    Log.w("DP24", "Replacing assets file: " + outputFile.getAbsolutePath());
                    outputFile.delete();
                } else
                    continue;
            }
            Util.copyStream(am.open(soundAssetsFolder + "/" + name), new FileOutputStream(outputFile));
        }

        // Only once every file is copied: an error above replaces them again on the next launch
        if (replaceExistingFile) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(assetsReplacementKey, true);
            // commit writes synchronously, so the flag is stored before init returns.
            editor.commit();
        }
    }

}
