/*
 * Marks a WAV file as protected or unprotected through the two bytes at offset 20. The pair 0x1,
 * 0x0 means unprotected, and any other pair means protected. Each method opens the file for
 * reading and writing and closes it before returning.
 */
package com.calrozo.wavfiletools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

public class WavFileUtils {

    /**
     * Holds the last IO error from fixWavFile or protectWavFile. A later success does not clear
     * it.
     */
    private String errorString = null;

    public String getErrorString() {
        return errorString;
    }

    public boolean fixWavFile(String filePath) {
        try {
            RandomAccessFile wavFile = new RandomAccessFile(filePath, "rw");
            try {
                wavFile.seek(20);
                wavFile.write(new byte[] {0x1, 0x0});
            } finally {
                wavFile.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            errorString = e.toString();
            return false;
        }
    }

    public boolean protectWavFile(String filePath) {
        try {
            RandomAccessFile wavFile = new RandomAccessFile(filePath, "rw");
            try {
                wavFile.seek(20);
                // The second byte is 0x1, never 0x0, so hasWavFileProtection reports the file as
                // protected whatever the random first byte is.
                wavFile.write(new byte[] {(byte)new Random().nextInt(), 0x1});
            } finally {
                wavFile.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            errorString = e.toString();
            return false;
        }
    }

    public static boolean hasWavFileProtection(String filePath, String parentPackageName) {
        File file = new File(filePath);

        boolean hasRequiredPackage = false;

        // Walks up the path until some ancestor directory path equals parentPackageName exactly.
        // Without a match the file is never opened and the result is false.
        while ((file != null) && (file.getParent() != null)) {

            if (file.getParent().equals(parentPackageName)) {
                hasRequiredPackage = true;
                break;
            }

            file = file.getParentFile();
        }

        if (!hasRequiredPackage)
            return false;

        boolean isProtected = false;
        try {
            RandomAccessFile wavFile = new RandomAccessFile(filePath, "rw");
            try {
                wavFile.seek(20);
                byte[] byteBuf = new byte[2];
                // If fewer than two bytes are read, the buffer keeps zeros, which counts as
                // protected. An IOException leaves the result false.
                wavFile.read(byteBuf);

                if ((byteBuf[0] == 0x1) && (byteBuf[1]== 0x0)) {
                    isProtected = false;
                } else {
                    isProtected = true;
                }
            } finally {
                wavFile.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return isProtected;
    }

}
