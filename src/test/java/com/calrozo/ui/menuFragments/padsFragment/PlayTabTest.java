/*
 * Works the Play tab as a user would: pad taps, the preset carousel, the pitch bend and hold
 * effect, the light show and the banner. Sound is checked by recording the native player's output
 * to a temporary WAV and measuring its left channel: peak amplitude shows that sound played, and
 * the span of nonzero samples gives a duration. Installed presets are faked by writing a 300 ms
 * tone under every pad WAV name of preset 1. `idle` alternates running due main-looper tasks with
 * 10 ms clock steps, so the self-reposting light show can progress. The native player is static,
 * so teardown stops it.
 */
package com.calrozo.ui.menuFragments.padsFragment;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrozo.activity.PadsActivity;
import com.calrozo.sound.NativeSoundPlayer;
import com.calrozo.ui.R;
import com.calrozo.ui.lightShow.LightShowAnimator;
import com.calrozo.ui.menuFragments.PresetPreviewFragment;
import com.calrozo.util.AudioUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Play tab as a user works it: pads, preset carousel, pitch, effects panel, light show, banner. */
@RunWith(RobolectricTestRunner.class)
public class PlayTabTest {
    PadsActivity mActivity;

    @Before
    public void setUp() {
        // Every media source reports 2000 ms, so players can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        mActivity = Robolectric.buildActivity(PadsActivity.class).setup().get();
        idle(1000); // the player starts after the welcome delay
    }

    @After
    public void tearDown() {
        NativeSoundPlayer.stopPlayer();
    }

    @Test
    public void padsSoundLightShowFollowsSettingAndBannerIsShown() throws Exception {
        assertTrue(mActivity.getLightShowManager().isLightShowWelcomeShown());
        // A non-null state for pad 0 shows the welcome animation touched the pads.
        assertNotNull("welcome animation ran", animator().getPadState(0));
        // Pads 0 and 1 are each held 150 ms, and then 100 ms more is recorded.
        short[] s = record(() -> { tap(0, 150); tap(1, 150); }, 100);
        // A peak above 5000 shows the pads produced audible output, not just noise.
        assertTrue(peak(s) > 5000);

        ViewGroup ad = v(R.id.adParent);
        // The banner is the last child added to the ad container.
        View banner = ad.getChildAt(ad.getChildCount() - 1);
        assertTrue(banner instanceof AdView || banner instanceof NativeExpressAdView);
        assertEquals(View.VISIBLE, ad.getVisibility());

        tab(R.id.bottom_navigation_action_records);
        tab(R.id.bottom_navigation_action_play);
        // Switching tabs rebuilds the Play tab, and the welcome does not run again, so pad 0 has
        // no state.
        assertNull("welcome runs once", animator().getPadState(0));
        // Pressing pad 3 gives pad 0 a state, so a press lights more than the pressed pad.
        tap(3, 10);
        assertNotNull("pad press starts the light show", animator().getPadState(0));

        tab(R.id.bottom_navigation_action_more);
        // Toggles the light show setting on the More tab.
        mActivity.findViewById(R.id.tvLightShowEnabled).performClick();
        tab(R.id.bottom_navigation_action_play);
        tap(3, 10);
        assertNull("light show off", animator().getPadState(0));
    }

    @Test
    public void prevNextLoadNeighbourPresetsAndMissingOrLockedOneShowsPreview() throws Exception {
        View prev = v(R.id.pads_top_panel_prev_preset), next = v(R.id.pads_top_panel_next_preset);
        // Going back from the starting preset lands on Street Beats, which is not installed, so
        // the preview card shows.
        prev.performClick();
        assertPreset("Street Beats", true); // not installed
        install(2);
        install(3);
        next.performClick();
        assertPreset("Basic Kit", false);
        prev.performClick();
        assertPreset("Street Beats", false);
        // Pad 7 now plays the installed 300 ms tone, measured to within 30 ms.
        assertEquals("pads play preset 2's sounds", 300, soundMs(record(() -> tap(7, 10), 600)), 30);
        prev.performClick();
        // Pro Trap is installed but premium and not bought, so the preview card shows.
        assertPreset("Pro Trap", true); // installed, premium, not bought
    }

    /**
     * Waits a second of clock for the load, then checks the top panel name, the nested container
     * visibility and whether a preview fragment fills the card.
     */
    void assertPreset(String name, boolean preview) {
        idle(1000);
        assertEquals(name, this.<TextView>v(R.id.pads_top_panel_preset_name).getText().toString());
        assertEquals(preview ? View.VISIBLE : View.GONE, v(R.id.pads_nested_fragment_container).getVisibility());
        assertEquals(preview, mActivity.getSupportFragmentManager().findFragmentById(R.id.pads_nested_fragment_container_card) instanceof PresetPreviewFragment);
    }

