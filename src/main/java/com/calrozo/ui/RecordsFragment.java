/*
 * Lists the .wav recordings in the records directory, newest first, each with its file path, name
 * without the extension and a mm:ss duration worked out from the file size. The adapter's change
 * event rebuilds the list from disk. A back-stack listener stops playback whenever fragments
 * change, and it is removed again in onDestroyView.
 */
package com.calrozo.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calrozo.activity.PadsActivity;
import com.calrozo.adapter.RecordsAdapter;
import com.calrozo.data.dto.RecordItem;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.ui.dialogs.OnAnyEventListener;
import com.calrozo.util.RecordsPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordsFragment extends Fragment{

    /**
     * Kept in a field so the same instance can be removed in onDestroyView.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_records, container, false);

        ListView lv = (ListView)root.findViewById(R.id.listView);
        lv.setEmptyView(root.findViewById(R.id.tvEmptyRecords));

        final RecordsAdapter adapter = new RecordsAdapter(getActivity(), populateRecordsList());
        lv.setAdapter(adapter);

        // On any change reported by the adapter, the directory is read again, so the list always
        // matches what is on disk.
        adapter.setOnChangeListener(new OnAnyEventListener() {
            @Override
            public void onEvent(Object... params) {
                adapter.updateDataSet(populateRecordsList());
            }
        });

        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Records");

        mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                //Stop playing records
                RecordsPlayer.stop();
            }
        };
        // Added on each view creation and removed in onDestroyView, so only one listener is
        // registered per view.
        getFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);

        return root;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    private List<RecordItem> populateRecordsList() {

        if (!PadsActivity.RECORDS_DIRECTORY.exists()) {
            PadsActivity.RECORDS_DIRECTORY.mkdirs();
        }

        // listFiles returns null if the directory cannot be read; an empty array then gives an
        // empty list, which shows the empty view.
        File[] files = PadsActivity.RECORDS_DIRECTORY.listFiles();
        if (files == null) {
            files = new File[0];
        }

        files = sortFilesByDate(files);
        List<RecordItem> list = new ArrayList<RecordItem>(files.length);
        RecordItem recordItem;
        int size;
        ((PadsActivity)getActivity()).setTitle(getString(R.string.ID_RECORDS_TITLE));
        for (File devFile : files) {
            // Files without the .wav ending are skipped; replace removes every ".wav" in the name,
            // not only the ending.
            if (devFile.getName().endsWith(".wav")) {
                recordItem = new RecordItem();
                recordItem.filePath = devFile.getAbsolutePath();
                recordItem.fileName = devFile.getName().replace(".wav", "");
                // duration in seconds: bytes / (sample rate * 2 bytes per sample * 2 channels)
                size = (int) (devFile.length() / (PadsActivity.PROP_DEFAULT_SAMPLE_RATE * 2 * 2));

                // For example, if the sample rate were 44100, a 10,584,000-byte file gives
                // 10,584,000 / 176,400 = 60 s, shown as "01:00"; 125 s gives "02:05", and the
                // division truncates partial seconds.
                recordItem.fileLength = String.format("%02d:%02d", size/60, size%60);
                list.add(recordItem);
            }
        }
        return list;
    }


    /**
     * In-place selection sort on lastModified, largest (newest) first; it takes about n²/2
     * comparisons and returns the same array it was given.
     */
    private File[] sortFilesByDate(File[] fileArr) {
        for (int i = 0; i < fileArr.length; i++) {
            int nextMaxFileIdx = findMaxFile(fileArr, i);

            File temp = fileArr[i];
            fileArr[i] = fileArr[nextMaxFileIdx];
            fileArr[nextMaxFileIdx] = temp;
        }
        return fileArr;
    }

    /**
     * Uses a strict greater-than, so among files with equal times the earliest index wins, e.g.
     * times [5, 9, 9] from 0 give index 1.
     */
    private int findMaxFile(File[] array, int startIdx) {
        File largest = array[startIdx];
        int largestIdx = startIdx;
        for (int i = startIdx+1; i < array.length; i++) {
            if (array[i].lastModified() > largest.lastModified()) {
                largest = array[i];
                largestIdx = i;
            }
        }
        return largestIdx;
    }

}
