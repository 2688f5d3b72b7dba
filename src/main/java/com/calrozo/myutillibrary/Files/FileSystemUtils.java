/*
 * Reads files and assets into UTF-8 strings and writes strings as UTF-8 files. Each I/O failure
 * becomes a null or false result instead of an exception.
 */
package com.calrozo.myutillibrary.Files;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystemUtils {

    /** @return the file's text, or null if it can't be read */
    public static String readFileAsString(String path) {
        try {
            // readAll closes the stream itself, on success and on failure.
            return readAll(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileFromAssets(Context context, String assetPath) {
        try {
            return readAll(context.getAssets().open(assetPath));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeStringAsFile(String path, String content) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(content.getBytes("UTF-8"));
            // After a clean close, out is set to null so the finally block skips it. If the write
            // throws, out is still set and gets closed there.
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils.tryCloseStreams(out);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            // Decoding all the bytes at once keeps multi-byte UTF-8 characters intact even when
            // they were split across chunks.
            return out.toString("UTF-8");
        } finally {
            // The input is closed even when a read throws.
            in.close();
        }
    }
}
