/*
 * Lets several threads each add one track to a shared MediaMuxer. Each adder blocks until the
 * expected number of tracks is in, and the last adder starts the muxer and wakes the rest.
 */
package com.calrozo.videorecorder;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

/**
 * Muxer wrapper for synchronizing multiple tracks.
 * Allows only to start muxing when all tracks have been added
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SyncedMuxer {

    private MediaMuxer mMuxer;
    private int mExpectedTrackCount;

    public SyncedMuxer(MediaMuxer originalMuxer, int expectedTrackCount) {
        mMuxer = originalMuxer;
        mExpectedTrackCount = expectedTrackCount;
    }

    public synchronized int addTrack(MediaFormat format) throws InterruptedException {
        int indexAdded = mMuxer.addTrack(format);
        mExpectedTrackCount--;
        if (mExpectedTrackCount > 0) {
            // The loop re-checks the count after every wakeup. wait releases the lock so the other
            // tracks can still be added.
            while (mExpectedTrackCount > 0) {
                wait();
            }
        } else {
            mMuxer.start();
            notifyAll();
        }
        return indexAdded;
    }

    public MediaMuxer getMuxer() {
        return mMuxer;
    }
}
