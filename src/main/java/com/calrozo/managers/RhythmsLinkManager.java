/*
 * Counts launches in default SharedPreferences and reports the alert ready once the count reaches
 * the pref_rhythms_link_launches integer. Showing the dialog sets a flag that ends all further
 * counting and showing.
 */
package com.calrozo.managers;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.calrozo.activity.PadsActivity;
import com.calrozo.ui.R;
import com.calrozo.util.AndroidUtils;

// The one-time alert linking to the companion rhythms app, after pref_rhythms_link_launches launches
public class RhythmsLinkManager {

    private static final String KEY_LAUNCHES = "RhythmsLinkManager_launches";
    private static final String KEY_SHOWN = "RhythmsLinkManager_shown";

    // called once per app launch: counts it
    public static boolean isReadyToShowRhythmsLinkAlert(PadsActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Once the alert has been shown, this returns false without counting the launch.
        if (prefs.getBoolean(KEY_SHOWN, false)) return false;
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCHES, launches).apply();
        // With a threshold of 3, the first two calls return false and the third returns true.
        // Later calls keep returning true until the dialog is shown.
        return launches >= activity.getResources().getInteger(R.integer.pref_rhythms_link_launches);
    }

    public static void showRhythmsLinkAlertDialog(PadsActivity activity) {
        // The shown flag is saved before the dialog appears, so dismissing it with cancel still
        // counts as shown.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_SHOWN, true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rhythmsLink_title)
                .setMessage(R.string.rhythmsLink_text)
                .setPositiveButton(R.string.rhythmsLink_button_open, (dialog, which) ->
                        AndroidUtils.launchViewIntent(activity, Uri.parse(activity.getString(R.string.pref_rhythms_link_url))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
