/*
 * Drives NativeSoundPlayer through PadController taps and judges its output from a WAV recording.
 * setUp writes three 16-bit mono sine files, a (440 Hz, amplitude 8000, 0.3 s), b (660 Hz, 8000, 1
 * s) and s (silent, 0.3 s), and resets the player and PadController's static groups and pads. Each
 * test records while running taps and sleeps, then measures peaks in millisecond windows of the
 * left channel, with tolerances around real-time playback.
 */
package com.calrozo.sound;

import static org.junit.Assert.*;

import com.calrozo.controller.PadController;
import com.calrozo.data.dto.Pad;
import com.calrozo.util.AudioUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeSoundPlayerTest {
    static final int RATE = 44100;
    File mDir;

    @Before
    public void setUp() throws Exception {
        AudioUtils.AUDIO_SAMPLE_RATE = RATE;
        AudioUtils.AUDIO_BUFFER_SIZE = 960;
        mDir = Files.createTempDirectory("pads").toFile();
        wav("a", 440, 8000, 0.3);
        wav("b", 660, 8000, 1.0);
        wav("s", 440, 0, 0.3);
        // Stopped and cleared here as well as in tearDown, so no pads, groups or player left from
        // another test leak in.
        NativeSoundPlayer.stopPlayer();
        PadController.clearGroups();
        PadController.clearPads();
    }

    @After
    public void tearDown() {
        NativeSoundPlayer.stopPlayer();
        // The directory can only be deleted once its sounds and rec.wav are gone.
        for (File f : mDir.listFiles()) f.delete();
        mDir.delete();
    }

    /**
     * Writes a 44-byte header (mono, 16-bit, byte rate RATE * 2, block align 2) and n = RATE *
     * secs samples of amp * sin; 0.3 s gives 13230 samples, 26460 data bytes, and amp 0 gives all
     * zeros.
     */
    void wav(String name, int hz, int amp, double secs) throws Exception {
        int n = (int) (RATE * secs);
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (amp * Math.sin(i * 2 * Math.PI * hz / RATE)));
        Files.write(new File(mDir, name + ".wav").toPath(), b.array());
    }

    PadController pad(int pos, String file, int group, int loop, int playFully, String sidechain) {
        return new PadController(RuntimeEnvironment.getApplication(), mDir.getAbsolutePath(), sound(pos, file, group, loop, playFully, sidechain), pos);
    }

    /**
     * p.id is pos + 1, so the sidechain string "1" the tests pass names the pad at position 0.
     */
    Pad sound(int pos, String file, int group, int loop, int playFully, String sidechain) {
        Pad p = new Pad();
        p.id = pos + 1;
        p.filename = file;
        p.group = group;
        p.loop = loop;
        p.playFully = playFully;
        p.sidechainTrigger = sidechain;
        return p;
    }

    /**
     * Pitch 0 and the sidechain setting 80, 20, 1000 are set after start, and the ducking tests
     * depend on them.
     */
    void start() {
        NativeSoundPlayer.startPlayer();
        NativeSoundPlayer.setPitch(0);
        NativeSoundPlayer.setSideChainConfig(80, 20, 1000);
    }

    // runs steps (Runnable or sleep millis) while recording; returns the left channel
    short[] record(Object... steps) throws Exception {
        File f = new File(mDir, "rec.wav");
        NativeSoundPlayer.recordStart(f.getAbsolutePath());
        for (Object s : steps) {
            if (s instanceof Runnable) ((Runnable) s).run(); else Thread.sleep((Integer) s);
        }
        NativeSoundPlayer.recordStop(f.getAbsolutePath());
        // The recording must be stereo, 44.1 kHz, 16-bit with data size equal to file length minus
        // 44; frames are 4 bytes, the left sample being the first 2.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2, b.getShort(22));
        assertEquals(RATE, b.getInt(24));
        assertEquals(16, b.getShort(34));
        assertEquals(b.capacity() - 44, b.getInt(40));
        short[] l = new short[(b.capacity() - 44) / 4];
        for (int i = 0; i < l.length; i++) l[i] = b.getShort(44 + i * 4);
        return l;
    }

    /**
     * Times become sample indices, 450 ms giving 19845, capped at the recording length; 0 means
     * silence in the window.
     */
    static int peak(short[] s, int fromMs, int toMs) {
        int m = 0;
        for (int i = fromMs * RATE / 1000; i < Math.min(s.length, toMs * RATE / 1000); i++) m = Math.max(m, Math.abs(s[i]));
        return m;
    }

    /**
     * Span from first to last non-zero sample, so silence before a tap is not counted; 13230
     * samples of sound give about 300 ms.
     */
    static int soundMs(short[] s) {
        int a = 0, z = 0;
        for (int i = 0; i < s.length; i++) if (s[i] != 0) { if (z == 0) a = i; z = i; }
        return (z - a) * 1000 / RATE;
    }

    @Test
    public void recordingHoldsTwoTappedPads() throws Exception {
        PadController a = pad(0, "a", 0, 0, 1, null), b = pad(1, "b", 0, 0, 1, null);
        start();
        short[] s = record((Runnable) a::tap, (Runnable) b::tap, 800);
        // Recording length must match the 800 ms sleep within 120 ms, the taps themselves adding
        // little.
        assertEquals(800, s.length * 1000 / RATE, 120);
        // Above 10000 needs both sounds mixing, each only 8000; after a's 0.3 s ends, only b's 1 s
        // sound exceeds 4000.
        assertTrue(peak(s, 0, 250) > 10000);
        assertTrue(peak(s, 450, 700) > 4000);
    }

    @Test
    public void padOfGroupStopsTheOthers() throws Exception {
        PadController a = pad(0, "b", 1, 0, 1, null), b = pad(1, "a", 1, 0, 1, null);
        start();
        // a plays the 1 s sound; b of the same group at 200 ms must cut it, leaving only b's 0.3 s
        // sound, so 650-850 ms is silent.
        short[] s = record((Runnable) a::tap, (Runnable) a::untap, 200, (Runnable) b::tap, (Runnable) b::untap, 700);
        assertTrue(peak(s, 0, 150) > 4000);
        assertEquals(0, peak(s, 650, 850));
    }

    @Test
    public void padGivenASoundOfNoGroupIsNotStoppedByItsOldGroup() throws Exception {
        PadController a = pad(0, "a", 1, 0, 1, null), b = pad(1, "a", 1, 0, 1, null);
        // b moves to sound b in group 0; tapping a of group 1 at 100 ms must leave it playing
        // through 500-800 ms.
        b.setSound(RuntimeEnvironment.getApplication(), mDir.getAbsolutePath(), sound(1, "b", 0, 0, 1, null), 1);
        start();
        short[] s = record((Runnable) b::tap, 100, (Runnable) a::tap, 700);
        assertTrue(peak(s, 500, 800) > 4000);
    }

    @Test
    public void sidechainDucksAfterThePadsGetANewPreset() throws Exception {
        PadController a = pad(0, "a", 0, 1, 1, null), kick = pad(1, "a", 0, 0, 1, null);
        PadController.clearGroups(); // a new preset, as PadsFragment attaches it
        PadController.clearPads();
        // The sidechain link must survive the reset: kick's new sound names pad id 1, whose sound
        // is set again here.
        a.setSound(RuntimeEnvironment.getApplication(), mDir.getAbsolutePath(), sound(0, "b", 0, 1, 1, null), 0);
        kick.setSound(RuntimeEnvironment.getApplication(), mDir.getAbsolutePath(), sound(1, "s", 0, 0, 1, "1"), 1);
        start();
        short[] s = record((Runnable) a::tap, 300, (Runnable) kick::tap, 300);
        // The silent s adds no signal, so the drop below 3500 after the 300 ms kick comes from
        // ducking alone.
        assertTrue(peak(s, 100, 250) > 7000);
        assertTrue(peak(s, 380, 450) < 3500);
    }

    @Test
    public void playFullyZeroStopsOnReleaseOneplaysToEnd() throws Exception {
        PadController a = pad(0, "b", 0, 0, 0, null), b = pad(1, "b", 0, 0, 1, null);
        start();
        // playFully 0 stops on the 200 ms untap, leaving 350-550 ms silent; playFully 1 keeps the
        // 1 s sound going.
        assertEquals(0, peak(record((Runnable) a::tap, 200, (Runnable) a::untap, 400), 350, 550));
        assertTrue(peak(record((Runnable) b::tap, 200, (Runnable) b::untap, 400), 350, 550) > 4000);
    }

    @Test
    public void pitchUpEndsSooner() throws Exception {
        PadController a = pad(0, "a", 0, 0, 1, null);
        start();
        int normal = soundMs(record((Runnable) a::tap, 500));
        NativeSoundPlayer.setPitch(12);
        int up = soundMs(record((Runnable) a::tap, 500));
        // 12 semitones up doubles playback speed, halving a's 300 ms to about 150.
        assertEquals(300, normal, 30);
        assertEquals(150, up, 30);
    }

    @Test
    public void sidechainTapDucksTriggeredPad() throws Exception {
        PadController a = pad(0, "b", 0, 1, 1, null), kick = pad(1, "s", 0, 0, 1, "1");
        start();
        short[] s = record((Runnable) a::tap, 300, (Runnable) kick::tap, 300);
        assertTrue(peak(s, 100, 250) > 7000);
        assertTrue(peak(s, 380, 450) < 3500);
    }
}
