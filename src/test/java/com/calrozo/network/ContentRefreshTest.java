/*
 * Runs the content refresh code against a local ContentServer serving stubs/content. The preset
 * and playlist tasks are called synchronously through doInBackground and must keep their last good
 * list when the answer is not a valid list. The ads manager must write its update file, notify its
 * listener, and fall back to the shipped ads when that file holds an unusable ad. Each test gets a
 * freshly started server that tearDown stops.
 */
package com.calrozo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calrozo.data.DataProvider;
import com.calrozo.data.VideoProvider;
import com.calrozo.data.dto.Preset;
import com.calrozo.data.dto.VideoItem;
import com.calrozo.ui.R;
import com.calrozo.ui.view.AdsFlipper.AdsFlipperAd;
import com.calrozo.ui.view.AdsFlipper.AdsFlipperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentRefreshTest {
    private Application mApp;
    private ContentServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        AssetInitializer.init(mApp, false);
        mServer = new ContentServer(new File("stubs/content"), 0).start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void presetsRefreshReplacesListOrderedAndKeepsItOnBrokenAnswer() throws Exception {
        String fileName = mApp.getString(R.string.pref_presets_file_name);
        List<Preset> shipped = DataProvider.parsePresetsFile(mApp, fileName, true);
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(shipped));

        PresetsGetTask task = new PresetsGetTask(mApp);
        // An image URL yields a body that is no preset list: the task reports failure and
        // DataProvider keeps the very same list object.
        task.url = mServer.getBaseUrl() + "/presets/2/cover.png";
        assertFalse(task.doInBackground());
        assertSame(shipped, DataProvider.getPresets());

        task.url = mServer.getBaseUrl() + "/presets.json";
        assertTrue(task.doInBackground());
        // The expected order 1, 5, 2, 3, 4 is not sorted by id, and the reparse below shows the
        // file on disk now holds five presets.
        assertEquals(Arrays.asList(1, 5, 2, 3, 4), ids(DataProvider.getPresets()));
        assertEquals(5, DataProvider.parsePresetsFile(mApp, fileName, true).size());
    }

    @Test
    public void playlistRefreshReadsYoutubeItemsAndKeepsThemOnBrokenAnswer() throws Exception {
        PlaylistGetTask task = new PlaylistGetTask(mApp);
        task.url = mServer.getBaseUrl() + "/playlist.json?playlistId=x";
        // Success is checked through the file parsed back from disk rather than the task's result
        // alone.
        assertTrue(task.doInBackground());
        List<VideoItem> videos = VideoProvider.parseVideosFile(mApp,
                mApp.getString(R.string.pref_videofeed_file_name), true);
        assertEquals("sampleVideo1", videos.get(0).videoId);

        task.url = mServer.getBaseUrl() + "/presets/2/cover.png";
        assertFalse(task.doInBackground());
        // assertSame: the failed refresh must leave in place the same list object the last parse
        // returned.
        assertSame(videos, VideoProvider.getVideos());
    }

    @Test
    public void adsUpdateWritesTheFileTheManagerReads() throws Exception {
        File file = new File(mApp.getFilesDir(), "ads_update.json");
        AdsFlipperManager manager = new AdsFlipperManager(
                mApp.getString(R.string.pref_ads_default_assets_file_name), file.getAbsolutePath());
        // Before any update the manager reads two ads from the shipped assets file.
        assertEquals(2, manager.getAdsConfig(mApp).length);
        List<AdsFlipperAd[]> updates = new ArrayList<>();
        // The update runs off the test thread, so the loop below sleeps and idles the main looper,
        // up to about 5 s, until the listener gets one config.
        manager.setOnAdsFlipperConfigUpdateListener(updates::add);
        manager.updateAdsConfig(mApp, mServer.getBaseUrl() + "/ads.json");
        for (int i = 0; i < 500 && updates.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(file.isFile());
        assertEquals("Guitar Pads", updates.get(0)[0].name);
        assertEquals(2, manager.getAdsConfig(mApp).length);

        // an ad without its link: the shipped ads are read instead
        Files.write(file.toPath(), "[{\"id\":3,\"name\":\"No link\",\"imageSmall\":\"s\",\"imageLarge\":\"l\",\"orderBy\":3}]".getBytes("UTF-8"));
        AdsFlipperAd[] ads = manager.getAdsConfig(mApp);
        assertEquals("Guitar Pads", ads[0].name);
        assertEquals("Beat Maker", ads[1].name);
    }

    /**
     * Keeps list order, so the assertions check order as well as content.
     */
    private static List<Integer> ids(List<Preset> presets) {
        List<Integer> ids = new ArrayList<>();
        for (Preset preset : presets) {
            ids.add(preset.id);
        }
        return ids;
    }
}