    @Test
    public void effectsPanelPitchBendAndHold() throws Exception {
        View panel = v(R.id.pads_screen_effects_menu);
        v(R.id.button_effects).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(0);
        SeekBar seek = v(R.id.seekPitch);
        // Pad 7's sound length at normal pitch, which the assert below expects near 100 ms.
        int normal = soundMs(record(() -> tap(7, 10), 300));

        // Pressing and moving at the right edge drags the bar to its maximum.
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() - 1);
        touch(seek, MotionEvent.ACTION_MOVE, seek.getWidth() - 1);
        assertEquals(100, seek.getProgress());
        int bent = soundMs(record(() -> tap(7, 10), 300));
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() - 1);
        assertEquals("springs back", 50, seek.getProgress());
        int back = soundMs(record(() -> tap(7, 10), 300));
        assertEquals(100, normal, 30);
        // A full bend of 10 semitones raises the pitch by 2^(10/12) ≈ 1.78, so a 100 ms sound
        // lasts about 100 / 1.78 ≈ 56 ms.
        assertEquals(normal / Math.pow(2, 10 / 12.0), bent, 15);
        assertEquals(normal, back, 15);

        // With hold on, releasing the bar keeps the bent pitch instead of springing back to the
        // middle.
        v(R.id.toggleHold).performClick();
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() - 1);
        touch(seek, MotionEvent.ACTION_MOVE, seek.getWidth() - 1);
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() - 1);
        assertEquals("hold keeps it", 100, seek.getProgress());
        assertEquals(bent, soundMs(record(() -> tap(7, 10), 300)), 15);

        v(R.id.pads_screen_effect_menu_close_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    // what an installed preset leaves: its pad WAVs (a 300 ms tone), version.dp, the insurance file
    void install(int id) throws Exception {
        // The preset's files live in a directory named after its id under the app's files
        // directory.
        File dir = new File(mActivity.getFilesDir(), "" + id);
        dir.mkdirs();
        // n is the sample count for 300 ms: AUDIO_SAMPLE_RATE * 3 / 10.
        int rate = AudioUtils.AUDIO_SAMPLE_RATE, n = rate * 3 / 10;
        // The standard 44-byte WAV header describes PCM, 1 channel, 16 bits, a byte rate of rate*2
        // and a block align of 2, followed by n samples.
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 2);
        // A 440 Hz sine at amplitude 8000 is loud enough to show as nonzero samples.
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / rate)));
        // The tone is written under every WAV name found in preset 1's directory, so each pad of
        // the fake preset has a file.
        for (String f : new File(mActivity.getFilesDir(), "1").list()) {
            if (f.endsWith(".wav")) Files.write(new File(dir, f).toPath(), b.array());
        }
        Files.write(new File(dir, "version.dp").toPath(), "1".getBytes());
        new File(dir, "preset_downloaded.dp").createNewFile();
    }

    // the light show reposts itself until its clock runs on: run due tasks, step the clock
    void idle(long ms) {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        // Each 10 ms step runs up to 100 ready tasks; the cap stops a task that reposts at once
        // from looping forever.
        for (long t = 0; ; t += 10) {
            for (int i = 0; i < 100 && !l.isIdle(); i++) l.runOneTask();
            // Returns only after tasks run at t >= ms, so idle(0) runs one round with no clock
            // step and idle(1000) runs 101 rounds.
            if (t >= ms) return;
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    void tab(int item) {
        this.<BottomNavigationView>v(R.id.main_activity_bottom_navigation_view).setSelectedItemId(item);
        idle(0);
    }

    Fragment pads() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T v(int id) {
        return (T) mActivity.findViewById(id);
    }

    LightShowAnimator animator() throws Exception {
        // The animator is read by reflection from the fragment returned by pads().
        Field f = PadsFragment.class.getDeclaredField("mLightShowAnimator");
        f.setAccessible(true);
        return (LightShowAnimator) f.get(pads());
    }

    static void touch(View view, int action, float x) {
        // The press time and event time both use the current uptime, so the views see a fresh
        // gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 1, 0));
    }

    void tap(int pad, int holdMs) {
        // The pad is found inside the pads fragment's view by resource name, and the press is held
        // for holdMs of real time, since the native player runs on a real clock.
        View p = pads().getView().findViewById(mActivity.getResources().getIdentifier("llButton" + pad, "id", mActivity.getPackageName()));
        touch(p, MotionEvent.ACTION_DOWN, 1);
        sleep(holdMs);
        touch(p, MotionEvent.ACTION_UP, 1);
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    // records while the steps run (plus tailMs); returns the left channel
    short[] record(Runnable steps, int tailMs) throws Exception {
        // The temporary file is deleted once its samples have been read.
        File f = File.createTempFile("play", ".wav");
        NativeSoundPlayer.recordStart(f.getAbsolutePath());
        steps.run();
        sleep(tailMs);
        NativeSoundPlayer.recordStop(f.getAbsolutePath());
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        f.delete();
        // The data is 4 bytes per frame after the 44-byte header, and each frame's first short is
        // the left sample; for example, 44 + 4000 bytes gives 1000 samples.
        short[] l = new short[(b.capacity() - 44) / 4];
        for (int i = 0; i < l.length; i++) l[i] = b.getShort(44 + i * 4);
        return l;
    }

    static int peak(short[] s) {
        int m = 0;
        // Each short is widened to int before Math.abs, so -32768 yields 32768.
        for (short x : s) m = Math.max(m, Math.abs(x));
        return m;
    }

    static int soundMs(short[] s) {
        int a = -1, z = 0;
        // Measures from the first to the last nonzero sample, counting any silence between them;
        // all-zero input gives 0.
        for (int i = 0; i < s.length; i++) if (s[i] != 0) { if (a < 0) a = i; z = i; }
        // For example, nonzero samples spanning AUDIO_SAMPLE_RATE * 3 / 10 samples give 300 ms.
        return a < 0 ? 0 : (z - a) * 1000 / AudioUtils.AUDIO_SAMPLE_RATE;
    }
}
