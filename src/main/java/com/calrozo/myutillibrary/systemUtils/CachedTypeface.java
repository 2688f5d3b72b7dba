/*
 * Loads the regular and medium Roboto fonts from assets on first request and returns the same
 * static Typeface objects on later calls.
 */
package com.calrozo.myutillibrary.systemUtils;

import android.content.Context;
import android.graphics.Typeface;

public class CachedTypeface {
    private static Typeface typeface = null;
    private static Typeface typefaceMedium = null;

    public static Typeface GetCachedTypeface(Context context) {
        // Only the assets of the first caller's context are used; later contexts are ignored once
        // the field is set.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        }
        return typeface;
    }

    public static Typeface GetCachedTypefaceMedium(Context context) {
        if (typefaceMedium == null) {
            typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        }
        return typefaceMedium;
    }
}
