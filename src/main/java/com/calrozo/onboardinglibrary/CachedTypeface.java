/*
 * Lazily loads three fonts from the app's assets and keeps each in a static field, so later calls
 * return the same Typeface without reading the asset again. Each getter checks its own field for
 * null, creates the font once from the given context's assets, then returns the stored instance to
 * every caller for the life of the process.
 */
package com.calrozo.onboardinglibrary;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Contains only static methods for loading fonts and returns saved Typeface instances
 * without creating them from assets every time we need them.
 */
public class CachedTypeface {

    /**
     * Each field stays null until its getter first runs, and is then reused by every caller.
     */
    private static Typeface typefaceRoboto = null;
    private static Typeface typefaceLite = null;
    private static Typeface typefaceBold = null;

    public static Typeface getBoldTypeface(final Context context) {
        if (typefaceBold == null) {
            typefaceBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/roboto-boldcondensed.ttf");
        }
        return typefaceBold;
    }

    public static Typeface getLiteTypeface(final Context context) {
        if (typefaceLite == null) {
            typefaceLite = Typeface.createFromAsset(context.getAssets(),
                    "fonts/roboto_light.ttf");
        }
        return typefaceLite;
    }

    public static Typeface getRobotoTypeface(final Context context) {
        if (typefaceRoboto == null) {
            typefaceRoboto = Typeface.createFromAsset(context.getAssets(),
                    "fonts/roboto_regular.ttf");
        }
        return typefaceRoboto;
    }
}
