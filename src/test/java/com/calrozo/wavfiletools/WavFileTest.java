/*
 * Writes five 16-bit stereo frames with WavFile and reads them back, checking the file size, the
 * header fields and every sample. A second test checks that bytes without a WAV header are refused
 * with WavFileException.
 */
package com.calrozo.wavfiletools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WavFileTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void writesAndReadsBack16BitStereo() throws Exception {
        // The array is indexed [channel][frame]. It holds 2 channels of 5 samples each, including
        // the 16-bit extremes 32767 and -32768.
        int[][] frames = {{0, 1, -1, 32767, -32768}, {5, -5, 1000, -1000, 7}};
        File file = mTmp.newFile("a.wav");
        WavFile out = WavFile.newWavFile(file, 2, 5, 16, 48000);
        out.writeFrames(frames, 5);
        out.close();
        // The 44-byte header plus 5 frames × 2 channels × 2 bytes gives 44 + 20 = 64 bytes.
        assertEquals(44 + 5 * 4, file.length());

        WavFile in = WavFile.openWavFile(file, true, true);
        assertEquals(48000, in.getSampleRate());
        assertEquals(2, in.getNumChannels());
        assertEquals(16, in.getValidBits());
        assertEquals(5, in.getNumFrames());
        int[][] read = new int[2][5];
        // The call asks for 10 frames but the file holds only 5, so it returns 5 and fills exactly
        // the 2 × 5 buffer.
        assertEquals(5, in.readFrames(read, 10));
        in.close();
        assertArrayEquals(frames, read);
    }

    @Test(expected = WavFileException.class)
    public void refusesAFileThatIsNotAWav() throws Exception {
        File file = mTmp.newFile("not.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("this is not a RIFF WAVE file at all".getBytes("UTF-8"));
        }
        // The file holds only plain text and no RIFF/WAVE header, so opening it must throw.
        WavFile.openWavFile(file, true, true);
    }
}
