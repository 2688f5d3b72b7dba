package com.calrozo.util;

import com.calrozo.myutillibrary.otherUtils.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {
    /** Marker written three times before the preset id at the end of a record (read by RecordsFragment). */
    public static final int PRESET_ID_MAGIC = 0xDEADBEEF;

    /** Copies all of in to out, then closes both. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            // Copies until read returns -1. Both streams are closed even when a read or write
            // throws.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        // Decodes as UTF-8 regardless of the platform default charset.
        return out.toString("UTF-8");
    }

    /** Appends the trailer: 3 big-endian PRESET_ID_MAGIC ints, then the id as a big-endian int. */
    public static void addPresetIdToWavFile(String path, Integer presetId) {
        // Opened in append mode, so the trailer goes after the existing audio data.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path, true))) {
            for (int i = 0; i < 3; i++) out.writeInt(PRESET_ID_MAGIC);
            // For id 7 the trailer is 16 bytes: DE AD BE EF three times, then 00 00 00 07.
            out.writeInt(presetId);
        } catch (IOException e) {
            MiscUtils.log("Can't add preset id to " + path + ": " + e, true);
        }
    }
}
