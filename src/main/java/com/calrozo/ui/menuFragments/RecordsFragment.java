/*
 * Lists the recorded .wav files in the records directory, newest first, in a one- or two-column
 * grid, and lets the user share or delete each one from a popup menu. updateRecordsList builds a
 * new adapter from populateRecordsList and wires up the popup and the refresh that runs when the
 * dialog closes. It runs when the view is created, after a deletion and when storage permission
 * for showing records is granted. Sharing reads a preset id trailer from the end of the file and
 * passes it to a SaveShareRecordDialog that is created once and reused.
 */
package com.calrozo.ui.menuFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.calrozo.activity.PadsActivity;
import com.calrozo.adapter.RecordsAdapter;
import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.Preset;
import com.calrozo.data.dto.RecordItem;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.managers.ExternalStorageDirsManager;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.myutillibrary.otherUtils.ToastFactory;
import com.calrozo.ui.ParameterClickListener;
import com.calrozo.ui.R;
import com.calrozo.ui.dialogs.OnAnyEventListener;
import com.calrozo.ui.dialogs.SaveShareRecordDialog;
import com.calrozo.util.AudioUtils;
import com.calrozo.util.RecordsPlayer;
import com.calrozo.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordsFragment extends TabBarNavigationFragment {
    /**
     * Which span count is used is decided in onCreateView by the ldp_user_2_columns_cards boolean
     * resource: true gives 2 columns, false gives 1.
     */
    private static final int SPAN_COUNT_PHONE = 1;
    private static final int SPAN_COUNT_TABLET = 2;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private RecordsAdapter mRecordsAdapter;
    private View mEmptyStateView;

    /**
     * Reset and set again by every populateRecordsList call; indicateRecordsDirAccessState reads
     * it to decide whether to show the error toast.
     */
    private boolean mIsErrorAccessingRecordsDir = false;
    /**
     * Built again on every updateRecordsList call and handed to the share dialog, so closing the
     * dialog reloads the list into the current adapter.
     */
    private OnAnyEventListener mOnDismissSaveShareRecordDialog;

    /**
     * Created on the first share and reused afterwards; onBackPressed and onDestroy only pass
     * calls to it once it exists.
     */
    private SaveShareRecordDialog mSaveShareRecordDialog;

    public RecordsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_records, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.menu_records_toolbar);
        toolbar.setNavigationIcon(null);

        mRecyclerView = rootView.findViewById(R.id.menu_records_list);
        mEmptyStateView = rootView.findViewById(R.id.menu_records_empty_state);
        int spanCount = SPAN_COUNT_PHONE;
        if (getResources().getBoolean(R.bool.ldp_user_2_columns_cards)) {
            spanCount = SPAN_COUNT_TABLET;
        }

        mGridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        // The list is built whether or not permission is granted; the result only decides whether
        // a directory-access error is reported. If permission is granted later,
        // onExternalStoragePermissionsGranted rebuilds the list.
        boolean hasAccessPermissions = ((PadsActivity)getActivity()).checkExternalStoragePermissions(PadsActivity.EXTERNAL_STORAGE_ACCESS_ACTION_SHOW_RECORDS);
        updateRecordsList(hasAccessPermissions);

        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Records");

        return rootView;
    }

    /**
     * Reloads the records from disk and replaces the adapter. An empty result hides the list and
     * shows the empty-state view instead.
     */
    private void updateRecordsList(boolean hasAccessPermissions) {
        List<RecordItem> recordItems = populateRecordsList();
        if (recordItems.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyStateView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyStateView.setVisibility(View.GONE);
        }
        if (mRecordsAdapter != null) {
            mRecordsAdapter.onDestroy(); // the list is made again: the old adapter's player is released
        }
        mRecordsAdapter = new RecordsAdapter(recordItems);
        mRecyclerView.setAdapter(mRecordsAdapter);

        // Reloads the data into the existing adapter instead of creating a new one, and reuses
        // this call's hasAccessPermissions to decide whether to report a directory error.
        mOnDismissSaveShareRecordDialog = new OnAnyEventListener() {
            @Override
            public void onEvent(Object... value) {
                mRecordsAdapter.setDataSet(populateRecordsList());
                if (hasAccessPermissions) {
                    indicateRecordsDirAccessState();
                }
            }
        };

        mRecordsAdapter.setOnShowMoreClickListener(new ParameterClickListener() {
            @Override
            public void onClick(View v) {
                // getParam holds the adapter position of the row whose more button was tapped.
                populateButtonMorePopupMenu(v, (Integer) getParam());
            }
        });

        if (hasAccessPermissions) {
            indicateRecordsDirAccessState();
        }
    }

    /**
     * The popup has two entries, share at index 0 and delete at index 1; onItemClick depends on
     * that order.
     */
    private void populateButtonMorePopupMenu(View v, final int adapterPosition) {
        String[] items = new String[2];
        items[0] = getString(R.string.menu_records_item_share);
        items[1] = getString(R.string.menu_records_item_delete);

        final ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.popup_list_item, items);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.ldp_records_list_popup_menu_item_width));
        listPopupWindow.setAnchorView(v);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The file path is read when the item is clicked, from the adapter's current data
                // at the position captured when the menu was opened.
                String filePath = mRecordsAdapter.getDataSet().get(adapterPosition).filePath;
                if (position == 0) {
                    shareRecord(filePath);
                }
                if (position == 1) {
                    confirmAndDeleteRecord(filePath);
                }
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * Only the positive button deletes the file. The list is then rebuilt with permission taken as
     * granted, so a directory error is shown as a toast.
     */
    private void confirmAndDeleteRecord(final String filePath) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.deleteRecordDialog_title_deleteRecord)
                .setMessage(R.string.deleteRecordDialog_text_deleteRecord)
                .setPositiveButton(R.string.deleteRecordDialog_button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new File(filePath).delete();
                        updateRecordsList(true);
                    }
                })
                .setNegativeButton(R.string.other_button_cancel, null).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both the shared RecordsPlayer and the adapter's own playback, so nothing keeps
        // playing after the tab leaves the screen.
        RecordsPlayer.stop();
        mRecordsAdapter.stopPlayback();
    }

    @SuppressLint("DefaultLocale")
    private List<RecordItem> populateRecordsList() {

        // Cleared first so that an error from an earlier scan does not carry over.
        mIsErrorAccessingRecordsDir = false;
        File recordsDirectory = ExternalStorageDirsManager.getRecordsDir(getContext());
        if (!recordsDirectory.exists()) {
            recordsDirectory.mkdirs();
        }
        // A second exists check catches a directory that mkdirs could not create. listFiles then
        // returns null, which is replaced by an empty array so the loop below simply adds nothing.
        if (!recordsDirectory.exists()) {
            mIsErrorAccessingRecordsDir = true;
        }

        File[] originalFiles = recordsDirectory.listFiles();
        if (originalFiles == null) {
            originalFiles = new File[0];
        }
        // Sorts the array in place, newest first, before it is filtered, so the list keeps that
        // order.
        File[] files = sortFilesByDate(originalFiles);

        List<RecordItem> records = new ArrayList<>(files.length);
        for (File file : files) {
            // Only names ending in .wav become entries; every other file is skipped.
            if (file.getName().endsWith(".wav")) {
                RecordItem recordItem = new RecordItem();
                recordItem.filePath = file.getAbsolutePath();
                recordItem.fileName = file.getName().replace(".wav", "");

                // 16-bit stereo: 4 bytes per frame
                int lengthInSeconds = (int)(file.length() / (AudioUtils.AUDIO_SAMPLE_RATE * 2 * 2));
                // The length in seconds is the file size divided by bytes per second (sample rate
                // × 2 bytes × 2 channels), rounded down. For example, at 44100 Hz that is 176400
                // bytes per second, so a 22,050,000-byte file gives 125 s, shown as "02:05".
                recordItem.fileLength = String.format("%02d:%02d", lengthInSeconds / 60, lengthInSeconds % 60);

                // Medium-length date in the device's default locale, with no time of day.
                recordItem.fileModificationDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(file.lastModified());
                records.add(recordItem);
            }
        }
        return records;
    }

    /**
     * Selection sort on lastModified, largest first. Each pass swaps the newest remaining file
     * into position i, and the input array is changed and returned. For example, times 5, 9, 7
     * become 9, 7, 5.
     */
    private File[] sortFilesByDate(File[] files) {
        File tmp;
        for (int i = 0; i < files.length; i++) {
            int index = findMaxFile(files, i);
            tmp = files[i];
            files[i] = files[index];
            files[index] = tmp;
        }
        return files;
    }

    /**
     * Returns the index of the most recently modified file at or after index. Because the
     * comparison is strict, the earlier file wins a tie.
     */
    private int findMaxFile(File[] files, int index) {
        File mostRecent = files[index];
        for (int j = index + 1; j < files.length; j++) {
            if (files[j].lastModified() > mostRecent.lastModified()) {
                mostRecent = files[j];
                index = j;
            }
        }
        return index;
    }

    private void indicateRecordsDirAccessState() {
        if (mIsErrorAccessingRecordsDir) {
            ToastFactory errorToast = ToastFactory.makeText(getContext(),
                    getString(R.string.error_RecordsExternalStorageDir_notReachable),
                    Toast.LENGTH_LONG);
            errorToast.show();
        }
    }

    /**
     * Reads the last 16 bytes as four big-endian ints: three magic values, then the preset id. If
     * the trailer does not match, presetIdStr stays "-1" and the dialog falls back to the app name
     * with no preset image.
     */
    private void shareRecord(String filePath) {
        String presetIdStr = "-1";
        RandomAccessFile randomAccessFileWAV = null;
        try {
            randomAccessFileWAV = new RandomAccessFile(filePath, "r");
            // trailer: three magic numbers followed by the preset id
            randomAccessFileWAV.seek(randomAccessFileWAV.length() - 16);
            int expectedMagic = Util.PRESET_ID_MAGIC;
            int i = 0;
            boolean isSuccessfullRead = true;
            // Once one read fails to match, the flag stays false. Because expectedMagic only
            // changes after a value has been compared, success needs all three ints to equal
            // PRESET_ID_MAGIC.
            while (i < 3) {
                int magic = randomAccessFileWAV.readInt();
                if (magic != expectedMagic) {
                    isSuccessfullRead = false;
                }
                expectedMagic = magic;
                i++;
            }

            if (isSuccessfullRead) {
                String recordedPresetIdStr = "";
                // The int that follows the magic values, turned into its decimal string.
                int recordedPresetId = randomAccessFileWAV.readInt();
                recordedPresetIdStr = recordedPresetIdStr + recordedPresetId;
                presetIdStr = recordedPresetIdStr;
                MiscUtils.log("preset id in record is: " + recordedPresetIdStr, false);
            } else {
                MiscUtils.log("no magic number in record", false);
            }

            // Playback is stopped before the share dialog opens.
            RecordsPlayer.stop();
            showSaveRecordDialogForExistingRecord(filePath, presetIdStr, mOnDismissSaveShareRecordDialog);
        } catch (IOException e) {
            e.printStackTrace();
            ToastFactory errorToast = ToastFactory.makeText(getContext(),
                    getContext().getString(R.string.generic_toast_IOError,
                            new File(filePath).getName(),
                            e.getLocalizedMessage()), Toast.LENGTH_LONG);
            errorToast.show();
            MiscUtils.log("Exception: " + e.getMessage(), true);
        } finally {
            // Closes the file whether the read succeeded or failed.
            if (randomAccessFileWAV != null) {
                try {
                    randomAccessFileWAV.close();
                } catch (IOException e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes sure the records and videos directories exist, then fills the shared dialog with the
     * file, its name without extension, and a title and image. The title and image come from the
     * preset for a real id, or from the app name with no image when presetId is "-1".
     */
    public void showSaveRecordDialogForExistingRecord(String wavFilePath, String presetId, OnAnyEventListener onDismissListener) {
        File recordsDir = ExternalStorageDirsManager.getRecordsDir(getContext());
        File videosDir = ExternalStorageDirsManager.getVideosDir(getContext());
        recordsDir.mkdirs();
        videosDir.mkdirs();

        Bitmap applicationIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Preset videoPreset = DataProvider.getPresetById(Integer.parseInt(presetId));

        // Built once from dialog views owned by PadsActivity; later calls only replace the
        // listener and the file parameters.
        if (mSaveShareRecordDialog == null) {
            View saveRecordDialogView = ((PadsActivity)getActivity()).getSaveRecordDialogView();
            View enterTextDialogView = ((PadsActivity)getActivity()).getEnterTextDialogView();
            mSaveShareRecordDialog = new SaveShareRecordDialog(saveRecordDialogView, enterTextDialogView, getActivity());
        }

        mSaveShareRecordDialog.setOnDismissListener(onDismissListener);
        mSaveShareRecordDialog.setFileParams(new File(wavFilePath),
                recordsDir.getAbsolutePath(),
                videosDir.getAbsolutePath(),
                MiscUtils.getFileNameWithoutExtension(new File(wavFilePath).getName()),
                presetId.equals("-1") ? getString(R.string.pref_app_name) : videoPreset.name,
                applicationIconBitmap, getString(R.string.share_text_createdWith,
                        getString(R.string.pref_app_name),
                        "http://www.musicapp.example/?utm_source=video_sharing&utm_medium=android&utm_term=video&utm_campaign=video_sharing"),
                getString(R.string.pref_app_name),
                presetId.equals("-1") ? null : videoPreset.image,
                true);
        mSaveShareRecordDialog.show();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the dialog exists and reports that it handled it; otherwise
        // false leaves Back to the activity.
        return mSaveShareRecordDialog != null && mSaveShareRecordDialog.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSaveShareRecordDialog != null) {
            mSaveShareRecordDialog.onDestroy();
        }
        // Releases the adapter, including its player.
        mRecordsAdapter.onDestroy();
    }

    @Override
    public void onExternalStoragePermissionsGranted(int externalStorageAccessPermissionAction) {
        // Other permission actions are ignored. For the show-records action the list is rebuilt,
        // with directory errors reported.
        if (externalStorageAccessPermissionAction == PadsActivity.EXTERNAL_STORAGE_ACCESS_ACTION_SHOW_RECORDS) {
            updateRecordsList(true);
        }
    }
}
