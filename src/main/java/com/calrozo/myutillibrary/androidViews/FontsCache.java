/*
 * Loads font files from the assets folder fonts/ and keeps each Typeface in a static map. The key
 * is the name and style joined with an underscore, so each font is read from assets once for as
 * long as the class stays loaded.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontsCache {
    public static final String DEFAULT_TYPEFACE_NAME = "roboto";
    public static final String DEFAULT_STYLE = "regular";
    public static final String DEFAULT_STYLE_BUTTON = "bold";

    private static final String FONTS_ASSETS_SUBDIR = "fonts/";

    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();


    public static Typeface getCachedTypeface(Context context, String typefaceName, String style) {
        return getCachedTypeface(context, formatTypefaceName(typefaceName, style));
    }

    public static Typeface getCachedTypeface(Context context, String typefaceWithStyle) {
        if (typefaceCache.containsKey(typefaceWithStyle)) {
            return typefaceCache.get(typefaceWithStyle);
        }
        // Example: ("roboto", "regular") becomes the key roboto_regular and the asset path
        // fonts/roboto_regular.ttf; the result is stored only after loading returns.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONTS_ASSETS_SUBDIR + typefaceWithStyle + ".ttf");
        typefaceCache.put(typefaceWithStyle, typeface);
        return typeface;
    }

    public static String formatTypefaceName(String typefaceName, String style) {
        return typefaceName + "_" + style;
    }

    public static Typeface getDefaultTypeface(Context context){
        return getCachedTypeface(context, formatTypefaceName(DEFAULT_TYPEFACE_NAME, DEFAULT_STYLE));
    }
}
