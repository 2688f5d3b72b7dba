/*
 * Checked exception WavFile raises for unreadable or unsupported files, carrying a message only.
 */
package com.calrozo.wavfiletools;

public class WavFileException extends Exception {
    public WavFileException(String message) {
        super(message);
    }
}
