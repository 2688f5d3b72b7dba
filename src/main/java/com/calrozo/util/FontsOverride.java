package com.calrozo.util;

import android.content.Context;
import android.graphics.Typeface;

import com.calrozo.myutillibrary.otherUtils.MiscUtils;

import java.lang.reflect.Field;

public class FontsOverride {
    /** The original default font, for views that keep it. */
    public static Typeface DEFAULT;

    /** Replaces the static Typeface field named typefaceField (e.g. "DEFAULT") with the font asset. */
    public static void setDefaultFont(Context context, String typefaceField, String fontAsset) {
        try {
            Field field = Typeface.class.getDeclaredField(typefaceField);
            // Access is opened so the static field can be written through reflection.
            field.setAccessible(true);
            // The target is null because the field is static.
            field.set(null, Typeface.createFromAsset(context.getAssets(), fontAsset));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing or unwritable field is only logged, and the font stays as it was.
            MiscUtils.log("Can't override font " + typefaceField + ": " + e, false);
        }
    }
}
