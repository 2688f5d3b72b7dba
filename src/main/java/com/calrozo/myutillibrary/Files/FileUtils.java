package com.calrozo.myutillibrary.Files;

import java.io.Closeable;
import java.io.IOException;

public class FileUtils {

    /** Closes the non-null streams; returns null, or the text of the last close error. */
    public static String tryCloseStreams(Closeable... streams) {
        String error = null;
        for (Closeable c : streams) {
            // Every stream gets its close attempt even if an earlier one fails. Only the last
            // error text is kept.
            if (c == null) continue;
            try {
                c.close();
            } catch (IOException e) {
                error = "Error closing stream: " + e;
            }
        }
        return error;
    }
}
