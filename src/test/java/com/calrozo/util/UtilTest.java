/*
 * Writes a small stereo WAV, appends preset id 42 with Util.addPresetIdToWavFile, then reads the
 * trailer back with the loop below. Reopening the file with WavFile checks that it still parses
 * with its 3 frames.
 */
package com.calrozo.util;

import static org.junit.Assert.assertEquals;

import com.calrozo.wavfiletools.WavFile;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void presetIdTrailerIsReadLikeRecordsFragmentAndKeepsTheWavReadable() throws Exception {
        File file = mTmp.newFile("record.wav");
        // Two channels, three frames, 16-bit samples at 44100 Hz.
        WavFile wav = WavFile.newWavFile(file, 2, 3, 16, 44100);
        wav.writeFrames(new int[][]{{1, 2, 3}, {4, 5, 6}}, 3);
        wav.close();

        Util.addPresetIdToWavFile(file.getAbsolutePath(), 42);

        // as menuFragments/RecordsFragment.shareRecord reads it
        int presetId = -1;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // Sixteen bytes hold four big-endian ints: three marker ints followed by the id.
            raf.seek(raf.length() - 16);
            int r1 = 0xdeadbeef;
            boolean ok = true;
            // Each int must equal the previous value, and the first is compared with r1's starting
            // constant. All three must therefore equal that constant.
            for (int i = 0; i < 3; i++) {
                int r2 = raf.readInt();
                if (r2 != r1) ok = false;
                r1 = r2;
            }
            // The id is read only when all three markers matched. Otherwise presetId stays -1 and
            // the assertion fails.
            if (ok) presetId = raf.readInt();
        }
        assertEquals(42, presetId);

        WavFile in = WavFile.openWavFile(file, true, true);
        // The appended trailer must not change the frame count that WavFile reports.
        assertEquals(3, in.getNumFrames());
        in.close();
    }
}
