/*
 * Callback that reports a progress value and whether the work succeeded.
 */
package com.calrozo.videorecorder;

public interface OnProgressListener {
    void onProgressUpdated(float progress, boolean success);
}
