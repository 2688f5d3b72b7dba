/*
 * Loads the ad and preset lists from JSON files in the app's files directory with Jackson and
 * caches each in a static field. A later call returns the cached list unless force is true, in
 * which case the file is read again. After parsing, images are preloaded and the list is sorted by
 * orderBy from highest to lowest. Parsing presets also keeps the raw file text, and getPresetById
 * searches the cached preset list.
 */
package com.calrozo.data;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calrozo.data.dto.AdItem;
import com.calrozo.data.dto.Preset;
import com.yelp.android.webimageview.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataProvider {

    /**
     * Null until parseAdsFile succeeds once; getAds returns null before that.
     */
    private static List<AdItem> adsList = null;
    private static List<Preset> presetsList = null;
    //храним весь конфиг пресета в виде строки
    private static String presetConfigRawString = null;

    public static List<AdItem> getAds() {
        return adsList;
    }

    public static List<AdItem> parseAdsFile(Context context, String adsFilename) throws IOException {
        return parseAdsFile(context, adsFilename, false);
    }

    public static List<AdItem> parseAdsFile(Context context, String adsFilename, boolean force)
            throws IOException {
        if (adsList == null || force) {
            // The parsed list is copied into a new ArrayList so the sort below works on a list
            // this class owns.
            adsList = new ArrayList<AdItem>(new ObjectMapper().<List<AdItem>>readValue(
                    new FileInputStream(new File(context.getFilesDir(), adsFilename)),
                    new TypeReference<List<AdItem>>() {}
            ));
            // Preloads the small or large image depending on the device, through AdItem.getImage.
            for (AdItem item : adsList) {
                ImageLoader.preload(item.getImage(context));
            }
            // Sorts descending: for orderBy values 2 and 5, compare returns 5 - 2 = 3 when the 2
            // item is first, so the 5 item is placed ahead of it.
            Collections.sort(adsList, new Comparator<AdItem>() {
                @Override
                public int compare(AdItem adItem1, AdItem adItem2) {
                    return adItem2.orderBy - adItem1.orderBy;
                }
            });
        }
        return getAds();
    }

    public static List<Preset> getPresets() {
        return presetsList;
    }

    public static List<Preset> parsePresetsFile(Context context, String presetsFilename)
            throws IOException {
        return parsePresetsFile(context, presetsFilename, false);
    }

    public static List<Preset> parsePresetsFile(Context context, String presetsFilename,
                                                boolean force)
            throws IOException {
        if (presetsList == null || force) {
            presetsList = new ArrayList<Preset>(new ObjectMapper().<List<Preset>>readValue(
                    new FileInputStream(new File(context.getFilesDir(), presetsFilename)),
                    new TypeReference<List<Preset>>() {}
            ));
            for (Preset item : presetsList) {
                ImageLoader.preload(item.image);
            }
            Collections.sort(presetsList, new Comparator<Preset>() {
                @Override
                public int compare(Preset preset1, Preset preset2) {
                    return preset2.orderBy - preset1.orderBy;
                }
            });
            // Reads the same file a second time, only when the list was reparsed, so the raw
            // string matches the cached list.
            storePresetConfigString(context, presetsFilename);
        }
        return getPresets();
    }

    private static void storePresetConfigString(Context context, String presetsFilename)
            throws IOException {
        File file = new File(context.getFilesDir(), presetsFilename);
        // Lines are joined with no separator, so line breaks are dropped; try-with-resources
        // closes the reader even when reading fails.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String ln = bufferedReader.readLine();
            StringBuilder sb = new StringBuilder();
            while (ln != null) {
                sb.append(ln);
                ln = bufferedReader.readLine();
            }
            presetConfigRawString = sb.toString();
        }
    }

    /**
     * Returns null before any presets are parsed; when no id matches, falls back to the first
     * preset, which after sorting has the highest orderBy.
     */
    public static Preset getPresetById(int id) {
        if (presetsList == null) {
            return null;
        } else {
            for (Preset preset : presetsList) {
                if (preset.id == id) {
                    return preset;
                }
            }
        }
        return presetsList.get(0);
    }

    /**
     * Null until parsePresetsFile has read the file at least once.
     */
    public static String getPresetConfigRawString() {
        return presetConfigRawString;
    }

}
