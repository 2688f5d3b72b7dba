package com.calrozo.util;

import android.media.MediaPlayer;

// The player of a record shared by the records screens
public class RecordsPlayer {

    private static MediaPlayer sPlayer;

    /**
     * Does nothing when no player exists, so repeated calls are fine.
     */
    public static void stop() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
    }
}
