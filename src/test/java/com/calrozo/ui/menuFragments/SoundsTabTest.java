/*
 * Checks the Sounds tab and the preset preview screen against a local content server. Setup starts
 * the server on a free port and installs a default ProxySelector that sends only requests to
 * ContentServer.PORT through an HTTP proxy at the server's real port. Every other request connects
 * directly. Teardown restores the previous selector and stops the server. Tests build PadsActivity
 * and PresetPreviewActivity directly and use `await` to poll background work, running the main
 * looper between polls. Preview results are passed back to PadsActivity by hand through
 * `receiveResult`.
 */
package com.calrozo.ui.menuFragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.calrozo.activity.PadsActivity;
import com.calrozo.activity.PresetPreviewActivity;
import com.calrozo.data.DataProvider;
import com.calrozo.network.presetsDownloadManager.PresetFilesUtils;
import com.calrozo.ui.R;
import com.calrozo.ui.view.AdsFlipper.AdsFlipperView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.contentserver.ContentServer;

/** The Sounds tab and the preset preview. The app's content URLs (port 8765) reach a content server on port 0 through a proxy. */
@RunWith(RobolectricTestRunner.class)
public class SoundsTabTest {
    private ContentServer mServer;
    private ProxySelector mDefaultProxySelector;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the server bind any free port.
        mServer = new ContentServer(new File("stubs/content"), 0).start();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(mServer.getBaseUrl().replaceAll(".*:", ""))));
        // Every media source reports a 2000 ms duration, so preview audio can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Saved so tearDown can restore the selector, which is JVM-wide state shared with later
        // tests.
        mDefaultProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPort() == ContentServer.PORT ? proxy : Proxy.NO_PROXY);
            }

            // Failures are ignored; the connection's own exception reaches the caller.
            public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(mDefaultProxySelector);
        mServer.stop();
    }

    /**
     * Covers listing presets, opening an ad, adding a favourite, previewing, downloading, opening
     * the preset on the Play tab and keeping the favourite across a restart.
     */
    @Test
    public void soundsTabListsServerPresetsThenGetAndOpenLoadThePresetOnPlayTab() throws Exception {
        PadsActivity pads = Robolectric.buildActivity(PadsActivity.class).setup().get();
        ((BottomNavigationView) pads.findViewById(R.id.main_activity_bottom_navigation_view))
                .setSelectedItemId(R.id.bottom_navigation_action_sounds);
        idle();
        SwipeRefreshLayout refresh = pads.findViewById(R.id.preset_list_refresh_layout);
        // The refresh listener is invoked directly by reflection, as a completed swipe gesture
        // would, since the test has no gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        RecyclerView list = pads.findViewById(R.id.preset_list_recycler_view);
        // Six adapter items appear once the server response is loaded; position 0 is the ads
        // flipper and position 2 is the preset checked below.
        await(() -> list.getAdapter().getItemCount() == 6);

        AdsFlipperView flipper = (AdsFlipperView) list.findViewHolderForAdapterPosition(0).itemView;
        RecyclerView ads = flipper.findViewById(R.id.ads_flipper_recycler_view);
        ads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ads_flipper_ad_image_view).performClick();
        assertEquals("market://details?id=com.calrozo.guitarpads", shadowOf(pads).getNextStartedActivity().getDataString());

        View freshDrop = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Fresh Drop", ((TextView) freshDrop.findViewById(R.id.presets_list_item_name)).getText().toString());
        freshDrop.findViewById(R.id.presets_list_item_button_more).performClick();
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        // Popup entry 1 is "Add to favourites"; picking it marks the preset as a favourite, which
        // the preview shows below.
        assertEquals("Add to favourites", menu.getListView().getAdapter().getItem(1));
        menu.performItemClick(1);
        freshDrop.findViewById(R.id.presets_list_item_container).performClick();
        // The preview is started for a result, so its intent can be reused to build the activity
        // and to return a result later.
        Intent intent = shadowOf(pads).getNextStartedActivityForResult().intent;
        assertEquals(PresetPreviewActivity.class.getName(), intent.getComponent().getClassName());

        PresetPreviewActivity preview = preview(intent);
        assertEquals("Fresh Drop", text(preview, R.id.preset_preview_name));
        // The date text is only checked for the year, which keeps it independent of the locale's
        // date format.
        assertTrue(text(preview, R.id.preset_preview_date).contains("2018"));
        assertEquals(R.drawable.icon_fav_active, shadowOf(((ImageView) preview.findViewById(R.id.preset_preview_favorite)).getDrawable()).getCreatedFromResId());
        preview.findViewById(R.id.preset_preview_play_video).performClick();
        assertEquals("https://www.youtube.com/watch?v=sampleVideo5", shadowOf(preview).getNextStartedActivity().getDataString());
        preview.findViewById(R.id.preset_preview_play_audio_preview).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preset_preview_audio_preview_progress_bar).getVisibility());
        preview.findViewById(R.id.preset_preview_get_button).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preset_preview_download).getVisibility());
        // Get downloads the preset and then finishes the preview with RESULT_OK.
        await(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // A new preview for the same preset shows Open because the files are now installed.
        preview = preview(intent);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preset_preview_open).getVisibility());
        preview.findViewById(R.id.preset_preview_open_button).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Passing RESULT_OK to PadsActivity loads the preset on the Play tab and hides the nested
        // preview.
        shadowOf(pads).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("Fresh Drop", text(pads, R.id.pads_top_panel_preset_name));
        assertEquals(View.GONE, pads.findViewById(R.id.pads_nested_fragment_container).getVisibility());

        // favourite survives a restart
        pads = Robolectric.buildActivity(PadsActivity.class).setup().get();
        // The favourite icon is still active after building a new PadsActivity, so the flag was
        // stored, not held only in memory.
        preview = preview(intent);
        assertEquals(R.drawable.icon_fav_active, shadowOf(((ImageView) preview.findViewById(R.id.preset_preview_favorite)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Presets 2, 3 and 4 are the free, premium and sponsored cases named by the test.
     */
    @Test
    public void cancelLeavesFreePresetNotInstalledPremiumStaysLockedSponsoredUnlocksAfterAd() throws Exception {
        PadsActivity pads = Robolectric.buildActivity(PadsActivity.class).setup().get();
        PresetPreviewActivity preview = preview(previewIntent(2));
        preview.findViewById(R.id.preset_preview_get_button).performClick();
        preview.findViewById(R.id.preset_preview_cancel_download).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preset_preview_get).getVisibility());
        // A real sleep and an idle give a download that was not stopped time to finish and close
        // the preview, which the asserts then rule out.
        Thread.sleep(500);
        idle();
        assertFalse(preview.isFinishing());
        assertFalse(PresetFilesUtils.isPresetDownloaded(preview, DataProvider.getPresetById(2)));

        preview = preview(previewIntent(3));
        // For the premium preset, the watch-ads button is hidden until try-for-free is pressed.
        assertEquals(View.GONE, preview.findViewById(R.id.preset_preview_watch_ads).getVisibility());
        preview.findViewById(R.id.preset_preview_try_for_free).performClick();
        idle();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preset_preview_try_for_free_or_watch_ads).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.preset_preview_open).getVisibility());
        assertFalse(preview.isFinishing());

        Intent sponsored = previewIntent(4);
        // Started from PadsActivity so that its shadow records the request and the result can be
        // passed back.
        pads.startActivityForResult(sponsored, PresetPreviewActivity.LOAD_PRESET_TO_PADS_REQUEST_CODE);
        preview = preview(sponsored);
        // Watching the ad finishes the sponsored preview with RESULT_OK, and then the preset loads
        // on the Play tab.
        preview.findViewById(R.id.preset_preview_watch_ads).performClick();
        await(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(pads).receiveResult(sponsored, Activity.RESULT_OK, null);
        idle();
        assertEquals("Partner Pack", text(pads, R.id.pads_top_panel_preset_name));
        assertEquals(View.GONE, pads.findViewById(R.id.pads_nested_fragment_container).getVisibility());
    }

    @Test
    public void previewViewCreatedAgainKeepsOneObserverAndClosingReleasesThePlayer() {
        ActivityController<PresetPreviewActivity> controller = Robolectric.buildActivity(PresetPreviewActivity.class, previewIntent(2)).setup();
        idle();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        PresetPreviewFragment fragment = (PresetPreviewFragment) fm.findFragmentById(R.id.activity_preview_preset_fragment_container);
        // The observer count before the view is rebuilt is the baseline.
        int observers = ((LifecycleRegistry) fragment.getLifecycle()).getObserverCount();
        shadowOf(fragment.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);   // as on a device
        // Detaching and attaching the fragment destroys and recreates its view while the fragment
        // and its lifecycle stay.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.preset_preview_play_audio_preview).getVisibility());
        // An equal count means recreating the view did not register a second observer.
        assertEquals(observers, ((LifecycleRegistry) fragment.getLifecycle()).getObserverCount());
        // Destroying the activity must release the fragment's player, leaving it in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fragment.mMediaPlayer).getState());
    }

    private static Intent previewIntent(int presetId) {
        return new Intent(RuntimeEnvironment.getApplication(), PresetPreviewActivity.class)
                .putExtra(PresetPreviewFragment.PARAM_PRESET_ID, presetId);
    }

    /**
     * Builds and resumes a preview activity for the intent, then runs posted work so its views are
     * filled.
     */
    private static PresetPreviewActivity preview(Intent intent) {
        PresetPreviewActivity activity = Robolectric.buildActivity(PresetPreviewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every due task without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 × 10 ms, about 10 s of real time, running the main looper each time; on
     * timeout the final assert fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
