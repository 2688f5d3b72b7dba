/*
 * Shows the sample layout and counts finished tracks through a listener. Each listener call runs
 * cleanUpMuxer, and the second call stops and releases the muxer if one is set, then writes DONE
 * into the label on the UI thread.
 */
package com.calrozo.videorecorder;

import android.app.Activity;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.widget.TextView;

import com.calrozo.ui.R;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MainActivity extends Activity {
    private int nTracks = 2;
    private MediaMuxer mMuxer;

    private OnProgressListener mOnProgressListener = new OnProgressListener() {
        @Override
        public void onProgressUpdated(float progress, boolean success) {
            cleanUpMuxer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorder_sample_activity_main);
    }

    /**
     * Synchronized so that two tracks finishing on different threads are each counted once. A
     * third call drives the count to -1, not 0, so the cleanup never runs twice.
     */
    private synchronized void cleanUpMuxer() {
        nTracks--;
        if (nTracks == 0) {
            if (mMuxer != null) {
                mMuxer.stop();
                mMuxer.release();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    TextView tv = (TextView) MainActivity.this.findViewById(R.id.hello_label);
                    tv.setText("DONE");
                }
            });
        }
    }
}
