/*
 * Downloads preset archives from a local ContentServer through PresetsDownloadManager and checks
 * what gets installed. Presets come from stubs/content/presets.json with path44100 pointed at the
 * running server. Each listener callback is stored as a string in mEvents, and tests wait on that
 * list while idling the main looper, then check download state and files.
 */
package com.calrozo.network.presetsDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calrozo.data.dto.Pad;
import com.calrozo.data.dto.Preset;
import com.calrozo.util.AudioUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PresetsDownloadManagerTest {
    private Application mApp;
    private ContentServer mServer;
    private PresetsDownloadManager mManager;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        AudioUtils.AUDIO_SAMPLE_RATE = 44100;
        mServer = new ContentServer(new File("stubs/content"), 0).start();
        mManager = new PresetsDownloadManager(mApp);
        // Events keep callback order as "done <id>" or "failed <id> <message>", so tests can
        // assert on order and id.
        mManager.addOnPresetDownloadListener(new PresetsDownloadManager.OnPresetDownloadEventListener() {
            public void onPresetDownloadCompleted(int presetId) {
                mEvents.add("done " + presetId);
            }

            public void onPresetDownloadFailed(int presetId, String message) {
                mEvents.add("failed " + presetId + " " + message);
            }
        });
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Parses a fresh list per call and rewrites each path44100 from ContentServer.BASE_URL to this
     * run's server address; returns null for an unknown id.
     */
    private Preset preset(int id) throws Exception {
        List<Preset> presets = new ObjectMapper().readValue(new File("stubs/content/presets.json"),
                new TypeReference<List<Preset>>() {});
        for (Preset preset : presets) {
            preset.path44100 = preset.path44100.replace(ContentServer.BASE_URL, mServer.getBaseUrl());
            if (preset.id == id) {
                return preset;
            }
        }
        return null;
    }

    /**
     * Polls up to 1000 times 10 ms, about 10 s, idling the main looper so posted callbacks run;
     * the final assert lists the events seen when the count differs.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && mEvents.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(mEvents.toString(), count, mEvents.size());
    }

    @Test
    public void downloadInstallsThePreset() throws Exception {
        Preset preset = preset(2);
        assertFalse(PresetFilesUtils.isPresetDownloaded(mApp, preset));
        mManager.download(preset);
        // State is already tracked right after download is called, and returns to UNDEFINED after
        // completion.
        assertTrue(mManager.getDownloadState(2) != PresetDownloadState.UNDEFINED);
        awaitEvents(1);
        assertEquals("done 2", mEvents.get(0));
        assertEquals(PresetDownloadState.UNDEFINED, mManager.getDownloadState(2));
        assertTrue(PresetFilesUtils.isPresetDownloaded(mApp, preset));
        // Each pad's file must lie under filesDir/<preset id>/, here 2/.
        for (Pad pad : preset.padsInfo) {
            assertTrue(new File(mApp.getFilesDir(), "2/" + pad.getFilename(mApp)).isFile());
        }
    }

    @Test
    public void cancelledDownloadLeavesNothingInstalled() throws Exception {
        Preset cancelled = preset(3);
        mManager.download(cancelled);
        // Cancelling resets the state at once, before any callback.
        mManager.cancelDownload(3);
        assertEquals(PresetDownloadState.UNDEFINED, mManager.getDownloadState(3));
        mManager.download(preset(5));
        awaitEvents(1);
        // The first event being "done 5" shows preset 3 reported nothing before the later download
        // finished.
        assertEquals("done 5", mEvents.get(0));
        assertFalse(PresetFilesUtils.isPresetDownloaded(mApp, cancelled));
        // A null dir means no folder was left behind for the cancelled preset.
        assertNull(PresetFilesUtils.getPresetDir(mApp, cancelled));
    }

    @Test
    public void failedDownloadsReachTheListener() throws Exception {
        Preset brokenZip = preset(4);
        // Two broken sources, an image in place of the archive and a none.zip path; both failures
        // must reach the listener in start order.
        brokenZip.path44100 = mServer.getBaseUrl() + "/presets/4/cover.png";
        Preset missing = preset(3);
        missing.path44100 = mServer.getBaseUrl() + "/presets/3/none.zip";
        mManager.download(brokenZip);
        mManager.download(missing);
        awaitEvents(2);
        assertTrue(mEvents.get(0).startsWith("failed 4 "));
        assertTrue(mEvents.get(1).startsWith("failed 3 "));
        assertFalse(PresetFilesUtils.isPresetDownloaded(mApp, brokenZip));
        assertNull(PresetFilesUtils.getPresetDir(mApp, brokenZip));
    }
}
