/*
 * Drives the activity end to end under Robolectric to check recording on the Play tab, the save
 * and share dialog, the Records tab and the storage permission. Setup builds the activity, then
 * maps every WAV in the records directory to a duration so that played records report a length.
 * Each test then works the UI through small helpers. The `click`, `tab` and `menu` helpers perform
 * a view action and then advance the main looper, so later assertions see posted work. The native
 * recorder and player run in real time, so gaps between pad taps and minimum lengths come from
 * `Thread.sleep`, not from the looper clock.
 */
package com.calrozo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrozo.activity.PadsActivity;
import com.calrozo.managers.ExternalStorageDirsManager;
import com.calrozo.sound.NativeSoundPlayer;
import com.calrozo.util.AudioUtils;
import com.calrozo.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.DateFormat;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J7, J8, J20: record on the Play tab, the save / share dialog, the Records tab, the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    PadsActivity mActivity;
    File mDir;

    @Before
    public void setUp() throws Exception {
        // Each Robolectric test gets a fresh external storage directory, so an entry left in this
        // static cache would resolve FileProvider URIs against the previous test's directory.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // holds the last test's external storage dir
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PreferenceUtil.setLightShowEnabled(RuntimeEnvironment.getApplication(), false); // its frames need a running clock
        mActivity = Robolectric.buildActivity(PadsActivity.class).setup().get();
        idle(1000); // the player starts after the welcome delay
        // The records directory may not exist yet; some tests create it with `mkdirs` before
        // writing files there.
        mDir = ExternalStorageDirsManager.getRecordsDir(mActivity);
        // the device's decoder: a WAV's duration from its size
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // Each source is matched by comparing a DataSource built from each file's path;
            // sources that match no file get null.
            for (File f : mDir.listFiles())
                if (DataSource.toDataSource(f.getAbsolutePath()).equals(ds))
                    return new ShadowMediaPlayer.MediaInfo((int) ((f.length() - 44) * 1000 / (AudioUtils.AUDIO_SAMPLE_RATE * 4)), 0);
            return null;
        });
    }

    @After
    public void tearDown() {
        // The native player is static and outlives the activity, so it is stopped to keep the next
        // test from inheriting it.
        NativeSoundPlayer.stopPlayer();
    }

    /**
     * Follows one record from the first record press through save, rename, listing, play, share
     * over the FileProvider and delete.
     */
    @Test
    public void recordSaveListShareDelete() throws Exception {
        click(R.id.button_record);
        // The recording press first shows a permission dialog; once the permission is granted, the
        // same recording starts without a second press.
        askedAndAnswered(PackageManager.PERMISSION_GRANTED); // the waiting recording goes on
        AlertDialog spaceLeft = ShadowAlertDialog.getLatestAlertDialog(); // no free space registered
        assertTrue(spaceLeft.isShowing());
        // Accepting the low-space warning lets recording go ahead, which creates the temporary
        // record file.
        spaceLeft.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(new File(mDir, "record.wav").exists());
        tap(0);
        // Real sleeps space the two pad hits so the record spans more than one second, which the
        // "00:01" duration below relies on.
        Thread.sleep(700);
        tap(1);
        Thread.sleep(700);
        // The second press stops recording and opens the save dialog.
        click(R.id.button_record);

        assertEquals(View.VISIBLE, mActivity.getSaveRecordDialogView().getVisibility());
        assertFalse(new File(mDir, "record.wav").exists()); // named after the preset
        assertTrue(new File(mDir, text(mActivity.getSaveRecordDialogView(), R.id.dialog_save_record_track_title) + ".wav").exists());
        click(R.id.dialog_save_record_play_button_touch_area);
        // Pressing play swaps the preview icon for the pause drawable, which confirms playback
        // started.
        assertEquals(R.drawable.btn_preview_pause, image(mActivity.getSaveRecordDialogView(), R.id.dialog_save_record_play_button));
        click(R.id.dialog_save_record_share_youtube); // shorter than 3 s
        assertEquals(mActivity.getString(R.string.recordDialog_toast_errorRecordTooShort), ShadowToast.getTextOfLatestToast());

        click(R.id.dialog_save_record_edit_title_button);
        // An empty name is refused: the text dialog stays open and the saving error toast shows.
        rename("");
        assertEquals(View.VISIBLE, mActivity.getEnterTextDialogView().getVisibility());
        assertEquals(mActivity.getString(R.string.recordDialog_toast_errorSavingFile), ShadowToast.getTextOfLatestToast());
        rename("My beat");
        assertEquals(View.GONE, mActivity.getEnterTextDialogView().getVisibility());
        click(R.id.dialog_save_record_button_done);
        assertEquals(View.GONE, mActivity.getSaveRecordDialogView().getVisibility());
        File saved = new File(mDir, "My beat.wav");
        // Exactly one WAV remains, so the rename moved the file rather than copying it.
        assertEquals(1, mDir.listFiles(f -> f.getName().endsWith(".wav")).length);
        try (RandomAccessFile f = new RandomAccessFile(saved, "r")) {
            // The file must hold more than a 44-byte header, a 16-byte trailer and one second of
            // 4-byte frames.
            assertTrue(f.length() > 44 + 16 + AudioUtils.AUDIO_SAMPLE_RATE * 4);
            // The last 16 bytes are three marker ints followed by the preset id, all read
            // big-endian by RandomAccessFile.
            f.seek(f.length() - 16);
            for (int i = 0; i < 3; i++) assertEquals(0xDEADBEEF, f.readInt());
            assertEquals(1, f.readInt()); // the preset's id
        }

        tab(R.id.bottom_navigation_action_records);
        RecyclerView list = mActivity.findViewById(R.id.menu_records_list);
        View item = list.getChildAt(0);
        assertEquals("My beat", text(item, R.id.records_list_item_file_name));
        // About 1.4 s of taps plus stop latency truncates to whole seconds as "00:01".
        assertEquals("00:01", text(item, R.id.records_list_item_duration));
        // Style 2 is DateFormat.MEDIUM, in the default locale, applied to the file's modification
        // time.
        assertEquals(DateFormat.getDateInstance(2).format(saved.lastModified()), text(item, R.id.records_list_item_modification_date));
        item.findViewById(R.id.records_list_item_button_play).performClick();
        assertEquals(R.drawable.circle_icon_pause, image(item, R.id.records_list_item_button_play));

        // Popup position 0 is share; it reopens the save dialog with the stored title.
        menu(item, 0); // share: the dialog again, then the audio through the FileProvider
        assertEquals(View.VISIBLE, mActivity.getSaveRecordDialogView().getVisibility());
        assertEquals("My beat", text(mActivity.getSaveRecordDialogView(), R.id.dialog_save_record_track_title));
        click(R.id.dialog_save_record_share_audio);
        // The audio share intent carries the file as a content URI in EXTRA_STREAM.
        Uri uri = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.calrozo.ui.fileprovider", uri.getAuthority());
        // Querying the URI through the content resolver must report the on-disk name and exact
        // byte size.
        try (Cursor c = mActivity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("My beat.wav", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        click(R.id.dialog_save_record_button_done);

        // Popup position 1 is delete; the child is fetched again because the list may have rebound
        // since the share.
        menu(list.getChildAt(0), 1); // delete after the confirm
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion and list refresh are posted, so the looper runs before the file and the
        // empty state are checked.
        idle(0);
        assertFalse(saved.exists());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.menu_records_empty_state).getVisibility());
    }

    /** MediaCodec under Robolectric: its encoders pass the data through, so the video is not playable, but the whole path runs. */
    @Test
    public void videoForYoutube() throws Exception {
        // The permission is granted directly and free space is registered, so recording starts on
        // the first press with no dialog.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mDir.mkdirs();
        ShadowStatFs.registerStats(mDir, 100000, 100000, 100000); // enough space: no warning
        // One 1920×1080 YUV 4:2:0 frame is 1920*1080*1.5 = 3,110,400 bytes, used as both input and
        // output buffer size.
        int frame = 1920 * 1080 * 3 / 2;
        // The stub encoder copies each input buffer straight to its output.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        // The codec list entry lets the app's encoder lookup find an AVC encoder at 1080p that
        // accepts semi-planar YUV.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        click(R.id.button_record);
        tap(0);
        // 3.3 s of real time clears the 3-second minimum that the YouTube share checks.
        Thread.sleep(3300);
        click(R.id.button_record);
        click(R.id.dialog_save_record_share_youtube);
        View wait = mActivity.findViewById(R.id.dialog_save_record_wait_panel);
        // Polls for up to 100 × 100 ms = 10 s while the wait panel shows, running posted work
        // after each sleep.
        for (int i = 0; i < 100 && wait.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(0);
        }
        Intent chooser = shadowOf(mActivity).getNextStartedActivity(); // no YouTube app here
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent's stream URI
        // points at the video.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.calrozo.ui.fileprovider", uri.getAuthority());
        // The URI's last path segment is taken as the file name inside the videos directory.
        File video = new File(ExternalStorageDirsManager.getVideosDir(mActivity), uri.getLastPathSegment());
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 0);
    }

    @Test
    public void failedVideoIsMadeAgainNotShared() throws Exception {
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mDir.mkdirs();
        // a 4 s record in 32-bit float: the video's audio converter reads 16-bit PCM only
        int rate = AudioUtils.AUDIO_SAMPLE_RATE, size = rate * 8 * 4;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.putInt(0x46464952).putInt(36 + size).putInt(0x45564157).putInt(0x20746d66).putInt(16).putShort((short) 3)
                .putShort((short) 2).putInt(rate).putInt(rate * 8).putShort((short) 8).putShort((short) 32).putInt(0x61746164).putInt(size);
        // The header is followed by zero bytes, so the body is silence.
        Files.write(new File(mDir, "Float beat.wav").toPath(), wav.array());
        tab(R.id.bottom_navigation_action_records);
        // Opens the share dialog for the only listed record.
        menu(((RecyclerView) mActivity.findViewById(R.id.menu_records_list)).getChildAt(0), 0);
        // Tapping twice checks that a failed conversion leaves nothing behind to reuse: the second
        // tap runs the attempt again and fails the same way.
        for (int i = 0; i < 2; i++) {
            click(R.id.dialog_save_record_share_youtube);
            // The wait panel is hidden again after the failure.
            assertEquals(View.GONE, mActivity.findViewById(R.id.dialog_save_record_wait_panel).getVisibility());
            assertNull(shadowOf(mActivity).getNextStartedActivity()); // no video was made, none is shared
        }
    }

    @Test
    public void renameOntoAnotherRecordIsRefused() throws Exception {
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mDir.mkdirs();
        // Two zero-filled files of distinct sizes, 44 + 4000 and 44 + 8000 bytes, let the check
        // below detect an overwrite.
        Files.write(new File(mDir, "Beat one.wav").toPath(), new byte[4044]);
        Files.write(new File(mDir, "Beat two.wav").toPath(), new byte[8044]);
        tab(R.id.bottom_navigation_action_records);
        RecyclerView list = mActivity.findViewById(R.id.menu_records_list);
        // Item 1's displayed name is the rename target for item 0, whichever file the list sorts
        // first.
        String other = text(list.getChildAt(1), R.id.records_list_item_file_name);
        menu(list.getChildAt(0), 0);
        click(R.id.dialog_save_record_edit_title_button);
        rename(other);
        click(R.id.dialog_save_record_button_done);
        assertEquals(mActivity.getString(R.string.recordDialog_toast_errorSavingFile), ShadowToast.getTextOfLatestToast());
        // 4044 + 8044 = 12088 bytes; an overwrite would leave only one of the sizes.
        assertEquals(4044 + 8044, new File(mDir, "Beat one.wav").length() + new File(mDir, "Beat two.wav").length());
    }

    @Test
    public void recordingWaitsForThePermissionAndTheRecordsTabShowsOnceGranted() throws Exception {
        click(R.id.button_record);
        // With the permission denied, the pending recording is dropped and no record file appears.
        askedAndAnswered(PackageManager.PERMISSION_DENIED);
        assertFalse(new File(mDir, "record.wav").exists());

        tab(R.id.bottom_navigation_action_records);
        mDir.mkdirs();
        // An empty WAV is enough for the list to show an entry once access is granted.
        new File(mDir, "Old beat.wav").createNewFile();
        // Opening the Records tab asks for the permission again; granting it loads the list.
        askedAndAnswered(PackageManager.PERMISSION_GRANTED);
        RecyclerView list = mActivity.findViewById(R.id.menu_records_list);
        assertEquals("Old beat", text(list.getChildAt(0), R.id.records_list_item_file_name));

        // The adapter's player is read by reflection so its state can be checked after the tab
        // goes away.
        Field player = list.getAdapter().getClass().getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        MediaPlayer recordsPlayer = (MediaPlayer) player.get(list.getAdapter());
        tab(R.id.bottom_navigation_action_play); // the Records tab is destroyed, its player released
        // END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(recordsPlayer).getState());
    }

    /**
     * Accepts the rationale dialog, checks that storage write is the first permission requested,
     * grants it in the shadow only when result is granted, then delivers the result with request
     * code 1.
     */
    void askedAndAnswered(int result) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        String[] asked = shadowOf(mActivity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(mActivity.getApplication()).grantPermissions(asked);
        mActivity.onRequestPermissionsResult(1, asked, new int[]{result});
        idle(0);
    }

    /**
     * Opens the item's overflow popup and picks the entry at position, then runs posted work.
     */
    void menu(View item, int position) {
        item.findViewById(R.id.records_list_item_button_more).performClick();
        shadowOf(mActivity.getApplication()).getLatestListPopupWindow().performItemClick(position);
        idle(0);
    }

    /**
     * Fills the text dialog's editor and confirms with OK.
     */
    void rename(String name) {
        ((EditText) mActivity.findViewById(R.id.dialog_enter_text_editor)).setText(name);
        click(R.id.dialog_enter_text_button_ok);
    }

    /**
     * Finds the pad view by its resource name, then sends a press and release with zero
     * timestamps, giving an instant tap.
     */
    void tap(int pad) {
        View v = mActivity.findViewById(mActivity.getResources().getIdentifier("llButton" + pad, "id", mActivity.getPackageName()));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    void tab(int item) {
        ((BottomNavigationView) mActivity.findViewById(R.id.main_activity_bottom_navigation_view)).setSelectedItemId(item);
        idle(0);
    }

    void click(int id) {
        mActivity.findViewById(id).performClick();
        idle(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the shadow recorded when the drawable was created, so assertions
     * compare against R.drawable ids.
     */
    static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void idle(long ms) {
        // Advances the clock 50 ms past ms, so idle(0) still runs tasks posted with short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 50));
    }
}
