/*
 * Loads five weights of the Roboto font from the app's assets on first request and keeps each in a
 * static field, so later calls for the same weight reuse one Typeface object and do not read the
 * file again.
 */
package com.calrozo.myutillibrary.System;

import android.content.Context;
import android.graphics.Typeface;

public class CachedTypeface {

    private static Typeface typeface;
    private static Typeface typefaceMedium;
    private static Typeface typefaceBold;
    private static Typeface typefaceBlack;
    private static Typeface typefaceLight;

    public static Typeface GetCachedTypeface(Context context) {
        // Only the first call's context is used; once the field is set, the argument is ignored,
        // so any context that can reach the same assets will do for later calls.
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

    public static Typeface GetCachedTypefaceBold(Context context) {
        if (typefaceBold == null) {
            typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf");
        }
        return typefaceBold;
    }

    public static Typeface GetCachedTypefaceBlack(Context context) {
        if (typefaceBlack == null) {
            typefaceBlack = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_black.ttf");
        }
        return typefaceBlack;
    }

    public static Typeface GetCachedTypefaceLight(Context context) {
        if (typefaceLight == null) {
            typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light.ttf");
        }
        return typefaceLight;
    }

}
