/*
 * Assorted helpers: logging by severity, matching a name in a file array, stripping an extension,
 * testing whether a file name can be created, tinting a background and setting a toolbar title
 * typeface.
 */
package com.calrozo.myutillibrary.otherUtils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrozo.myutillibrary.System.MyLog;

import java.io.File;
import java.io.IOException;

public class MiscUtils {

    public static void log(String message, boolean isError) {
        if (isError) MyLog.e(message);
        else MyLog.d(message);
    }

    public static boolean doesFileExist(File[] files, String fileName) {
        if (files != null)
            for (File f : files)
                if (f.getName().equals(fileName)) return true;
        return false;
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that only start with a dot whole. "beat.wav" gives "beat", "a.b.c"
        // gives "a.b", and ".nomedia" stays unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Whether a file of this name may be made: tries it in the cache dir. */
    public static boolean checkFileCanBeCreated(String fileName, Activity activity) {
        if (fileName.startsWith(".")) return false; // no name before the extension
        File f = new File(activity.getCacheDir(), fileName);
        // An existing file of that name proves the name valid without touching it.
        if (f.exists()) return true;
        try {
            // The probe file is deleted right away. The result is whether creation succeeded, and
            // a name the file system rejects throws and yields false.
            boolean created = f.createNewFile();
            f.delete();
            return created;
        } catch (IOException e) {
            return false;
        }
    }

    public static void setViewBackgroundTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /** The title view is made lazily, so the typeface is set on each text child as it is added. */
    public static void setAppCompatToolbarTitleTypeface(Toolbar toolbar, final Typeface typeface) {
        ViewGroup.OnHierarchyChangeListener l = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof TextView) ((TextView) child).setTypeface(typeface);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        };
        // Children already present are handled now, since the listener only sees later additions.
        for (int i = 0; i < toolbar.getChildCount(); i++) l.onChildViewAdded(toolbar, toolbar.getChildAt(i));
        // A ViewGroup holds a single hierarchy listener, so this replaces any listener set
        // earlier.
        toolbar.setOnHierarchyChangeListener(l);
    }
}
